package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.BillingItem;

/**
 * Screen that shows HTML content with up to two buttons. Only the left button acts: it moves on to
 * HowMuch with request code 101.
 */
public class BillPaySplash extends MainActivity {

		public static final String tag = BillPaySplash.class.getSimpleName();
		BillingItem billItem;
		
		public final OnClickListener continueListener = new OnClickListener(){
			public void onClick(View v) {
				
			}
		};
		
		public void onSaveInstanceState(Bundle savedInstanceState) {
			super.onSaveInstanceState(savedInstanceState);	
			
			savedInstanceState.putInt("accountID", myAccount.getID());
			//You can use it to restore activity
		}
		
		public void onRestoreInstanceState(Bundle savedInstanceState) {
			super.onRestoreInstanceState(savedInstanceState);
			
			int id = savedInstanceState.getInt("accountID");
			refreshAccount(id);
		}
		
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			// check for the results, data, resultcode, requestcode
			// get the return intent values
			Log.d(tag, "request code: " + requestCode);
			// Result 102 from the chain started with request 101 is passed back up and this screen
			// closes, so every screen in the flow closes in turn.
			if(requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT)
			{
				// reset the bill pay activity
				setResult(App.MAIN_MENU_RESULT);
				
				Log.d(tag, "BillPaySplash being killed.");
				finish();
			}
		}
		
		public final OnClickListener leftListener = new OnClickListener(){
			public void onClick(View v) {
				

				// Falls back to the current account's ID when the launching intent carries no
				// accountID.
				int id = getIntent().getIntExtra("accountID", myAccount.getID());
				refreshAccount(id);				
				
				// go to the amount screen next
				Intent intent = new Intent(getApplicationContext(), HowMuch.class);
							
				intent.putExtra("accountID", id);
				
		    	intent.putExtra("processType", getIntent().getStringExtra("processType"));
		    	intent.putExtra("paymentType", getIntent().getStringExtra("paymentType"));
		    	try {
		    		// A missing billingItem extra makes receivedBundle null; the exception is
		    		// caught here and HowMuch is started without a billingItem.
		    		Bundle receivedBundle = getIntent().getBundleExtra("billingItem");
		    		billItem = (BillingItem) receivedBundle.getSerializable("billingItemBundle");
		    		intent.putExtra("billingItem",receivedBundle);
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
				
				startActivityForResult(intent, App.MAIN_MENU_CODE);
				
			}
		};
		public final OnClickListener rightListener = new OnClickListener(){
			public void onClick(View v) {

			}
		};
		
		public void onCreate(Bundle savedInstanceState)
		{
			super.setLayoutResource(R.layout.bill_pay_splash_screen);
			
			super.onCreate(savedInstanceState);
			
			String title = getIntent().getStringExtra("actionbar_title_key");
			super.setActionBarTitle(title);

			// Same tracked page path as BillPayStart, so both screens report as one page.
			String path = MobileDentist.currentPath + "/BillPay/Start";
			super.trackPage(path);
			
			// default result returned to the caller
    		setResult(App.FINISH_RESULT);

			// A missing accountID gives 0, which is passed to refreshAccount as is.
			int id = getIntent().getIntExtra("accountID", 0);
            refreshAccount(id);

            // Left button click listener
            Button btnLeft = (Button) findViewById(R.id.btnLeft);

			btnLeft.setOnClickListener(leftListener);

            // get the left title and content
            String leftTitle = getIntent().getStringExtra("leftTitle");
            String leftContent = getIntent().getStringExtra("leftContent");

            // set the left button
            btnLeft.setText(leftTitle);

            // check to see if it is a tel: or not
            if(leftContent != null && leftContent.indexOf("tel") > -1) {
                // checks to make sure that you have a phone and that the phone number passed is not blank
                if(((((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)) == true && leftContent.equals("") == false) {
                    // Nothing to do here: the button stays visible on a device with a phone.
                    ;
                } else {
                    // if not telephony, then hide the button
                    btnLeft.setVisibility(View.GONE);
                }
            } else if(leftTitle == null) {
                // hide the button if the title is null
                btnLeft.setVisibility(View.GONE);
            }

            // Right button click listener
            String rightTitle = getIntent().getStringExtra("rightTitle");
            String rightContent = getIntent().getStringExtra("rightContent");

			Button btnRight = (Button) findViewById(R.id.btnRight);

			btnRight.setOnClickListener(rightListener);

            // set the right text button
			btnRight.setText(rightTitle);

            Log.d(tag, "right title: " + rightTitle + ", right content: " + rightContent);
            // Logs whether the right content will be treated as a tel link.
            Log.d(tag, "fall through: " + (rightContent != null && rightContent.indexOf("tel") > -1));
            if(rightContent != null && rightContent.indexOf("tel") > -1) {
                // checks to make sure that you have a phone and that the phone number passed is not blank
                if(((((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)) == true && rightContent.equals("") == false) {
                    ;
                } else {
                    // if not telephony, then hide the button
                    btnRight.setVisibility(View.GONE);
                }
            } else if(rightTitle == null) {
                // hide the button if the title is null
                btnRight.setVisibility(View.GONE);
            }

			WebView myWebView = (WebView) findViewById(R.id.billPaySplash);

			String html = getIntent().getStringExtra("htmlContent");

			Log.d(tag, "content: " + html);
			
			// Empty base URL and null MIME type; WebView treats null as text/html.
			myWebView.loadDataWithBaseURL("", html, null, "UTF-8", null);
			
			// hide the additional buttons if both buttons are empty
			LinearLayout l_btn = (LinearLayout) findViewById(R.id.btnMenu);
			
			// The whole bar is hidden only when both titles are null. A button hidden for lack of
			// a phone leaves the bar in place.
			if(leftTitle == null && rightTitle == null)
				l_btn.setVisibility(View.GONE);
		}
	 
	}
