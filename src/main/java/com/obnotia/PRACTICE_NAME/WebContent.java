/*
 * Shows an HTML string in a WebView with up to two action buttons, all set up from intent extras.
 * The left button fires an Intent built from an action string and a URI. The right button launches
 * an Intent rebuilt from a serialized MySerializableIntent, adding contentID and the account ID. A
 * button whose content contains "tel" is hidden on a device reporting no phone type, and the
 * button bar is hidden when neither title is given. The activity's result defaults to
 * FINISH_RESULT, and a FINISH_RESULT or main-menu result arriving in onActivityResult is passed up
 * before finishing.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.MySerializableIntent;

public class WebContent extends MainActivity {

    public static final String tag = "WebContent";

    /**
     * The account ID is saved here and reloaded through refreshAccount in onRestoreInstanceState.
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
        // FINISH_RESULT is forwarded for any request code, while the main-menu result is forwarded
        // only for MAIN_MENU_CODE.
        if (resultCode == App.FINISH_RESULT) {
            setResult(App.FINISH_RESULT);
            finish();
        } else if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
            setResult(App.MAIN_MENU_RESULT);

            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLayoutResource(R.layout.web_content_screen);
        super.onCreate(savedInstanceState);

        String hasActionBar = getIntent().getStringExtra("actionbar_title_key");
       setActionBarTitle(hasActionBar);

        // This is set as the default result, so a caller waiting on this screen receives
        // FINISH_RESULT even when the user just leaves with back.
        setResult(App.FINISH_RESULT);
        refreshAccount(getIntent().getIntExtra("accountID", 0));

        Button btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(leftListener);
        String leftTitle = getIntent().getStringExtra("leftTitle");
        String leftContent = getIntent().getStringExtra("leftContent");
        btnLeft.setText(leftTitle);
        // Phone actions are hidden on devices without telephony
        if (leftContent != null && leftContent.indexOf("tel") > -1) {
            // A "tel" button stays visible whenever the device reports a phone type, even with a
            // null title. For example, content "tel:…" on a device reporting PHONE_TYPE_NONE hides
            // it.
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            if (!(tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) || leftContent.equals("")) {
                btnLeft.setVisibility(View.GONE);
            }
        } else if (leftTitle == null) {
            btnLeft.setVisibility(View.GONE);
        }

        String rightTitle = getIntent().getStringExtra("rightTitle");
        String rightContent = getIntent().getStringExtra("rightContent");
        Button btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setOnClickListener(rightListener);
        btnRight.setText(rightTitle);
        Log.d(tag, "right title: " + rightTitle + ", right content: " + rightContent);
        Log.d(tag,
                "fall through: " + (rightContent != null && rightContent.indexOf("tel") > -1)
                        + "");
        // The right button follows the same visibility rule as the left one, using the right title
        // and content.
        if (rightContent != null && rightContent.indexOf("tel") > -1) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            if (!(tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) || rightContent.equals("")) {
                btnRight.setVisibility(View.GONE);
            }
        } else if (rightTitle == null) {
            btnRight.setVisibility(View.GONE);
        }
        WebView webContent = (WebView) findViewById(R.id.webContent);
        String html = getIntent().getStringExtra("htmlContent");
        Log.d(tag, "content: " + html);
        // The base URL is empty and the MIME type null, which WebView treats as text/html. The
        // content is decoded as UTF-8.
        webContent.loadDataWithBaseURL("", html, null, "UTF-8", null);

        LinearLayout btnMenu = (LinearLayout)findViewById(R.id.btnMenu);
        // The bar is hidden only when both titles are missing. A single button hidden for lack of
        // telephony leaves the bar showing.
        if(leftTitle == null && rightTitle == null) {
            btnMenu.setVisibility(View.GONE);
        }


    }
    public final View.OnClickListener leftListener = new View.OnClickListener() {
        public void onClick(View view) {
            // The extras are read again at tap time. A missing leftContent makes Uri.parse throw
            // NullPointerException, which is caught, so the tap does nothing.
            String leftAction = getIntent().getStringExtra("leftAction");
            String leftContent = getIntent().getStringExtra("leftContent");
            try {
                Uri u = Uri.parse(leftContent);
                Intent i = new Intent(leftAction, u);
                startActivity(i);
            } catch (NullPointerException npe) {
            }
        }
    };
    public final View.OnClickListener rightListener = new View.OnClickListener() {
        public void onClick(View view) {
            // A missing rightAction extra leaves this null, so the getIntent call below throws
            // NullPointerException and the tap is ignored.
            MySerializableIntent rightIntentItem = (MySerializableIntent) getIntent().getSerializableExtra("rightAction");
            getIntent().getStringExtra("rightContent");
            try {
                Intent i = rightIntentItem.getIntent(getApplicationContext());
                // contentID defaults to 0 when absent. The account ID comes from the loaded
                // account, not from the incoming extra.
                i.putExtra("contentID", getIntent().getIntExtra("contentID", 0));
                i.putExtra("accountID", myAccount.getID());
                startActivity(i);
            } catch (NullPointerException npe) {
            }

        }
    };

    public final View.OnClickListener continueListener = new View.OnClickListener() {
        public void onClick(View view) {

        }
    };

}
