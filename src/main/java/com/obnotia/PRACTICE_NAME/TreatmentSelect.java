/*
 * Lists the treatment templates from TreatmentDB and, when one is picked, turns it into a new
 * appointment for the current account. The click creates the appointment, records an appointment
 * treatment under it, copies each of the template's care notes into that treatment's notes, and
 * then opens TreatmentNotes on the new appointment. The template list is loaded once in onCreate
 * and kept in the items field, which refreshData binds to the list view.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnotia.PRACTICE_NAME.adapters.TreatmentSelectAdapter;
import com.obnotia.PRACTICE_NAME.data.AppointmentDB;
import com.obnotia.PRACTICE_NAME.data.TreatmentDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.TreatmentItem;
import com.obnotia.PRACTICE_NAME.items.TreatmentNote;

import java.util.ArrayList;

public class TreatmentSelect extends MainActivity {

	private final String tag = TreatmentSelect.class.getName();
    private ArrayList<TreatmentItem> items;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("accountID",myAccount.getID());
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		refreshAccount(savedInstanceState.getInt("accountID"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(tag, "request code: " + requestCode);
		// When TreatmentNotes finishes it reports FINISH_RESULT, so this picker closes as well and
		// the user goes back past it.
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
        setLayoutResource(R.layout.item_list_screen);
        super.onCreate(savedInstanceState);
        this.setActionBarTitle(R.string.title_select_treatment);
        this.trackPage(MobileDentist.currentPath + "/TreatmentPlanner/Treatments");
        refreshAccount(getIntent().getIntExtra("accountID", 0));

        TreatmentDB tDB = new TreatmentDB(this);
        tDB.open();
        items = tDB.getTreatments();
        tDB.close();
        ListView lv = (ListView) findViewById(R.id.item_list);
        // The header is added before any adapter is set, as older Android releases require. It is
        // passed as not selectable, so clicking it cannot start an appointment.
        lv.addHeaderView(getLayoutView(R.layout.treatment_select_header), null, false);
        lv.setOnItemClickListener(itemMenuListener);

        refreshData();
    }
    
    public void refreshData() {
        ListView lv = (ListView) findViewById(R.id.item_list);
        lv.setAdapter(new TreatmentSelectAdapter(this, items));
    }

    public final AdapterView.OnItemClickListener itemMenuListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, int position, long id){
            // Because a header is present, the list view returns a wrapping adapter. Its getItem
            // maps the clicked position, which counts the header, back to the right template.
            TreatmentItem item = (TreatmentItem)((ListView)findViewById(R.id.item_list))
                    .getAdapter().getItem(position);
            AppointmentDB aDB = new AppointmentDB(getApplicationContext());
            aDB.open();
            // The appointment is first added with only the account id and 0, then updated with the
            // template's name and treatment id. The id that addApt returns links the appointment
            // to the treatment row added below.
            int aptID = aDB.addApt(myAccount.getID(),0);
            aDB.updateApt(aptID,0,"",item.getName(), item.getTreatmentID());
            aDB.close();

            TreatmentDB tDB = new TreatmentDB(getApplicationContext());
            tDB.open();
            int treatmentID = (int) tDB.addAptTreatment(myAccount.getID(), item.getName(), 0, aptID);
            ArrayList<TreatmentNote> notes = tDB.getCareNotes(item.getTreatmentID());
            // Each care note is copied, so a template with three care notes gives the new
            // treatment three editable notes of its own.
            for(int i = 0; i < notes.size();i++) {
                tDB.addAptTreatmentNote(treatmentID, notes.get(i).getName(), notes.get(i).getContent());
            }
            tDB.close();

            Intent intent = new Intent(getApplicationContext(), TreatmentNotes.class);
            intent.putExtra("accountID", myAccount.getID());
            intent.putExtra("aptID", aptID);
            startActivityForResult(intent, App.MAIN_MENU_CODE);
        }
    };
}
