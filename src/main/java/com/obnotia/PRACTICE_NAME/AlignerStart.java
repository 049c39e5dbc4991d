/*
 * Shows the opening aligner screen: a transparent WebView filled with a styled HTML title and
 * body, and one Continue button that opens AlignerArches for the same account. The caller gets
 * FINISH_RESULT by default. Only a MAIN_MENU_RESULT coming back from AlignerArches replaces it,
 * and this screen then closes so that result moves on up the stack.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.obnotia.PRACTICE_NAME.intents.MainActivity;

public class AlignerStart extends MainActivity {
	public static final String tag = AlignerStart.class.getSimpleName();
	
	public final View.OnClickListener continueListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent launchNextActivity = new Intent(getApplicationContext(), AlignerArches.class);
    		launchNextActivity.putExtra(App.ACCOUNT_ID, myAccount.getID());
            startActivityForResult(launchNextActivity, App.MAIN_MENU_CODE);
		}
	};

	@Override
	public void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
		
		// Only the account id is saved; onRestoreInstanceState reloads the account from it.
		icicle.putInt(App.ACCOUNT_ID, myAccount.getID());
	}
	
	@Override 
	public void onRestoreInstanceState(Bundle icicle) {
		super.onRestoreInstanceState(icicle);
		
		refreshAccount(icicle.getInt(App.ACCOUNT_ID));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(tag, "request code: " + requestCode);
		// Any other request or result code leaves this screen showing.
		if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
			this.setResult(App.MAIN_MENU_RESULT);
			finish();
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setLayoutResource(R.layout.web_content_screen);
    	super.onCreate(savedInstanceState);
    	// This stays the result the caller receives unless onActivityResult later replaces it with
    	// MAIN_MENU_RESULT.
    	this.setResult(App.FINISH_RESULT);
    	// A missing ACCOUNT_ID extra reads as 0.
    	refreshAccount(this.getIntent().getIntExtra(App.ACCOUNT_ID, 0));

    	/*
         * Initialize content.
         */
    	Button btnContinue = (Button) this.findViewById(R.id.btnLeft);
    	btnContinue.setOnClickListener(continueListener);
    	btnContinue.setText("Continue");
    	
    	Button btnRight = (Button) this.findViewById(R.id.btnRight);
    	// Only the left button is used here; GONE removes the right one from the layout so it
    	// takes no space.
    	btnRight.setVisibility(View.GONE);
    	
    	WebView content = (WebView) this.findViewById(R.id.webContent);
    	
    	String title = "<h2>" + getContent(R.string.KEY_ALIGNER_BEGIN_TITLE, R.string.ALIGNER_BEGIN_TITLE) + "</h2>";
    	String html = getContent(R.string.KEY_ALIGNER_BEGIN_CONTENT, R.string.ALIGNER_BEGIN_CONTENT);
    	
    	// Style the webpage with CSS.
        String dataString = "<style>" 
        		+ this.getString(R.string.WEB_HEADING);
        dataString += this.getString(R.string.WEB_SUBHEADING);
        dataString += this.getString(R.string.WEB_CONTENT);
        dataString += "</style>";
        // The page is a head holding the three CSS resources in one style element, then a body
        // with the h2 title followed by the content HTML.
        String html_content = "<html><head>" + dataString + "</head><body>" + title + html + "</body>";
        // An empty base URL and a null MIME type are passed, and the text is given as UTF-8.
        content.loadDataWithBaseURL("", html_content, null, "UTF-8", null);
        // 0x00000000 has zero alpha, so the WebView is transparent and the layout behind it shows
        // through.
        content.setBackgroundColor(0x00000000);
    }
}
