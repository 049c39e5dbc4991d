/*
 * Collects and checks a payment card on a form, then hands the details to the Billing screen.
 * onCreate loads the account and the serialized BillingItem from the launching intent, fills in
 * the name fields, hides logos of brands missing from the item's cards string and wires up the
 * listeners. On every change, a text watcher on the number field asks the shared
 * CreditCardValidator for the brand. It uses the answer to pick the logo and cap the number and
 * security-code lengths, and cardType and secCodeMLength carry that result to the save button. The
 * save listener validates the form, stores the names and starts Billing for a result; a
 * MAIN_MENU_RESULT coming back finishes this screen too.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.data.BillingDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.AccountItem;
import com.obnotia.PRACTICE_NAME.items.BillingItem;

import java.util.HashMap;
import java.util.Map;

public class CreditCard extends MainActivity  {
	
	EditText firstName,
        lastName,
        creditCardNumber,
        expDateMonth,expDateYear,secCode;
	CreditCardValidator ccv;

    /**
     * Security-code length cap from the last brand the watcher handled; it stays 0 until then and
     * is passed on to the final validation.
     */
    int secCodeMLength;
	
	/**
	 * Maps a brand key to its logo drawable; the keys are the strings CreditCardValidator puts in
	 * cardType, and the entries are added in onCreate.
	 */
	Map<String, Integer> map;
	ImageView cardImage, acceptedVisa,acceptedMasterCard,acceptedAmex,acceptedDiscover;
	
	Button btnSaveCCInfo;
	
	BillingItem bi;
	BillingDB bdb;
	
	/**
	 * fn and ln hold the names shown in the form; cardsAccepted is the BillingItem's cards string,
	 * searched by substring for each brand key.
	 */
	String fn,
        ln,
        cardType,
        cardNumberText,
        expMonthText,
        expYearText,
        secCodeText,
        cardsAccepted;
	@Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        // Only the account ID is kept across recreation; onRestoreInstanceState reloads the
        // account from it.
        saveInstanceState.putInt("accountID",myAccount.getID());
    }
	@Override
    public void onRestoreInstanceState(Bundle savedUIState) {
        super.onRestoreInstanceState(savedUIState);
        refreshAccount(savedUIState.getInt("accountID"));
    }
	
	/**
	 * Billing is started with MAIN_MENU_CODE. When it answers MAIN_MENU_RESULT, this screen passes
	 * the same result to its own caller and finishes, so a return to the main menu unwinds each
	 * screen in the chain.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(tag, "request code: " + requestCode);
        if(requestCode == App.MAIN_MENU_CODE){
            if(resultCode == App.MAIN_MENU_RESULT){
                setResult(App.MAIN_MENU_RESULT);

                Log.d(tag,"CreditCard being killed.");
                CreditCard.this.finish();

            }
        }
    }
	
	/**
	 * Text fields start as empty strings so that save can hand cardType to the validator even
	 * before a number was typed.
	 */
	public CreditCard() {
		super();
		
		cardType = "";
		cardNumberText = "";
		expMonthText = "";
		expYearText = "";
		secCodeText = "";
		map = new HashMap<String, Integer>();
	}
	
	public void onCreate(Bundle savedInstanceState) {
        setLayoutResource(R.layout.credit_card_screen);
        super.onCreate(savedInstanceState);

        setActionBarTitle(getIntent().getStringExtra("actionbar_title_key"));

        // Account ID 0 is the fallback when the intent carries none.
        refreshAccount(getIntent().getIntExtra("accountID",0));

		bdb = new BillingDB(getApplicationContext());
		bdb.open();
		// The BillingItem arrives serialized inside a nested bundle; bi.cards and the names are
		// read below, so the launching intent is expected to supply it.
		Bundle billingBundle = getIntent().getBundleExtra("billingItem");
        if(null != billingBundle){
            bi = (BillingItem) billingBundle.getSerializable("billingItemBundle");
        }
		AccountDB adb = new AccountDB(this);
		adb.open();
		AccountItem acc = adb.getAccount();
		adb.close();
		Log.d(tag, "ACC NAME: " + acc.getName());	
		Log.d(tag, "Cards Accepted: " + bi.cards);
		cardsAccepted = bi.cards;
		Log.d(tag, "Cards Accepted: " + bi.cards + " " + cardsAccepted);

		ccv = new CreditCardValidator();
		
		map.put("visa",R.drawable.visa);
		map.put("mastercard",R.drawable.mastercard);
		map.put("amex",R.drawable.amex);
		map.put("discover",R.drawable.discover);
		map.put("na",R.drawable.na);

		creditCardNumber = (EditText) findViewById(R.id.inp_Credit_Card_Number);
		cardImage = (ImageView) findViewById(R.id.card_Image);
		cardImage.setVisibility(View.INVISIBLE);
		expDateMonth = (EditText) findViewById(R.id.inp_Exp_Date_Month);
		expDateYear = (EditText) findViewById(R.id.inp_Exp_Date_Year);
		secCode = (EditText) findViewById(R.id.inp_Security_Code);
		firstName = (EditText) findViewById(R.id.inp_First_Name);
		lastName = (EditText) findViewById(R.id.inp_Last_Name);

		// Names already on the item win; only when both are empty are they split from the account
		// holder's name.
		if( (bi.firstName.equals("")) && (bi.lastName.equals("")) )
		{
			// Derive first and last name from the account holder's full name
			if(!myAccount.getName().equals(""))
			{
				// The name is split on single spaces. One word fills fn only; two give first and
				// last; three take first and last unless the first word contains a period, so "Dr.
				// First Last" gives First and Last; four take the second and last words; five or
				// more keep the first word and the second word set just above. If the account name
				// is empty, fn and ln stay null, which setText shows as empty.
				String[] pieces = myAccount.getName().split(" ");
				fn = pieces[0]; 
				if(pieces.length > 1) 
				{ 
					ln = pieces[1]; 
				}
				 
				 switch(pieces.length)
				 {
				 case 1:
					 fn = pieces[0];
					 break;
				 case 2:
					 fn = pieces[0];
					 ln = pieces[pieces.length - 1];
					 break;
				 case 3:
					 fn = pieces[0];
					 ln = pieces[pieces.length - 1];
					 if(pieces[0].indexOf(".") > -1)
					 {
						fn = pieces[1]; 
					 }
					 break;
				 case 4:
					 fn = pieces[1];
					 ln = pieces[pieces.length - 1];
					 break;
				 default:			 
				 
				 }
			}
		}
		else
		{
			fn = bi.firstName;
			ln = bi.lastName;
		}
		
		firstName.setText(fn);
		lastName.setText(ln);
		
		bdb.close();
		
		// Keyboard "next" order runs from the number through month, year and code to the names.
		creditCardNumber.setNextFocusDownId(R.id.inp_Exp_Date_Month);
		expDateMonth.setNextFocusDownId(R.id.inp_Exp_Date_Year);
		expDateYear.setNextFocusDownId(R.id.inp_Security_Code);
		secCode.setNextFocusDownId(R.id.inp_First_Name);
		firstName.setNextFocusDownId(R.id.inp_Last_Name);
		
		acceptedVisa = (ImageView) findViewById(R.id.cards_Accepted_Visa);
		acceptedMasterCard = (ImageView) findViewById(R.id.cards_Accepted_MasterCard);
		acceptedAmex = (ImageView) findViewById(R.id.cards_Accepted_Amex);
		acceptedDiscover = (ImageView) findViewById(R.id.cards_Accepted_Discover);	
		
		// Substring test, so a cards value such as "visa,amex" keeps exactly those two logos, and
		// an empty string hides all four.
		if(!(cardsAccepted.indexOf("visa") > -1))
		{
			acceptedVisa.setVisibility(View.GONE);
		}
		if(!(cardsAccepted.indexOf("mastercard") > -1))
		{
			acceptedMasterCard.setVisibility(View.GONE);
		}
		if(!(cardsAccepted.indexOf("amex") > -1))
		{
			acceptedAmex.setVisibility(View.GONE);
		}
		if(!(cardsAccepted.indexOf("discover") > -1))
		{
			acceptedDiscover.setVisibility(View.GONE);
		}
		
		// The brand is recomputed from the full text on each keystroke, so pasting or deleting
		// digits updates the logo and caps at once.
		creditCardNumber.addTextChangedListener(new TextWatcher() {

		      public void afterTextChanged(Editable s) {}
		      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		      public void onTextChanged(CharSequence s, int start, int before, int count) 
		      {
		    	  ccv.processCardNumber(creditCardNumber.getText().toString());
		    	  cardType = ccv.getCardType();
		    	  Log.d(tag, "Card Type:  " + cardType);
		    	  if( cardType.equals("visa") )
		    	  {
		    		  cardImage.setVisibility(View.VISIBLE);
		    		  cardImage.setImageResource(map.get("visa"));
			    	  // setFilters replaces the whole filter array, so each brand change resets
			    	  // both caps; for visa the validator gives 16 digits and a 3-digit code.
			    	  creditCardNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(ccv.getCardLength())});
			    	  secCode.setFilters(new InputFilter[] {new InputFilter.LengthFilter(ccv.getMaxLengthSecurityCode())});
		    		  cardNumberText = creditCardNumber.getText().toString();
                      secCodeMLength = ccv.getMaxLengthSecurityCode();
		    	  }
		    	  else if( cardType.equals("mastercard") )
		    	  {
	    			  cardImage.setVisibility(View.VISIBLE);
		    		  cardImage.setImageResource(map.get("mastercard"));
			    	  creditCardNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(ccv.getCardLength())});
			    	  secCode.setFilters(new InputFilter[] {new InputFilter.LengthFilter(ccv.getMaxLengthSecurityCode())});
		    		  cardNumberText = creditCardNumber.getText().toString(); 
                      secCodeMLength = ccv.getMaxLengthSecurityCode();
		    	  }
		    	  else if( cardType.equals("amex") )
		    	  {
	    			  cardImage.setVisibility(View.VISIBLE);
		    		  cardImage.setImageResource(map.get("amex"));
			    	  creditCardNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(ccv.getCardLength())});
			    	  secCode.setFilters(new InputFilter[] {new InputFilter.LengthFilter(ccv.getMaxLengthSecurityCode())});
		    		  cardNumberText = creditCardNumber.getText().toString(); 
                      secCodeMLength = ccv.getMaxLengthSecurityCode();
		    	  }
		    	  else if( cardType.equals("discover") )
		    	  {
	    			  cardImage.setVisibility(View.VISIBLE);
		    		  cardImage.setImageResource(map.get("discover"));
			    	  creditCardNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(ccv.getCardLength())});
			    	  secCode.setFilters(new InputFilter[] {new InputFilter.LengthFilter(ccv.getMaxLengthSecurityCode())});
		    		  cardNumberText = creditCardNumber.getText().toString(); 
                      secCodeMLength = ccv.getMaxLengthSecurityCode();
		    	  }
		    	 else if( cardType.equals("na") )
		    	  {
	    			  // "na" means four or more characters with no known prefix: the generic icon
	    			  // and a 16-digit cap.
	    			  cardImage.setVisibility(View.VISIBLE);
		    		  cardImage.setImageResource(map.get("na"));
			    	  secCode.setFilters(new InputFilter[] {new InputFilter.LengthFilter(ccv.getMaxLengthSecurityCode())});
			    	  creditCardNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(16)});
		    		  cardNumberText = creditCardNumber.getText().toString(); 
                      secCodeMLength = ccv.getMaxLengthSecurityCode();
		    	  }

		    	  else
		    	  {
	    			  // Reached with fewer than four characters (type "") and also for diners,
	    			  // jcb, enroute and carteblanche, which have no icon here; the caps fall back
	    			  // to 16 and 3, and cardNumberText and secCodeMLength keep their previous
	    			  // values.
	    			  cardImage.setVisibility(View.INVISIBLE);
			    	  creditCardNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(16)});
			    	  secCode.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});
		    	  }
		    	  Log.d(tag, "Cards Accepted:  " + cardsAccepted);
		      }
		      
		  });

		expDateMonth.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
		        // On losing focus the month is normalized in place, e.g. "7" becomes "07" and "15"
		        // becomes "12".
		        if (!hasFocus) {
		    		Log.d(MainActivity.tag,"ExpDateMonth has lost focus");
		    		expDateMonth.setText(ccv.getExpMonth(expDateMonth.getText().toString()));
		    		expMonthText = ccv.getExpMonth(expDateMonth.getText().toString());
		        }
		    }
		});
		
		
		expDateYear.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (!hasFocus) {
		    		Log.d(MainActivity.tag,"ExpDateYear has lost focus");
		    		// The year is recorded raw; no normalization is applied to it here.
		    		expYearText = expDateYear.getText().toString();
		        }
		    }
		});
		
		creditCardNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {		    
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		    {
		        // Returning false leaves the editor action unconsumed, so the keyboard's default
		        // action, such as moving to the next field, still runs.
		        return false;
		    }
		});
		expDateMonth.setOnEditorActionListener(new TextView.OnEditorActionListener() {		    
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		    {
		        return false;
		    }
		});
		expDateYear.setOnEditorActionListener(new TextView.OnEditorActionListener() {		    
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		    {
		        return false;
		    }
		});

		btnSaveCCInfo = (Button) findViewById(R.id.btn_CC_Save);
		btnSaveCCInfo.setOnClickListener(nextListener);
	}


	public final View.OnClickListener nextListener = new View.OnClickListener() 
	{
		  public void onClick(View v) 
		  {
			 // The month is normalized again because save can be tapped while the month field
			 // still has focus, before its focus listener has run.
			 expDateMonth.setText(ccv.getExpMonth(expDateMonth.getText().toString()));

			 expMonthText = ccv.getExpMonth(expDateMonth.getText().toString());
   			 Log.d(tag, "CCTYPE: " + cardType);
   			 // An empty string is the only success value; anything else is the message to show.
   			 String testCCValid = ccv.finalCreditCardValidation(cardType, creditCardNumber.getText().toString(), expDateMonth.getText().toString(), expDateYear.getText().toString(), secCode.getText().toString(), secCodeMLength,firstName.getText().toString(), lastName.getText().toString());
		 	 Log.d(tag, "testCCValid= " + testCCValid);
		 	 if(testCCValid.equals(""))
		 	 {
		 		Log.d(tag, "Successful validation.");

		    	BillingDB b = new BillingDB(getApplicationContext());
		    	b.open();
                Intent i = new Intent(getApplicationContext(),Billing.class);
		    	BillingItem bItem;

                // Reuses the BillingItem from the launching intent when present, so its other
                // fields go into saveBilling unchanged; otherwise a new one is made. In both cases
                // only the names are set before saving.
                Bundle billingBundle = getIntent().getBundleExtra("billingItem");
                if(null != billingBundle){
                    bItem = (BillingItem) billingBundle.getSerializable("billingItemBundle");
                }else{
                    bItem = null;
                }
		    	if(bItem== null)
                {
                    bItem = new BillingItem();
                    bItem.firstName = firstName.getText().toString();
                    bItem.lastName = lastName.getText().toString();
                    b.saveBilling(bItem);
                }
		    	else
				{
		    		bItem.firstName = firstName.getText().toString();
		    		bItem.lastName = lastName.getText().toString();
					b.saveBilling(bItem);
				}
		    	b.close();
		    	// Card number, expiry as month/year and code are set after the database is saved
		    	// and closed, so they reach Billing only through this intent and the bundled item.
		    	bItem.cardNumber = creditCardNumber.getText().toString();
		    	bItem.cardExp = expDateMonth.getText().toString() + "/" + expDateYear.getText().toString();
		    	bItem.cardCode = secCode.getText().toString();
		    	i.putExtra("creditCardNumber",creditCardNumber.getText().toString());
		    	i.putExtra("expirationDate", expDateMonth.getText().toString() + "/" + expDateYear.getText().toString());
		    	i.putExtra("securityCode", secCode.getText().toString());
		    	i.putExtra("accountID",myAccount.getID());
		    	i.putExtra("processType", getIntent().getStringExtra("processType"));
		    	i.putExtra("paymentType", getIntent().getStringExtra("paymentType"));
                billingBundle = new Bundle();
		    	billingBundle.putSerializable("billingItemBundle", bItem);
                i.putExtra("billingItem", billingBundle);
                
		    	// MAIN_MENU_CODE ties Billing's result back to onActivityResult above.
		    	startActivityForResult(i,App.MAIN_MENU_CODE);
		 	 }
		 	 else
		 	 {
		 		///SHOW ALERT.
		 		Log.d(tag, "Error in validation.");
		 		// The validator's message is shown to the user unchanged.
		 		showAlert(testCCValid,2);
		 		Log.d(tag, "CC Failure Reason: " + testCCValid);
		 	 }

		  }
	};

}
