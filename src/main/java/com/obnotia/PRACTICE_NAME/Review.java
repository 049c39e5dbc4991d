/*
 * Shows a read-only review of a pending card payment, payment plan or saved card, then hands the
 * chosen action to the BillPaymentProcessing screen. onCreate reads the process type, the
 * serialized billing item, the card fields and the button titles from the launching intent. It
 * builds one HTML page from those and the stored client record, and loads it into a WebView. The
 * left button, or the cancel-plan dialog, repacks the same billing item and starts processing for
 * a result. onActivityResult passes a main-menu result back up and closes this screen, so the
 * stack of payment screens unwinds together.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obnotia.PRACTICE_NAME.data.BillingDB;
import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.BillingItem;
import com.obnotia.PRACTICE_NAME.items.ClientItem;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Review extends MainActivity {

    /**
     * Log tag shared by every log call in this class.
     */
    public static final String tag = Review.class.getSimpleName();
    /**
     * Billing item read from the intent's bundle in onCreate; all of the HTML built after that
     * point reads its fields.
     */
    BillingItem bi;

	
	public final View.OnClickListener continueListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        }
    };
    
    public final View.OnClickListener leftListener = new View.OnClickListener()
    {
        // Starts the payment or card save, forwarding the card fields, account and billing item to
        // the processing screen.
        public void onClick(View v)
        {
        	Log.d(tag, "LeftListner Clicked");
        	// Resets the stored finished and processing settings to 0 before the processing screen
        	// is started.
        	final InfoDB db = new InfoDB(getApplicationContext());
        	db.open();
        	db.setSetting("finished", 0);
        	db.setSetting("processing", 0);
        	db.close();
        	
        	Intent billPaymentProcessingIntent = new Intent(getApplicationContext(), BillPaymentProcessing.class);
        	billPaymentProcessingIntent.putExtra("processing", "Processing payment.");
        	final Bundle bun = new Bundle();
            
            // The billing item travels in a nested Bundle under "billingItem" with key
            // "billingItemBundle", and is repacked in that same shape below.
            BillingItem tempBi = (BillingItem) getIntent().getBundleExtra("billingItem").getSerializable("billingItemBundle");
            
            //if quick pay
            if(getIntent().getStringExtra("processType").equals(getResources().getString(R.string.PAY_SUBMIT_QUICK_PAYMENT))){
            	// Quick payments take the card from the billing item; every other process type
            	// forwards the card fields from this screen's own intent.
            	billPaymentProcessingIntent.putExtra("creditCardNumber", tempBi.cardNumber);
            	billPaymentProcessingIntent.putExtra("expirationDate", tempBi.cardExp);
            	// The null check is needed because maskText calls length() on its argument; only
            	// the last 4 digits are logged.
            	Log.d(tag, "REVIEW CC: " + (tempBi.cardNumber != null ? maskText(tempBi.cardNumber, 4) : null) + " ExpDate: " + tempBi.cardExp);
            }else{
            	billPaymentProcessingIntent.putExtra("creditCardNumber", getIntent().getStringExtra("creditCardNumber"));
            	billPaymentProcessingIntent.putExtra("expirationDate", getIntent().getStringExtra("expirationDate"));
            }
            
            billPaymentProcessingIntent.putExtra("securityCode", getIntent().getStringExtra("securityCode"));
            billPaymentProcessingIntent.putExtra("paymentType", getIntent().getStringExtra("paymentType"));
            
            billPaymentProcessingIntent.putExtra("accountID", myAccount.getID());
            Log.d(tag, "REVIEW PROCESS_TYPE: " + getIntent().getStringExtra("processType"));
        	billPaymentProcessingIntent.putExtra("processType", getIntent().getStringExtra("processType"));
            bun.putSerializable("billingItemBundle", tempBi);
            billPaymentProcessingIntent.putExtra("billingItem", bun);
            // MAIN_MENU_CODE is the request code that onActivityResult checks for when processing
            // returns.
            startActivityForResult(billPaymentProcessingIntent,App.MAIN_MENU_CODE);
        }
    };
  
    public final View.OnClickListener cancelPlanListener = new View.OnClickListener() 
	{
		// Used as the left button's handler only for plan-status reviews, in place of
		// leftListener.
		public void onClick(View v) {
			cancelPlanDialog();
		}
	};
	
    public final View.OnClickListener rightListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	Log.d(tag, "RightListner Clicked");
        }
    };
    
    public final View.OnClickListener backListener = new View.OnClickListener()
    {
        // Closes the review; the caller then receives whatever result is set at that point,
        // FINISH_RESULT by default.
        public void onClick(View v)
        {
        	Log.d(tag, "BackListner Clicked");
        	finish();
        }
    };
    
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Only the account ID is saved; onRestoreInstanceState reloads the account from it.
		savedInstanceState.putInt("accountID",myAccount.getID());
	}
	
	@Override    
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    refreshAccount(savedInstanceState.getInt("accountID"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.d(tag,"request code: " + requestCode);
		// A main-menu result from processing is passed to this screen's caller and the review
		// closes, so each screen in the chain can unwind the same way.
		if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
			setResult(App.MAIN_MENU_RESULT);
			Log.d(tag,"Review being killed.");
			finish();
		}
		
		
	}
	
    @Override
    public void onResume() {
        super.onResume();

    }
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	// The layout is chosen before super.onCreate; the findViewById calls below expect the
    	// review_screen views to be present.
    	setLayoutResource(R.layout.review_screen);
        super.onCreate(savedInstanceState);

        setActionBarTitle(getIntent().getStringExtra("actionbar_title_key"));
        // Default result, which stays in place unless a main-menu result from processing replaces
        // it.
        this.setResult(App.FINISH_RESULT);
		
		// A missing account ID falls back to 0.
		int tempID = getIntent().getIntExtra("accountID", 0);
    	// processType is compared with equals() many times below, so the launching intent must
    	// supply it.
    	String processType = getIntent().getStringExtra("processType");
        refreshAccount(tempID);
		
        //get left button stuff
        String leftTitle = getIntent().getStringExtra("leftTitle");
        String leftContent = getIntent().getStringExtra("leftContent");
        Button leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(leftListener);
        
        String rightTitle = getIntent().getStringExtra("rightTitle");
        String rightContent = getIntent().getStringExtra("rightContent");
        final Button rightButton = (Button) findViewById(R.id.btnRight);
        
        //change button text base on process type
        if(processType.equals(getResources().getString(R.string.PAY_SUBMIT_SAVE_CARD))){
        	leftButton.setText("Save Card");
        }else if( processType.equals(getResources().getString(R.string.PAY_SUBMIT_QUICK_PAYMENT)) || 
        		  processType.equals(getResources().getString(R.string.PAY_SUBMIT_PAYMENT)) ||
        		  processType.equals(getResources().getString(R.string.PAY_SUBMIT_PLAN_PAYMENT))){
        	leftButton.setText("Submit Payment");
        }else if(processType.equals(getResources().getString(R.string.PAY_REQUEST_PLAN_PAYMENT))){
        	leftButton.setText("Cancel Plan");
        	leftButton.setOnClickListener(cancelPlanListener);
        }else{
        	leftButton.setText("Back");
        }
        
        
        
        boolean hasCellular;
        
        // Content counts as a phone number when it contains "tel" anywhere. Both branches here can
        // only make the left button visible, never hide it.
        if(leftContent != null && leftContent.indexOf("tel") > -1) //if this is a phone number.
        {
        	final TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        	// PHONE_TYPE_NONE means the device has no phone radio, so a phone link could not be
        	// dialled.
        	hasCellular = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	        if(!hasCellular || leftContent.equals(""))
	        {
	        	leftButton.setVisibility(View.VISIBLE);
	        }
        }
        else
        {
        	if(leftTitle == null)
        	{
        		leftButton.setVisibility(View.VISIBLE);
        	}
        }
        
        
        
        //get right Button stuff
        rightButton.setOnClickListener(rightListener);
        rightButton.setText(rightTitle);
        
        Log.d(tag, "right title: " + rightTitle + ", right content: " + rightContent);
        
        Log.d(tag, "fall through: " + (rightContent != null && rightContent.indexOf("tel") > -1));
        // The right button is hidden when its content is a phone number that cannot be used, or
        // when no right title was given.
        if(rightContent != null && rightContent.indexOf("tel") > -1) //if this is a phone number.
        {
        	final TelephonyManager tm1 = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        	hasCellular = tm1.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	        if(!hasCellular || rightContent.equals(""))
	        {
	        	
	        	rightButton.setVisibility(View.GONE);
	        }
        }
        else
        {
        	if(rightTitle == null)
        	{
        		rightButton.setVisibility(View.GONE);
        	}
        }
        
        // For a plan-status review this runs after the hiding rules, so the right button is always
        // shown as a Back button.
        if(processType.equals(getResources().getString(R.string.PAY_REQUEST_PLAN_PAYMENT))){
        	rightButton.setVisibility(View.VISIBLE);
        	rightButton.setOnClickListener(backListener);
        	rightButton.setText("Back");
        }
        
		final WebView webView = (WebView) findViewById(R.id.billPayReview);

		ClientDB cdb = new ClientDB(getApplicationContext());
		cdb.open();
		ClientItem ci = cdb.getClient();
		// The stored client's name and address fill the "Payment To" section.
		String custInfo = "<b>" + ci.getName() + "</b><br>" + ci.getAddress() + "<br>" + ci.getCity() + "," + ci.getState() +" "+ ci.getZip();
		cdb.close();
		
		BillingDB bdb = new BillingDB(getApplicationContext());
		bdb.open();
		
		
		// Card values from the intent are defaults; when a billing-item bundle is present, its
		// card fields replace them.
		String creditCardNumber = getIntent().getStringExtra("creditCardNumber");
		String expirationDate = getIntent().getStringExtra("expirationDate");
		String securityCode = getIntent().getStringExtra("securityCode");
		Bundle extras = getIntent().getBundleExtra("billingItem");
				
		if (extras != null) {
			bi = (BillingItem)extras.getSerializable("billingItemBundle");
			String ccNumberFromBillingItem = bi.cardNumber;
			String ccExpFromBillingItem = bi.cardExp;
			String ccSecFromBillingItem = bi.cardCode;
			creditCardNumber = ccNumberFromBillingItem;
			expirationDate = ccExpFromBillingItem;
			securityCode = ccSecFromBillingItem;
		}
		
		bdb.close();

		// From here on bi is read without a check, so the launching intent is expected to carry
		// the billing-item bundle.
		Log.d(tag,"Review Comments: "+bi.lastComments);
		Log.d(tag,"Review Amount: "+bi.lastAmount+" "+bi.lastAmount);
		
		String paymentInfo = "<span style='color:#990000'><b>Amount:</b> $"+bi.lastAmount+"</span><br><b>Card Number</b>: " + maskText(creditCardNumber, 4);
		
		// Float.parseFloat rejects text that is not a number, so lastAmount must be numeric. An
		// amount of "0.00" parses to 0.0 and blanks the payment section.
		if (Float.parseFloat(bi.lastAmount) == 0.0) {
			paymentInfo = "";
		}
		
		Log.d(tag, "ccNumFromIntent " + (creditCardNumber != null ? maskText(creditCardNumber, 4) : null));

		String notes = bi.lastComments;
		//if quick pay
		Log.d(tag, "REVIEW ProcessType: " + processType);
		// Quick payments use the quick notes and rebuild the amount line, so they still show it
		// even when the amount is zero.
		if(processType.equals(getResources().getString(R.string.PAY_SUBMIT_QUICK_PAYMENT))){
			notes = bi.quickNotes;
			paymentInfo = "<span style='color:#990000'><b>Amount:</b> $"+bi.lastAmount+"</span><br><b>Card Number</b>: " + maskText(creditCardNumber, 4);
		}
		
		
		// notes must not be null; an empty string is replaced by an italic placeholder.
		if(notes.equals("")){
			notes = "<i>No Notes</i>";
		}
		
		String notesStr = "";
		// Saved cards get no notes section; their payment section shows only the masked card
		// number and the expiry date.
		if(!processType.equals(getResources().getString(R.string.PAY_SUBMIT_SAVE_CARD))){
			notesStr = "<h2>Notes</h2>" + notes;
		}else{
			paymentInfo = "<b>Card Number</b>: " + maskText(creditCardNumber, 4) +
						  "<br><b>Exp. Date</b>: " + expirationDate;
		}
		
		
		
		// Plan payments drop the notes and show the monthly amount, the date range and the payment
		// count instead.
		if(processType.equals(getResources().getString(R.string.PAY_SUBMIT_PLAN_PAYMENT))){
			notesStr = ""; //no notes section for plan payments
			paymentInfo = "<span style='color:#990000'><b>Monthly Amount:</b> $"+bi.lastAmount+"</span>" +
						  "<br><b>Start Date:</b> " + bi.startDate +
						  "<br><b>End Date:</b> " + bi.endDate +
						  "<br><b>Total Payments:</b> " + bi.numberOfPayments+"<br>";
		}
		
		// A plan-status review shows the plan status and a table of recorded payments, parsed from
		// the JSON text in bi.payments.
		if(processType.equals(getResources().getString(R.string.PAY_REQUEST_PLAN_PAYMENT))){
			notesStr = "<h2>Status</h2>" + bi.status;
			
			String startDate = bi.startDate;
			final String endDate = bi.endDate;
			// Counts down from the plan's total once for each successful payment. For example, a
			// total of 12 with three recorded payments, two of which succeeded, shows 10
			// remaining.
			int numberOfRemainingPayments = bi.numberOfPayments;
			
			String paymentsTable = "<table width='300'><tr class='tableHeader'><td width='80' align='center' style='color:#ffffff;background-color:#1462b5;'>Date</td><td width='80' align='center' style='color:#ffffff;background-color:#1462b5;'>Amount</td><td width='60' align='center' style='color:#ffffff;background-color:#1462b5;'>Payment</td><td align='center' style='color:#ffffff;background-color:#1462b5;'>Status</td></tr>";
			JSONArray payments = null;
			// If the JSON cannot be parsed, payments stays null and the table shows the "No
			// payments" row.
			try {	payments = new JSONArray(bi.payments); } catch (JSONException e) {e.printStackTrace();}
            
			if(payments != null && payments.length() > 0){
				for(int i = 0 ; i < payments.length() ; i++){
	            JSONObject obj = null;
	            String amount = null;
	            String transactionTime = null;
	            int paymentNumber = 0;
	            boolean paymentSuccess = false;
	            String statusColor = "<span style='color:green;font-weight:bold'>Success</span>";
	            
	            // Each entry needs Amount, TransactionTime, PaymentNumber and Success. A missing
	            // field throws before the decrement and the row append, so that entry is left out
	            // entirely.
	            try {
		            obj = (JSONObject) payments.get(i);
					amount = obj.getString("Amount");
					transactionTime = obj.getString("TransactionTime");
					paymentNumber = obj.getInt("PaymentNumber");
					// Only a Success value of exactly "1" counts as a success; any other value
					// marks the row Fail.
					paymentSuccess = obj.getString("Success").equals("1");
					
					if(!paymentSuccess){
						statusColor = "<span style='color:red;font-weight: bold'>Fail</span>";
					}else{  //remove total payment count when displaying remaining payments
						numberOfRemainingPayments--;
					}
					
	            	
	            	paymentsTable += "<tr class='tableItem'>"+
	            					 "<td style='font-size:14px;'>" + transactionTime + "</td>" + 
	            					 "<td align='right' style='font-size:14px;'>$" + amount + "</td>" + 
	            					 "<td align='center' style='font-size:14px;'>" + paymentNumber + "</td>" + 
	            					 "<td align='center' style='font-size:14px;'>"+statusColor+"</td></tr>";
	            
	            } catch (JSONException e) {
					e.printStackTrace();
				}
			  }//ENDFOR
			}else{
				paymentsTable += "<tr class='tableItem'>"+
    					 		 "<td colspan='4'>"+
    					 		 "No payments have been recorded." +
    					 		 "</td>" +
    					 		 "</tr>";
			}//ENDIF
            
            paymentsTable += "</table>";
            
            paymentInfo = "<span style='color:#990000'><b>Monthly Amount:</b> $"+bi.lastAmount+"</span>" +
					  	  "<br><b>Start Date:</b> " + startDate +
					  	  "<br><b>End Date:</b> " + endDate +
					  	  "<br><b>Total Payments:</b> " + bi.numberOfPayments +
					  	  "<br><b>Remaining Payments:</b> " + numberOfRemainingPayments + 
					  	  "<br><h2>Payments</h2>" + paymentsTable;
             
		}
		
		
		
		// Assembles the three sections in order: payee from the client record, payer from the
		// billing item, then payment details and any notes or status.
		String content = "<h2>Payment To</h2>" + custInfo + ""
				+ "<h2>Payment From</h2>" + "<b>" + bi.firstName
				+ " " + bi.lastName + "</b><br>" + bi.address + "<p></p><b>Zip Code:</b> "
				+ bi.zip + "<br><b>Email:</b> " + bi.email + "<br><b>Phone:</b>"
				+ " " + bi.phone + "<p></p><h2>Payment Information</h2>" + paymentInfo + "<p></p>" + notesStr;
				
		String parsedcontent = "<html><head><title>Dental Anywhere</title>" +
		"<style>body{font-family:Helvetica;font-size:16px;color:black;background-color:#ffffff;}" +
		".newsImage{width: 100%;text-align: center;}img{max-width:300px;}" +
		"h2{color:#1462b5;}</style><body>"
				+ content + "<br><br><br><br><br></body></html>";
		
		Log.d(tag,"content: " + parsedcontent);
        // A null MIME type lets the WebView treat the string as text/html.
        webView.loadDataWithBaseURL("", parsedcontent, null, "UTF-8", null);
		
		//if there are no button titles, make menu visible.
        LinearLayout menu = (LinearLayout) findViewById(R.id.btnMenu);
    	// The layout's button menu is shown only when neither a left nor a right title was
    	// supplied.
    	if(leftTitle == null && rightTitle == null)
    	{
    		menu.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Asks the user to confirm before a payment plan is cancelled; only the positive button does
     * anything.
     */
    public void cancelPlanDialog(){
		
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		            //Yes button clicked
		        	Log.d(tag, "Cancelling Plan");
		        	// Clears the same two stored settings as the payment path before processing
		        	// starts.
		        	final InfoDB db = new InfoDB(getApplicationContext());
		        	db.open();
		        	db.setSetting("finished", 0);
		        	db.setSetting("processing", 0);
		        	db.close();
		        	
		        	Intent billPaymentProcessingIntent = new Intent(getApplicationContext(), BillPaymentProcessing.class);
		        	getApplicationContext().getPackageName();
		        	
		        	billPaymentProcessingIntent.putExtra("processing", "Cancelling plan payment.");
		        	final Bundle bun = new Bundle();
		            
		            BillingItem tempBi = (BillingItem) getIntent().getBundleExtra("billingItem").getSerializable("billingItemBundle");
		            
		            billPaymentProcessingIntent.putExtra("accountID", myAccount.getID());
		            Log.d(tag, "REVIEW PROCESS_TYPE: " + getIntent().getStringExtra("processType"));
		        	// The process type is replaced with the cancel-plan value, while the billing
		        	// item is forwarded unchanged.
		        	billPaymentProcessingIntent.putExtra("processType", getResources().getString(R.string.PAY_CANCEL_PLAN_PAYMENT));
		            bun.putSerializable("billingItemBundle", tempBi);
		            billPaymentProcessingIntent.putExtra("billingItem", bun);
		            // Uses the same request code as a payment, so onActivityResult handles the
		            // return from both paths.
		            startActivityForResult(billPaymentProcessingIntent,App.MAIN_MENU_CODE);
		            break;
	
		        case DialogInterface.BUTTON_NEGATIVE:
		            //No button clicked
		            break;
		        }
		    }
		};


		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to cancel this payment plan?").setPositiveButton("Yes, Cancel", dialogClickListener)
		    .setNegativeButton("No, Don't Cancel", dialogClickListener).show();
  	}
    
    /**
     * Keeps only digits, dots and minus signs before parsing, so "$1,234.5" gives "1,234.50". The pattern has
     * no required integer digit, so 0.5 gives ".50". Null input, zero, negatives and text like
     * "1.2.3" all give "0.00".
     */
    public String formatNumber(String currency){
    	//format a currency amount, "0.00" when not positive or not parseable
    	String retVal = "0.00";
    	
    	double value;
    	try{
    		// A null argument throws here; the catch below handles it, together with any text that
    		// does not parse as a number.
    		value = Double.parseDouble(currency.replaceAll("[^\\-\\.0123456789]","")); //turn string into double
    		DecimalFormat df = null;
    		if(value > 0){
    			df = new DecimalFormat("###,###.00");
    			retVal = df.format(value);
    		}
    	}catch(Exception e){
    		// This message is logged for every parse failure, not only for null input.
    		Log.d(tag, "Error: Currency Amount is null");
    	}
    	
    	return retVal;
		
	}
    
    /**
     * Replaces every character except the last numOfVisibleDigits with '*'. For example,
     * "12345678" with 4 gives "****5678". When the string is no longer than the visible count, it
     * comes back unmasked. s must not be null.
     */
    private String maskText(String s, int numOfVisibleDigits){
    	String result = "";
    	Log.d(tag, "Txt length " + s.length());
    	// Number of leading characters to hide; it is zero or negative for short strings, and then
    	// nothing is masked.
    	int countCharacters = s.length() - numOfVisibleDigits;
    	for(int i = 0; i < s.length(); i++){
    		if(i < countCharacters){
    			result = result + "*";
    		}else{
    			char nextChar = s.charAt(i);
    			result += nextChar;
    		}
    	}
    	
    	return result;
    }
}
