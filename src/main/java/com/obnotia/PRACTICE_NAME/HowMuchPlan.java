/*
 * Collects the amount owed and a monthly payment for a plan, previews how many payments it takes
 * and the month it ends, and passes the plan on to the CreditCard screen. The four amount buttons
 * share one click listener and both text fields have watchers. Each change updates the monthly or
 * total fields and calls updateCalculation, which redraws the preview and, when the launching
 * intent carries a billing bundle, writes the schedule into billItem. The Next listener checks the
 * same fields and sends billItem onward, so it relies on updateCalculation having run after the
 * last edit.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.BillingItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HowMuchPlan extends MainActivity {

	Button btnHowMuchNext;
	EditText howmuch;
	TextView payOffDate, totalPayments;
	
	//custom monthly
	EditText inpCustomMonthly;
	LinearLayout customMonthly;
	TextView minimumText;
	Button btnFifty;
	Button btnHundred;
    Button btnHundredFifty;
    Button btnOther;    
    /**
     * Each case stores its amount in monthly, marks its own button selected with white text, turns
     * the other three back to blue, shows or hides the custom row and minimum note, and then
     * recomputes. For example, choosing 150 with 1,000 owed shows 6 payments.
     */
    public final View.OnClickListener paymentMonthlyAmountListener = new View.OnClickListener(){
        public void onClick(View v){
                switch (v.getId()){
                        

                	case R.id.btn_amount_to_pay_50: {
                        Log.d(tag, "50 Monthly Payment Selected");
                        monthly = 50;
                        Log.d(tag, "Monthly: " + monthly);

                        btnFifty.setSelected(true);
                        btnFifty.setTextColor(Color.parseColor("#ffffff"));
                        
                		btnHundred.setSelected(false);
                		btnHundredFifty.setSelected(false);
                		btnOther.setSelected(false);
                		
                		btnHundred.setTextColor(Color.parseColor("#007aff"));
                		btnHundredFifty.setTextColor(Color.parseColor("#007aff"));
                		btnOther.setTextColor(Color.parseColor("#007aff"));
                    	
                		customMonthly = (LinearLayout)findViewById(R.id.other_custom_monthly);
                		customMonthly.setVisibility(View.GONE);
                		TextView minimumText = (TextView) findViewById(R.id.minimum_txt);
                		minimumText.setVisibility(View.GONE);
                    	
                        updateCalculation();

                        break;	
                	}
                	
                    case R.id.btn_amount_to_pay_100: {

                    	Log.d(tag, "100 Monthly Payment Selected");
                        monthly = 100;
                        Log.d(tag, "Monthly: " + monthly);

                        btnHundred.setSelected(true);
                        btnHundred.setTextColor(Color.parseColor("#ffffff"));
                		
                		btnFifty.setSelected(false);
                		btnHundredFifty.setSelected(false);
                		btnOther.setSelected(false);
                    	
                		btnFifty.setTextColor(Color.parseColor("#007aff"));
                		btnHundredFifty.setTextColor(Color.parseColor("#007aff"));
                		btnOther.setTextColor(Color.parseColor("#007aff"));
                		
                		
                    	customMonthly = (LinearLayout)findViewById(R.id.other_custom_monthly);
                		customMonthly.setVisibility(View.GONE);
                		TextView minimumText = (TextView) findViewById(R.id.minimum_txt);
                		minimumText.setVisibility(View.GONE);
                		
                        updateCalculation();

                        break;
                    }
                        
                    case R.id.btn_amount_to_pay_150: {

                    	Log.d(tag, "150 Monthly Payment Selected");
                        monthly = 150;
                        Log.d(tag, "Monthly: " + monthly);

                        btnHundredFifty.setSelected(true);
                        btnHundredFifty.setTextColor(Color.parseColor("#ffffff"));
                		
                		btnFifty.setSelected(false);
                		btnHundred.setSelected(false);
                		btnOther.setSelected(false);
                    	
                		btnFifty.setTextColor(Color.parseColor("#007aff"));
                		btnHundred.setTextColor(Color.parseColor("#007aff"));
                		btnOther.setTextColor(Color.parseColor("#007aff"));
                		
                		
                    	customMonthly = (LinearLayout)findViewById(R.id.other_custom_monthly);
                		customMonthly.setVisibility(View.GONE);
                		TextView minimumText = (TextView) findViewById(R.id.minimum_txt);
                		minimumText.setVisibility(View.GONE);
                		
                        updateCalculation();

                        break;
                    }
                    
                    case R.id.btn_amount_to_pay_other: {

                    	Log.d(tag, "Other Monthly Payment Selected");
                        // Other starts at 0, so nothing is calculated until a custom amount is
                        // typed. Clearing the field also fires its watcher, which sets monthly to
                        // 0 again and recomputes.
                        monthly = 0;

                        inpCustomMonthly.setText("");
                        
                        btnOther.setSelected(true);
                        btnOther.setTextColor(Color.parseColor("#ffffff"));
                		
                		btnFifty.setSelected(false);
                		btnHundred.setSelected(false);
                		btnHundredFifty.setSelected(false);
                    
                		btnFifty.setTextColor(Color.parseColor("#007aff"));
                		btnHundred.setTextColor(Color.parseColor("#007aff"));
                		btnHundredFifty.setTextColor(Color.parseColor("#007aff"));
                		
                		
                		customMonthly = (LinearLayout)findViewById(R.id.other_custom_monthly);
                		// Only the Other option shows the custom input row and the minimum note;
                		// the three preset cases hide both.
                		customMonthly.setVisibility(View.VISIBLE);
                		TextView minimumText = (TextView) findViewById(R.id.minimum_txt);
                		minimumText.setVisibility(View.VISIBLE);
                		
                        updateCalculation();

                        break;
                    }
                }
        }
};
	
//properties that are passed between activities for billing
double monthly;
/**
 * total is the owed amount as last parsed by updateCalculation, and it is 0 when the field yields
 * no digits. monthly is the chosen payment, and it is 0 while Other has no input.
 */
double total;
/**
 * billItem stays null until updateCalculation finds a billing bundle in the launching intent while
 * both amounts are positive. Next sends whatever it holds at that moment.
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
    refreshAccount(savedInstanceState.getInt("accountID"));
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d(tag, "request code: " + requestCode);

    // CreditCard is started with MAIN_MENU_CODE. When it answers MAIN_MENU_RESULT, this screen
    // hands the same result to its own caller and closes, so the chain of screens unwinds. Any
    // other result is ignored and the screen stays open.
    if ((requestCode == App.MAIN_MENU_CODE) && (resultCode == App.MAIN_MENU_RESULT)) {
        setResult(App.MAIN_MENU_RESULT);
        Log.d(tag, "HowMuch being killed.");

        finish();
    }
}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// define content layout
        setLayoutResource(R.layout.how_much_plan_screen);

    	//set up screen
        super.onCreate(savedInstanceState);
        // The title and the account come from the launching intent; when there is no accountID
        // extra, account 0 is refreshed.
        String title = getIntent().getStringExtra("actionbar_title_key");
        setActionBarTitle(title);
        refreshAccount(getIntent().getIntExtra("accountID", 0));
        
        TextView dollarSign = (TextView) findViewById(R.id.dollar_Sign);
                
        //how much monthly (next button)
        btnHowMuchNext = (Button)findViewById(R.id.btn_how_much_plan_next);
        // nextListener validates the amounts before this screen is left.
        btnHowMuchNext.setOnClickListener(nextListener);
        
        //how much
        howmuch = (EditText) findViewById(R.id.inp_how_Much);

        //calculation
        payOffDate = (TextView) findViewById(R.id.pay_off_date);
        totalPayments = (TextView) findViewById(R.id.total_payments);
    	
        inpCustomMonthly = (EditText) findViewById(R.id.inp_custom_monthly);

    	//monthly    	
		this.btnFifty = (Button) findViewById(R.id.btn_amount_to_pay_50);
		// All four amount buttons share paymentMonthlyAmountListener, which tells them apart by
		// view ID.
		btnFifty.setOnClickListener(paymentMonthlyAmountListener);
		btnFifty.setBackgroundResource(R.drawable.btn_pay_monthly);
		
		this.btnHundred = (Button) findViewById(R.id.btn_amount_to_pay_100);
		btnHundred.setOnClickListener(paymentMonthlyAmountListener);
		btnHundred.setBackgroundResource(R.drawable.btn_pay_monthly);
		
		this.btnHundredFifty = (Button) findViewById(R.id.btn_amount_to_pay_150);
		btnHundredFifty.setOnClickListener(paymentMonthlyAmountListener);
		btnHundredFifty.setBackgroundResource(R.drawable.btn_pay_monthly);
		
		this.btnOther = (Button) findViewById(R.id.btn_amount_to_pay_other);
		btnOther.setOnClickListener(paymentMonthlyAmountListener);
		btnOther.setBackgroundResource(R.drawable.btn_pay_monthly);
		
    	//set default monthly
    	monthly = 50;
		// The screen starts in the same state as tapping 50: monthly is 50, total is 0, the 50
		// button is highlighted, and the custom row and note are hidden.
		total = 0;

		//set button selected attributes
		btnFifty.setSelected(true);
		btnFifty.setTextColor(Color.parseColor("#ffffff"));
		
		btnHundred.setSelected(false);
		btnHundredFifty.setSelected(false);
		btnOther.setSelected(false);
	
		btnHundred.setTextColor(Color.parseColor("#007aff"));
		btnHundredFifty.setTextColor(Color.parseColor("#007aff"));
		btnOther.setTextColor(Color.parseColor("#007aff"));
		
		customMonthly = (LinearLayout)findViewById(R.id.other_custom_monthly);
		customMonthly.setVisibility(View.GONE);
		TextView minimumText = (TextView) findViewById(R.id.minimum_txt);
		minimumText.setVisibility(View.GONE);
    	
        // set default calculation values
        updateCalculation();

        // when user changes input
        howmuch.addTextChangedListener(new TextWatcher() {
                // Every edit to the owed amount recomputes the preview after the text has changed.
                @Override
                public void afterTextChanged(Editable s) { updateCalculation(); }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
        });
        
        // when user changes custom monthly input
        inpCustomMonthly.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                	// The string returned by Util.getOnlyDigits is parsed as the monthly payment.
                	// If it is empty, monthly becomes 0, which blanks the preview and makes Next
                	// reject the plan.
                	String customMonthlyString = s.toString();
                	Log.d(tag, "Custom Monthly Input: " + customMonthlyString);
                	if(!Util.getOnlyDigits(customMonthlyString).equals("")){
                    	monthly =Double.parseDouble(Util.getOnlyDigits(customMonthlyString));
                	}
                	else{
                		monthly = 0;
                	}
                	updateCalculation();
                	
                }
                @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                            int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
        });

    }//end of OnCreate

    @Override
    protected void onResume() {
        super.onResume();
	}

    /**
     * The checks run in order and only the first failure is shown: an empty or non-positive total,
     * then monthly under 50, then a total smaller than monthly. For example, 40 owed at 50 a month
     * fails the last check, while 1,000 at 50 passes and opens CreditCard.
     */
    public final View.OnClickListener nextListener = new View.OnClickListener(){
        public void onClick(View v){
        	// Total amount field
        	// get text, strip it of misc characters
            String totalAmount = Util.getOnlyDigits(howmuch.getText().toString());

        	
        	//Total is empty
        	if(totalAmount.equals("")){
        		showAlert("You must enter an amount greater than $0.00 for the amount owed.");
        		Log.d(tag,"You must enter an amount greater than $0.00 for the amount owed.");
        	}
        	
        	else if(Double.parseDouble(totalAmount) <= 0){
        		showAlert("You must enter an amount greater than $0.00 for the amount owed.");
        		Log.d(tag,"You must enter an amount greater than $0.00 for the amount owed.");
        	}
        	

            // validate the minimum amount
            else if (monthly < 50) {
            	// This catches a custom amount under 50, and also Other with nothing typed, where
            	// monthly is 0.
            	showAlert("You must enter an amount of $50 or more for the monthly amount.");
            	Log.d(tag,"You must enter an amount of $50 or more for the monthly amount.");
            }
            
            //the total is less than the monthly
            else if (Double.parseDouble(totalAmount) < monthly ) 
            {
            	showAlert("You must enter an amount greater than the monthly amount.");
            	Log.d(tag,"You must enter an amount greater than the monthly amount.");
            }            

            else{

            	// if all is valid then proceed to next screen
		        Intent intent = new Intent(getApplicationContext(), CreditCard.class);
		        // The account, process type and payment type are copied from this screen's own
		        // intent. billItem is wrapped in a Bundle under the same keys that
		        // updateCalculation reads it from.
		        intent.putExtra("accountID", getIntent().getIntExtra("accountID", 0));
		        intent.putExtra("processType", getIntent().getStringExtra("processType"));
		        intent.putExtra("paymentType", getIntent().getStringExtra("paymentType"));
		        
		        Bundle billingItemHolder = new Bundle();
		        billingItemHolder.putSerializable("billingItemBundle", billItem);
		        intent.putExtra("billingItem", billingItemHolder);

        		
		        // The screen is started for a result with MAIN_MENU_CODE so that onActivityResult
		        // can recognise the main-menu unwind.
		        startActivityForResult(intent, App.MAIN_MENU_CODE);
            }
    	}
    };



    /**
     * Keeps only digits and dots, so "$1,250.00" becomes "1250.00"; every other character is
     * dropped, including a minus sign.
     */
    public String removeAllMiscCharacters(String total) {
		
		//remove all misc characters
		return total.replaceAll("[^\\d.]", "");
	}

    
    /**
     * Recomputes the preview from the owed field and the current monthly value. The number of
     * months is total divided by monthly, truncated, so 1,000 at 150 gives 6 and 40 at 50 gives 0.
     * The first payment is dated two days from now and the last one that many months later. The
     * label shows the last payment's month and year, and the count shows the months. If either
     * amount is not positive, both labels reset and billItem is left as it was.
     */
    private void updateCalculation(){

		//calculate total amount
		howmuch = (EditText) findViewById(R.id.inp_how_Much); 
    	
		String totalAmount = Util.getOnlyDigits(howmuch.getText().toString());

		// An empty result from Util.getOnlyDigits counts as a total of 0, which skips the
		// calculation below.
		if(!totalAmount.equals("")){
			//total is equal to input value
        	total = Double.parseDouble(totalAmount);
		}
		else{
	    	total = 0;
		}

		Log.d(tag, "UpdateCalc Total: " + total + " Monthly: " + monthly);
        // only calculate when monthly amounts are set
        if((total > 0) && (monthly > 0)){

        	// set up date functions
           	Calendar cal = Calendar.getInstance(); 
        	cal.add(Calendar.DATE, 2);
            Date nextPayment = new Date(cal.getTimeInMillis());
            // The cast drops the remainder, so a partial final payment is not counted as a month.
            int months = (int) (total / monthly);
            // cal still holds the first-payment date, so adding months here yields the last
            // payment date, and the pay-off label below reads this same calendar.
            cal.add(Calendar.MONTH, months);
            Date lastPayment = new Date(cal.getTimeInMillis());

            // The M/dd/yyyy text is what goes into the billing item; the on-screen label uses a
            // separate month-and-year format.
            SimpleDateFormat sdf = new SimpleDateFormat("M/dd/yyyy", Locale.getDefault()); 
            String nextPaymentStr = sdf.format(nextPayment);
            String lastPaymentStr = sdf.format(lastPayment);
            
            Log.d(tag, "Total Payment: " + total + " Months: " + months + " Monthly: " + monthly + " Start Date: " + nextPaymentStr + " End Date: " + lastPaymentStr);
            payOffDate = (TextView) findViewById(R.id.pay_off_date);
    		totalPayments = (TextView) findViewById(R.id.total_payments);
    		payOffDate.setText((new SimpleDateFormat("MMMM", Locale.getDefault())).format(cal.getTime()) + " " + (new SimpleDateFormat("yyyy", Locale.getDefault())).format(cal.getTime()));
    		totalPayments.setText(String.valueOf(months));
    		
    		//get the billing item bundle from the incoming activity
    		Bundle billingItemHolder = getIntent().getBundleExtra("billingItem");
    		

    		// The item is read from the launching intent's billing bundle on each call and
    		// overwritten with the current schedule. amount and lastAmount both get the monthly
    		// payment as text, for example "150.0".
    		if (billingItemHolder != null) {
    			
    			//extract the billing item and pass the amount for this payment on
    			billItem = (BillingItem) billingItemHolder.getSerializable("billingItemBundle");

    			billItem.endDate = lastPaymentStr;
    			billItem.startDate = nextPaymentStr;
    			billItem.numberOfPayments = months; 
    			billItem.amount = String.valueOf(monthly); //starting with the monthly
    			billItem.lastAmount = String.valueOf(monthly);
    		}

        }
        else{
            // With no usable total or monthly, the preview shows no date and 0 payments.
            payOffDate = (TextView) findViewById(R.id.pay_off_date);
    		totalPayments = (TextView) findViewById(R.id.total_payments);
    		payOffDate.setText("");
    		totalPayments.setText("0");
        }
    }
    
}
