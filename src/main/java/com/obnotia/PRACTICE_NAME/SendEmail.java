/*
 * Collects a subject from the EmailDB list and free-text comments, then starts SendEmailProcessing
 * with the message, account ID and contentID and waits for its result. onCreate fills the subject
 * spinner once. The send button's listener reads the current client's name for the warning text,
 * then checks the comments, connectivity and account key in that order. If all pass, it resets the
 * processing and finished settings in InfoDB and launches the next screen. When the screens below
 * return FINISH_RESULT or FINISH_EMAIL, this screen reports FINISH_RESULT upward and closes.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.data.EmailDB;
import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.ClientItem;
import com.obnotia.PRACTICE_NAME.items.EmailItem;

import java.util.ArrayList;

public class SendEmail extends MainActivity {
	public final static String tag = SendEmail.class.getSimpleName();
	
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
		// FINISH_EMAIL comes from the Continue button on SendEmailResults. It is turned into
		// FINISH_RESULT so the caller sees the same code as for any other finish.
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
		setLayoutResource(R.layout.email_screen);
		super.onCreate(savedInstanceState);
		
		Intent i = getIntent();
		setActionBarTitle(i.getStringExtra("actionbar_title_key"));
		// The account ID defaults to 0 when the extra is absent; the same ID is later passed on to
		// SendEmailProcessing.
		refreshAccount(getIntent().getIntExtra("accountID", 0));

		Button btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(continueListener);
		
    	//Get Subjects
    	EmailDB emailDB = new EmailDB(this);
    	emailDB.open();
    	ArrayList<EmailItem> subjects = emailDB.getSubjects();
    	emailDB.close();
    	
    	//Populate Spinner
    	Spinner selectSubject = (Spinner) findViewById(R.id.selectSubject);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(SendEmail.this, android.R.layout.simple_spinner_item);
        
        // Spinner entries follow the order returned by getSubjects, and each entry holds only the
        // subject text.
        for (int c = 0; c < subjects.size(); c++) {
        	spinnerArrayAdapter.add(subjects.get(c).getSubject());
        }
        
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selectSubject.setAdapter(spinnerArrayAdapter);
	}
   
	/* Button Click Listeners */
	 // ##### btnSend #####
    public final View.OnClickListener continueListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
			//Get Current Dentist Info
			ClientDB clientDB = new ClientDB(getApplicationContext());
			clientDB.open();
			// The current client is read only to get its display name for the no-account warning.
			ClientItem clientItem = clientDB.getClient();
			clientDB.close();
			String dentistName = clientItem.getDisplayName();
	        
	        //Get Comments
	        EditText inpComments = (EditText) findViewById(R.id.inpComments);
	        String comments = inpComments.getText().toString();
	        
	        //Get Subject
	    	final Spinner selectSubject = (Spinner) findViewById(R.id.selectSubject);
	    	String subject = selectSubject.getSelectedItem().toString();
	        
	        String contentErrorNetwork = getContent(getResources().getString(R.string.KEY_ERROR_NETWORK),
	                getResources().getString(R.string.ERROR_NETWORK));
            String contentWarningNoAccount = getContent(getResources().getString(R.string.KEY_WARNING_NO_ACCOUNT),
                    getResources().getString(R.string.WARNING_NO_ACCOUNT));
	        // Every {dentist_name} placeholder is filled now because the warning may be shown
	        // below. The checks then run in order: empty comments first, then no network, then an
	        // account key equal to "#". Only the first failing check shows an alert.
	        contentWarningNoAccount = contentWarningNoAccount.replace("{dentist_name}", dentistName);

	        //Validate
	        if (comments.equals("")) {
	        	//Comments not provided
	        	showAlert(getResources().getString(R.string.alert_provide_comments));
	        } else if (!isConnected()) {
                //No internet connection
	        	showAlert(contentErrorNetwork);
            } else if (myAccount.getKey().equals("#")) {
                //No account key
                showAlert(contentWarningNoAccount);

            } else {
        		//Initialize Processing DB
            	InfoDB infoDB = new InfoDB(getApplicationContext());
    	        // Both settings are reset to 0 here. SendEmailService.go sends only while
    	        // processing is 0 or less, and SendEmailProcessing.finishTask moves on only while
    	        // finished is 0 or less, so each press that passes validation allows one send and
    	        // one results screen.
    	        infoDB.open();
    	        infoDB.setSetting("processing", 0);
    	        infoDB.setSetting("finished", 0);
    	        infoDB.close();
    	        
	        	//Goto Next Page
	        	Intent nextScreen = new Intent(getApplicationContext(), SendEmailProcessing.class);

				nextScreen.putExtra("accountID", myAccount.getID());
	        	nextScreen.putExtra("emailSubject", subject);
	        	nextScreen.putExtra("emailBody", comments);
				Intent i = getIntent();
				// contentID is passed through unchanged and defaults to 0. SendEmailService uses
				// it to look up a contact recipient and falls back to the client's support address
				// when none is found.
				nextScreen.putExtra("contentID", i.getIntExtra("contentID", 0));
	        	// The request uses MAIN_MENU_CODE, so a main-menu result coming back from below
	        	// also closes this screen.
	        	startActivityForResult(nextScreen, App.MAIN_MENU_CODE);
	        }
          }
    };

}
