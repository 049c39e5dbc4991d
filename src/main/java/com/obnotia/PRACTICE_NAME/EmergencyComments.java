/*
 * Screen in the emergency flow where the user types free-text comments before a request is sent.
 * The continue button loads the client record and then takes one of three paths. An account key of
 * "#" shows a warning and sends nothing. A send value of 1 on an emergency asks for confirmation
 * first. Any other case calls toProcess at once. toProcess resets the processing flags in InfoDB
 * and opens EmergencyProcessing with the account, the comments, the content id, the emergency flag
 * and an optional key URI. Result codes from later screens are handed back up, so the chain closes
 * together.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.ClientItem;

public class EmergencyComments extends MainActivity {
	public static final String tag = "EmergencyComments";
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("accountID", myAccount.getID());
		outState.putInt("stateChanged", 1);
		TextView inpComments = (TextView)findViewById(R.id.inpComments);
		// The typed text is saved here and written back in onRestoreInstanceState after the
		// account is reloaded.
		outState.putString("emergencyComments", inpComments.getText().toString());
	}
	@Override
	public void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		refreshAccount(savedState.getInt("accountID"));
		TextView inpComments = (TextView)findViewById(R.id.inpComments);
		inpComments.setText(savedState.getString("emergencyComments"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// FINISH_RESULT is checked before the request code, so a finish from any child also closes
		// this screen.
		if (resultCode == App.FINISH_RESULT) {
			setResult(App.FINISH_RESULT);
			finish();
		} else if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
			setResult(App.MAIN_MENU_RESULT);
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLayoutResource(R.layout.emergency_comments_screen);
		super.onCreate(savedInstanceState);
        
        String title = this.getIntent().getStringExtra("actionbar_title_key");
        setActionBarTitle(title);
        
		trackPage(MobileDentist.currentPath+"/PainCenter/Comments");
		// This is the default result, so leaving with back makes the caller receive FINISH_RESULT,
		// which the screens in this flow answer by finishing too.
		setResult(App.FINISH_RESULT);
		// With no accountID extra, account 0 is loaded.
		refreshAccount(getIntent().getIntExtra("accountID", 0));
		((Button)findViewById(R.id.btnComments)).setOnClickListener(continueListener);
	}
	public final View.OnClickListener continueListener = new View.OnClickListener() {
		@Override
		public void onClick(View sender) {
			ClientDB localClientDB = new ClientDB(getApplicationContext());
			localClientDB.open();
			ClientItem localClientItem = localClientDB.getClient();
			localClientDB.close();
			
			String warningMessage = getContent(getResources().getString(R.string.KEY_WARNING_NO_ACCOUNT), getResources().getString(R.string.WARNING_NO_ACCOUNT));
			String confirmMessage = getContent(getResources().getString(R.string.KEY_EMERGENCY_SEND_MESSAGE), getResources().getString(R.string.EMERGENCY_SEND_MESSAGE));
			
			if (myAccount.getKey().equals("#")) {
				// The "{dentist_name}" placeholder in the warning text is replaced with the
				// client's display name.
				showAlert(warningMessage.replace("{dentist_name}", localClientItem.getDisplayName()));
			} else {
		        // A content value that is not numeric makes parseInt throw inside the click
		        // handler.
		        int sendValue = Integer.parseInt(getContent(R.string.KEY_EMERGENCY_SEND_VALUE, R.string.EMERGENCY_SEND_VALUE));
		        // Example: a send value of 1 with no isEmergency extra (the default is true) shows
		        // the confirm dialog; a send value of 2 goes straight to toProcess.
		        if (sendValue == 1 && getIntent().getBooleanExtra("isEmergency", true)) {
		        	showConfirm(confirmMessage);
		        } else {
					toProcess();
		        }
			}
		}
	};
	public void toProcess() {
		InfoDB setDB = new InfoDB(getApplicationContext());
		setDB.open();
		// Both flags are reset to 0 so that EmergencyProcessing.finishTask reads finished <= 0 and
		// opens the results screen once for this send.
		setDB.setSetting("processing", 0);
		setDB.setSetting("finished", 0);
		setDB.close();

		getApplicationContext().getPackageName();
		Intent mainIntent = new Intent(getApplicationContext(), EmergencyProcessing.class);
		mainIntent.putExtra("accountID",myAccount.getID());
		TextView inpComments = (TextView)findViewById(R.id.inpComments);
		mainIntent.putExtra("emergencyComments", inpComments.getText().toString());
		// contentID falls back to -1 when the incoming intent lacks it.
		mainIntent.putExtra("contentID",getIntent().getIntExtra("contentID",-1));
		mainIntent.putExtra("isEmergency", getIntent().getBooleanExtra("isEmergency", true));
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("keyUriString")) {
            mainIntent.putExtra("keyUriString", extras.getString("keyUriString"));
        }
		// MAIN_MENU_CODE lets a MAIN_MENU_RESULT from processing close this screen as well.
		this.startActivityForResult(mainIntent,App.MAIN_MENU_CODE);
	}
	/**
	 * Called with the outcome of the confirm dialog; declining leaves the user on this screen with
	 * the text kept.
	 */
	public void onConfirm(boolean confirmed) {
		if (confirmed) {
			toProcess();
		}
	}
}
