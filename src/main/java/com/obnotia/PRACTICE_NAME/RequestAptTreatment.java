/*
 * Shows the stored treatments as a list below a header and waits for the user to pick one. A pick
 * resets the "finished" and "processing" settings to 0 and starts RequestAptProcessing. That
 * activity receives the schedule text this screen got from RequestAptSchedule, the account ID and
 * the chosen treatment name. The account ID is saved and restored across recreation. Finish
 * results from later screens are passed back so the whole request chain closes together.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obnotia.PRACTICE_NAME.adapters.TreatmentSelectAdapter;
import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.data.TreatmentDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.TreatmentItem;

import java.util.ArrayList;

public class RequestAptTreatment extends MainActivity
{
	private final String tag = RequestAptTreatment.class.getName();
	/**
	 * Loaded once in onCreate, and rebound to a new adapter each time refreshData runs.
	 */
	private ArrayList<TreatmentItem> items;
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
     * Called when the actvitiy is about to change state.
     * Store required information
     */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Store user account information
		outState.putInt("accountID", myAccount.getID());
	}
	
	/*
	* Called when the activity is beginning is about to restore state
	*/
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		refreshAccount(savedInstanceState.getInt("accountID"));
	}
	
	/**
     * Called when results are received from child activities
     * This is used to pause this activity until the called activity finished
     */
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
    	Log.d(tag, "request code: " + requestCode);
    	// A finish result is honoured whatever the request code. A main menu result is honoured
    	// only for the MAIN_MENU_CODE request.
    	if (resultCode == App.FINISH_REQUEST_APT)
    	{
    		setResult(App.FINISH_REQUEST_APT);
    		finish();
    	}
    	else if (requestCode == App.MAIN_MENU_CODE) 
    	{
    		if (resultCode == App.MAIN_MENU_RESULT)
    		{
    			setResult(App.MAIN_MENU_RESULT);
    			finish();
    		}
    	}
	}

	/**
     * Called when this class is instanstiated
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        setLayoutResource(R.layout.item_list_screen);
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.title_appointment_type);
        
        refreshAccount(getIntent().getIntExtra("accountID", 0));
  
        // Retrieve treatment information from the database
        TreatmentDB tDB = new TreatmentDB(this);
        tDB.open();
        // The database is closed right after loading, so the list works on the in-memory items
        // only.
        items = tDB.getTreatments();
        tDB.close();
        
        ListView listView = (ListView) findViewById(R.id.item_list);
    	// The header is added before refreshData sets the adapter, because older Android versions
    	// reject addHeaderView after setAdapter.
    	listView.addHeaderView(getLayoutView(R.layout.treatment_select_header_apt),null, false);
        listView.setOnItemClickListener(itemMenuListener);
        
        refreshData();
    }

    public void refreshData()
    {
        ListView listView = (ListView) findViewById(R.id.item_list);
        // A new adapter is built over items each time, so callers must change items before calling
        // this.
        TreatmentSelectAdapter adapter = new TreatmentSelectAdapter(this, items);
        listView.setAdapter(adapter);
    }

    /**
     * Event handler when an item is clicked on
     */
    public final AdapterView.OnItemClickListener itemMenuListener = new AdapterView.OnItemClickListener()
    {
   		public void onItemClick(AdapterView<?> parent, View view, int index, long id) 
		{
           	ListView listView = (ListView) findViewById(R.id.item_list);
           	// With a header present, the list returns a header-wrapping adapter. getItem(index) on
           	// it skips the header offset, so index 1 maps to the first treatment.
           	ListAdapter adapter = listView.getAdapter();

           	TreatmentItem selected = (TreatmentItem)adapter.getItem(index);
           	
           	// Reset these values to zero
           	InfoDB infoDB = new InfoDB(getApplicationContext());
			infoDB.open();
			// Clearing "processing" here allows RequestAptService to send one email for this new
			// request.
			infoDB.setSetting("finished", 0);
			infoDB.setSetting("processing", 0);
			infoDB.close();
			
			Intent myIntent = new Intent(getApplicationContext(), RequestAptProcessing.class);

			// The schedule text is forwarded unchanged, including null when this screen was
			// started without it.
			myIntent.putExtra("requestAptSchedule", getIntent().getStringExtra("requestAptSchedule"));
			myIntent.putExtra("accountID", myAccount.getID());
			myIntent.putExtra("treatmentName", selected.getName());
		  
			// MAIN_MENU_CODE is used so that onActivityResult can act on the main menu result from
			// the processing screen.
			startActivityForResult(myIntent, App.MAIN_MENU_CODE);
		}
	};
}
