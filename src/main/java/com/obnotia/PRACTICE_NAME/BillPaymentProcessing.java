/*
 * Shows a processing message while a background task passes the payment details to
 * PaymentService.go off the UI thread, then decides where to go next. onCreate builds updateIntent
 * from its own extras and starts BackgroundTask. When the task is done, onPostExecute runs on the
 * main thread and calls finishTask. That method uses the InfoDB "finished" setting as a one-time
 * guard, then either finishes or starts BillPayComplete. Result 53 is the default result, and a
 * child that returns 53 passes it straight up.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;

import java.io.File;

public class BillPaymentProcessing extends MainActivity {
	
	public final static String tag = "BillPaymentProcessing";
	
	/**
	 * Filled in onCreate before the task starts, then read by the task on its worker thread, so it
	 * must be built before execute() is called.
	 */
	private Intent updateIntent;
	
	public void finishTask() {
		InfoDB db = new InfoDB(getApplicationContext());
		db.open();
		int processing = db.getSetting("finished");
		
		db.close();

		Log.d(tag, "finished: " + processing);

		// Only a stored value of 0 or less lets the rest run, and it is set to 1 at once. A second
		// call then does nothing until something else resets the setting.
		if(processing <= 0)
		{
			InfoDB db2 = new InfoDB(getApplicationContext());
			db2.open();
			db2.setSetting("finished", 1);
			db2.close();
			
		    final String packageName = getApplicationContext().getPackageName();
		    File file = getDir("info", Context.MODE_PRIVATE);
		    Log.d(tag, "File Path: " + file.getAbsolutePath() + "/paymentsuccess.txt");
			Log.d(tag, "BillPayProc Returned ProcessType:" + getIntent().getStringExtra("processType"));
		    
		    // Request-payment and plan-request types end here and return to the caller. Every
		    // other processType goes on to BillPayComplete with the account ID.
		    if(getIntent().getStringExtra("processType").equals(getResources().getString(R.string.PAY_REQUEST_PAYMENT))) {
		                		    	
		    	finish();
		    } else if(getIntent().getStringExtra("processType").equals(getResources().getString(R.string.PAY_REQUEST_PLAN_PAYMENT))) {
		                		    	
		    	finish();
		    } else {
		    	Intent intent = new Intent(getApplicationContext(), BillPayComplete.class);
				
				intent.putExtra("accountID", myAccount.getID());
				intent.putExtra("processType", getIntent().getStringExtra("processType"));
					
				startActivityForResult(intent, App.MAIN_MENU_CODE);
		    }
		}
	}
	
	private class BackgroundTask extends AsyncTask<Void, String, String>
	{
		@Override
		protected String doInBackground(Void... params) {
			Log.e(tag, "do In Background!!!");
			PaymentService paymentService = new PaymentService();
			// doInBackground always returns null, so onPostExecute gets null as file_url.
			paymentService.go(updateIntent); 
			return null;
		} 
	
		@Override
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			Log.e(tag, "on Post Execute!!!");
			// Runs on the main thread, which lets finishTask start activities and call finish().
			finishTask();
		}
	}
	
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	// for saving and restoring instance states
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		savedInstanceState.putInt("accountID", myAccount.getID());
		savedInstanceState.putInt("stateChanged", 1);
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// get the account
    	int id = savedInstanceState.getInt("accountID");
    	refreshAccount(id);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Code 53 is checked first, whatever the request code, so it takes priority over the
		// MAIN_MENU_CODE check and is passed on to this screen's caller.
		if(resultCode == 53)
    	{
			setResult(53);
			
    		finish();
    	} else if(requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
			// reset the bill pay activity
    		setResult(App.MAIN_MENU_RESULT);
			
    		finish();
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.setLayoutResource(R.layout.processing_screen);
		super.onCreate(savedInstanceState);
		
		String title = getIntent().getStringExtra("actionbar_title_key");
		super.setActionBarTitle(title);
		
		// default result returned to the caller
		setResult(53); 
		
		int id = getIntent().getIntExtra("accountID", 0);
        refreshAccount(id);
        
        TextView message = (TextView) findViewById(R.id.processingText);
        
        // A missing or empty "processing" extra falls back to the default text.
        if(getIntent().getStringExtra("processing") == null || getIntent().getStringExtra("processing").equals("")) {
        	message.setText("Processing...");
        } else {
        	message.setText(getIntent().getStringExtra("processing"));	
        }
		
    	// get the service data
		updateIntent = new Intent(PaymentService.class.getName());
		// Uses myAccount as reloaded by refreshAccount above, not the raw extra, so a missing
		// extra sends whatever account ID 0 resolves to.
		updateIntent.putExtra("accountID", myAccount.getID());
		updateIntent.putExtra("creditCardNumber", getIntent().getStringExtra("creditCardNumber"));
		updateIntent.putExtra("expirationDate", getIntent().getStringExtra("expirationDate"));
		updateIntent.putExtra("securityCode", getIntent().getStringExtra("securityCode"));
		updateIntent.putExtra("processType", getIntent().getStringExtra("processType"));
		updateIntent.putExtra("paymentType", getIntent().getStringExtra("paymentType"));
		Bundle b = getIntent().getBundleExtra("billingItem");
		updateIntent.putExtra("billingItem", b);
		
		// A new task starts each time onCreate runs, including after recreation; the "finished"
		// setting is what stops finishTask from acting twice.
		BackgroundTask bckTask = new BackgroundTask();
		bckTask.execute();
		
	}
	
}
