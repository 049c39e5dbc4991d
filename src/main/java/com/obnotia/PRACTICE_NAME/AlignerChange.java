/*
 * Asks when the user moved to the next aligner of one arch. `onCreate` loads the aligner named by
 * the `alignerCurrent` extra, cancels its timer and shows text for its arch. Either the today
 * button or a date picked in the dialog advances `currentAligner`, stores the new start date in
 * seconds, recomputes the next change date, saves the aligner and sets its timer again. The flow
 * then opens another `AlignerChange` for `alignerNext` when that ID is positive, or `AlignerList`
 * otherwise. The shared `alignerChanged` flag tells `onDestroy` whether it must put back the timer
 * that `onCreate` cancelled.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.AlignerDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.AlignerItem;

import java.util.Calendar;

public class AlignerChange extends MainActivity {
    public static final String tag = AlignerChange.class.getSimpleName();

    /**
     * Becomes true once either handler has saved a change; while it is false, `onDestroy` re-sets
     * the timer.
     */
    private boolean alignerChanged = false;

    public final View.OnClickListener todayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlignerDB alignerDB = new AlignerDB(getApplicationContext());
            alignerDB.open();
            // A missing extra looks up ID 0.
            AlignerItem aligner = alignerDB.selectAlignerWithID(getIntent().getIntExtra("alignerCurrent", 0));

            //update current aligner info in the database
            Calendar now = Calendar.getInstance();
            // For example, a `currentAligner` of 3 becomes 4, matching the "#4" the prompt showed.
            aligner.currentAligner += 1;
            // The start date is stored as whole seconds; the int cast drops the fraction, so 5,500
            // ms is stored as 5.
            aligner.startDate = (int)(now.getTimeInMillis() / 1000.0);
            AlignerSettings.updateNextChangeDate(aligner);
            // The flag is set before the handler leaves, so `onDestroy` will not re-set a timer
            // from the row it read again.
            alignerChanged = true;
            alignerDB.saveAlignerSettings(aligner);
            alignerDB.close();

            //cancel and create new timer
            AlignerSettings.cancelAlignerTimer(AlignerChange.this, aligner);
            AlignerSettings.setAlignerTimer(AlignerChange.this, aligner);

            int nextAlignerID = getIntent().getIntExtra("alignerNext", 0);
            // The chained screen receives only `alignerCurrent`, with no `alignerNext`. After its
            // own change it therefore goes to `AlignerList`, so at most two aligners are chained.
            if (nextAlignerID > 0) {
                Intent intent = new Intent(getApplicationContext(), AlignerChange.class);
                intent.putExtra("accountID", myAccount.getID());
                intent.putExtra("alignerCurrent", nextAlignerID);
                // This screen is not finished here; it closes later through `onActivityResult`.
                startActivityForResult(intent, App.MAIN_MENU_CODE);
            }
            else {
                Intent intent = new Intent(getApplicationContext(), AlignerList.class);
                intent.putExtra("accountID", myAccount.getID());
                startActivityForResult(intent, App.MAIN_MENU_CODE);
            }
        }
    };

    public final View.OnClickListener specifyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar calendar = Calendar.getInstance();
            // The dialog opens on today's date.
            DatePickerDialog dateDialog = new DatePickerDialog(AlignerChange.this, dateChangeListener,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dateDialog.show();
        }
    };

    public final DatePickerDialog.OnDateSetListener dateChangeListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Only year, month and day are replaced, so the current time of day is kept. `month`
            // is zero-based, as both `DatePicker` and `Calendar` use it.
            Calendar startDate = Calendar.getInstance();
            startDate.set(Calendar.YEAR, year);
            startDate.set(Calendar.MONTH, month);
            startDate.set(Calendar.DAY_OF_MONTH, day);

            AlignerDB alignerDB = new AlignerDB(getApplicationContext());
            alignerDB.open();
            AlignerItem aligner = alignerDB.selectAlignerWithID(getIntent().getIntExtra("alignerCurrent", 0));

            //update current aligner info in the database
            aligner.currentAligner += 1;
            aligner.startDate = (int) (startDate.getTimeInMillis() / 1000.0);
            // As in the today handler, the flag and the next change date are set before the save.
            alignerChanged = true;
            AlignerSettings.updateNextChangeDate(aligner);
            alignerDB.saveAlignerSettings(aligner);
            alignerDB.close();

            //cancel and create new timer
            AlignerSettings.cancelAlignerTimer(AlignerChange.this, aligner);
            AlignerSettings.setAlignerTimer(AlignerChange.this, aligner);

            int nextAlignerID = getIntent().getIntExtra("alignerNext", 0);
            if (nextAlignerID > 0) {
                Intent intent = new Intent(getApplicationContext(), AlignerChange.class);
                intent.putExtra("accountID", myAccount.getID());
                intent.putExtra("alignerCurrent", nextAlignerID);
                startActivityForResult(intent, App.MAIN_MENU_CODE);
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
        // `FINISH_RESULT` from any child is forwarded regardless of the request code. The
        // request-code check below still runs afterwards.
        if (resultCode == App.FINISH_RESULT) {
            setResult(App.FINISH_RESULT);
            finish();
        }
        // `AlignerList` reports `MAIN_MENU_RESULT`, so returning from it closes this screen as
        // well.
        if (requestCode == App.MAIN_MENU_CODE) {
            if (resultCode == App.MAIN_MENU_RESULT) {
                setResult(App.MAIN_MENU_RESULT);
                finish();
            }
        }
    }


	@Override
	public void onCreate(Bundle savedInstanceState) {

		setLayoutResource(R.layout.aligner_change_screen);
		super.onCreate(savedInstanceState);

		String title = getIntent().getStringExtra("actionbar_title_key");
		setActionBarTitle(title);

		// `FINISH_RESULT` is the default result if the user backs out.
		setResult(App.FINISH_RESULT);
		refreshAccount(getIntent().getIntExtra("accountID", 0));

		//get aligner info from database
		AlignerDB alignerDB = new AlignerDB(this);
		alignerDB.open();
		AlignerItem aligner = alignerDB.selectAlignerWithID( getIntent().getIntExtra("alignerCurrent", 0) );
        // The timer stays cancelled while this screen is open; `onDestroy` sets it again if no
        // date is chosen.
        alignerDB.close();

		//cancel aligner timer
		AlignerSettings.cancelAlignerTimer(this, aligner);

		//set title text
		TextView titleTV = (TextView) findViewById(R.id.titleChange);
		// Arch 1 is treated as upper, and any other value as lower.
		if (aligner.arch == 1) titleTV.setText("Move to Next Upper Arch Aligner");
		else titleTV.setText("Move to Next Lower Arch Aligner");

		//set content text
		TextView contentTV = (TextView) findViewById(R.id.contentChange);
		// The prompt shows the number the aligner will become. For example, a `currentAligner` of
		// 3 is shown as "#4".
		contentTV.setText("When did you change to aligner #" + (aligner.currentAligner+1) + "?");

        //set button listeners
        Button btnToday = (Button) findViewById(R.id.btnToday);
        btnToday.setOnClickListener(todayListener);
        Button btnSpecify = (Button) findViewById(R.id.btnSpecify);
        btnSpecify.setOnClickListener(specifyListener);
	}

	@Override
	public void onDestroy() {
		// If the user left without choosing a date, the aligner is read again and the timer
		// cancelled in `onCreate` is restored.
		if (!alignerChanged) {
			AlignerDB alignerDB = new AlignerDB(this);
			alignerDB.open();
			AlignerItem aligner = alignerDB.selectAlignerWithID( getIntent().getIntExtra("alignerCurrent", 0) );
			alignerDB.close();
			AlignerSettings.setAlignerTimer(this, aligner);
		}
		super.onDestroy();
	}
}
