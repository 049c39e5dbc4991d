/*
 * Shows a processing screen while a payment request runs on a background thread, then opens the
 * results screen. onCreate loads the account, matches the "processType" extra against the known
 * payment string resources, and packs the account id and the matched type into updateIntent. It
 * then starts BackgroundTask, which passes updateIntent to PaymentService.go off the main thread.
 * When the task ends, finishTask uses the "finished" setting in InfoDB so that RequestAptResults
 * is opened only while that setting is not yet positive.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;

public class PaymentProcessing extends MainActivity {

	public void finishTask() {
		InfoDB db = new InfoDB(getApplicationContext());
		db.open();
		// Reads the "finished" flag in its own open/close pair; a value of zero or less means the
		// results screen has not been opened.
		int finished = db.getSetting("finished");
		db.close();

		Log.d(tag, "finished: " + finished);

		if (finished <= 0) {
			db = new InfoDB(getApplicationContext());
			db.open();
			// The flag is set to 1 before the results screen starts, so a later finishTask call
			// opens nothing.
			db.setSetting("finished", 1);
			db.close();

			Intent myIntent = new Intent(getApplicationContext(), RequestAptResults.class);
			String packageName = getApplicationContext().getPackageName();

			myIntent.putExtra("accountID", myAccount.getID());
			// Started with MAIN_MENU_CODE so that onActivityResult can pass a main-menu result up
			// the stack.
			startActivityForResult(myIntent, App.MAIN_MENU_CODE);
		}
	}

	private class BackgroundTask extends AsyncTask<Void, String, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e(tag, "on Post Execute!!!");

			// onPostExecute runs on the main thread, which is where finishTask opens the next
			// activity.
			finishTask();			
		}

		@Override
		protected String doInBackground(Void... params) {
			Log.e(tag, "do In Background!!!");
			
			PaymentService ps = new PaymentService();
			// updateIntent is filled in onCreate before execute is called, so it is ready here;
			// the task's result is always null.
			ps.go(updateIntent);	
			return null;							
		}		
	}

	private Intent updateIntent;

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// The account id is saved so onRestoreInstanceState can reload the account after the
		// activity is recreated.
		savedInstanceState.putInt("accountID", super.myAccount.getID());	
		savedInstanceState.putInt("stateChanged", 1);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		int id = savedInstanceState.getInt("accountID");
		refreshAccount(id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A result code of 53 from any child closes this screen and passes 53 on, whatever the
		// request code.
		if (resultCode == 53) {
			setResult(53);
			finish();
		}
		else if (requestCode == App.MAIN_MENU_CODE) {
			if (resultCode == App.MAIN_MENU_RESULT) {
				setResult(App.MAIN_MENU_RESULT);
				finish();
			}
		}
	}

	public static final String tag = "PaymentProcessing";
	public void onCreate(Bundle savedInstanceState) {

		// Set the Layout XML
		setLayoutResource(R.layout.processing_screen);
		setActionBarTitle(getIntent().getStringExtra("actionbar_title_key"));

		super.onCreate(savedInstanceState);			
		
		// 53 is the default result, so leaving this screen looks to the caller the same as a child
		// returning 53.
		setResult(53);
		
		int accountID = getIntent().getIntExtra("accountID", 0);
		refreshAccount(accountID);
		
		TextView tv = (TextView) findViewById(R.id.processingText);
		
		String processingType = "";

		// The "processType" extra must be present; a value that matches none of the nine resources
		// leaves processingType as "".
		if (getIntent().getStringExtra("processType").equals(getResources().getString(R.string.PAY_SUBMIT_PAYMENT)))
			processingType = getResources().getString(R.string.PAY_SUBMIT_PAYMENT);
		else if (getIntent().getStringExtra("processType").equals(getResources().getString(R.string.PAY_SUBMIT_SAVE_CARD)))
			processingType = getResources().getString(R.string.PAY_SUBMIT_SAVE_CARD);
		else if (getIntent().getStringExtra("processType").equals(getResources().getString(R.string.PAY_REQUEST_PAYMENT)))
			processingType = getResources().getString(R.string.PAY_REQUEST_PAYMENT);
		else if (getIntent().getStringExtra("processType").equals(getResources().getString(R.string.PAY_SUBMIT_QUICK_PAYMENT)))
			processingType = getResources().getString(R.string.PAY_SUBMIT_QUICK_PAYMENT);
		else if (getIntent().getStringExtra("processType").equals(getResources().getString(R.string.PAY_REQUEST_PLAN_PAYMENT)))
			processingType = getResources().getString(R.string.PAY_REQUEST_PLAN_PAYMENT);
		else if (getIntent().getStringExtra("processType").equals(getResources().getString(R.string.PAY_SUBMIT_PLAN_PAYMENT)))
			processingType = getResources().getString(R.string.PAY_SUBMIT_PLAN_PAYMENT);
		else if (getIntent().getStringExtra("processType").equals(getResources().getString(R.string.PAY_REQUEST_VALID_PIN)))
			processingType = getResources().getString(R.string.PAY_REQUEST_VALID_PIN);
		else if (getIntent().getStringExtra("processType").equals(getResources().getString(R.string.PAY_SUBMIT_RESET)))
			processingType = getResources().getString(R.string.PAY_SUBMIT_RESET);
		else if (getIntent().getStringExtra("processType").equals(getResources().getString(R.string.PAY_CANCEL_PLAN_PAYMENT)))
			processingType = getResources().getString(R.string.PAY_CANCEL_PLAN_PAYMENT);
		

		tv.setText("Processing...");

		// The intent is never started; it only carries the extras that PaymentService.go reads.
		updateIntent = new Intent(PaymentService.class.getName());
		updateIntent.putExtra("accountID", super.myAccount.getID());
		updateIntent.putExtra("processType", processingType);

		// Run the payment request on a background thread
		new BackgroundTask().execute();
	}
}
