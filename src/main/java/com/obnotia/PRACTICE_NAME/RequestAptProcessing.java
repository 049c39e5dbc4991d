/*
 * Shows a "request being sent" screen while RequestAptService.go runs on an AsyncTask, then opens
 * RequestAptResults. onCreate copies the account ID, schedule and treatment name into
 * updateIntent. BackgroundTask hands that intent to the service off the main thread, and
 * onPostExecute calls finishTask back on the main thread. finishTask checks the InfoDB "finished"
 * setting and continues only when it is 0 or less. It then sets the setting to 1 and starts the
 * results screen with MAIN_MENU_CODE. Results from children are passed up and this screen
 * finishes.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;

public class RequestAptProcessing extends MainActivity
{
	private static final String tag = RequestAptProcessing.class.getSimpleName();
	/**
	 * Used only to carry extras to RequestAptService.go; it is not sent to the system.
	 */
	private Intent updateIntent;
	
	public void finishTask()
	{
		InfoDB infoDB = new InfoDB(ObnoTiaApplication.getAppContext());
		infoDB.open();
		int finished = infoDB.getSetting("finished");
		infoDB.close();
		Log.d(tag, "finished: " + finished);
		
		// Setting finished to 1 before starting the activity means a later call finds 1 and does
		// not open a second results screen.
		if(finished <= 0)
		{
			infoDB = new InfoDB(ObnoTiaApplication.getAppContext());
			infoDB.open();
			infoDB.setSetting("finished", 1);
			infoDB.close();
			
			Intent i = new Intent(getApplicationContext(), RequestAptResults.class);
			i.putExtra("accountID", myAccount.getID());
			
				// Started for a result so that onActivityResult can pass the results screen's
				// outcome up to this screen's caller.
				startActivityForResult(i, App.MAIN_MENU_CODE);
			
		}
		
	}
	
	@Override
  public void onDestroy() 
  {
	  super.onDestroy();
  }
	
	
	@Override 
  public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
        
		outState.putInt("accountID", myAccount.getID());
		outState.putInt("stateChanged",  1);
	}
	
	
	@Override 
  public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
        
		refreshAccount(savedInstanceState.getInt("accountID"));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	   // See which child activity is calling us back.
	   // Pass a 53 or 102 result on up and finish too
		if(resultCode == App.FINISH_REQUEST_APT)
		{
			setResult(App.FINISH_REQUEST_APT);
			finish();
		}
		else if(requestCode == App.MAIN_MENU_CODE)
		{
			if(resultCode == App.MAIN_MENU_RESULT)
			{
				setResult(App.MAIN_MENU_RESULT);
				finish();
			}
		}
	}
	
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		setLayoutResource(R.layout.processing_screen);
		super.onCreate(savedInstanceState);
		// The title is read from the actionbar_title_key extra instead of a string resource.
		setActionBarTitle(getIntent().getStringExtra("actionbar_title_key"));
        
		// This is the default result if the screen closes before a child result replaces it.
		setResult(App.FINISH_REQUEST_APT);
        
		refreshAccount(getIntent().getIntExtra("accountID", 0));
		
		TextView txtProcessLoadingMessage = (TextView)findViewById(R.id.processingText);
		txtProcessLoadingMessage.setText(getResources().getString(R.string.request_being_sent));

		// The intent's action is the service class name; here it only carries extras.
		updateIntent = new Intent(RequestAptService.class.getName());
		updateIntent.putExtra("accountID", myAccount.getID());
		updateIntent.putExtra("requestAptSchedule", getIntent().getStringExtra("requestAptSchedule"));
		updateIntent.putExtra("treatmentName", getIntent().getStringExtra("treatmentName"));
      
		new BackgroundTask().execute();
   }
	
	
	private class BackgroundTask extends AsyncTask<Void, String, String>
	{
		
		@Override
    protected void onPostExecute(String result)
    {
      super.onPostExecute(result);
      Log.e(tag, "on Post Execute!!!");
      // Called from onPostExecute, so the database check and the activity start happen on the main
      // thread after go returns.
      finishTask();
    }
    
    @Override
    protected String doInBackground(Void... params)
    {
    	Log.e(tag, "do In Background!!!");
      RequestAptService request = new RequestAptService();
      request.go(updateIntent);
      
      return null;
    }
	}
}
