/*
 * Shows a list of clients read from ClientDB under a fixed header and returns the chosen client's
 * ID to the calling activity as the result code. onCreate sets the layout before calling
 * super.onCreate, loads the account from the "accountID" extra, and wires the header and click
 * listener. onResume rebuilds the adapter from the database each time the screen comes back to the
 * front. The account ID survives recreation through the saved-instance bundle. Finish and
 * main-menu results from child screens are passed up, and this screen closes as well.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.adapters.DentistAdapter;
import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.ClientItem;

import java.util.ArrayList;

public class SelectDentist extends MainActivity {
	public final static String tag = SelectDentist.class.getSimpleName();
	
	/**
	 * Stores the account ID so onRestoreInstanceState can reload the same account after the
	 * activity is recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("accountID", myAccount.getID());
		savedInstanceState.putInt("stateChanged", 1);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		refreshAccount(savedInstanceState.getInt("accountID"));
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)  {
		// A finish result from any child is forwarded so the whole chain of screens closes. A
		// main-menu result counts only when it answers a MAIN_MENU_CODE request.
		if (resultCode == App.FINISH_RESULT) {
			setResult(App.FINISH_RESULT);
			finish();
		} else if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
			setResult(App.MAIN_MENU_RESULT);
			finish();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshData();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLayoutResource(R.layout.item_list_screen);
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.title_locations);
		
		Intent i = getIntent();
		int accountID = i.getIntExtra("accountID", 0);
		refreshAccount(accountID);

		ListView itemList = (ListView)findViewById(R.id.item_list);
		if (itemList == null) {
			Log.d(tag, "itemList is null");
		}
		itemList.setOnItemClickListener(selectListener);
		View headerView = getLayoutView(R.layout.item_list_header);
		// The header is added as not selectable, so tapping it fires no click. List positions
		// still count it, so the first client sits at position 1.
		itemList.addHeaderView(headerView, null, false);
		TextView listTitle = (TextView)itemList.findViewById(R.id.item_list_title);
		listTitle.setText("Select your dentist from the list below.");

        itemList.setOnItemClickListener(selectListener);
	}
	
	public AdapterView.OnItemClickListener selectListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	ListView itemList = (ListView)findViewById(R.id.item_list);
        	Log.d(tag, "position: " + position + ", id: " +  id);
        	// With a header present, the ListView's adapter wraps DentistAdapter and offsets for
        	// the header, so getItem(1) returns the first client in the list.
        	ClientItem client = (ClientItem) itemList.getAdapter().getItem(position);
        	Log.d(tag, "CLIENT: " + client);
        	// The client ID travels as the result code rather than in a data Intent. For example,
        	// choosing a client with ID 7 gives the caller resultCode 7.
        	setResult(client.getClientID());
        	finish();
        }
    };
    
    public void refreshData() {
    	//Get DB
        ListView itemList = (ListView)findViewById(R.id.item_list);
		// ClientDB is opened only long enough to copy the client selection and is closed before
		// the adapter is built. Each call replaces whatever the list showed before.
		ClientDB ltDb = new ClientDB(this);
		ltDb.open();
    	ArrayList<ClientItem> clientList = ltDb.getClientSelection();
        ltDb.close();
		DentistAdapter adapter = new DentistAdapter(this, clientList);
		itemList.setAdapter(adapter);
    }

}
