/*
 * Progress screen that sends the emergency request in the background. onCreate copies the account,
 * comments, content id, emergency flag and optional key URI into updateIntent. An AsyncTask then
 * calls EmergencyService.go with that intent off the main thread. When the task ends, finishTask
 * reads the "finished" setting from InfoDB. If the setting is not yet set, finishTask sets it to 1
 * and opens EmergencyResults. EmergencyComments.toProcess resets that flag to 0, so the results
 * screen opens only once per send.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;

public class EmergencyProcessing extends MainActivity {
	public static final String tag = "EmergencyProcessing";
	/**
	 * Filled in onCreate and read by the worker thread, so it must be complete before the task is
	 * executed.
	 */
	private Intent updateIntent;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("accountID", myAccount.getID());
		outState.putInt("stateChanged", 1);
	}
	@Override
	public void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		refreshAccount(savedState.getInt("accountID"));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == App.FINISH_RESULT) {
			setResult(App.FINISH_RESULT);
			finish();
		} else if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
			setResult(App.MAIN_MENU_RESULT);
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLayoutResource(R.layout.processing_screen);
		super.onCreate(savedInstanceState);
        
        String title = this.getIntent().getStringExtra("actionbar_title_key");
        setActionBarTitle(title);
        
		// Default result: leaving this screen with back makes the caller finish as well.
		setResult(App.FINISH_RESULT);
		refreshAccount(getIntent().getIntExtra("accountID", 0));
		
		((TextView)findViewById(R.id.processingText)).setText(getResources().getString(R.string.request_being_sent));
		
		// The intent only carries arguments to EmergencyService.go; it is never passed to
		// startService.
		updateIntent = new Intent(EmergencyService.class.getName());
		updateIntent.putExtra("accountID",myAccount.getID());
		updateIntent.putExtra("emergencyComments",getIntent().getStringExtra("emergencyComments"));
		updateIntent.putExtra("contentID",getIntent().getIntExtra("contentID",0));
		updateIntent.putExtra("isEmergency",getIntent().getBooleanExtra("isEmergency", true));
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("keyUriString")) {
            updateIntent.putExtra("keyUriString", extras.getString("keyUriString"));
        } else {
            // A missing keyUriString is only logged; the send goes ahead without it.
            Log.e(tag, "no extras");
        }
		BackgroundTask backgroundTask = new BackgroundTask();
		backgroundTask.execute();
	}
	private class BackgroundTask extends AsyncTask<Void, String, String> {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e(tag, "on Post Execute!!!");
			// onPostExecute runs on the main thread, so finishTask can start an activity.
			finishTask();
		}
		@Override
		protected String doInBackground(Void... params) {
			Log.e(tag, "do In Background!!!");
			// The service object is created with new and go runs synchronously on the worker
			// thread; the task ends when go returns.
			EmergencyService emergencyService = new EmergencyService();
			emergencyService.go(updateIntent);
			return null;
		}
	}
	private void finishTask() {
		InfoDB setDB = new InfoDB(getApplicationContext());
		setDB.open();
		int finish = setDB.getSetting("finished");
        setDB.close();
        
        Log.d(tag, "finished: " + finish);
        
		// Example: finished is 0, so it becomes 1 and the results screen opens; if it is already
		// 1, nothing happens and this screen stays.
		if (finish <= 0) {
			setDB = new InfoDB(getApplicationContext());
			setDB.open();
			setDB.setSetting("finished", 1);
			setDB.close();
         
			Intent mainIntent = new Intent(getApplicationContext(), EmergencyResults.class);
			mainIntent.putExtra("accountID",myAccount.getID());
			mainIntent.putExtra("isEmergency", getIntent().getBooleanExtra("isEmergency", true));
			// MAIN_MENU_CODE lets a MAIN_MENU_RESULT from the results screen close this screen
			// too.
			this.startActivityForResult(mainIntent,App.MAIN_MENU_CODE);
		}
	
	}
}
