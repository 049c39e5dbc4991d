/*
 * Shows a "being sent" screen while a background task passes the collected answers to
 * FeedbackService.go, then opens FeedbackResults. onCreate copies the account, the answer list and
 * two other extras into updateIntent before starting the task. The task runs go off the main
 * thread and then calls finishTask on the main thread. The stored "finished" setting makes sure
 * that results are opened only while it is at most 0.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;

public class FeedbackProcessing extends MainActivity
{
	public static final String tag = FeedbackProcessing.class.getSimpleName();
	/**
	 * Built in onCreate before the task starts, and only read afterwards by doInBackground on the
	 * worker thread.
	 */
	private Intent updateIntent;

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("accountID", myAccount.getID());
		savedInstanceState.putInt("stateChanged",1);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		refreshAccount(savedInstanceState.getInt("accountID"));
	}
	
	/**
	 * AsyncTask runs doInBackground on a worker thread and onPostExecute on the main thread, so
	 * finishTask can start an activity.
	 */
	private class BackgroundTask extends AsyncTask<Void, String, String>
	{	
		@Override
        protected void onPostExecute(String result)
        {
			super.onPostExecute(result);
			Log.e(tag, "on Post Execute!!!");
			finishTask(); //show the results screen
       }

		@Override
		protected String doInBackground(Void... params) 
		{
			Log.e(tag, "do In Background!!!");
			FeedbackService apt = new FeedbackService();
			
			// go returns nothing, so the task's String result is always null and goes unused.
			apt.go(updateIntent);
			
			return null;
		}
		
	}

	/**
	 * Set up feedback processing screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		setLayoutResource(R.layout.processing_screen);
		super.onCreate(savedInstanceState);
		setActionBarTitle(getIntent().getStringExtra("actionbar_title_key"));
		// 53 is the result this screen returns unless onActivityResult replaces it.
		setResult(53);
		refreshAccount(getIntent().getIntExtra("accountID", 0)); 
		
		TextView tv = (TextView) findViewById(R.id.processingText);
		tv.setText("Your feedback is being sent...");

		// The intent is never started. It is handed directly to go and only carries extras.
		updateIntent = new Intent(FeedbackService.class.getName());
		updateIntent.putExtra("accountID",myAccount.getID());
		updateIntent.putStringArrayListExtra("feedbackAnswerList", getIntent().getStringArrayListExtra("feedbackAnswerList"));
		updateIntent.putExtra("requestAptSchedule", getIntent().getStringExtra("requestAptSchedule"));
		updateIntent.putExtra("treatmentName", getIntent().getStringExtra("treatmentName"));
		BackgroundTask bt = new BackgroundTask();
		bt.execute();
	}
	
  public void finishTask()
  {
  	InfoDB iDB = new InfoDB(getApplicationContext());
		iDB.open();
    int finished = iDB.getSetting("finished");
		iDB.close();
		Log.d(tag,"finished: "+finished);
		// Checking "finished" and setting it to 1 before launching means a repeated call finds 1
		// and opens no second results screen.
		if (finished <= 0)
		{
			iDB = new InfoDB(getApplicationContext());
			iDB.open();
	    iDB.setSetting("finished",1);
      iDB.close();
      Intent fbres = new Intent(getApplicationContext(),FeedbackResults.class);
      fbres.putExtra("accountID", myAccount.getID());
      startActivityForResult(fbres,App.MAIN_MENU_CODE); //go to results from sending the feedback
		}
  }

  @Override
  protected void onActivityResult(int requestCode,
  		int resultCode, Intent data) {
  	// Result 53 from a child is passed back whatever the request code, and it is checked before
  	// the main-menu case.
  	if (resultCode == 53)
  	{
  		setResult(53);
  		finish();
  		return;
  	}
  	if ((requestCode == App.MAIN_MENU_CODE) && (resultCode == App.MAIN_MENU_RESULT))
  	{
  		setResult(App.MAIN_MENU_RESULT);
  		finish();
  	}
  }
  
}
