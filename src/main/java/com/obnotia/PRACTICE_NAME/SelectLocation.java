/*
 * Shows locations read from ClientDB under a header whose text comes from the "titleDisplay"
 * extra, and returns the chosen location's ID as the result code. The action bar title and account
 * ID also come from the launching Intent. onResume reloads the locations every time the screen
 * returns. The result defaults to 0, so closing without a choice reports no selection, and results
 * from child screens are forwarded as in the other selection screens.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.adapters.LocationAdapter;
import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.LocationItem;

import java.util.ArrayList;

public class SelectLocation extends MainActivity {
	public final static String tag = SelectLocation.class.getSimpleName();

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
		
		Intent i = getIntent();
		// The title text is taken straight from the "actionbar_title_key" extra, so callers must
		// supply it.
		setActionBarTitle(i.getStringExtra("actionbar_title_key"));

		int accountID = i.getIntExtra("accountID", 0);
		refreshAccount(accountID);

		ListView itemList = (ListView)findViewById(R.id.item_list);
		itemList.setOnItemClickListener(selectListener);
		View headerView = getLayoutView(R.layout.location_select_header);
		TextView selectLocationText = (TextView)headerView.findViewById(R.id.selectLocationText);
		String titleDisplay = i.getStringExtra("titleDisplay");
		selectLocationText.setText(titleDisplay);

		// The header is not selectable and occupies position 0, so taps on it never reach
		// selectListener.
		itemList.addHeaderView(headerView, null, false);

        itemList.setOnItemClickListener(selectListener);
        // Result code 0 equals Activity.RESULT_CANCELED, so leaving with Back reports no
        // selection. A tap on a row replaces this code with the location ID.
        setResult(0);
	}

	public AdapterView.OnItemClickListener selectListener = new AdapterView.OnItemClickListener() {
		@Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	ListView itemList = (ListView)findViewById(R.id.item_list);
        	// getItem goes through the header-aware wrapper adapter, so position 1 yields the
        	// first LocationItem.
        	LocationItem location = (LocationItem) itemList.getAdapter().getItem(position);
        	setResult(location.getLocationID());
        	finish();
        }
    };

    public void refreshData() {
    	//Get DB
        ListView itemList = (ListView)findViewById(R.id.item_list);
		// The database is read in full and closed before the adapter is built, so the list always
		// reflects the current location table.
		ClientDB ltDb = new ClientDB(this);
		
		ltDb.open();
    	ArrayList<LocationItem> locationList = ltDb.getLocations();
        ltDb.close();
		LocationAdapter adapter = new LocationAdapter(this, locationList);
		itemList.setAdapter(adapter);
    }

}
