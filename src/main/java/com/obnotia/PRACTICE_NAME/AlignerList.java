/*
 * Shows an account's aligners, or a setup button when they are not ready. `showAligners` reads the
 * account's aligners and checks each one for validity and for a set timer. If every aligner
 * passes, they are listed through `AlignerItemAdapter`; otherwise the list is hidden and setup is
 * offered. Both the setup and edit buttons open `AlignerSettings` with the first two aligner IDs.
 * When a child screen returns `FINISH_RESULT`, the list is redrawn; `MAIN_MENU_RESULT` is passed
 * up.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obnotia.PRACTICE_NAME.adapters.AlignerItemAdapter;
import com.obnotia.PRACTICE_NAME.data.AlignerDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.AlignerItem;

import java.util.ArrayList;

public class AlignerList extends MainActivity {
    public static final String tag = AlignerList.class.getSimpleName();

    public final View.OnClickListener setupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), AlignerSettings.class);
            intent.putExtra("accountID", myAccount.getID());
            // `AlignerBegin` checks an extra of this name; when it is true, that screen finishes
            // back here instead of opening a new list.
            intent.putExtra("alignerListOpen", true);
            AlignerDB alignerDB = new AlignerDB(getApplicationContext());
            alignerDB.open();
            ArrayList<AlignerItem> alignerList = alignerDB.selectAlignersForAccount(myAccount.getID());
            alignerDB.close();
            // The first aligner in list order becomes `alignerCurrent` and the second becomes
            // `alignerNext`; the arch is not checked, and any others are ignored. IDs [7, 9] give
            // 7 and 9; a single aligner [7] gives 7 and 0; an empty list gives 0 and 0. An ID of 0
            // counts as not yet chosen.
            int alignerUpper = 0;
            int alignerLower = 0;
            for (int i = 0; i < alignerList.size(); i++) {
                AlignerItem aligner = alignerList.get(i);
                if (alignerUpper == 0) alignerUpper = aligner.alignerID;
                else if (alignerLower == 0) alignerLower = aligner.alignerID;
            }
            intent.putExtra("alignerCurrent", alignerUpper);
            intent.putExtra("alignerNext", alignerLower);
            startActivityForResult(intent, App.MAIN_MENU_CODE);
        }
    };


    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("accountID", myAccount.getID());
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        refreshAccount(savedInstanceState.getInt("accountID"));
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	Log.d(tag, "request code: " + requestCode);
    	// `FINISH_RESULT` is checked first, whatever the request code, and redraws the list from
    	// the database.
    	if (resultCode == App.FINISH_RESULT) {
    		showAligners();
    	}
    	else if (requestCode == App.MAIN_MENU_CODE) {
			if (resultCode == App.MAIN_MENU_RESULT) {
				setResult(App.MAIN_MENU_RESULT);
	    		finish();
	        }
		}
    }


	@Override
	public void onCreate(Bundle savedInstanceState) {

		setLayoutResource(R.layout.aligner_list_screen);
		super.onCreate(savedInstanceState);

		String title = getIntent().getStringExtra("actionbar_title_key");
		setActionBarTitle(title);

        setResult(App.FINISH_RESULT);
        refreshAccount(getIntent().getIntExtra("accountID", 0));

        Button btnSetup = (Button) findViewById(R.id.btnSetup);
        btnSetup.setOnClickListener(setupListener);

        // This replaces the `FINISH_RESULT` set above, so the result reported back is
        // `MAIN_MENU_RESULT`.
        setResult(App.MAIN_MENU_RESULT);
        Button btnEdit = (Button) findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(setupListener);

        showAligners();
	}


    public void showAligners()
    {
        AlignerDB alignerDB = new AlignerDB(this);
        alignerDB.open();
        ArrayList<AlignerItem> alignerList = alignerDB.selectAlignersForAccount(myAccount.getID());
        alignerDB.close();

        // With no aligners the loop never runs and the flag stays true. An empty list is then
        // shown, and the setup button is hidden.
        boolean alignersValid = true;
        for (int i = 0; i < alignerList.size(); i++) {
            // One aligner that fails validation or has no timer set is enough to hide the whole
            // list.
            if (!AlignerSettings.alignerIsValid(alignerList.get(i)).equals("")
                    || !AlignerSettings.alignerTimerIsSet(this, alignerList.get(i))) alignersValid = false;
        }

        ListView alignerView = (ListView) findViewById(R.id.alignerList);
        Button btnSetup = (Button) findViewById(R.id.btnSetup);
        LinearLayout btnSetupLayout = (LinearLayout) findViewById(R.id.btnSetupLayout);

        Log.d(tag, "ALL VALID: " + alignersValid);

        //if all aligners are valid and have timers set, show them in the listview
        if (alignersValid) {
            alignerView.setVisibility(View.VISIBLE);
            AlignerItemAdapter itemAdapter = new AlignerItemAdapter(this, alignerList);
            alignerView.setAdapter(itemAdapter);
            btnSetup.setVisibility(View.GONE);
            btnSetupLayout.setVisibility(View.GONE);
        }
        else {
            alignerView.setVisibility(View.GONE);
            btnSetup.setVisibility(View.VISIBLE);
            btnSetupLayout.setVisibility(View.VISIBLE);
        }

        // `MAIN_MENU_RESULT` is set again after each redraw.
        setResult(App.MAIN_MENU_RESULT);
    }
}
