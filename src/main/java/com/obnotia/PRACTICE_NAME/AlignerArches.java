/*
 * Lets the user choose upper, lower or both arches, adds one or two aligner rows for the current
 * account, and passes their IDs to AlignerSettings. The caller gets FINISH_RESULT unless
 * AlignerSettings returns MAIN_MENU_RESULT, which is passed up.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.obnotia.PRACTICE_NAME.data.AlignerDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;

public class AlignerArches extends MainActivity {

	public static final String tag = AlignerArches.class.getSimpleName();
	
	public final View.OnClickListener continueListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	
			// The view's tag selects the arch. "3" adds upper then lower, as current and next. "2"
			// adds lower. Any other tag adds upper. For a single arch alignerNext stays 0.
			String type = v.getTag().toString();
			
			// add new aligner(s) to database by arch: 1 = upper, 2 = lower, 3 = both
			AlignerDB alignerDB = new AlignerDB(getApplicationContext());
			alignerDB.open();
			int alignerCurrent = 0;
			int alignerNext = 0;

			if(type.equals("3")){
				alignerCurrent = alignerDB.addAligner(myAccount.getID(), 1);
				alignerNext = alignerDB.addAligner(myAccount.getID(), 2);
			}
			else {
				if(type.equals("2")){
					alignerCurrent = alignerDB.addAligner(myAccount.getID(), 2);
				}
				else{
					alignerCurrent = alignerDB.addAligner(myAccount.getID(), 1);
				}
			}
			alignerDB.close();
			
			Intent i = new Intent(getApplicationContext(), AlignerSettings.class);
			i.putExtra("accountID", myAccount.getID());
			i.putExtra("alignerCurrent", alignerCurrent);
			i.putExtra("alignerNext", alignerNext);
			startActivityForResult(i, App.MAIN_MENU_CODE);
		}
	};
	
	/**
	 * Saves only the account ID, without the stateChanged flag the other screens store.
	 */
	public void onSaveInstanceState(Bundle outState) {	
		super.onSaveInstanceState(outState);
		
		outState.putInt("accountID", myAccount.getID());
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		int accountID = savedInstanceState.getInt("accountID");

		refreshAccount(accountID);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(tag, "request code: " + requestCode);
		// Only MAIN_MENU_RESULT from AlignerSettings closes this screen; other results keep it
		// open.
		if(requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
			setResult(App.MAIN_MENU_RESULT);
			finish();
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		setLayoutResource(R.layout.aligner_arches_screen);
		
		super.onCreate(savedInstanceState);
		
		setActionBarTitle(getIntent().getStringExtra("actionbar_title_key"));
		// FINISH_RESULT is what the caller receives if the user leaves without finishing
		// AlignerSettings.
		setResult(App.FINISH_RESULT);
		
		int accountID = getIntent().getIntExtra("accountID", 0);
		refreshAccount(accountID);


		Button btnUpperLower = (Button) findViewById(R.id.btnUpperLower);
		Button btnUpper = (Button) findViewById(R.id.btnUpper);
		Button btnLower = (Button) findViewById(R.id.btnLower);
		
		btnUpperLower.setOnClickListener(continueListener);		
		btnUpper.setOnClickListener(continueListener);
		btnLower.setOnClickListener(continueListener);
		
	}
}
