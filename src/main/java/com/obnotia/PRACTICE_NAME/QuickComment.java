/*
 * Shows a notes field pre-filled from the incoming billing item's last comments, and lets the user
 * continue to payment processing. onCreate reads the account id and the serialized BillingItem
 * from the launching intent, and shows the notes field only for the submit-payment and
 * quick-payment process types. On Next, the listener copies the notes into the item's quickNotes
 * and saves the item through BillingDB. It then zeroes the "finished" and "processing" settings in
 * InfoDB and starts BillPaymentProcessing with the PAY_REQUEST_PAYMENT process type. A
 * MAIN_MENU_RESULT coming back from that chain closes this screen too.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.BillingDB;
import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.BillingItem;

public class QuickComment extends MainActivity {

	TextView paymentNotesLabel;
	EditText paymentNotes;
	Button btnBillingInfo;
	BillingItem billItem;
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the account id survives recreation; the billing item is always read again from the
        // launching intent.
        savedInstanceState.putInt("accountID", myAccount.getID());
    }
	
	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {		
		super.onRestoreInstanceState(savedInstanceState);
        int accountID = savedInstanceState.getInt("accountID");
        // Reloads the account from the id stored under the same "accountID" key in
        // onSaveInstanceState.
        refreshAccount(accountID);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(tag,"request code: "+requestCode);
		// Only a MAIN_MENU_RESULT for the MAIN_MENU_CODE request closes this screen, and it passes
		// the same result back so the previous screen closes as well. Any other result leaves it
		// open.
		if (requestCode == App.MAIN_MENU_CODE ){
			if (resultCode == App.MAIN_MENU_RESULT){
				setResult(App.MAIN_MENU_RESULT);
				Log.d(tag,"Billing being killed.");
				this.finish();
			}
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate runs, the same order the other screens on this
		// base class use.
		setLayoutResource(R.layout.quick_comment_screen);
		String actionBar_title = getIntent().getStringExtra("actionbar_title_key");
        setActionBarTitle(actionBar_title);
		super.onCreate(savedInstanceState);
		// Falls back to 0 when the caller passed no account id.
		int accountID = getIntent().getIntExtra("accountID",0);
		String processType = getIntent().getStringExtra("processType");

		Log.d(tag,"Billing AccID: "+accountID);
		refreshAccount(accountID);
		BillingDB bdb = new BillingDB(getApplicationContext());
		bdb.open();
		
		//Billing item passed in by the previous screen
		Bundle b = getIntent().getBundleExtra("billingItem");
		if (b != null){
			// The item travels as a Serializable under "billingItemBundle" inside a nested Bundle
			// extra named "billingItem", the same pair of keys every screen in this flow uses.
			billItem = (BillingItem) b.getSerializable("billingItemBundle");
			Log.d(tag," CardExpDate: "+billItem.cardExp);
		}
		
		paymentNotesLabel = (TextView)findViewById(R.id.billing_screen_paymentnotes_label);
		paymentNotes = (EditText)findViewById(R.id.inp_Payment_Notes);
		paymentNotes.setText(billItem.lastComments.toString());
		// The notes are hidden by default; the check below shows them only for the two submit
		// process types.
		paymentNotes.setVisibility(View.GONE);
		paymentNotesLabel.setVisibility(View.GONE);
		bdb.close();
		// Comparison is against string resources, so the extra must carry the exact resource text.
		// For example, PAY_SUBMIT_QUICK_PAYMENT shows the notes, while PAY_SUBMIT_SAVE_CARD keeps
		// them hidden.
		if (processType.equals(getResources().getString(R.string.PAY_SUBMIT_PAYMENT)) || processType.equals(getResources().getString(R.string.PAY_SUBMIT_QUICK_PAYMENT))){
			paymentNotes.setVisibility(View.VISIBLE);
			paymentNotesLabel.setVisibility(View.VISIBLE);
		}
		
		btnBillingInfo = (Button) findViewById(R.id.btn_Billing_Next); 
		btnBillingInfo.setOnClickListener(nextListener);
	
	}
	
	public final View.OnClickListener nextListener = new View.OnClickListener() {
		public void onClick(View v) {
			BillingDB bdb = new BillingDB(getApplicationContext());
			bdb.open();
			
			// Rebuilds the item from the intent instead of using the billItem field, so the notes
			// are the only change saved.
			Bundle b = getIntent().getBundleExtra("billingItem");
			BillingItem bItem = (BillingItem) b.getSerializable("billingItemBundle");
			if (bItem != null){
				bItem.quickNotes = paymentNotes.getText().toString();
				
				Log.d(tag,"Comments: "+paymentNotes.getText().toString());
				Log.d(tag,"BiComments: "+bItem.lastComments);
		
				bdb.saveBilling(bItem);
			} else {
				bItem = new BillingItem();
				bItem.quickNotes = paymentNotes.getText().toString();
				
				Log.d(tag,"Comments: "+paymentNotes.getText().toString());
				Log.d(tag,"BiComments: "+bItem.lastComments);
			
				bdb.saveBilling(bItem);
			}
			

			bdb.close();
			
			InfoDB iDB = new InfoDB(getApplicationContext());
			iDB.open();
			// Both settings are set to 0 before each launch of BillPaymentProcessing in these
			// screens.
			iDB.setSetting("finished", 0);
			iDB.setSetting("processing", 0);
			iDB.close();
			
			Intent myIntent = new Intent(getApplicationContext(), BillPaymentProcessing.class);
			myIntent.putExtra("processing", "Collecting saved information securely.");
			myIntent.putExtra("accountID", myAccount.getID());
			// The process type moves on to PAY_REQUEST_PAYMENT, while paymentType is passed
			// through unchanged.
			myIntent.putExtra("processType",getResources().getString(R.string.PAY_REQUEST_PAYMENT));
			myIntent.putExtra("paymentType",getIntent().getStringExtra("paymentType"));
			b= new Bundle();
			b.putSerializable("billingItemBundle", bItem);
			myIntent.putExtra("billingItem",b);
			// Using MAIN_MENU_CODE lets a MAIN_MENU_RESULT from the processing chain reach
			// onActivityResult above.
			startActivityForResult(myIntent,App.MAIN_MENU_CODE);		
			
		}
	};

}
