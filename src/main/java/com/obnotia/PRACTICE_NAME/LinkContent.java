/*
 * Shows HTML passed in the launching intent in a WebView, under a bar of up to two buttons whose
 * titles and targets also come from intent extras. A button whose content contains "tel" is hidden
 * on devices without telephony; otherwise a button is hidden only when it has no title. The bar
 * itself disappears when both buttons are hidden. The left button opens the links stored in InfoDB
 * for the intent's menuID, and the right one fires an intent built from its action and content
 * extras.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.SpecialItem;

import java.util.ArrayList;

public class LinkContent extends MainActivity
{
	public static final String tag = "LinkContent";


	/**
	 * Stores the account ID so that onRestoreInstanceState can reload it through refreshAccount.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    savedInstanceState.putInt("accountID", myAccount.getID());
	    savedInstanceState.putInt("stateChanged", 1);
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);

	    refreshAccount(savedInstanceState.getInt("accountID"));
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // FINISH_RESULT is checked first and for any request code, so it closes this screen
        // whichever request it answers. A main-menu result only counts when it answers
        // MAIN_MENU_CODE.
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
        setLayoutResource(R.layout.link_content_screen);

        String title = getIntent().getStringExtra("actionbar_title_key");
        setActionBarTitle(title);
    	
        //set up screen
        super.onCreate(savedInstanceState);
        // The default result is FINISH_RESULT, so leaving this screen reports FINISH_RESULT to its
        // caller unless a later setResult replaces it.
        setResult(App.FINISH_RESULT);
        refreshAccount(getIntent().getIntExtra("accountID", 0));
        
        boolean isCallAction = false; // is action to call phone #
        
        String lttl = getIntent().getStringExtra("leftTitle");
        String lcont = getIntent().getStringExtra("leftContent");
        
        // left button (already assigned in layout file need to check if button should be enabled
        Button leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(leftListener);
        leftButton.setText(lttl);
        
        // check if the device can make phone calls
        if (lcont != null && lcont.indexOf("tel") > -1) {
        	TelephonyManager mgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        	isCallAction = (mgr.getPhoneType() != 0);

        	if (!isCallAction || lcont.equals("")) {
        		leftButton.setVisibility(View.GONE);
        	}
        }
        else if (lttl == null) {
        	leftButton.setVisibility(View.GONE);
        }

        String rttl = getIntent().getStringExtra("rightTitle");
        String rcont = getIntent().getStringExtra("rightContent");
        
        // right button (already assigned in layout file need to check if button should be enabled)
        Button rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setOnClickListener(rightListener);
        rightButton.setText(rttl);
        
        Log.d(tag, "right title: " + rttl + ", right content: " + rcont);
        Log.d(tag, "fall through: " + (rcont != null && rcont.indexOf("tel") > -1));

        
        // Applies the same rule as the left button to rightTitle and rightContent.
        if (rcont != null && rcont.indexOf("tel") > -1) {
        	TelephonyManager mgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        	isCallAction = (mgr.getPhoneType() != 0);

        	if (!isCallAction || rcont.equals("")) {
            	rightButton.setVisibility(View.GONE);
        	}
        }
        else if (rttl == null) {
        	rightButton.setVisibility(View.GONE);
        }
        
        WebView wv = (WebView) findViewById(R.id.linkContent);
        String text = getIntent().getStringExtra("htmlContent");
        
        Log.d(tag, "content: " + text);
        // With a null MIME type, WebView treats the text as text/html, decoded as UTF-8.
        wv.loadDataWithBaseURL("", text, null, "UTF-8", null);

        // hide menu if no button is being shown
        LinearLayout menu = (LinearLayout) findViewById(R.id.btnMenu);

        // The button bar is hidden when neither button is shown.
        if (leftButton.getVisibility() == View.GONE && rightButton.getVisibility() == View.GONE) {
        	menu.setVisibility(View.GONE);
        }

    }

    /**
     * leftAction and leftContent are only logged here. The tap opens the links stored for menuID:
     * several go to SpecialList, a single link's content is opened with ACTION_VIEW, none does nothing.
     */
    public final View.OnClickListener leftListener = new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				String lcont = getIntent().getStringExtra("leftAction");
				String content = getIntent().getStringExtra("leftContent");
				String title = getIntent().getStringExtra("leftTitle");
				
	            Log.d(tag, "Left Content: " + content);
	            Log.d(tag, "Left Action: " + lcont);
				
	            // The database is open only for the lookup and is closed before the list is used.
	            InfoDB db = new InfoDB(getApplicationContext());
	            db.open();

	            ArrayList<SpecialItem> links = db.getLinks(getIntent().getIntExtra("menuID", 0));
	            
	            db.close();

	            if (links.isEmpty()) {
	            	return;
	            }

	            Log.d(tag,"Links num: " + links.get(0).getContent());
	            
	            if (links.size() > 1) {
	                Intent intent = new Intent(getApplicationContext(), SpecialList.class);
	                Log.d(tag, "TABLENAMEtableName");

	                // The list screen receives fixed values for the table, file and folder names,
	                // together with flags for priority order and URL content; only menuID is taken
	                // from this screen's intent.
	                intent.putExtra("tableName", "links");
	                intent.putExtra("fileName", "link_mo_");
	                intent.putExtra("folderName", "links");
	                intent.putExtra("orderByPriority", true);
	                intent.putExtra("contentIsUrl", true);
	                intent.putExtra("menuID", getIntent().getIntExtra("menuID", 0));
	                startActivity(intent);
	            }
	            else {
	            	Uri number = Uri.parse(links.get(0).getContent());
	            	Intent intent = new Intent(Intent.ACTION_VIEW, number);
	            	startActivity(intent);
	            	
	            }
			}
            };
            
	public final View.OnClickListener rightListener = new View.OnClickListener() {
		
            	@Override
        			public void onClick(View v) {
    				// rightAction becomes the intent action and rightContent is parsed as its data
    				// URI. Any NullPointerException while building or starting the intent is
    				// swallowed, so the tap then does nothing.
    				String rcont = getIntent().getStringExtra("rightAction");
    				String content = getIntent().getStringExtra("rightContent");

    	            try {
	                    Uri number = Uri.parse(content);

    		            Intent intent = new Intent(rcont, number);
	                	startActivity(intent);
			        } catch (NullPointerException e) {}
    			}
        	};

}
