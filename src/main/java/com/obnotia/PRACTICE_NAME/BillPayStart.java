/*
 * Forwarding screen for the start of bill pay: onCreate copies its caller's extras and at once
 * starts either BillPayMenu or BillPaySplash for a result under App.MAIN_MENU_CODE. When that
 * child returns, onActivityResult finishes this screen, so its own caller sees a single step. The
 * account ID is kept in the saved state so that refreshAccount can reload myAccount after the
 * activity is recreated.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obnotia.PRACTICE_NAME.intents.MainActivity;

public class BillPayStart extends MainActivity {

	public static final String tag = "BillPayStart";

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
		// Any result for this request finishes the screen, whatever the code. Only
		// MAIN_MENU_RESULT replaces the FINISH_RESULT set in onCreate, so every other code reaches
		// the caller as FINISH_RESULT.
		if(requestCode == App.MAIN_MENU_CODE)
		{
			// reset the bill pay activity
			if(resultCode == App.MAIN_MENU_RESULT)
    			setResult(App.MAIN_MENU_RESULT);
			
    		finish();
		}
    }
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.setLayoutResource(R.layout.bill_pay_splash_screen);
		
		super.onCreate(savedInstanceState);
		
		String title = getIntent().getStringExtra("actionbar_title_key");
		super.setActionBarTitle(title);
		
		String path = MobileDentist.currentPath + "/BillPay/Start";
		super.trackPage(path);
		
		// default result returned to the caller
		setResult(App.FINISH_RESULT);
		
		// A missing accountID becomes 0 and is still passed to refreshAccount.
		int id = getIntent().getIntExtra("accountID", 0);
        refreshAccount(id);
        
        final String packageName = getApplicationContext().getPackageName();
		
		int quickPayKey = getIntent().getIntExtra("quickPayKey", 0);
		int payPlanKey = getIntent().getIntExtra("payPlanKey", 0);
        
        Intent intent;
		// Either key being nonzero selects the menu. If both are 0 or absent, the splash path is
		// taken, and it also gets processType PAY_SUBMIT_PAYMENT and paymentType "single", which
		// BillPaySplash passes on to HowMuch.
		if(quickPayKey != 0 || payPlanKey != 0) {
			// go to the bill pay menu next
			intent = new Intent(getApplicationContext(), BillPayMenu.class);
			intent.putExtra("accountID", id);
			intent.putExtra("leftTitle", getIntent().getStringExtra("leftTitle"));
			intent.putExtra("htmlContent", getIntent().getStringExtra("htmlContent"));
			intent.putExtra("menuID", getIntent().getIntExtra("menuID", 0));
		} else {
			// go to the bill pay splash screen next
			intent = new Intent(getApplicationContext(), BillPaySplash.class);
			intent.putExtra("accountID", id);
			intent.putExtra("leftTitle", getIntent().getStringExtra("leftTitle"));
			intent.putExtra("htmlContent", getIntent().getStringExtra("htmlContent"));
			intent.putExtra("menuID", getIntent().getIntExtra("menuID", 0));
			intent.putExtra("processType", getResources().getString(R.string.PAY_SUBMIT_PAYMENT));
			intent.putExtra("paymentType", "single");
		}
		// The request code must match the App.MAIN_MENU_CODE check in onActivityResult, or this
		// screen would never finish.
		startActivityForResult(intent, App.MAIN_MENU_CODE);
		
	}
 
}
