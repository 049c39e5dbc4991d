/*
 * Edits one treatment note. A positive note id in the launching intent loads that note into the
 * title and content fields, while an id of 0 starts a blank note and hides the delete button. One
 * click listener serves both the save and delete buttons, tells them apart by the view's tag
 * string, writes through TreatmentDB and then closes the screen. The field text and the account id
 * are carried across recreation in the saved-instance bundle.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obnotia.PRACTICE_NAME.data.TreatmentDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.AptTreatmentNote;

public class TreatmentNoteEdit extends MainActivity {

    private final String tag = TreatmentNoteEdit.class.getName();

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("accountID",myAccount.getID());
            // The unsaved field text goes into the bundle. onRestoreInstanceState runs after
            // onCreate, so on recreation this text replaces what onCreate reloaded from the
            // database.
            savedInstanceState.putString("noteTitle",((EditText) findViewById(R.id.inpNoteTitle)).getText().toString());
            savedInstanceState.putString("noteContent",((EditText) findViewById(R.id.inpNoteContent)).getText().toString());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        refreshAccount(savedInstanceState.getInt("accountID"));
        ((EditText) findViewById(R.id.inpNoteTitle)).setText(savedInstanceState.getString("noteTitle"));
        ((EditText) findViewById(R.id.inpNoteContent)).setText(savedInstanceState.getString("noteContent"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(tag, "request code: " + requestCode);
        // A FINISH_RESULT from any child is passed on to this screen's caller and closes this
        // screen too, so a stack of screens unwinds together. A main-menu result is passed on only
        // when it answers a MAIN_MENU_CODE request.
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
        setLayoutResource(R.layout.treatment_note_edit_screen);
        super.onCreate(savedInstanceState);
        this.setActionBarTitle(R.string.title_treatment_note);
        refreshAccount(getIntent().getIntExtra("accountID", 0));
        int aptTreatmentNoteID = getIntent().getIntExtra("aptTreatmentNoteID", 0);
        // Only ids above 0 are looked up. The default of 0, used when the extra is missing, means
        // a new note is being created.
        if(aptTreatmentNoteID >0) {
              TreatmentDB tnDB = new TreatmentDB(this);
            tnDB.open();
            AptTreatmentNote note = tnDB.getAptTreatmentNote(aptTreatmentNoteID);
            tnDB.close();
            ((EditText) findViewById(R.id.inpNoteTitle)).setText(note.getName());
            ((EditText) findViewById(R.id.inpNoteContent)).setText(note.getContent());
        }
        ((Button)findViewById(R.id.saveNote)).setOnClickListener(continueListener);
        Button deleteButton = (Button) findViewById(R.id.deleteNote);
        deleteButton.setOnClickListener(continueListener);
        if(aptTreatmentNoteID == 0) {
            deleteButton.setVisibility(View.GONE);
        }
    }

    public final View.OnClickListener continueListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Both ids are read again from the intent on each click rather than kept in fields.
            // aptTreatmentID is only needed when a new note is added.
            int aptTreatmentID = getIntent().getIntExtra("aptTreatmentID", 0);
            int aptTreatmentNoteID = getIntent().getIntExtra("aptTreatmentNoteID", 0);
            TreatmentDB tnDB = new TreatmentDB(getApplicationContext());
            tnDB.open();
            boolean treatmentReady=true;
            // The save and delete buttons share this listener and are told apart by their tag
            // strings, so those tags must match exactly. Any other tag changes nothing and just
            // closes the screen.
            if(v.getTag().equals("saveNote")) {
                String noteTitle = ((EditText) findViewById(R.id.inpNoteTitle)).getText().toString();
                String noteContent = ((EditText) findViewById(R.id.inpNoteContent)).getText().toString();
                // Only an exactly empty title is refused: the alert is shown, treatmentReady stays
                // false and the screen stays open. A title made only of spaces passes.
                if (noteTitle.equals("")) {
                    showAlert(getResources().getString(R.string.alert_provide_title_for_note));
                    treatmentReady = false;
                } else {
                    Log.d(tag, "note id" + aptTreatmentNoteID);
                    // For example, note id 12 updates note 12 in place, while id 0 with
                    // aptTreatmentID 7 adds a new note under treatment 7.
                    if (aptTreatmentNoteID > 0) {
                        tnDB.updateAptTreatmentNote(aptTreatmentNoteID, noteTitle, noteContent);
                    } else {
                        tnDB.addAptTreatmentNote(aptTreatmentID, noteTitle, noteContent);
                    }
                }
            }
            else if(v.getTag().equals("deleteNote")) {
                tnDB.deleteAptTreatmentNote(aptTreatmentNoteID);
            }
            // The database is closed before the finish check on every path, including the
            // refused-title path that keeps the screen open.
            tnDB.close();
            if(treatmentReady) {
                finish();
            }
        }
    };
}
