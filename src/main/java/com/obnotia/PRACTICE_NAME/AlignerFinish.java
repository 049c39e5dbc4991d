/*
 * Ends treatment for one arch. `onCreate` cancels the timer of the aligner named by the
 * `alignerCurrent` extra and deletes that aligner from the database. It then renders a completion
 * message plus title and content text in a `WebView` with inline styles. A single button closes
 * the screen with `MAIN_MENU_RESULT`, which the calling screens forward upward.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.obnotia.PRACTICE_NAME.data.AlignerDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.AlignerItem;

public class AlignerFinish extends MainActivity {
    public static final String tag = AlignerFinish.class.getSimpleName();

    public final View.OnClickListener continueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // `MAIN_MENU_RESULT` is forwarded by each calling screen shown, so the whole aligner
            // flow closes.
            AlignerFinish.this.setResult(App.MAIN_MENU_RESULT);
            AlignerFinish.this.finish();
        }
    };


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
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	Log.d(tag, "request code: " + requestCode);
		if (requestCode == App.MAIN_MENU_CODE) {
			if (resultCode == App.MAIN_MENU_RESULT) {
				setResult(App.MAIN_MENU_RESULT);
	    		finish();
	        }
		}
    }


	@Override
	public void onCreate(Bundle savedInstanceState) {

		setLayoutResource(R.layout.aligner_finish_screen);
		super.onCreate(savedInstanceState);

		String title = getIntent().getStringExtra("actionbar_title_key");
		setActionBarTitle(title);

        // Result code 101 is the default if the user leaves without pressing the button.
        setResult(101);
        refreshAccount(getIntent().getIntExtra("accountID", 0));

        AlignerDB alignerDB = new AlignerDB(this);
        alignerDB.open();
        alignerDB.selectAlignersForAccount(myAccount.getID());
        AlignerItem aligner = alignerDB.selectAlignerWithID(getIntent().getIntExtra("alignerCurrent", 0));

        // The timer is cancelled using the item still in memory, before its row is deleted.
        AlignerSettings.cancelAlignerTimer(AlignerFinish.this, aligner);
        alignerDB.deleteAlignerWithID(aligner.alignerID);

        alignerDB.close();

        //set button listeners
        Button btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(continueListener);
        btnLeft.setText("Finish Aligner Timer");
        Button btnRight = (Button) findViewById(R.id.btnRight);
        // Only the left button is used; the right one is hidden and takes no space.
        btnRight.setVisibility(View.GONE);

        WebView contentWV = (WebView) findViewById(R.id.webContent);
        // The title text is wrapped in an h2 heading.
        String titleHTML = "<h2>" + getContent(R.string.KEY_ALIGNER_FINISH_TITLE, R.string.ALIGNER_FINISH_TITLE) + "</h2>";
        String contentHTML = getContent(R.string.KEY_ALIGNER_FINISH_CONTENT, R.string.ALIGNER_FINISH_CONTENT);
        //put the completed arch message in front of the content
        String message = "<div class='alignerFinish'><h4>" +
                "<img src='file:///android_asset/flag.png' alt='flag' width='60' height='62'/>" +
                "You have completed your " + (aligner.arch == 2 ? "lower" : "upper") + " arch treatment.</h4></div>";
        // The completion message is placed ahead of the content text.
        contentHTML = message + contentHTML;

        // The shared heading, subheading and content styles come from string resources. Extra
        // rules add padding under the message and float the flag image left.
        String v = "<style>"
                + getString(R.string.WEB_HEADING)
                + getString(R.string.WEB_SUBHEADING)
                + getString(R.string.WEB_CONTENT)
                + ".alignerFinish{padding-bottom:20px;}.alignerFinish h4 img{float:left;}"
                + "</style>";
        String head = "<html><head>" +v + "</head><body>";
        String html = head
                +  titleHTML + contentHTML
                +"</body>";
        // The page is loaded with an empty base URL and a null MIME type, encoded as UTF-8.
        contentWV.loadDataWithBaseURL("", html, null, "UTF-8", null);
        // An alpha of zero makes the `WebView` transparent, so the layout's background shows
        // through.
        contentWV.setBackgroundColor(0x00000000);
	}
}
