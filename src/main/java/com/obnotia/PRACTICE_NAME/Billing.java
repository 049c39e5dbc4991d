/*
 * Collects and checks billing contact details, saves them with BillingDB, and passes them with the
 * card fields to Review. onCreate fills the form from a BillingItem in the "billingItem" bundle.
 * It then shows or hides the payment notes and changes the email field depending on processType
 * and on the item's pin and billingKey. nextListener checks the fields, saves the item, and starts
 * Review with the updated item packed under the same bundle keys. When Review returns
 * MAIN_MENU_RESULT, this screen finishes and passes that result up.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.BillingDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.BillingItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Billing extends MainActivity {
	// needs all the billing information once that is setup

	private Context ctx = this;
	private Button btnBillingInfo;
	private TextView emailLabel;
	private TextView paymentNotesLabel;

	private EditText address;
	private EditText zipCode;
	private EditText email;
	private EditText contactPhoneNumber;
	private EditText paymentNotes;
    private BillingItem billItem;
	
	/**
	 * Checks run in order and show only the first failing message. Address, zip and phone only
	 * need to be non-empty, while email must also pass isValidEmail.
	 */
	public final OnClickListener nextListener = new OnClickListener(){
		public void onClick(View v) {
			if (address.getText().toString().equals("")) {
				showAlert("Please enter an address.");
			} else if(zipCode.getText().toString().equals("")) {
				showAlert("Please enter a zipCode.");
            } else if(email.getText().toString().equals("")) {
                showAlert("Please enter an email.");
			} else if(!isValidEmail(email.getText().toString())) {
				showAlert("Please enter a valid email.");
            } else if(contactPhoneNumber.getText().toString().equals("")) {
                showAlert("Please enter a contact phone number.");
			} else if("".equals("")) {
				BillingDB db = new BillingDB(getApplicationContext());
        		db.open();
        		
        		// check and see if you are editing an item
				BillingItem item = (BillingItem) getIntent().getBundleExtra("billingItem").getSerializable("billingItemBundle");
				
				// If the bundle holds no item under that key, a new BillingItem is made that holds
				// only the five form fields.
				if(item == null) {
					item = new BillingItem();
					
					// then just save the information that was entered in the billing
					item.address = address.getText().toString();
					item.zip = zipCode.getText().toString();
					item.email = email.getText().toString();
					item.phone = contactPhoneNumber.getText().toString();
					item.lastComments = paymentNotes.getText().toString();
					
					Log.d(tag, "Comments: " + paymentNotes.getText().toString());
					Log.d(tag, "BiComments: " + item.lastComments);

            		db.saveBilling(item);
				} else {
					// then just save the information that was entered in the billing
					item.address = address.getText().toString();
					item.zip = zipCode.getText().toString();
					item.email = email.getText().toString();
					item.phone = contactPhoneNumber.getText().toString();
					item.lastComments = paymentNotes.getText().toString();
					
					Log.d(tag, "Comments: " + paymentNotes.getText().toString());
					Log.d(tag, "BiComments: " + item.lastComments);

            		db.saveBilling(item);
				}
		        // One close covers both branches, since the database was opened before the branch.
		        db.close();
		        
				Intent intent = new Intent(ctx, Review.class);

				// pass along the card details
	    		intent.putExtra("creditCardNumber", getIntent().getStringExtra("creditCardNumber"));
	    		intent.putExtra("expirationDate", getIntent().getStringExtra("expirationDate"));
	    		intent.putExtra("securityCode", getIntent().getStringExtra("securityCode"));
	    		
	    		// add the account ID to the intent
		    	intent.putExtra("accountID", myAccount.getID()); 
		    	
		    	intent.putExtra("processType", getIntent().getStringExtra("processType"));
		    	intent.putExtra("paymentType", getIntent().getStringExtra("paymentType"));

				Bundle sendBundle = new Bundle();
				// The edited item replaces the incoming one, so Review receives these changes.
				sendBundle.putSerializable("billingItemBundle", item);
				intent.putExtra("billingItem", sendBundle); 

		    	// Review's MAIN_MENU_RESULT comes back through onActivityResult below and finishes
		    	// this screen as well.
		    	startActivityForResult(intent, App.MAIN_MENU_CODE);
			}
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
		// Other request or result codes leave this screen open so the user can edit and submit
		// again.
		if(requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT)
		{
			// reset the bill pay activity
    		setResult(App.MAIN_MENU_RESULT);
			
    		Log.d(tag, "Billing being killed.");
    		finish();
		}
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.setLayoutResource(R.layout.billing_screen);
		
		super.onCreate(savedInstanceState);
		
		String title = getIntent().getStringExtra("actionbar_title_key");
		super.setActionBarTitle(title);
        
		int id = getIntent().getIntExtra("accountID", 0);
        // processType is compared with equals below, so the caller must supply it.
        String processType = getIntent().getStringExtra("processType");
		Log.d(tag, "Billing AccID: " + id);
        refreshAccount(id);
        
        BillingDB db = new BillingDB(getApplicationContext());
		db.open();
		
		// check and see if you are editing an item
		Bundle receivedBundle = getIntent().getBundleExtra("billingItem");
		// billItem is set only when a bundle arrived, and the field reads below need it to be
		// non-null with non-null strings.
		if(receivedBundle != null) {
			billItem = (BillingItem) receivedBundle.getSerializable("billingItemBundle");
		}

		emailLabel = (TextView) findViewById(R.id.billing_screen_email_label);
		paymentNotesLabel = (TextView) findViewById(R.id.billing_screen_paymentnotes_label);

		address = (EditText) findViewById(R.id.inp_Address);
        zipCode = (EditText) findViewById(R.id.inp_Zip_Code);
        email = (EditText) findViewById(R.id.inp_email);
        contactPhoneNumber = (EditText) findViewById(R.id.inp_Contact_Phone_Number);
        paymentNotes = (EditText) findViewById(R.id.inp_Payment_Notes);
        
        // initialize the fields
        address.setText(billItem.address.toString());
        zipCode.setText(billItem.zip.toString());
        email.setText(billItem.email.toString());
        contactPhoneNumber.setText(billItem.phone.toString());
        paymentNotes.setText(billItem.lastComments.toString());

		// Notes start hidden and are shown only for the submit-payment and submit-quick-payment
		// types.
		paymentNotes.setVisibility(View.GONE);
		paymentNotesLabel.setVisibility(View.GONE);

        db.close();

		if(processType.equals(getResources().getString(R.string.PAY_SUBMIT_PAYMENT)) || processType.equals(getResources().getString(R.string.PAY_SUBMIT_QUICK_PAYMENT))) {
			paymentNotes.setVisibility(View.VISIBLE);
			paymentNotesLabel.setVisibility(View.VISIBLE);
		}

        // Changes the email label only for the save-card type.
        if(processType.equals(getResources().getString(R.string.PAY_SUBMIT_SAVE_CARD))) {
            emailLabel.setText("Email (to setup your account)");
        }

        // A pin above 0 together with a billingKey containing "quickpay" or "planpay" locks the
        // email field. This check runs after the save-card one, so its label wins when both apply.
        if(billItem.pin > 0 && (billItem.billingKey.contains("quickpay") || billItem.billingKey.contains("planpay"))) {
            emailLabel.setText("Account Email (reset pin to change)");
            email.setEnabled(false);
        }

		btnBillingInfo = (Button) findViewById(R.id.btn_Billing_Next);
		btnBillingInfo.setOnClickListener(nextListener);

	}

    private boolean validateEmail(String emailStr) {
        Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
        Matcher m = p.matcher(emailStr);
        return m.matches();
    }

    private boolean isValidEmail(String target) {
        return Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}").matcher(target).matches();
    }

}
