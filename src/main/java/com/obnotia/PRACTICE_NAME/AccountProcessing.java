/*
 * Shows a processing screen while a background task runs DataAsync.go with an intent carrying the
 * account, client, version and agreement extras. When the task ends, finishTask uses the
 * "finished" setting in InfoDB to act only once, then routes by the stored client count. More than
 * one client leads to SelectDentist, whose result (a client ID) resets the settings and starts the
 * update again. No clients finishes with RESULT_OK. One client leads either to SelectLocation or
 * straight to the main menu.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.AccountItem;
import com.obnotia.PRACTICE_NAME.items.ClientItem;
import com.obnotia.PRACTICE_NAME.items.LocationItem;

import java.io.File;
import java.util.ArrayList;

public class AccountProcessing extends MainActivity {
	private static final String tag = AccountProcessing.class.getSimpleName();
	
	/**
	 * Written on the UI thread in onCreate and onActivityResult, then read on the worker thread by
	 * BackgroundTask.
	 */
	private Intent updateIntent;
	
    public void onDestroy(){
    	super.onDestroy();
    }
	
	public void onSaveInstanceState(Bundle outState) {	
		super.onSaveInstanceState(outState);
		
		outState.putInt("accountID", myAccount.getID());
		outState.putInt("stateChanged", 1);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		int accountID = savedInstanceState.getInt("accountID");

		refreshAccount(accountID);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Finishes without calling setResult, so the caller receives the MAIN_MENU_RESULT set in
		// onCreate.
		if(resultCode == 52){
			finish();
			
		}
		else if(requestCode == App.SELECT_LOCATION){
			AccountDB accountDB = new AccountDB(getApplicationContext());		
			accountDB.open();
			accountDB.updateLocationID(resultCode);
			accountDB.close();
			
			finish();
		}
		else if(requestCode == App.SELECT_DENTIST){
			//get here from selectDentist
			if(resultCode > 0){
			
				InfoDB infoDB = new InfoDB(getApplicationContext());
				infoDB.open();
				infoDB.setSetting("processing", 0);
				infoDB.setSetting("finished", 0);
				infoDB.close();	
				
				updateIntent = new Intent(DataService.class.getName());
				
				updateIntent.putExtra("accountID", myAccount.getID());
				updateIntent.putExtra("sendSignupEmail", getIntent().getBooleanExtra("sendSignupEmail", false));
				updateIntent.putExtra("agreementChecked", getIntent().getBooleanExtra("agreementChecked", false));
				updateIntent.putExtra("clientID", resultCode);
				new BackgroundTask().execute();
			}	
		}
		else if(requestCode == App.MAIN_MENU_CODE) {
			// Any other result for MAIN_MENU_CODE leaves this screen open.
			if(resultCode == App.MAIN_MENU_RESULT){
				setResult(App.MAIN_MENU_RESULT);
				finish();
			}
		}
		else{
			finish();
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		setLayoutResource(R.layout.processing_screen);
		
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
        // The default result, so any later finish without its own setResult reports
        // MAIN_MENU_RESULT.
        setResult(App.MAIN_MENU_RESULT);
		int accountID = getIntent().getIntExtra("accountID", 0);
		refreshAccount(accountID);

		TextView processingText = (TextView) findViewById(R.id.processingText);
		
		// processingTitle is optional; UPDATING_TITLE is shown when it is absent.
		String actionBarTitle = getIntent().getStringExtra("processingTitle");
		if(actionBarTitle == null){
			actionBarTitle = getResources().getString(R.string.UPDATING_TITLE);
		}

		if(processingText != null){
			processingText.setText(actionBarTitle);
		}

		// This intent only carries extras into DataAsync.go; it is not passed to startService
		// here.
		updateIntent = new Intent(AccountProcessing.this, DataService.class);

		updateIntent.putExtra("accountID", myAccount.getID());
		updateIntent.putExtra("sendSignupEmail", getIntent().getBooleanExtra("sendSignupEmail", false));
		updateIntent.putExtra("agreementChecked", getIntent().getBooleanExtra("agreementChecked", false));
		Log.d(tag, "agree accountproc" + getIntent().getBooleanExtra("agreementChecked", false));
		
		updateIntent.putExtra("clientID", getIntent().getIntExtra("clientID", 0));
		updateIntent.putExtra("version", getIntent().getStringArrayExtra("version"));

        // Locks the screen to portrait while processing runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        new BackgroundTask().execute();
	}
	

	/**
	 * doInBackground runs DataAsync.go on a worker thread. onPostExecute runs on the UI thread
	 * after go returns, so finishTask and any screen change follow the finished update.
	 */
	private class BackgroundTask extends AsyncTask<Void, String, String> {
	
	    @Override
	    protected String doInBackground(Void... voids) {
	        Log.e(tag, "do In Background!!!");
	        DataAsync dataThread = new DataAsync();
	        dataThread.go(updateIntent);
	        return null;
	    }
	
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        Log.e(tag, "on Post Execute!!!");
	        finishTask();
	    }
	}
	
	/**
	 * finishTask with before check to see what's next
	 */
	private void finishTask() {
		InfoDB infoDB = new InfoDB(getApplicationContext());
		infoDB.open();
		int finished = infoDB.getSetting("finished");
		infoDB.close();
		
		Log.d(tag, "finished: " + finished);
		
		// Only a value of 0 or less lets the routing run; it is set to 1 at once so that a second
		// completion cannot start another screen.
		if(finished <= 0){
			infoDB = new InfoDB(getApplicationContext());
			infoDB.open();
			infoDB.setSetting("finished", 1);
			infoDB.close();
			
			ClientDB clientDB = new ClientDB(getApplicationContext());		
			clientDB.open();
			
			ArrayList<ClientItem> clients = clientDB.getClientSelection();
			ArrayList<LocationItem> locations = clientDB.getLocations();
	
			clientDB.close();
			
			AccountDB accountDB = new AccountDB(getApplicationContext());
			accountDB.open();
			AccountItem accountItem = accountDB.getAccount();
			accountDB.close();
	
			File dir = getDir("info", 0);
			File[] files = dir.listFiles();
			// When the private "info" directory holds any files, they are deleted and the client
			// list is emptied, so the code falls through to the RESULT_OK branch.
			if(files.length > 0){
				for(int i = 0; i < files.length; i++){
					files[i].delete();
				}
				clients = new ArrayList<ClientItem>();
			}
	
			// For example, 3 stored clients set multiple_datasets and open SelectDentist.
			// MODE_MULTI_PROCESS makes the preferences reload across processes.
			if(clients.size() > 1){
	
				Log.d(tag, "Go to dentist select screen with " + clients.size() + " dentists");
		
				SharedPreferences pref = getApplicationContext().getSharedPreferences("Client", Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("multiple_datasets", true);
				editor.apply();
				
				Intent dentists = new Intent(AccountProcessing.this, SelectDentist.class);
				startActivityForResult(dentists, App.SELECT_DENTIST);
			}
			else if(clients.size() == 0){
				setResult(RESULT_OK);
				finish();
			}
			else{
				// Exactly one client: location ID 0 means none is set yet. With 2 or more
				// locations SelectLocation opens; with 0 or 1 the main-menu result is returned.
				if (accountItem.getLocationID() == 0 && locations.size() > 1) {
					String thisPackage = getApplicationContext().getPackageName();
					
					Intent locationIntent = new Intent(this, SelectLocation.class);
					locationIntent.putExtra("accountID", accountItem.getID());
					locationIntent.putExtra("titleDisplay", getApplicationContext().getString(R.string.SELECT_LOCATION_TITLE));
					startActivityForResult(locationIntent, App.SELECT_LOCATION);
				}
				else{
					setResult(App.MAIN_MENU_RESULT);
					finish();
				}
			}
		}
	}
}
