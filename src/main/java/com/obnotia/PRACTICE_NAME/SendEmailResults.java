/*
 * A confirmation screen that shows the email-sent text built by getContent from resource IDs. Its
 * Continue button returns FINISH_EMAIL, which SendEmailProcessing and then SendEmail each turn
 * into FINISH_RESULT before closing, so the whole send flow unwinds. The account ID and action bar
 * title come from the launching Intent.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.intents.MainActivity;

public class SendEmailResults extends MainActivity{
	public final static String tag = SendEmailResults.class.getSimpleName();

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("accountID", myAccount.getID());
		savedInstanceState.putInt("stateChanged", 1);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		refreshAccount(savedInstanceState.getInt("accountID"));
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)  {
		// Only a main-menu result from a child started with MAIN_MENU_CODE is forwarded; every
		// other result is ignored.
		if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
			setResult(App.MAIN_MENU_RESULT);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLayoutResource(R.layout.email_results_screen);
		super.onCreate(savedInstanceState);
		
		Intent i = getIntent();
		String actionbar_title_key = i.getStringExtra("actionbar_title_key");
		setActionBarTitle(actionbar_title_key);
		int accountID = i.getIntExtra("accountID", 0);
		refreshAccount(accountID);

		Button btnContinue = (Button) findViewById(R.id.btnContinue);
		btnContinue.setOnClickListener(continueListener);

		TextView resultTitle = (TextView)findViewById(R.id.resultText);
		String content = getContent(R.string.KEY_EMAIL_SENT_CONTENT, R.string.EMAIL_SENT_CONTENT);
		resultTitle.setText(content);
	}
   
	/* Button Click Listeners */
	 // ##### btnContinue #####
    public final View.OnClickListener continueListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
	            // FINISH_EMAIL is the signal the earlier send screens translate, so each of them
	            // closes in turn.
	            setResult(App.FINISH_EMAIL);
	        	finish();
          }
    };

}
