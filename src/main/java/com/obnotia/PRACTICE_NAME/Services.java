/*
 * Lists treatments from TreatmentDB and opens a WebContent page for the tapped one. onCreate loads
 * the treatments once into items, and refreshData binds the adapter and click listener.
 * setItemDetails looks up the treatment's note and builds a full HTML page. The page has a style
 * block, the treatment name as a heading, and the note content or a fallback line. It is passed to
 * WebContent along with the name as the title. A main-menu result from that page closes this
 * screen too.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnotia.PRACTICE_NAME.adapters.ServiceItemAdapter;
import com.obnotia.PRACTICE_NAME.data.TreatmentDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.TreatmentItem;
import com.obnotia.PRACTICE_NAME.items.TreatmentNote;

import java.util.ArrayList;

public class Services extends MainActivity {
	private final String tag = Services.class.getName();
	/**
	 * Filled once in onCreate and reused by refreshData, so database changes made while this
	 * screen is open are not shown until it is created again.
	 */
	private ArrayList<TreatmentItem> items;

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
	protected void onActivityResult (int requestCode, int resultCode, Intent data)  {
		Log.d(tag, "request code: " + requestCode);
		if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
			setResult(App.MAIN_MENU_RESULT);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLayoutResource(R.layout.item_list_screen);
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		setActionBarTitle(i.getStringExtra("actionbar_title_key"));
		refreshAccount(getIntent().getIntExtra("accountID", 0));

		TreatmentDB treatmentDB = new TreatmentDB(this);
		treatmentDB.open();

		items = treatmentDB.getTreatments();
        treatmentDB.close();
		refreshData();
	}

    public void refreshData() {
        ListView itemList = (ListView)findViewById(R.id.item_list);

        ServiceItemAdapter adapter = new ServiceItemAdapter(this, items);
		itemList.setAdapter(adapter);
		// The list has no header view, so a click position maps directly to the same index in
		// items.
		itemList.setOnItemClickListener(itemMenuListener);
    }

    public final AdapterView.OnItemClickListener itemMenuListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	ListView itemList = (ListView)findViewById(R.id.item_list);
        	TreatmentItem item = (TreatmentItem) itemList.getAdapter().getItem(position);
        	setItemDetails(item);
        }
    };

    public void setItemDetails(TreatmentItem item) {
    	//Get Treatment Notes
    	TreatmentDB treatmentDB = new TreatmentDB(getApplicationContext());
        treatmentDB.open();
        // The note is looked up by treatment ID and may be null, which the page building below
        // handles.
        TreatmentNote note = treatmentDB.getDescription(item.getTreatmentID());
        treatmentDB.close();

        // The three string resources are concatenated inside the style element, so together they
        // must form valid CSS.
        String fileData = getString(R.string.WEB_HEADING) + getString(R.string.WEB_SUBHEADING) + getString(R.string.WEB_CONTENT);

	    String htmlContent  = "<html><head>";
	    htmlContent += "<style>";
	    htmlContent += fileData;

		//Override image styles here
		htmlContent += ".specialImage" + "{width:100%;text-align:center;}";
		htmlContent += "img" + "{max-width:300px;}";

	    htmlContent += "</style>";
	    htmlContent += "</head><body>";

        String pageContent = "";
        // A missing note still yields a page, with a fixed fallback message under the heading.
        if (note != null) {
            pageContent = note.getContent();
        } else {
        	pageContent = "No information available";
        }

        htmlContent += "<h2>" + item.getName() + "</h2>";
        // The trailing line breaks add blank space at the bottom of the rendered page.
        htmlContent += pageContent + "<br><br><br><br>";

        htmlContent += "</body></html>";

        Intent nextScreen = new Intent(this, WebContent.class);
        nextScreen.putExtra("accountID", myAccount.getID());
        nextScreen.putExtra("htmlContent", htmlContent);
        nextScreen.putExtra("actionbar_title_key", item.getName());
        // The request uses MAIN_MENU_CODE, so a main-menu result from WebContent closes this
        // screen via onActivityResult.
        startActivityForResult(nextScreen, App.MAIN_MENU_CODE);
    }

}
