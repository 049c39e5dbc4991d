/*
 * Shows the descriptions of the pain types the user selected, built into one HTML page inside a
 * WebView, with "send" and "menu" actions. The pain types come from PainDB's selected list. The
 * page is styled with three CSS string resources and headed by a configurable title. One click
 * listener serves both buttons and tells them apart by the view's tag. "menu" returns
 * MAIN_MENU_RESULT. "send" dials the client's emergency phone when the configured send value is 3.
 * Otherwise it opens TakePhoto, passing the pain scale on as contentID.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.data.PainDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.ClientItem;
import com.obnotia.PRACTICE_NAME.items.PainType;

import java.util.ArrayList;

public class EmergencyDescriptions extends MainActivity {
	public ArrayList<PainType> painTypes = new ArrayList<PainType>();
	public static final String tag = "EmergencyDescriptions";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("accountID", myAccount.getID());
		outState.putInt("stateChanged", 1);
	}
	@Override
	public void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		refreshAccount(savedState.getInt("accountID"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(tag, "request code: "+ requestCode);
		// Only a main-menu result is passed up; any other result, including FINISH_RESULT, returns
		// the user to this screen.
		if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
			setResult(App.MAIN_MENU_RESULT);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLayoutResource(R.layout.emergency_description_screen);
		super.onCreate(savedInstanceState);
		trackPage(MobileDentist.currentPath+"/PainCenter/Descriptions");
        
        String title = this.getIntent().getStringExtra("actionbar_title_key");
        setActionBarTitle(title);
        
		refreshAccount(getIntent().getIntExtra("accountID", 0));
		
		PainDB painDB = new PainDB(this);
		painDB.open();
		// The selection must already be stored in PainDB by an earlier step; an empty list yields
		// a page with only the title.
		painTypes = painDB.getSelectedPainTypes();
        painDB.close();
		
		StringBuilder sb = new StringBuilder();
		sb.append("<html><head><title>Dental Anywhere</title><style>");
		// The CSS is joined in the order heading, subheading, content.
		String css_render = new String(getString(R.string.WEB_HEADING));
		css_render = css_render + (getString(R.string.WEB_SUBHEADING));
		css_render = css_render + (getString(R.string.WEB_CONTENT));
		sb.append(css_render);
		sb.append("</style></head><body>");
		sb.append("<h3>" + getContent(R.string.KEY_EMERGENCY_PAIN_RESULTS_TITLE, R.string.EMERGENCY_PAIN_RESULTS_TITLE) + "</h3>");
		for (int i = 0; i < painTypes.size(); i++) {
			// Name and content go in as-is, so markup in the content renders as HTML; three line
			// breaks separate the entries.
			sb.append("<h2>" + painTypes.get(i).getName() + "</h2>" + painTypes.get(i).getContent() + "<br><br><br>");
		}
		sb.append("</body></html>");

		WebView painInfo = (WebView)findViewById(R.id.painInformation);
		// A null MIME type lets the WebView treat the data as text/html; the content is decoded as
		// UTF-8.
		painInfo.loadDataWithBaseURL("", sb.toString(), null, "UTF-8", null);

		LinearLayout btnSend = (LinearLayout)findViewById(R.id.btnSend);
		btnSend.setOnClickListener(continueListener);
        
        String sendTitle = getContent(R.string.KEY_EMERGENCY_SEND_TITLE, R.string.EMERGENCY_SEND_TITLE);
        TextView txtSend = (TextView)findViewById(R.id.txtSend);
        txtSend.setText(sendTitle);

		LinearLayout btnMainMenu = (LinearLayout)findViewById(R.id.btnMainMenu);
		// Both buttons share continueListener; the layout must give them the tags "send" and
		// "menu", because a view with no tag makes getTag() return null in onClick.
		btnMainMenu.setOnClickListener(continueListener);
	}
	public final View.OnClickListener continueListener = new View.OnClickListener() {
		@Override
		public void onClick(View sender) {
			if (sender.getTag().equals("menu")) {
				setResult(App.MAIN_MENU_RESULT);
				finish();
			} else if (sender.getTag().equals("send")) {
		        int sendValue = Integer.parseInt(getContent(R.string.KEY_EMERGENCY_SEND_VALUE, R.string.EMERGENCY_SEND_VALUE));
		        
		        Log.d(tag, "send value: " + sendValue);
				
				// Example: a value of 3 opens the dialer; values such as 1 or 2 go on to the photo
				// step.
				if (sendValue == 3) {
					ClientDB localClientDB = new ClientDB(getApplicationContext());
					localClientDB.open();
					ClientItem localClientItem = localClientDB.getClient();
					localClientDB.close();
					
					Uri localUri = Uri.parse("tel:" + localClientItem.getEmergencyPhone());
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// places the call.
					Intent localIntent = new Intent("android.intent.action.DIAL", localUri);
					startActivity(localIntent);
				} else {
					getApplicationContext().getPackageName();
					Intent mainIntent = new Intent(getApplicationContext(), TakePhoto.class);
					mainIntent.putExtra("accountID",myAccount.getID());
					mainIntent.putExtra("isEmergency", true);
					// The value names EmergencyComments, the screen that follows the photo step in
					// this flow.
					mainIntent.putExtra("nextIntent", "EmergencyComments");
					// The 1-10 intensity from EmergencyScale is forwarded under the key contentID,
					// or -1 when it is missing.
					mainIntent.putExtra("contentID",getIntent().getIntExtra("emergencyScale", -1));
					startActivityForResult(mainIntent,App.MAIN_MENU_CODE);
				}
			}
		}
	};
}
