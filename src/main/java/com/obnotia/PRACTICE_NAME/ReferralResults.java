/*
 * Shows the screen that confirms a referral was sent and fills its message with the client's
 * display name. The account comes from the launching intent, or from saved state when the activity
 * is recreated. onCreate sets App.FINISH_REFERRAL as the default result, so leaving with Back
 * reports that code. The main-menu button, or a child that returns MAIN_MENU_RESULT, replaces it
 * with App.MAIN_MENU_RESULT and finishes. When RewardHandler holds a pending referral award for
 * the account, RewardSuccessActivity opens on top and RewardHandler is told the award was shown.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.ClientItem;
import com.obnotia.PRACTICE_NAME.items.RewardHandler;

public class ReferralResults extends MainActivity 
{
	public static final String tag = ReferralResults.class.getSimpleName();
	
	@Override 
  public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	    
		// Stores the account ID so onRestoreInstanceState can pass it to refreshAccount and reload
		// myAccount after the activity is recreated.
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
			// Both values must match before this screen closes: only a child started with
			// MAIN_MENU_CODE that returned MAIN_MENU_RESULT counts, and any other result is
			// ignored.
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
		setLayoutResource(R.layout.email_results_screen);
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.title_refer);
        
		// When the extra is absent, refreshAccount receives 0.
		refreshAccount(getIntent().getIntExtra("accountID", 0));
		// This default stands unless the continue button or a forwarded main-menu result overrides
		// it before finish.
		setResult(App.FINISH_REFERRAL);
		

		Button loginButton = (Button) findViewById(R.id.btnContinue);
		loginButton.setText(getResources().getString(R.string.main_menu));
		loginButton.setOnClickListener(continueListener);
		
		// The database is open only for the getClient query; the returned ClientItem is used after
		// close.
		ClientDB db = new ClientDB(getApplicationContext());
		db.open();
		ClientItem cItem = db.getClient();
		db.close();
		String message = getContent(getResources().getString(R.string.KEY_REFERRAL_COMPLETE_CONTENT), getResources().getString(R.string.REFERRAL_COMPLETE_CONTENT));
		
		// String.replace swaps every literal "{dentist_name}" in the message, not just the first.
		message  = message.replace("{dentist_name}", cItem.getDisplayName());
		
		TextView txtResultMessage = (TextView)findViewById(R.id.resultText);
		txtResultMessage.setText(message);

		
		
		InfoDB infoDB = new InfoDB(getApplicationContext());
    infoDB.open();
    // The processing setting is only read and logged here; nothing on this screen changes it.
    int processing = infoDB.getSetting("processing");
    infoDB.close();
    Log.d(tag, "processing: " + processing);
		
    
    // Show the reward screen if points were awarded for the referral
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

	  int points = rHandler.getShowReferAward();
	  Log.d(tag, "the points: " + points);

	  if(points > 0)
	  {
	    Intent i = new Intent(this, RewardSuccessActivity.class);
	    
	    i.putExtra("points_earned", points);
	    
	    startActivity(i);
	    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	    
	    // The award is marked as shown only after the reward screen has been started.
	    rHandler.setDidShowReferAward();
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
    			// The tracked path is MobileDentist.currentPath with "/Refer/Success" appended.
    			trackPage(MobileDentist.currentPath + "/Refer/Success");
          setResult(App.MAIN_MENU_RESULT);
          finish();
	  }
  };
}
