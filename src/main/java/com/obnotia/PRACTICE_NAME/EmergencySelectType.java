/*
 * Lists the pain types from PainDB as check boxes and clears any earlier selection first. Each
 * check change is written straight back to PainDB, so the database stays in step with painTypes.
 * The account id arrives in the launching Intent, survives recreation through saved state and is
 * passed on to EmergencyScale; a finish or main-menu result from there is passed up and closes
 * this screen.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.obnotia.PRACTICE_NAME.adapters.PainTypeAdapter;
import com.obnotia.PRACTICE_NAME.data.PainDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.PainType;

import java.util.ArrayList;

/**
 * The user checks the pain types that fit. PainTypeAdapter draws one check box per entry of
 * painTypes and reports changes to checkListener, which stores them in PainDB for
 * EmergencyDescriptions. Continue opens EmergencyScale.
 */
public class EmergencySelectType extends MainActivity {
	public static final String tag = "EmergencySelectType";
	public ArrayList<PainType> painTypes = new ArrayList<PainType>();

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("accountID", myAccount.getID());
	}
	@Override
	public void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// Rebuilds myAccount from the id saved in onSaveInstanceState.
		refreshAccount(savedState.getInt("accountID"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A finish result from any child closes this screen with the same code, so the whole chain
		// of screens unwinds; a main-menu result does so only for the request made with
		// MAIN_MENU_CODE.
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
		setLayoutResource(R.layout.emergency_select_type_screen);
		super.onCreate(savedInstanceState);

		setActionBarTitle(getIntent().getStringExtra("actionbar_title_key"));
		// A missing extra gives account id 0.
		refreshAccount(getIntent().getIntExtra("accountID", 0));

		// Every visit starts with nothing selected, in the list and in the database alike.
		PainDB painDB = new PainDB(this);
		painDB.open();
		painDB.clearPainTypeSelection();
		painTypes = painDB.getPainTypes();
		painDB.close();

		ListView typeList = (ListView)findViewById(R.id.painTypeList);
		typeList.setAdapter(new PainTypeAdapter(this, painTypes));

		((Button)findViewById(R.id.btnSelectType)).setOnClickListener(continueListener);
	}

	/**
	 * The check box tag holds the position in painTypes.
	 */
	public final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// The tag must be an Integer position set by the adapter; a missing tag throws here.
			PainType painType = painTypes.get((Integer)button.getTag());
			if (isChecked) {
				painType.select();
			} else {
				painType.unselect();
			}
			PainDB painDB = new PainDB(getApplicationContext());
			painDB.open();
			// Each change opens and closes its own connection, so a selection is stored even if
			// the user leaves before pressing Continue.
			painDB.selectPainType(painType.getPainID(), isChecked);
			painDB.close();
		}
	};

	public final View.OnClickListener continueListener = new View.OnClickListener() {
		@Override
		public void onClick(View sender) {
			Intent mainIntent = new Intent(getApplicationContext(), EmergencyScale.class);
			mainIntent.putExtra("accountID", myAccount.getID());
			// MAIN_MENU_CODE is the request code that lets onActivityResult recognize the
			// main-menu result.
			startActivityForResult(mainIntent, App.MAIN_MENU_CODE);
		}
	};
}
