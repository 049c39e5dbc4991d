/*
 * Builds the list of payment options for the account and routes the chosen option to the matching
 * payment flow. onCreate reads the client record and the stored billing record. It always offers a
 * one-time payment and adds quick-pay and payment-plan entries when the client record enables
 * them, wording each by whether the billing key shows that method is already set up. On a tap, the
 * chosen value is stored as the billing record's payment type and saved, and the record is sent in
 * a Bundle to the next screen. Finish and main-menu results from that flow are relayed so this
 * menu closes with it.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnotia.PRACTICE_NAME.adapters.BillPaySelectAdapter;
import com.obnotia.PRACTICE_NAME.data.BillingDB;
import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.BillingItem;
import com.obnotia.PRACTICE_NAME.items.ClientItem;
import com.obnotia.PRACTICE_NAME.items.MenuItem;

import java.util.ArrayList;

public class BillPayMenu extends MainActivity{

	/**
	 * Loaded once in onCreate and reused for every tap, so a payment type set by one tap remains
	 * in it until the next tap overwrites it.
	 */
	BillingItem billItem;
	/**
	 * Entries in display order. Each value string selects one branch in selectBillPayListener.
	 */
	ArrayList<MenuItem> list = new ArrayList<MenuItem>();
	ListView lv;
	
	@Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }
    
    /**
     * FINISH_RESULT is passed up for any request. MAIN_MENU_RESULT is passed up only for
     * MAIN_MENU_CODE requests, which is the code every launch from this menu uses.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	Log.d(tag,"request code: "+requestCode+", result code: "+resultCode);
    	if(resultCode == App.FINISH_RESULT){setResult(App.FINISH_RESULT);
    	finish();}
    	else if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT){
        	setResult(App.MAIN_MENU_RESULT);
        	finish();
    	}
    }
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLayoutResource(R.layout.item_list_screen);
		super.onCreate(savedInstanceState);
		setActionBarTitle(getIntent().getStringExtra("actionbar_title_key"));
		int myAccountID = getIntent().getIntExtra("accountID",0);
		trackPage(MobileDentist.currentPath+"/BillPay/BillPayMenu");
		Log.d(tag,"BillPayMenu AccID: "+myAccountID);
		refreshAccount(myAccountID);
		ClientDB clientDB = new ClientDB(getApplicationContext());
		clientDB.open();
    	ClientItem clientItem = clientDB.getClient();
    	clientDB.close();
    	BillingDB billingDB = new BillingDB(getApplicationContext());
		billingDB.open();
		billItem = billingDB.getBilling();
		Log.d(tag,"Cards: "+billItem.cards);
		billingDB.close();
		// The one-time entry is added first and unconditionally, so the list is never empty.
		MenuItem singleItem = new MenuItem();
		singleItem.name = "One Time Payment";
		singleItem.value = "single";
		singleItem.content = "Make a one-time payment.";
		list.add(singleItem);
			// quickPay above 0 enables this entry. It offers payment when billingKey contains
			// "quickpay" and offers setup otherwise.
			if(clientItem.quickPay>0){
				MenuItem quickItem = new MenuItem();
				quickItem.name = "Quick Pay";
				quickItem.value = "quickpay";
				quickItem.content = "Just enter an amount and submit your payment.";	
				// billingKey is read without a null check here and below, so the stored billing
				// record must carry a key.
				if(!billItem.billingKey.contains("quickpay")){
					quickItem.name = "Setup Quick Pay";
					quickItem.value = "quickpaySetup";
					quickItem.content = "Securely store your credit card and easily make payments.";
				}
				list.add(quickItem);
			}	
		Log.d(tag,"BillPayMenu clientpayplan: "+clientItem.payPlan+" billingkey: "+billItem.billingKey);
		// payPlan above 0 adds the plan entry. It offers setup unless billingKey contains
		// "planpay", in which case it views the current plan.
		if(clientItem.payPlan>0){
			MenuItem planItem = new MenuItem();
			planItem.name = "Setup Payment Plan";
			planItem.value = "setupPlanpay";
			planItem.content = "Setup an amount to pay every month for a specified number of months.";	
			if(billItem.billingKey.contains("planpay")){
				planItem.name = "View Payment Plan";
				planItem.value = "planpay";
				planItem.content = "View your current payment plan.";
			}
			list.add(planItem);
		}
		lv = (ListView)findViewById(R.id.item_list);
		View reminderHeaderView = getLayoutView(R.layout.bill_pay_select_header);
		// The header is added as non-selectable, so taps reach only the option rows.
		lv.addHeaderView(reminderHeaderView, null, false);
		lv.setOnItemClickListener(selectBillPayListener);
		lv.setAdapter(new BillPaySelectAdapter(this, list));
		// RESULT_OK stays the result until a relayed code from a child replaces it.
		setResult(RESULT_OK);
	}
	
	/**
	 * Listener for selecting a payment option.
	 */
	public AdapterView.OnItemClickListener selectBillPayListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// After addHeaderView, lv.getAdapter() returns the header-wrapping adapter, so the
			// tapped position, which counts the header, still maps to the right MenuItem.
			String positionValue = ((MenuItem)lv.getAdapter().getItem(position)).value;
			String packageName = getApplicationContext().getPackageName();
			BillingDB billingDB = new BillingDB(getApplicationContext());
			billingDB.open();
			// The chosen value is saved to the stored billing record before any screen starts, and
			// the same object travels in the Bundle under "billingItemBundle".
			billItem.paymentType = positionValue;			
			billingDB.saveBilling(billItem);
			billingDB.close();
			Log.d(tag, "BILLPAYMENU POSITION_VALUE: "+positionValue);
			Log.d(tag, "BILLPAYMENU PAYMENT_TYPE: "+billItem.paymentType);
			Log.d(tag, "BILLPAYMENU BILLING_KEY: "+billItem.billingKey);
			Intent i = null;
			// A one-time payment goes through BillPaySplash when billingKey lacks "single",
			// forwarding this screen's leftTitle, htmlContent and menuID extras. Otherwise it goes
			// straight to HowMuch with the account id.
			if(positionValue.equals("single")){
				if(!billItem.billingKey.contains("single")){
					i = new Intent(getApplicationContext(), BillPaySplash.class);
					Bundle b = new Bundle();
					b.putSerializable("billingItemBundle", billItem);  
					i.putExtra("billingItem", b);
				    i.putExtra("leftTitle", getIntent().getStringExtra("leftTitle"));
				    i.putExtra("htmlContent", getIntent().getStringExtra("htmlContent"));
				    i.putExtra("menuID",getIntent().getIntExtra("menuID",0));
					i.putExtra("processType", getResources().getString(R.string.PAY_SUBMIT_PAYMENT));
					i.putExtra("paymentType", positionValue);
				}else{
					i = new Intent(getApplicationContext(), HowMuch.class);
					Bundle b = new Bundle();
					b.putSerializable("billingItemBundle", billItem);  
					i.putExtra("billingItem", b);
					i.putExtra("accountID", getIntent().getIntExtra("accountID", 0));
					i.putExtra("processType", getResources().getString(R.string.PAY_SUBMIT_PAYMENT));
					i.putExtra("paymentType", positionValue);
				}
			}else if (positionValue.equals("quickpay")){
				i = new Intent(getApplicationContext(), QuickPin.class);
				Bundle b = new Bundle();
				b.putSerializable("billingItemBundle", billItem);  
				i.putExtra("billingItem", b);
				i.putExtra("accountID", getIntent().getIntExtra("accountID", 0));
				i.putExtra("quickPinTitle", "Enter a 4-digit pin");
				i.putExtra("processType", getResources().getString(R.string.PAY_SUBMIT_QUICK_PAYMENT));
				i.putExtra("paymentType", positionValue);
			}else if(positionValue.equals("quickpaySetup")){
				i = new Intent(getApplicationContext(), QuickPayStart.class);
				Bundle b = new Bundle();
				b.putSerializable("billingItemBundle", billItem);  
				i.putExtra("billingItem", b);
				i.putExtra("accountID", getIntent().getIntExtra("accountID", 0));
				i.putExtra("leftTitle", "Begin");
				i.putExtra("htmlContent", "<h2>"+getResources().getString(R.string.QUICK_PAY_START_TITLE)+"</h2>"+getResources().getString(R.string.QUICK_PAY_START_CONTENT));
				i.putExtra("paymentType", positionValue);
			}else if(positionValue.equals("planpay")){
				i = new Intent(getApplicationContext(), QuickPin.class);
				Bundle b = new Bundle();
				b.putSerializable("billingItemBundle", billItem);  
				i.putExtra("billingItem", b);
				i.putExtra("accountID", getIntent().getIntExtra("accountID", 0));
				i.putExtra("quickPinTitle", "Enter your 4-digit pin");
				i.putExtra("processType", getResources().getString(R.string.PAY_REQUEST_PLAN_PAYMENT));
				i.putExtra("paymentType", positionValue);
			}else if(positionValue.equals("setupPlanpay")){
				i = new Intent(getApplicationContext(), PlanPayStart.class);
				Bundle b = new Bundle();
				b.putSerializable("billingItemBundle", billItem);  
				i.putExtra("billingItem", b);
				i.putExtra("accountID", getIntent().getIntExtra("accountID", 0));
				i.putExtra("leftTitle", "Begin");
				i.putExtra("htmlContent", "<h2>"+getResources().getString(R.string.PLAN_PAY_START_TITLE)+"</h2>"+getResources().getString(R.string.PLAN_PAY_START_CONTENT));
				i.putExtra("paymentType", positionValue);
			}
			// A value that matches no branch leaves i null, so the tap only saves the payment type
			// and opens nothing.
			if(i!=null){				
				startActivityForResult(i,App.MAIN_MENU_CODE);
			}
		}
	};
}
