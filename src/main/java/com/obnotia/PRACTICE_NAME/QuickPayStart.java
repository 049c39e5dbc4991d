/*
 * Shows the quick-pay start page: HTML from the intent in a WebView plus up to two buttons whose
 * titles and contents come from intent extras. onCreate sets FINISH_RESULT as the default result
 * and hides each button that has no title. A button whose content contains "tel" is hidden on
 * devices without a phone radio. The left button marks the incoming BillingItem as a quickpay
 * payment and saves it through BillingDB. It then opens QuickPin in one of two modes: creating a
 * pin for a saved card, or entering the pin for a quick payment, depending on the item's
 * billingKey. Results from that chain are handled as in the other payment screens, so a
 * MAIN_MENU_RESULT closes this screen and is passed back.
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

public class QuickPayStart extends MainActivity {
	
	/**
	 * Declaring tag here hides any inherited field of the same name, so this screen logs under its
	 * own label.
	 */
	public static final String tag = "QuickPayStart";
	
	/**
	 * Filled from the intent when the left button is clicked, then saved and forwarded to
	 * QuickPin.
	 */
	BillingItem billItem;

	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("accountID", myAccount.getID());
    }
	
	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {		
		super.onRestoreInstanceState(savedInstanceState);
        int accountID = savedInstanceState.getInt("accountID");
        refreshAccount(accountID);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(tag,"request code: "+requestCode);
		if (requestCode == App.MAIN_MENU_CODE ){
			if (resultCode == App.MAIN_MENU_RESULT){
				setResult(App.MAIN_MENU_RESULT);
				Log.d(tag,"BillPaySplash being killed.");
				this.finish();
			}
		}

	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		setLayoutResource(R.layout.bill_pay_splash_screen);
		super.onCreate(savedInstanceState);
		String actionBar_title = getIntent().getStringExtra("actionbar_title_key");
		setActionBarTitle(actionBar_title);
		trackPage(MobileDentist.currentPath+"/QuickPay/Start");
		// The caller receives FINISH_RESULT unless onActivityResult replaces it with
		// MAIN_MENU_RESULT before finishing.
		setResult(App.FINISH_RESULT);
		refreshAccount(getIntent().getIntExtra("accountID",0));
		
		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(leftListener);
		String leftTitle = getIntent().getStringExtra("leftTitle");
		String leftContent = getIntent().getStringExtra("leftContent");
		btnLeft.setText(leftTitle);
		
		// With "tel" anywhere in the content, the button stays only if the device's phone type is
		// not PHONE_TYPE_NONE. Otherwise it stays only when a title was passed. For example, "tel"
		// content on a device without telephony hides the button even when it has a title.
		if (leftContent != null && leftContent.indexOf("tel") > -1){
			TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)); 
			boolean isPhone = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
			if (!isPhone || leftContent.equals("")){
				btnLeft.setVisibility(View.GONE);
			}
		} else {
			if (leftTitle == null){
				btnLeft.setVisibility(View.GONE);
			}
		}
		String rightTitle = getIntent().getStringExtra("rightTitle");
		String rightContent = getIntent().getStringExtra("rightContent");
		Button btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setOnClickListener(rightListener);
		btnRight.setText(rightTitle);
		Log.d(tag,"right title: "+rightTitle+", right content: "+rightContent);
		Log.d(tag,"fall through: "+(rightContent != null && rightContent.indexOf("tel") > -1));
		// Same visibility rule as the left button, applied to the right button's extras.
		if (rightContent != null && rightContent.indexOf("tel") > -1){
			TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)); 
			boolean isPhone = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
			if (!isPhone || rightContent.equals("")){
				btnRight.setVisibility(View.GONE);
			}
		} else {
			if (rightTitle == null){
				btnRight.setVisibility(View.GONE);
			}
		}
		
		WebView website = (WebView) findViewById(R.id.billPaySplash);
		String content = getIntent().getStringExtra("htmlContent");
		Log.d(tag,"content: "+content);
		// An empty base URL is used, and a null MIME type lets WebView fall back to text/html. The
		// content is taken as UTF-8.
		website.loadDataWithBaseURL("", content, null, "UTF-8", null);
		
		//hide empty button menu
		LinearLayout btnMenu = (LinearLayout)findViewById(R.id.btnMenu);
		// The whole bar is hidden only when both titles are null; a button hidden by the phone
		// check alone leaves the bar in place.
		if (leftTitle == null && rightTitle == null){
			btnMenu.setVisibility(View.GONE);
		}
	}

	

	
	public final View.OnClickListener leftListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Falls back to the id of the currently loaded account when the intent has no account
			// id.
			int accountID = getIntent().getIntExtra("accountID",myAccount.getID());
			refreshAccount(accountID);
			BillingDB bdb = new BillingDB(getApplicationContext());
			bdb.open();
			
			Bundle b = getIntent().getBundleExtra("billingItem");
			if (b != null){
				billItem = (BillingItem) b.getSerializable("billingItemBundle");
			}
			
			// Before any pin step, the item is stamped as a quickpay payment with a zero amount
			// and saved.
			billItem.paymentType = "quickpay";
			billItem.lastAmount = "0";
			bdb.saveBilling(billItem);
			bdb.close();
			
			String packageName = getApplicationContext().getPackageName();
			Intent myIntent;
			// A billingKey without "quickpay" sends the user to create a pin under
			// PAY_SUBMIT_SAVE_CARD. A key containing it asks for the existing pin under
			// PAY_SUBMIT_QUICK_PAYMENT; that path sends no content text.
			if (!billItem.billingKey.contains("quickpay")){
				myIntent = new Intent(getApplicationContext(), QuickPin.class);
				myIntent.putExtra("accountID",accountID);
				myIntent.putExtra("quickPinTitle","Enter a 4-digit pin to secure your payment information");
				myIntent.putExtra("quickPinContent","You will enter this pin whenever you return to make a quick payment.");
				myIntent.putExtra("processType",getResources().getString(R.string.PAY_SUBMIT_SAVE_CARD));
				myIntent.putExtra("paymentType",getIntent().getStringExtra("paymentType"));
				Bundle b1= new Bundle();
				b1.putSerializable("billingItemBundle", billItem);
				myIntent.putExtra("billingItem",b1);
				
			} else {
				myIntent = new Intent(getApplicationContext(), QuickPin.class);
				myIntent.putExtra("accountID",accountID);
				myIntent.putExtra("quickPinTitle","Enter Pin");
				myIntent.putExtra("processType",getResources().getString(R.string.PAY_SUBMIT_QUICK_PAYMENT));
				myIntent.putExtra("paymentType",getIntent().getStringExtra("paymentType"));
				Bundle b1= new Bundle();
				b1.putSerializable("billingItemBundle", billItem);
				myIntent.putExtra("billingItem",b1);
			}
			// MAIN_MENU_CODE ties the QuickPin chain back to onActivityResult so a main-menu
			// result closes this screen too.
			startActivityForResult(myIntent,App.MAIN_MENU_CODE);
		}
	};
	
	public final View.OnClickListener rightListener = new View.OnClickListener() {
		public void onClick(View v) {
			
		}
	};
	
	public final View.OnClickListener continueListener = new View.OnClickListener() {
		public void onClick(View v) {	
			}
	};

	
	
}
