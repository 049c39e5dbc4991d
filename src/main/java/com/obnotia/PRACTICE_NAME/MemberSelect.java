/*
 * Lists every account from AccountDB under a header that cannot be selected. Tapping an account
 * returns its ID as the activity result code and closes the screen. Reward points appear in the
 * list only when the launching intent sets showRewardPoints. FINISH_RESULT and main-menu results
 * from later screens are passed up, and they close this screen too.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obnotia.PRACTICE_NAME.adapters.MemberSelectAdapter;
import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.AccountItem;

import java.util.ArrayList;

public class MemberSelect extends MainActivity
{
	public static final String tag = "MemberSelect";
	public static final int MEMBER_SELECT_RESULT = 29;

	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
	    super.onSaveInstanceState(savedInstanceState);
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(tag, "request code: " + requestCode + ", result code: " + resultCode);
        if (resultCode == App.FINISH_RESULT) {
        	setResult(App.FINISH_RESULT);
            finish();
		}
        else if((requestCode == App.MAIN_MENU_CODE) && (resultCode == App.MAIN_MENU_RESULT)) {
            setResult(App.MAIN_MENU_RESULT);
            finish();
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// define content layout
		setLayoutResource(R.layout.item_list_screen);
	    
        String title = getIntent().getStringExtra("actionbar_title_key");
        setActionBarTitle(title);

        // call super for oncreate
		super.onCreate(savedInstanceState);
		
		// Replaces the title taken from the intent just above, so this screen always shows the
		// family-members title.
		setActionBarTitle(R.string.title_family_members);

		//create account database
	    AccountDB db = new AccountDB(this);
	    db.open();
	    ArrayList<AccountItem> accounts = db.getAllAccounts();
	    AccountItem account = db.getAccount();
	    db.close();

	    // This result is overwritten by setResult(RESULT_OK) at the end of onCreate, so leaving
	    // without a tap reports RESULT_OK rather than the current account's ID.
	    setResult(account.getID());

		//get listview
		ListView listview = (ListView)findViewById(R.id.item_list);

		//add header to listview
		listview.addHeaderView(getLayoutView(R.layout.member_select_header), null, false);
		// The header was added as not selectable, but the positions passed to the listener still
		// count it.
		listview.setOnItemClickListener(selectMemberListener);

		// check if we should show reward points in member list
		boolean showRewardPoints = false;
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			showRewardPoints = extras.getBoolean("showRewardPoints", false);
		}
		
		//set adapter
		listview.setAdapter(new MemberSelectAdapter(this, accounts, showRewardPoints));

        setResult(RESULT_OK);

	}
	
	public AdapterView.OnItemClickListener selectMemberListener = new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> a, View v, int i, long id) {
			ListView listView = (ListView)findViewById(R.id.item_list);
			ListAdapter memberSelectAdapter = listView.getAdapter();
			// With a header added, ListView.getAdapter returns a wrapping adapter whose getItem
			// skips the header, so position i maps to the matching AccountItem.
			AccountItem item = (AccountItem) memberSelectAdapter.getItem(i);
			
			// No result Intent is set; the chosen account's ID travels only as the result code.
			setResult(item.getID());
			finish();
	    }
	};
	

}
