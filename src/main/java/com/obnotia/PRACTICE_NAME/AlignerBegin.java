/*
 * Shows the screen that starts the aligner timers for the current account. Pressing the start
 * button loads every aligner of `myAccount` from `AlignerDB` and recomputes each one's next change
 * date. It then cancels and re-sets each aligner's timer through `AlignerSettings`. Afterwards it
 * either finishes back to a list that is already open, or opens `AlignerList` for a result. The
 * account ID arrives as the `accountID` extra, is kept across recreation through the saved
 * instance state, and is loaded into the inherited `myAccount` by `refreshAccount`.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.obnotia.PRACTICE_NAME.data.AlignerDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.AlignerItem;

import java.util.ArrayList;

public class AlignerBegin extends MainActivity {
    public static final String tag = AlignerBegin.class.getSimpleName();

    public final View.OnClickListener continueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlignerDB alignerDB = new AlignerDB(AlignerBegin.this);
            alignerDB.open();
            // The database is closed as soon as the list is read, so the loop below works only on
            // the in-memory items.
            ArrayList<AlignerItem> alignerList = alignerDB.selectAlignersForAccount(myAccount.getID());
            alignerDB.close();

            for (int i = 0; i < alignerList.size(); i++) {
                // The next change date is recomputed before the cancel and set calls, which
                // receive this same updated item.
                AlignerSettings.updateNextChangeDate( alignerList.get(i) );
                AlignerSettings.cancelAlignerTimer(AlignerBegin.this, alignerList.get(i));
                AlignerSettings.setAlignerTimer(AlignerBegin.this, alignerList.get(i));
            }

            //if the aligner list is already open return to it when finished
            Log.d(tag, "aligner list open: " + getIntent().getBooleanExtra("alignerListOpen", false));
            // `AlignerBegin` checks this extra, which `AlignerList` sets to true. When it is true,
            // this screen returns `FINISH_RESULT` instead of stacking a second list; `AlignerList`
            // answers that result by redrawing itself. When the extra is missing it defaults to
            // false and a new list is opened.
            if (getIntent().getBooleanExtra("alignerListOpen", false)) {
                setResult(App.FINISH_RESULT);
                finish();
            }
            else {
                Intent intent = new Intent(getApplicationContext(), AlignerList.class);
                intent.putExtra("accountID", myAccount.getID());
                startActivityForResult(intent, App.MAIN_MENU_CODE);
            }
        }
    };


    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Storing the ID lets `onRestoreInstanceState` reload `myAccount` after the activity is
        // recreated.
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
		// Only a `MAIN_MENU_RESULT` from the list is passed up, so a return to the main menu
		// closes this screen too; any other result leaves it open.
		if (requestCode == App.MAIN_MENU_CODE) {
			if (resultCode == App.MAIN_MENU_RESULT) {
				setResult(App.MAIN_MENU_RESULT);
	    		finish();
	        }
		}
    }


	@Override
	public void onCreate(Bundle savedInstanceState) {

		setLayoutResource(R.layout.aligner_begin_screen);
		super.onCreate(savedInstanceState);

		String title = getIntent().getStringExtra("actionbar_title_key");
		setActionBarTitle(title);

        // `FINISH_RESULT` is the default result, reported if the user leaves without pressing the
        // button.
        setResult(App.FINISH_RESULT);
        // A missing extra gives account ID 0.
        refreshAccount(getIntent().getIntExtra("accountID", 0));

        //set button listeners
        Button btnStartAligner = (Button) findViewById(R.id.btnStartAligner);
        btnStartAligner.setOnClickListener(continueListener);
	}
}
