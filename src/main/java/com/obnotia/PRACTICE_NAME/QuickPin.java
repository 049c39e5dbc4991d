/*
 * Creates or checks a four-digit pin stored on a BillingItem, then sends the user to the next
 * payment step. onCreate takes the item from the intent bundle, or from BillingDB.getBilling()
 * when none was passed. A stored pin of 0 counts as no pin, which puts the screen in create mode;
 * otherwise it is in check mode, and checkPin records which. In create mode, the reset button
 * opens VerifyExistingPin; in check mode, it asks for confirmation and then starts
 * BillPaymentProcessing with PAY_SUBMIT_RESET. When nextListener accepts a pin, it stores the pin
 * on the item, saves the item, and picks the next screen from the incoming processType. Every
 * child is started with MAIN_MENU_CODE, so a MAIN_MENU_RESULT closes this screen and is passed
 * back.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.BillingDB;
import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.BillingItem;

public class QuickPin extends MainActivity {
	
	TextView quickPintopLabel;
	TextView quickPinContent;
	Button btnReset;
	Button btnNext;
	EditText pin;
	BillingItem bItem;
	
	/**
	 * True when the item already holds a nonzero pin, so the entry must match it. False means the
	 * entry becomes the new pin.
	 */
	boolean checkPin;
	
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
		Log.d(tag,"requestcode: "+requestCode+" resultCode: "+resultCode);
		if (requestCode == App.MAIN_MENU_CODE ){
			if (resultCode == App.MAIN_MENU_RESULT){
				setResult(App.MAIN_MENU_RESULT);
				Log.d(tag,"QuickPin being killed.");
				this.finish();
			}
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLayoutResource(R.layout.quick_pin_screen);
		super.onCreate(savedInstanceState);
		String actionBar_title = getIntent().getStringExtra("actionbar_title_key");
        setActionBarTitle(actionBar_title);
		int accountID = getIntent().getIntExtra("accountID",0);
		refreshAccount(accountID);
		Log.d(tag,"QUICKPIN Process Type: "+getIntent().getStringExtra("processType"));
		String quickPinTitle = getIntent().getStringExtra("quickPinTitle");
		String quickPinContents = getIntent().getStringExtra("quickPinContent");
		Log.d(tag,"QUICKPIN"+quickPinTitle+" "+quickPinContents);
		
		quickPintopLabel = (TextView) findViewById(R.id.quickPinTopLabel);
		quickPinContent = (TextView) findViewById(R.id.quickPinContent);
		pin = (EditText) findViewById(R.id.inp_pin);
		
		btnReset = (Button) findViewById(R.id.btn_quick_pin_reset);
		btnNext = (Button) findViewById(R.id.btn_quick_pin_next);
		

		BillingDB bdb = new BillingDB(getApplicationContext());
		bdb.open();
		
		//Billing item passed in, otherwise the saved one
		Bundle b = getIntent().getBundleExtra("billingItem");
		if (b != null){
			bItem = (BillingItem) b.getSerializable("billingItemBundle");
		} else {
			// Without an incoming bundle, the saved billing record is used, so a returning user's
			// stored pin can be checked.
			bItem = bdb.getBilling();
		}
		bdb.close();
		
		Log.d(tag,"PIN set: "+(bItem.pin != 0));
		
		
		// Zero is the "no pin yet" marker, which is why nextListener refuses an all-zero pin in
		// create mode.
		if (bItem.pin == 0) {
			checkPin = false;
			btnReset.setText("Verify Existing Pin");
			btnReset.setOnClickListener(verifyListener);
			quickPintopLabel.setText("Enter a 4-digit pin to secure your payment information");
			quickPinContent.setText(quickPinContents);	
		} else {
			checkPin = true;
			btnReset.setText("Reset Pin");
			btnReset.setOnClickListener(resetListener);
			quickPintopLabel.setText("Enter your 4-digit pin");
			quickPinContent.setText("");
		}
		
		btnNext.setOnClickListener(nextListener);
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	
	/**
	 * Passes the account id, process and payment types and the current item on to
	 * VerifyExistingPin.
	 */
	public final View.OnClickListener verifyListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent myIntent = new Intent(getApplicationContext(), VerifyExistingPin.class);
			myIntent.putExtra("accountID",getIntent().getIntExtra("accountID",0));
			myIntent.putExtra("quickPinVerifyExistingPin","Verify Pin");
			myIntent.putExtra("processType",getIntent().getStringExtra("processType"));
			myIntent.putExtra("paymentType",getIntent().getStringExtra("paymentType"));
			Bundle b= new Bundle();
			b.putSerializable("billingItemBundle", bItem);
			myIntent.putExtra("billingItem",b);
			
			startActivityForResult(myIntent,App.MAIN_MENU_CODE);
		}
	};
	public final View.OnClickListener resetListener = new View.OnClickListener() {
		public void onClick(View v) {
			resetAccountDialog();
		}
	};
	
	/**
	 * Only the positive button acts; the switch has no case for the negative button, so Cancel
	 * just closes the dialog.
	 */
	public void resetAccountDialog(){
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	Log.d(tag,"Resetting Account");
		        	resetAccount();
		        	break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(QuickPin.this);
		builder.setMessage("This will reset your information. If you have a saved card or a recurring billing plan, they will be removed from our system. Are you sure you would like to reset your pin?")
		.setPositiveButton("Yes, Reset", dialogClickListener)
		.setNegativeButton("Cancel", dialogClickListener).show();
	}
	
	public void resetAccount(){
		// The keyboard is kept hidden while the reset moves on to the processing screen.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		InfoDB iDB = new InfoDB(getApplicationContext());
		iDB.open();
		// Clears both processing settings before BillPaymentProcessing starts, as the other
		// screens do before each launch of it.
		iDB.setSetting("finished", 0);
		iDB.setSetting("processing", 0);
		iDB.close();
		
		Intent myIntent = new Intent(getApplicationContext(), BillPaymentProcessing.class);
		myIntent.putExtra("accountID",getIntent().getIntExtra("accountID",0));
		myIntent.putExtra("processing", "Resetting your information.");
		myIntent.putExtra("paymentType",getIntent().getStringExtra("paymentType"));
		// PAY_SUBMIT_RESET, with the current item attached, is the process type the processing
		// screen receives for a reset.
		myIntent.putExtra("processType",getResources().getString(R.string.PAY_SUBMIT_RESET));
		Bundle b= new Bundle();
		b.putSerializable("billingItemBundle", bItem);
		myIntent.putExtra("billingItem",b);
		startActivityForResult(myIntent,App.MAIN_MENU_CODE);
	}
	
	
	public final View.OnClickListener nextListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			// The checks below run on whatever Util.getOnlyDigits returns for the field text,
			// using its length and its parsed integer value.
			String pinEntered = Util.getOnlyDigits(pin.getText().toString());
			Log.d(tag,"QUICKPIN PinDB set: "+(bItem.pin != 0)+" PinEntered length: "+pinEntered.length());
			
			
			// Checks run in order. Fewer than 4 characters is rejected. In create mode, a value
			// such as "0000" is rejected because 0 means "no pin". In check mode, the entry is
			// compared with the stored pin as a number, so "0042" matches a stored 42. Longer
			// entries such as "12345" are not rejected here.
			if (pinEntered.length() < 4){
				showAlert("Please enter a 4-digit pin.");
			} else if (!checkPin && Integer.parseInt(pinEntered) == 0){
				showAlert("Please choose a pin other than all zeros.");
			} else {
				if (!checkPin || bItem.pin == Integer.parseInt(pinEntered)){

					Log.d(tag,"Process Type: "+getIntent().getStringExtra("processType")+" Pay Submit Plan Payment: "+getResources().getString(R.string.PAY_SUBMIT_PLAN_PAYMENT)+" PAY_REQUEST_PLAN_PAYMENT: "+getResources().getString(R.string.PAY_REQUEST_PLAN_PAYMENT));
					Intent myIntent;
					BillingDB bdb = new BillingDB(getApplicationContext());
					bdb.open();
					
					// In create mode this stores the new pin; in check mode it writes back the
					// same value. The saved item is also what the next screen receives.
					bItem.pin = Integer.parseInt(pinEntered);
					bdb.saveBilling(bItem);
					bdb.close();
					
					String packageName = getApplicationContext().getPackageName();
					
					// Routing by process type: PAY_SUBMIT_PLAN_PAYMENT goes to HowMuchPlan;
					// PAY_REQUEST_PLAN_PAYMENT resets the settings and goes to
					// BillPaymentProcessing; PAY_SUBMIT_QUICK_PAYMENT goes to HowMuch. Any other
					// type, such as PAY_SUBMIT_SAVE_CARD from QuickPayStart, goes to CreditCard.
					if (getIntent().getStringExtra("processType").equals(getResources().getString(R.string.PAY_SUBMIT_PLAN_PAYMENT))){
						myIntent = new Intent(getApplicationContext(), HowMuchPlan.class);
						myIntent.putExtra("accountID",getIntent().getIntExtra("accountID",0));
						myIntent.putExtra("quickPinHowMuchPlan","Payment Plan");
						myIntent.putExtra("processType",getIntent().getStringExtra("processType"));
						myIntent.putExtra("paymentType",getIntent().getStringExtra("paymentType"));
						Bundle b= new Bundle();
						b.putSerializable("billingItemBundle", bItem);
						myIntent.putExtra("billingItem",b);
					} else {
						if (getIntent().getStringExtra("processType").equals(getResources().getString(R.string.PAY_REQUEST_PLAN_PAYMENT))){
							
							// The processing flags are zeroed before BillPaymentProcessing starts,
							// as in resetAccount.
							InfoDB iDB = new InfoDB(getApplicationContext());
							iDB.open();
							iDB.setSetting("finished", 0);
							iDB.setSetting("processing", 0);
							iDB.close();
							
							myIntent = new Intent(getApplicationContext(), BillPaymentProcessing.class);
							myIntent.putExtra("accountID",getIntent().getIntExtra("accountID",0));
							myIntent.putExtra("processing", "Gathering your plan information securely.");
							myIntent.putExtra("quickPinHowMuchPlan","Payment Plan");
							myIntent.putExtra("processType",getIntent().getStringExtra("processType"));
							myIntent.putExtra("paymentType",getIntent().getStringExtra("paymentType"));
							Bundle b= new Bundle();
							b.putSerializable("billingItemBundle", bItem);
							myIntent.putExtra("billingItem",b);
						} else {
							if (getIntent().getStringExtra("processType").equals(getResources().getString(R.string.PAY_SUBMIT_QUICK_PAYMENT))){
								myIntent = new Intent(getApplicationContext(), HowMuch.class);
								myIntent.putExtra("accountID",getIntent().getIntExtra("accountID",0));
								myIntent.putExtra("quickPinHowMuchPlan","Payment Plan");
								myIntent.putExtra("processType",getIntent().getStringExtra("processType"));
								myIntent.putExtra("paymentType",getIntent().getStringExtra("paymentType"));
								Bundle b= new Bundle();
								b.putSerializable("billingItemBundle", bItem);
								myIntent.putExtra("billingItem",b);
							} else {
								myIntent = new Intent(getApplicationContext(), CreditCard.class);
								myIntent.putExtra("accountID",getIntent().getIntExtra("accountID",0));
								myIntent.putExtra("quickPinHowMuchPlan","Credit Card");
								myIntent.putExtra("processType",getIntent().getStringExtra("processType"));
								myIntent.putExtra("paymentType",getIntent().getStringExtra("paymentType"));
								Bundle b= new Bundle();
								b.putSerializable("billingItemBundle", bItem);
								myIntent.putExtra("billingItem",b);
							}
						}
					}
					Log.d(tag,"QUICKPIN Pin saved");
					// All four routes start with MAIN_MENU_CODE, so onActivityResult can close
					// this screen when the chain ends at the main menu.
					startActivityForResult(myIntent,App.MAIN_MENU_CODE);		
				} else {
					// A wrong pin in check mode leaves the screen and the saved item unchanged.
					showAlert("You have entered the incorrect pin.");
				}
			}

			
		}
	};



	
	
}
