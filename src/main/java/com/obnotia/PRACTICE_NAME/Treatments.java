/*
 * Lists every appointment of the current account and opens the screens that add or show a
 * treatment. The list is rebuilt in onResume, so it reflects changes made in TreatmentSelect or
 * TreatmentNotes once they close. Rows use their appointment id to mark their role: -1 is an
 * account header that opens MemberSelect, 0 is the empty-list placeholder that starts adding a
 * treatment, and any other id opens that appointment's notes.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obnotia.PRACTICE_NAME.adapters.AptItemAdapter;
import com.obnotia.PRACTICE_NAME.data.AppointmentDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.AptItem;
import com.obnotia.PRACTICE_NAME.items.TreatmentItem;

import java.util.ArrayList;
import java.util.Calendar;

public class Treatments extends MainActivity {

	public static final String tag = "Treatments";
	private Calendar cal;
	private ArrayList<TreatmentItem> items;

	@Override
	public void onResume() {
		super.onResume();
		refreshData();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("accountID",myAccount.getID());		
		savedInstanceState.putInt("stateChanged",1);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		refreshAccount(savedInstanceState.getInt("accountID"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 29 is the MemberSelect call below. Its result code is used directly as the id of
		// the account to switch to, and the list is then rebuilt for that account.
		if(requestCode==29) {
			refreshAccount(resultCode);			
			refreshData();
		}
        else if(requestCode==App.MAIN_MENU_CODE && resultCode==App.MAIN_MENU_RESULT) {
            setResult(App.MAIN_MENU_RESULT);
            finish();
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLayoutResource(R.layout.treatments_screen);
		super.onCreate(savedInstanceState);
		this.setActionBarTitle(R.string.title_my_treatments);
        refreshAccount(getIntent().getIntExtra("accountID", 0));
        this.trackPage(MobileDentist.currentPath+"/TreatmentPlanner/Start");
        ((ListView)findViewById(R.id.treatmentList)).setOnItemClickListener(menuClickListener);
        ((LinearLayout) findViewById(R.id.treatmentAdd)).setOnClickListener(addTreatmentListener);
	}

	public void refreshData() {
	    Calendar.getInstance().add(Calendar.HOUR, -24);
	    ArrayList<AptItem> listItems;
	    AppointmentDB atDB = new AppointmentDB(this);
	    atDB.open();
	    listItems =  atDB.getAllApts(myAccount.getID());
	    atDB.close();
	    ListView resultList =  (ListView)findViewById(R.id.treatmentList);
	    // With two accounts and no appointments, the placeholder row (id 0) is added first and the
	    // header row (id -1) is then put at index 0, so the list shows the header and then the
	    // placeholder.
	    if(listItems.size()==0) {
	    	listItems.add(new AptItem(0, 0,"", getResources().getString(R.string.treatment_empty),0,myAccount.getID()));
	    }
	    // accounts comes from MainActivity. The header naming the current account is shown only
	    // when more than one account exists, and clicking it lets the user switch accounts.
	    if(accounts>1) {
	    	listItems.add(0,new AptItem(-1, 0,"", myAccount.getName(),0,myAccount.getID()));
	    }
        resultList.setAdapter(new AptItemAdapter(this, listItems));
	}
	
	public void addTreatment() {
		Intent intent = new Intent(getApplicationContext(), TreatmentSelect.class);
		intent.putExtra("accountID", myAccount.getID());
		startActivityForResult(intent, App.MAIN_MENU_CODE);
	}

	public void viewTreatment(int aptID) {
		Intent intent = new Intent(getApplicationContext(), TreatmentNotes.class);
		intent.putExtra("accountID", myAccount.getID());
		intent.putExtra("aptID", aptID);
		startActivityForResult(intent, App.MAIN_MENU_CODE);
	}	
	
	public final View.OnClickListener addTreatmentListener = new View.OnClickListener() {
		public void onClick(View v) {
			addTreatment();
		}
	};
	
	public final AdapterView.OnItemClickListener menuClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position, long id){		
			AptItem apt = (AptItem)((ListView)findViewById(R.id.treatmentList)).getAdapter().getItem((int)id);
			// The row's appointment id decides the action, matching the roles given to the rows in
			// refreshData.
			if(apt.getAptID()==-1) {
			    getApplicationContext().getPackageName();
			    Intent intent = new Intent(getApplicationContext(), MemberSelect.class);
			    startActivityForResult(intent, 29);
			}
			else if(apt.getAptID()==0) {
				addTreatment();
			}
			else {
				viewTreatment(apt.getAptID());
			}
		}
	};
}
