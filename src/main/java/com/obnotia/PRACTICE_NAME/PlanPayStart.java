/*
 * Splash screen for a payment plan: shows HTML from the "htmlContent" extra and sets up to two
 * buttons from title and content extras. The left button marks the billing item as a plan payment,
 * saves it to BillingDB and opens QuickPin. QuickPin gets PAY_REQUEST_PLAN_PAYMENT when the item's
 * billingKey contains "planpay" and PAY_SUBMIT_PLAN_PAYMENT otherwise. Children start with
 * MAIN_MENU_CODE, and a MAIN_MENU_RESULT coming back closes this screen and passes the result on;
 * otherwise the default result is FINISH_RESULT.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obnotia.PRACTICE_NAME.data.BillingDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.BillingItem;

public class PlanPayStart extends MainActivity {
	
	/**
	 * Filled by leftListener, from the intent's bundle if it has one and from the database
	 * otherwise.
	 */
	BillingItem billItem;
	
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		savedInstanceState.putInt("accountID", super.myAccount.getID());	
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		int id = savedInstanceState.getInt("accountID");
		// Reloads the account saved in onSaveInstanceState when the activity is recreated.
		refreshAccount(id);
	}

	public static final String tag = "PlanPayStart";
	protected void onActivityResult(int requestCode, int resultCode,  Intent data) {
		Log.d(tag, "request code: " + requestCode);
		
		// Only MAIN_MENU_RESULT closes this screen; any other result leaves it showing.
		if (requestCode == App.MAIN_MENU_CODE) {
			if (resultCode == App.MAIN_MENU_RESULT) {
				setResult(App.MAIN_MENU_RESULT);
				Log.d(tag, "BillPaySplash being killed.");
				// Don't forget to shutdown!
				finish();
			}
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {

		// Set the Layout XML
		setLayoutResource(R.layout.bill_pay_splash_screen);
		super.onCreate(savedInstanceState);
		
		// Set the actionbar title
		setActionBarTitle(getIntent().getStringExtra("actionbar_title_key"));
		
		trackPage(MobileDentist.currentPath + "/PlanPay/Start");
		
		// Set a standard result for this activity
		setResult(App.FINISH_RESULT);

		// Get the intent
		Intent startingIntent = getIntent();			

		// Update the account
		int accountID = startingIntent.getIntExtra("accountID", 0);
		// An intent without "accountID" loads account 0.
		refreshAccount(accountID);	

		// Set up the left button
		Button leftButton = (Button) findViewById(R.id.btnLeft);
		leftButton.setOnClickListener(leftListener);
		// get the left title
		String leftTitle = getIntent().getStringExtra("leftTitle"); 
		String leftContent = getIntent().getStringExtra("leftContent");
		leftButton.setText(leftTitle);

		// Content containing "tel" is taken as a phone action, and the button is hidden on devices
		// with no phone radio; the null-title check is skipped in that branch.
		if (leftContent != null && leftContent.indexOf("tel") > -1) {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// PHONE_TYPE_NONE is what devices without telephony, such as many tablets, report.
			boolean isPhone = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE; 

			if(isPhone == false || leftContent.equals("")){					
				leftButton.setVisibility(View.GONE);					
			}				
		}
		// hide the button when there is no title
		else if (leftTitle == null) {			
			leftButton.setVisibility(View.GONE);			
		}

		// Set up the right button
		String rightTitle = getIntent().getStringExtra("rightTitle");  
		String rightContent = getIntent().getStringExtra("rightContent");
		Button rightButton = (Button) findViewById(R.id.btnRight);
		rightButton.setOnClickListener(rightListener);
		rightButton.setText(rightTitle);
		
		Log.d(tag, "right title: " + rightTitle + ", right content: " + rightContent);
		
		Log.d(tag, "fall through: " + (rightContent != null && rightContent.indexOf("tel") > - 1));
		
		// Same rules as the left button: "tel" content on a device without a phone hides the
		// button, otherwise a null title does.
		if (rightContent != null && rightContent.indexOf("tel") > -1) {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			boolean isPhone = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE; 

			if(isPhone == false || rightContent.equals("")){					
				rightButton.setVisibility(View.GONE);					
			}				
		}
		// hide the button when there is no title
		else if (rightTitle == null) {			
			rightButton.setVisibility(View.GONE);			
		}
		
		// Get the reference to the webview
		WebView wv = (WebView) findViewById(R.id.billPaySplash);

		// Get the content
		String content = getIntent().getStringExtra("htmlContent");
		// The HTML is then loaded with an empty base URL and a null MIME type, which WebView
		// treats as text/html.
		Log.d(tag, "content: " + content);

		// Load the content into our webview
		wv.loadDataWithBaseURL("", content, null, "UTF-8", null);

		// Check for hidden button
		LinearLayout ll = (LinearLayout) findViewById(R.id.btnMenu);
		// The whole button bar is hidden only when both titles are null; a single button may
		// already have been hidden above.
		if (leftTitle != null || rightTitle != null)			
			;
		else
			ll.setVisibility(View.GONE);
		
	}

	public final View.OnClickListener continueListener = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};
	
	public final View.OnClickListener leftListener = new View.OnClickListener() {
		// The intent's account id is used first, with the current account as the fallback.
		public void onClick(View v) {
			// Get the accountID based on the intent
			int accountID = getIntent().getIntExtra("accountID", myAccount.getID());
			
			// update the account
			refreshAccount(accountID);

			// Get a billing database to pull the billing item from
			BillingDB billingDB = new BillingDB(getApplicationContext());
			billingDB.open();
			// A billing item passed in the intent takes priority; otherwise the saved billing item
			// is loaded from the database.
			Bundle bundle = getIntent().getBundleExtra("billingItem");
			if (bundle != null) {
				billItem = (BillingItem) bundle.getSerializable("billingItemBundle");
			}
			else {
				billItem = billingDB.getBilling();
			}
			
			// The item is marked as a plan payment and its last amount reset before saving, so the
			// database copy matches what QuickPin receives.
			billItem.paymentType = "planpay";
			billItem.lastAmount = "0";

			// Save the billing item to the local db
			billingDB.saveBilling(billItem);
			billingDB.close();

			// Create a new intent for this activity
					
			if (billItem.billingKey.contains("planpay") == false) {
				Intent myIntent;
				// Both branches send PAY_SUBMIT_PLAN_PAYMENT and the same extras; a positive pin
				// only changes the title to "Enter Pin".
				if (billItem.pin > 0) {
					myIntent = new Intent(getApplicationContext(), QuickPin.class);
						myIntent.putExtra("accountID", accountID);
						myIntent.putExtra("quickPinTitle", "Enter Pin"); 
						myIntent.putExtra("quickPinContent", "You will enter this pin whenever you return to make a quick payment.");
						myIntent.putExtra("processType", getResources().getString(R.string.PAY_SUBMIT_PLAN_PAYMENT));
						myIntent.putExtra("paymentType", getIntent().getStringExtra("paymentType"));
					
						// Create a bundle to store the billing item		
						Bundle bundleParams = new Bundle();
						bundleParams.putSerializable("billingItemBundle", billItem);
						myIntent.putExtra("billingItem", bundleParams);	
				}
				else {
						myIntent = new Intent(getApplicationContext(), QuickPin.class);						
						myIntent.putExtra("accountID", accountID);
						myIntent.putExtra("quickPinTitle", "Enter your 4-digit pin"); 
						myIntent.putExtra("quickPinContent", "You will enter this pin whenever you return to make a quick payment.");
						myIntent.putExtra("processType", getResources().getString(R.string.PAY_SUBMIT_PLAN_PAYMENT));
						myIntent.putExtra("paymentType", getIntent().getStringExtra("paymentType"));
						

						// Create a bundle to store the billing item		
						Bundle bundleParams = new Bundle();
						bundleParams.putSerializable("billingItemBundle", billItem);
						myIntent.putExtra("billingItem", bundleParams);
				}
				// MAIN_MENU_CODE lets onActivityResult close this screen when the flow ends at the
				// main menu.
				startActivityForResult(myIntent, App.MAIN_MENU_CODE);
			}
			else {
				
				Intent myIntent = new Intent(getApplicationContext(), QuickPin.class);						
				myIntent.putExtra("accountID", accountID);
				myIntent.putExtra("quickPinTitle", "Enter your 4-digit pin"); 
				myIntent.putExtra("quickPinContent", "You will enter this pin whenever you return to make a quick payment.");
				// A billingKey that already contains "planpay" sends PAY_REQUEST_PLAN_PAYMENT
				// instead of a submit.
				myIntent.putExtra("processType", getResources().getString(R.string.PAY_REQUEST_PLAN_PAYMENT));
				myIntent.putExtra("paymentType", getIntent().getStringExtra("paymentType"));
				

				// Create a bundle to store the billing item		
				Bundle bundleParams = new Bundle();
				bundleParams.putSerializable("billingItemBundle", billItem);
				myIntent.putExtra("billingItem", bundleParams);
				startActivityForResult(myIntent, App.MAIN_MENU_CODE);
			}
		}
	};		

	public final View.OnClickListener rightListener = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};
}
