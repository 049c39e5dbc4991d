/*
 * Lists the post items stored in the local "facebook" table and publishes the tapped one to the
 * user's feed through the session held statically by FacebookStart. A post sends the item's
 * content as the message, with its link and title when it has a link. If the response is non-empty
 * and not "false", FacebookFinish opens. The result is set to FINISH_RESULT during creation, so
 * backing out or a failed post also makes FacebookStart close. A FINISH_RESULT or MAIN_MENU_RESULT
 * coming back from a child screen is passed upward.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.adapters.FacebookItemAdapter;
import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.SpecialItem;

import java.io.IOException;
import java.util.ArrayList;

public class FacebookList extends MainActivity {

	private final String tag = FacebookList.class.getName();
	public String tableName = "facebook";
	public String folderName = "facebook";
	public String fileName = "";
	public boolean orderByPriority = true;
	public boolean contentIsUrl = false;
	private ArrayList<SpecialItem> items;
	private SpecialItem selectedItem;

	public final AdapterView.OnItemClickListener itemMenuListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> paramAdapterView,
				View paramView, int paramInt, long paramLong) {

			ListView itemList = (ListView)findViewById(R.id.item_list);
			// With a header added, the ListView's adapter is a wrapper whose positions count the
			// header, so paramInt indexes it directly; the header itself was added as unselectable
			// and never reaches here.
			FacebookList.this.selectedItem = (SpecialItem)itemList.getAdapter().getItem(paramInt);
			FacebookList.this.postToFacebook();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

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

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d(tag, "request code: " + requestCode);
		// FINISH_RESULT is checked before the request code, so any child that returns it closes
		// this screen.
		if (resultCode == App.FINISH_RESULT) {
			setResult(App.FINISH_RESULT);
			finish();
		} else if (requestCode == App.MAIN_MENU_CODE
				&& resultCode == App.MAIN_MENU_RESULT) {
			setResult(App.MAIN_MENU_RESULT);
			finish();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLayoutResource(R.layout.item_list_screen);
		super.onCreate(savedInstanceState);		
		
		refreshAccount(getIntent().getIntExtra("accountID", 0));

		ListView itemList = (ListView) findViewById(R.id.item_list);
		itemList.setOnItemClickListener(this.itemMenuListener);
		View head = getLayoutView(R.layout.item_list_header);
		// The header is added before refreshData sets the adapter, which older Android versions
		// require.
		itemList.addHeaderView(head, null, false);
		((TextView) findViewById(R.id.item_list_title)).setText(getContent(
				R.string.KEY_FACEBOOK_LIST_TITLE, R.string.FACEBOOK_LIST_TITLE));

		InfoDB database = new InfoDB(this);
		database.open();
		// Items are read once per creation; refreshData only rebinds the same list to a new
		// adapter.
		items = database.getFacebook();
		Log.d(tag, "facebook: " + items.size());
		database.close();

		refreshData();
		// Set up front, so leaving this screen by any path tells FacebookStart to finish as well.
		setResult(App.FINISH_RESULT);

	}

	public void refreshData() {
		((ListView) findViewById(R.id.item_list)).setAdapter(new FacebookItemAdapter(this,
				items));
	}
	
	public void postToFacebook() {
		Bundle params = new Bundle();
		params.putString("message", selectedItem.getContent());
		// A title is sent only together with a link; an item with a title but an empty link posts
		// the message alone.
		if (!(selectedItem.getLink().equals(""))) {
			params.putString("link", selectedItem.getLink());
		
			if (!(selectedItem.getTitle().equals(""))) {
				params.putString("name", selectedItem.getTitle());
			}
		}
		
		try {
			Log.d(tag, "content: " + selectedItem.getContent());
			// The call waits for the server's reply on the calling thread and returns the raw
			// response text.
			String response = FacebookStart.facebook.request("me/feed", params, "POST");

			Log.d("Tests", "got response: " + response);
			// A null, empty or "false" response opens nothing, and the list stays on screen.
			if (response != null && !response.equals("") && !response.equals("false")) {
				Log.d(tag, "Post response: " + response.toString());
				Intent finishIntent = new Intent(getApplicationContext(), FacebookFinish.class);
		        finishIntent.putExtra("accountID", myAccount.getID());
		        // MAIN_MENU_CODE is the request code here too; FacebookFinish answers with
		        // FINISH_RESULT or MAIN_MENU_RESULT, both handled in onActivityResult.
		        startActivityForResult(finishIntent, App.MAIN_MENU_CODE);
			}
		} catch(IOException excp) {
			// After the alert the screen finishes with the FINISH_RESULT set in onCreate, so
			// FacebookStart closes too.
			this.showAlert("This message could not be posted to your Facebook Wall. Please try again later.");
    		finish();
		}

	}

}
