/*
 * Shows the treatment recorded for one appointment, taken from the aptID extra, together with its
 * notes, and lets the user delete it or open a note for editing. The list is rebuilt in onResume,
 * so edits made in TreatmentNoteEdit appear on return. Each rebuild also refreshes the shared
 * aptTreatmentID field that the delete and note listeners read. Setting FINISH_RESULT up front
 * means that leaving this screen makes a caller that forwards FINISH_RESULT, such as
 * TreatmentSelect, close as well.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.adapters.TreatmentItemAdapter;
import com.obnotia.PRACTICE_NAME.data.AppointmentDB;
import com.obnotia.PRACTICE_NAME.data.TreatmentDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.AptItem;
import com.obnotia.PRACTICE_NAME.items.AptTreatmentItem;

import java.util.ArrayList;

public class TreatmentNotes extends MainActivity {

    private final String tag = TreatmentNotes.class.getName();
    /**
     * Id of the appointment's treatment row. It stays 0 until refreshData finds at least one item,
     * and it keeps its previous value if a later reload comes back empty.
     */
    private int aptTreatmentID = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "onResume");
        refreshData();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("accountID",myAccount.getID());
        // Saved so the id is known again after recreation. The next onResume reload overwrites it
        // whenever the list is not empty.
        savedInstanceState.putInt("aptTreatmentID",aptTreatmentID);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        refreshAccount(savedInstanceState.getInt("accountID"));
        aptTreatmentID = savedInstanceState.getInt("aptTreatmentID");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(tag, "request code: " + requestCode);
        if(resultCode==App.FINISH_RESULT) {
            setResult(App.FINISH_RESULT);
            finish();
        }
        else if(requestCode==App.MAIN_MENU_CODE && resultCode==App.MAIN_MENU_RESULT) {
            setResult(App.MAIN_MENU_RESULT);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLayoutResource(R.layout.treatment_notes_screen);
        super.onCreate(savedInstanceState);
        this.setActionBarTitle(R.string.title_treatment_notes);
        // Set before anything else, so any way of leaving, including the back button, reports
        // FINISH_RESULT unless a later setResult replaces it.
        setResult(App.FINISH_RESULT);
        refreshAccount(getIntent().getIntExtra("accountID", 0));
        ((Button) findViewById(R.id.btnDeleteTreatment)).setOnClickListener(deleteTreatmentListener);
        Log.d(tag, "onCreate");
    }

    private void refreshData() {
        int aptID = getIntent().getIntExtra("aptID", 0);
        ArrayList<AptTreatmentItem> listItems;
        TreatmentDB tDB = new TreatmentDB(this);
        tDB.open();
        listItems = tDB.getAptTreatmentAndNotes(aptID);
        if(listItems.size()>0) {
            // Only the first row's treatment id is used; the other rows are not checked.
            aptTreatmentID = ((AptTreatmentItem) listItems.get(0)).getAptTreatmentID();
        }
        tDB.close();
        ListView resultList =  (ListView)findViewById(R.id.treatmentList);
        resultList.setAdapter(new TreatmentItemAdapter(this, listItems));
    }

    public final View.OnClickListener deleteTreatmentListener = new View.OnClickListener() {
        public void onClick(View v) {
            TreatmentDB tnDB = new TreatmentDB(getApplicationContext());
            tnDB.open();
            // The treatment row is deleted before the appointment. Both ids are read at click
            // time: aptTreatmentID from the last reload and aptID from the intent.
            tnDB.deleteAptTreatment(aptTreatmentID);
            tnDB.close();
            AppointmentDB aDB = new AppointmentDB(getApplicationContext());
            aDB.open();
            aDB.deleteApt(getIntent().getIntExtra("aptID",0));
            aDB.close();
            finish();
        }
    };

    public final View.OnClickListener aptButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent;
            AppointmentDB aDB = new AppointmentDB(getApplicationContext());
            aDB.open();
            int aptID = getIntent().getIntExtra("aptID", 0);
            AptItem apt = aDB.getApt(aptID);
            aDB.close();
            // An appointment time above 0 opens AptInformation. A time of 0 or less opens
            // AptSetDate instead.
            if(apt.getAptTime()>0) {
                intent = new Intent(getApplicationContext(), AptInformation.class);
            }
            else {
                intent = new Intent(getApplicationContext(), AptSetDate.class);
            }
            intent.putExtra("accountID",myAccount.getID());
            intent.putExtra("aptID",aptID);
            startActivityForResult(intent, App.MAIN_MENU_CODE);
        }
    };

    public final View.OnClickListener noteButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            TextView txtNoteTitle = (TextView) v.findViewById(R.id.treatmentNoteTitle);
            int aptTreatmentNoteID;
            // The clicked view's tag carries the note id as text. A view without a tag does
            // nothing, and a tag that is not a whole number makes Integer.valueOf throw
            // NumberFormatException.
            if(v.getTag()!=null) {
                aptTreatmentNoteID = Integer.valueOf(v.getTag().toString());
                Intent intent = new Intent(getApplicationContext(), TreatmentNoteEdit.class);
                intent.putExtra("accountID", myAccount.getID());
                intent.putExtra("aptTreatmentID", aptTreatmentID);
                // aptTreatmentID is passed as well, so a tag of 0 would open the editor on a blank
                // note to be added under this treatment.
                intent.putExtra("aptTreatmentNoteID", aptTreatmentNoteID);
                startActivityForResult(intent, App.MAIN_MENU_CODE);
            }
        }
    };
}
