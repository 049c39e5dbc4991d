/*
 * Shows a "sending" message while SendEmailService.go runs on an AsyncTask worker thread, then
 * opens SendEmailResults. onCreate copies the account ID, subject, body and contentID into
 * updateIntent, which the background task hands to the service. onPostExecute runs back on the
 * main thread and calls finishTask. The InfoDB "finished" setting, reset to 0 by SendEmail, guards
 * that step so the results screen starts at most once per reset. The result defaults to
 * FINISH_RESULT, so leaving early still closes SendEmail.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;

public class SendEmailProcessing extends MainActivity{
	private final static String tag = SendEmailProcessing.class.getSimpleName();
	/**
	 * Both flags are static, so every instance shares them, and they are carried across recreation
	 * through the saved-instance bundle.
	 */
	public static boolean didProcess;
	public static boolean didFinish;
	private Intent updateIntent;

	/**
	 * Reads "finished" and proceeds only if it is 0 or less, setting it to 1 before starting
	 * SendEmailResults. Suppose onCreate runs again after recreation and starts a second task.
	 * That task's finishTask finds 1 and does nothing, and the service's own processing flag stops
	 * a second send.
	 */
	public void finishTask() {
		//Check that we are still running
		InfoDB infoDB = new InfoDB(getApplicationContext());
        infoDB.open();
        int finished = infoDB.getSetting("finished");
        infoDB.close();
        Log.d(tag, "finished: " + finished);

        if (finished <= 0) {
        	//Set Finished
        	infoDB = new InfoDB(getApplicationContext());
            infoDB.open();
        	infoDB.setSetting("finished", 1);
            infoDB.close();

	    	//Continue on
	    	Intent nextScreen = new Intent(getApplicationContext(), SendEmailResults.class);
			nextScreen.putExtra("accountID", myAccount.getID());
	    	startActivityForResult(nextScreen, App.MAIN_MENU_CODE);
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("accountID", myAccount.getID());
		savedInstanceState.putInt("stateChanged", 1);
		savedInstanceState.putBoolean("didFinish", didFinish);
		savedInstanceState.putBoolean("didProcess", didProcess);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		refreshAccount(savedInstanceState.getInt("accountID"));
		// Restores the shared static flags from the bundle written in onSaveInstanceState.
		didFinish = savedInstanceState.getBoolean("didFinish");
		didProcess = savedInstanceState.getBoolean("didProcess");
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)  {
		if (resultCode == App.FINISH_RESULT || resultCode == App.FINISH_EMAIL) {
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
		
		Intent i = getIntent();
		setActionBarTitle(i.getStringExtra("actionbar_title_key"));

		// Set before any work starts, so backing out of this screen makes SendEmail finish as
		// well.
		setResult(App.FINISH_RESULT);
		refreshAccount(getIntent().getIntExtra("accountID", 0));
		
		TextView processingText = (TextView)findViewById(R.id.processingText);
		processingText.setText("Your email is being sent...");
		
		//Build the request for the email sender
		updateIntent = new Intent(SendEmailService.class.getName());
        updateIntent.putExtra("accountID", myAccount.getID());
        updateIntent.putExtra("emailSubject", getIntent().getStringExtra("emailSubject"));
        updateIntent.putExtra("emailBody", getIntent().getStringExtra("emailBody"));
		Intent i1 = getIntent();
		updateIntent.putExtra("contentID", i1.getIntExtra("contentID", 0));
        
		BackgroundTask btask = new BackgroundTask();
		btask.execute();
	}

	private class BackgroundTask extends AsyncTask<Void, String, String> {
		@Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e(tag, "on Post Execute!!!");
            // Runs on the main thread after doInBackground returns, which is where finishTask
            // starts the next activity.
            finishTask();

        }

        @Override
		protected String doInBackground(Void... params) {
        	Log.e(tag, "do In Background!!!");
        	// go runs synchronously on the worker thread. Its outcome is not returned, so
        	// onPostExecute always receives null.
        	SendEmailService service = new SendEmailService();
        	service.go(updateIntent);
        	return null;

        }
    }

}
