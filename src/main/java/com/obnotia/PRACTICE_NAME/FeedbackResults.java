/*
 * Final screen after feedback is sent: it renders a completion message as HTML and offers a "Main
 * Menu" button. The result is set to MAIN_MENU_RESULT during creation, so both the button and the
 * back key return it. Each earlier screen in the chain that receives it finishes in turn.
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

public class FeedbackResults extends MainActivity
{
	public static final String tag = FeedbackResults.class.getSimpleName();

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
	
	@Override
  protected void onActivityResult(int requestCode,
  		int resultCode, Intent data) {
  	if ((requestCode == App.MAIN_MENU_CODE) && (resultCode == App.MAIN_MENU_RESULT))
  	{
  		setResult(App.MAIN_MENU_RESULT);
      finish();
  	}
  }

	/**
	 * Set up results screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		setLayoutResource(R.layout.request_apt_results_screen);
		super.onCreate(savedInstanceState);
		setActionBarTitle(getIntent().getStringExtra("actionbar_title_key"));
		refreshAccount(getIntent().getIntExtra("accountID", 0)); //get the account ID;
		setResult(App.MAIN_MENU_RESULT); //assume complete
		Button btnContinue = (Button) findViewById(R.id.btnContinue);
		btnContinue.setText("Main Menu");
    btnContinue.setOnClickListener(continueListener);
    // getContent is given a key string resource and a fallback text resource.
    String message = getContent(getResources().getString(R.string.KEY_FEEDBACK_COMPLETE_CONTENT), getResources().getString(R.string.FEEDBACK_COMPLETE_CONTENT));
    TextView results = (TextView)findViewById(R.id.resultText);
    // Html.fromHtml turns the message's markup into styled spans, which the SPANNABLE buffer
    // keeps.
    results.setText(Html.fromHtml(message, null, null), TextView.BufferType.SPANNABLE);	
    
	  InfoDB iDB = new InfoDB(getApplicationContext());
		iDB.open();
	  // The "processing" setting is only read here for logging; nothing depends on its value.
	  int processing = iDB.getSetting("processing");
		iDB.close();
		Log.d(tag,"processing: "+processing);
	}

	public final View.OnClickListener continueListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setResult(App.MAIN_MENU_RESULT);
			finish(); //go back to main menu
		}
	};

}
