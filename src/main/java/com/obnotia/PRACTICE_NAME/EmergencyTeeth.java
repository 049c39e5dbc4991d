/*
 * Lists teeth 1 to 32 as multiple-choice rows and pre-checks the teeth PainDB already holds, so
 * coming back to the screen shows the earlier choice. Each tap writes straight to PainDB rather
 * than waiting for Continue. Continue starts EmergencySelectType with the account id and the same
 * action-bar title. A child that finishes with FINISH_RESULT or MAIN_MENU_RESULT also closes this
 * screen, so the whole flow unwinds.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.obnotia.PRACTICE_NAME.data.PainDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;

import java.util.ArrayList;

/**
 * First pain-centre screen when teeth are included: the user checks the teeth that hurt (1 to
 * 32). Each check is stored in PainDB at once, then the flow goes on to EmergencySelectType.
 */
public class EmergencyTeeth extends MainActivity {
	public static final String tag = "EmergencyTeeth";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with onRestoreInstanceState, which reloads the account from this id after the
		// activity is recreated.
		outState.putInt("accountID", myAccount.getID());
	}
	@Override
	public void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		refreshAccount(savedState.getInt("accountID"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 55 from below is passed up. Result 102 from request 101 also closes this screen.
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
		setLayoutResource(R.layout.emergency_teeth_screen);
		super.onCreate(savedInstanceState);

		setActionBarTitle(getIntent().getStringExtra("actionbar_title_key"));
		// A missing extra gives id 0.
		refreshAccount(getIntent().getIntExtra("accountID", 0));

		// Row n shows tooth number n + 1.
		Integer[] teeth = new Integer[32];
		for (int i = 0; i < teeth.length; i++) {
			teeth[i] = i + 1;
		}
		ListView teethList = (ListView)findViewById(R.id.teethList);
		teethList.setAdapter(new ArrayAdapter<Integer>(this, android.R.layout.simple_list_item_multiple_choice, teeth));

		PainDB painDB = new PainDB(this);
		painDB.open();
		ArrayList<Integer> selected = painDB.getSelectedTeeth();
		painDB.close();
		// A stored tooth number n checks row n - 1; stored tooth 14 checks row 13.
		for (int i = 0; i < selected.size(); i++) {
			teethList.setItemChecked(selected.get(i) - 1, true);
		}
		teethList.setOnItemClickListener(toothListener);

		((Button)findViewById(R.id.btnTeeth)).setOnClickListener(continueListener);
	}

	public final AdapterView.OnItemClickListener toothListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			PainDB painDB = new PainDB(getApplicationContext());
			painDB.open();
			// Uses the row's checked state to choose between insert and remove; row 0 stands for
			// tooth 1.
			if (((ListView)parent).isItemChecked(position)) {
				painDB.insertTooth(position + 1);
			} else {
				painDB.removeTooth(position + 1);
			}
			painDB.close();
		}
	};

	public final View.OnClickListener continueListener = new View.OnClickListener() {
		@Override
		public void onClick(View sender) {
			Intent mainIntent = new Intent(getApplicationContext(), EmergencySelectType.class);
			mainIntent.putExtra("accountID", myAccount.getID());
			// Passes the title on so the next screen shows the same action-bar heading.
			mainIntent.putExtra("actionbar_title_key", getIntent().getStringExtra("actionbar_title_key"));
			startActivityForResult(mainIntent, App.MAIN_MENU_CODE);
		}
	};
}
