/*
 * Lists every stored account and opens AccountEdit for the one tapped, or for a new account built
 * from the current account's shared fields. The list is rebuilt in onResume, so changes made in
 * AccountEdit show when the user comes back. FINISH_RESULT, and MAIN_MENU_RESULT for
 * MAIN_MENU_CODE, close this screen and are passed to the caller.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obnotia.PRACTICE_NAME.adapters.MemberItemAdapter;
import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.AccountItem;
import com.obnotia.PRACTICE_NAME.items.ClientItem;

import java.util.ArrayList;

public class AccountSelect extends MainActivity {
	public static final String tag = AccountSelect.class.getSimpleName();
	
	/**
	 * Builds an unsaved account with ID 0 and three empty strings. It copies the key, agreement,
	 * location, name, token, external ID and push flags from the current account.
	 */
	public final View.OnClickListener continueListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	
			ClientDB clientDB = new ClientDB(getApplicationContext());
			clientDB.open();
			ClientItem client = clientDB.getClient();
			clientDB.close();

			AccountDB accountDB = new AccountDB(getApplicationContext());
			accountDB.open();
			AccountItem currentAccount = accountDB.getAccount();
			accountDB.close();
			
			// A client type ID of 3 gives account type 2; any other type ID gives 1.
			int type = (client.getTypeID() == 3) ? 2 : 1;
			
			myAccount = new AccountItem(0, "", "", "", currentAccount.getKey(), currentAccount.getAgreement(), currentAccount.getLocationSelected(), type, currentAccount.getLocationID(), currentAccount.getFirstName(), currentAccount.getLastName(), currentAccount.getDeviceToken(), currentAccount.getExternalID(), currentAccount.getPushQuickfill(), currentAccount.getPushSpecials());
			
			Intent i = new Intent(getApplicationContext(), AccountEdit.class);
			i.putExtra("accountID", myAccount.getID());
			i.putExtra("shouldUpdateData", false);
			i.putExtra("fromAccountSelect", true);
			startActivityForResult(i, App.MAIN_MENU_CODE);
		}
	};
	
	public AdapterView.OnItemClickListener accountListListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView ll = (ListView) findViewById(R.id.member_list);
			// Looks the item up by the row id rather than by position, so it relies on the
			// adapter's ids matching positions.
			myAccount = (AccountItem) ll.getAdapter().getItem((int) id);
			Intent i = new Intent(getApplicationContext(), AccountEdit.class);
			i.putExtra("accountID", myAccount.getID());
			i.putExtra("shouldUpdateData", false);
			i.putExtra("fromAccountSelect", true);
			startActivityForResult(i, App.MAIN_MENU_CODE);
		}
	};
	
	public void onSaveInstanceState(Bundle outState) {	
		super.onSaveInstanceState(outState);
		
		outState.putInt("accountID", myAccount.getID());
		outState.putInt("stateChanged", 1);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		int accountID = savedInstanceState.getInt("accountID");

		refreshAccount(accountID);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any other result leaves this screen open on the list.
		if(resultCode == App.FINISH_RESULT){
			setResult(App.FINISH_RESULT);
			finish();
		}
		else if(requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
			setResult(App.MAIN_MENU_RESULT);
			finish();
		}
	}
	
	public void onResume() {
		super.onResume();
		// Runs after onCreate on first start as well, so the list is always filled here rather
		// than in onCreate.
		refreshData();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		setLayoutResource(R.layout.account_select_screen);
		
		super.onCreate(savedInstanceState);
		
		setActionBarTitle(getIntent().getStringExtra("actionbar_title_key"));

		int accountID = getIntent().getIntExtra("accountID", 0);
		refreshAccount(accountID);
	
		ListView ll = (ListView) findViewById(R.id.member_list);
		ll.setOnItemClickListener(accountListListener);
		
		LinearLayout llAdd = (LinearLayout) findViewById(R.id.memberListAdd); 
		llAdd.setOnClickListener(continueListener);	
			
	}
	
	public void refreshData() {
		// Reads all accounts and sets a fresh adapter each time, replacing the previous list
		// contents.
		AccountDB accountDB = new AccountDB(this);
		accountDB.open();
		ArrayList<AccountItem> accounts = accountDB.getAllAccounts();
		accountDB.close();
		
		ListView ll = (ListView) findViewById(R.id.member_list);
		MemberItemAdapter listAdapter = new MemberItemAdapter(AccountSelect.this, accounts);
		ll.setAdapter(listAdapter);
	}
}
