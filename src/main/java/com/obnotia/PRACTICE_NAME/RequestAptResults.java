/*
 * Shows the confirmation after an appointment request: the message is rendered from HTML, and a
 * button returns to the main menu. Unlike the referral screen, the default result is already
 * App.MAIN_MENU_RESULT, so Back also makes RequestAptProcessing pass MAIN_MENU_RESULT up and
 * finish. When RewardHandler holds a pending appointment-request award, RewardSuccessActivity
 * opens with a title, a subtitle and the points, and RewardHandler is told the award was shown.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.RewardHandler;

public class RequestAptResults extends MainActivity
{
	public static final String tag = RequestAptResults.class.getSimpleName();
	
	@Override 
  public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	    
		// Stores the account ID so onRestoreInstanceState can reload myAccount through
		// refreshAccount.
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
	   // If it finished with 102, pass that result on up and finish too
		if(resultCode == App.MAIN_MENU_RESULT)
		{
			// Only a child started with MAIN_MENU_CODE that returned MAIN_MENU_RESULT closes this
			// screen; other results are ignored.
			if(requestCode == App.MAIN_MENU_CODE)
			{
				setResult(App.MAIN_MENU_RESULT);
				finish();
			}
		}
	}
		
	
	@Override
  public void onCreate(Bundle savedInstanceState) 
  {
		setLayoutResource(R.layout.request_apt_results_screen);
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.title_request_complete);
	    
		refreshAccount(getIntent().getIntExtra("accountID", 0));
		
		// RequestAptProcessing started this screen with MAIN_MENU_CODE, so this result makes it
		// pass MAIN_MENU_RESULT up and finish as well.
		setResult(App.MAIN_MENU_RESULT);
		
		Button loginButton = (Button) findViewById(R.id.btnContinue);
		loginButton.setText(getResources().getString(R.string.main_menu));
		loginButton.setOnClickListener(continueListener);
		
		// The text is looked up through getContent with a key resource and a second resource
		// passed alongside it.
		String message = getContent(getResources().getString(R.string.KEY_APT_REQUEST_COMPLETE_CONTENT), getResources().getString(R.string.APT_REQUEST_COMPLETE_CONTENT));

		TextView txtResultMessage = (TextView)findViewById(R.id.resultText);
		// HTML tags in the message become styled spans, and the text is stored as SPANNABLE.
		txtResultMessage.setText(Html.fromHtml(message, null, null), TextView.BufferType.SPANNABLE);
		
		InfoDB infoDB = new InfoDB(getApplicationContext());
    infoDB.open();
    // The processing setting is only read and logged here.
    int processing = infoDB.getSetting("processing");
    infoDB.close();
    Log.d(tag, "processing: " + processing);

    
    
    
    // Show the reward screen if points were awarded for the request
    showRewardSuccessIfNecessary();

	}
	/**
	 * Returns true when no award is pending and false after launching the reward screen; onCreate
	 * ignores the value.
	 */
	private boolean showRewardSuccessIfNecessary()
	{
	  Log.d(tag, "show reward success if nec called");
	  RewardHandler rHandler = new RewardHandler(this);
	  rHandler.setAccount(myAccount.getEmail());

	  int points = rHandler.getShowAptRequestAward();
	  Log.d(tag, "the points: " + points);

	  if(points > 0)
	  {
	    Intent r = new Intent(this, RewardSuccessActivity.class);
	    r.putExtra("title", getResources().getString(R.string.apt_request_points_title));
	    r.putExtra("subtitle", getResources().getString(R.string.apt_request_points_subtitle));
      r.putExtra("points_earned", points);

      startActivity(r);
      overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
      
	    // The award is marked as shown only after startActivity has been called.
	    rHandler.setDidShowAptRequestAward();
	  }
	  else
	  {
	    return true;
	  }
	  
	  return false;
	}
	
	public final View.OnClickListener continueListener = new View.OnClickListener() 
  {
    @Override
    public void onClick(View v) 
    {
          // Unlike the referral screen, this button records no tracked page before finishing.
          setResult(App.MAIN_MENU_RESULT);
          finish();
	  }
  };
}
