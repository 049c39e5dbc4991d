/*
 * Screen where the user enters a payment amount before moving on in a payment flow. On create it
 * loads the account named by the intent's accountID, reads an optional serialized BillingItem and
 * prefills the field with the last saved amount. The field is reformatted as a US-style amount
 * whenever it loses focus. The keyboard Next action and the button run the same steps: strip the
 * text, reject non-positive or unparsable amounts with an alert, and save the amount through
 * BillingDB. They then open CreditCard or QuickComment according to the processType extra. When
 * that child returns MAIN_MENU_RESULT, this screen passes the result back and finishes.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.BillingDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.BillingItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Pattern;

public class HowMuch extends MainActivity {

	EditText howmuch;
	BillingItem billItem;

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		// Save the current account id in the Bundle.
		super.onSaveInstanceState(savedInstanceState);
		// Only the account id is saved; onRestoreInstanceState hands it to refreshAccount to
		// reload the account.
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
		// A child started with MAIN_MENU_CODE that reports MAIN_MENU_RESULT makes this screen set
		// the same result and finish, which carries it on to whatever started this screen for a
		// result. Any other result leaves this screen open.
		if (requestCode == App.MAIN_MENU_CODE) {
			if (resultCode == App.MAIN_MENU_RESULT) {
				setResult(App.MAIN_MENU_RESULT);
				Log.d(tag, "HowMuch being killed.");
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLayoutResource(R.layout.how_much_screen);
		super.onCreate(savedInstanceState);
		setActionBarTitle(getIntent().getStringExtra("actionbar_title_key"));
		// A missing accountID extra defaults to 0 before reaching refreshAccount.
		refreshAccount(getIntent().getIntExtra("accountID", 0));

		final TextView dollarSign = (TextView) findViewById(R.id.dollar_Sign);
		howmuch = (EditText) findViewById(R.id.inp_how_Much);
		final Button nextButton = (Button) findViewById(R.id.btn_How_Much);
		nextButton.setOnClickListener(nextListener);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// Show keyboard

		Log.d(tag, "HOWMUCH ProcessType: "+getIntent().getStringExtra("processType"));
		
		Bundle bundle = getIntent().getBundleExtra("billingItem");
		if (bundle != null) {
			// This item is replaced when Next is pressed, because both handlers read the
			// BillingItem from the intent again.
			this.billItem = (BillingItem) bundle.getSerializable("billingItemBundle");
		}
		// Prefill example: a saved "25" shows as "25.00", while no saved row, a zero or an
		// unparsable value shows "0.00".
		howmuch.setText(formatNumber(getLastAmount()));
		
		howmuch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Reformats on focus loss, so typing "1234.5" and leaving the field shows
				// "1,234.50".
				if (hasFocus == false) {
					howmuch.setText(formatNumber(howmuch.getText().toString()));
				}
			}
		});

		howmuch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				/**
				 * Next Button
				 * 
				 * Saves the amount and opens CreditCard or QuickComment depending on the process type *
				 */

				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					// The amount is parsed after stripping, so "$1,250" becomes 1250. An empty
					// string or "1.2.3" throws NumberFormatException and shows the same alert as a
					// zero amount.
					try {
						// Make sure user entered an amount greater than zero
						String packageName = getApplicationContext().getPackageName();
						double billAmount = 0.00;
						billAmount = Double.parseDouble(removeAllMiscCharacters(howmuch.getText().toString()));
						if (billAmount > 0) {

							BillingDB bdb = new BillingDB(getApplicationContext());
							bdb.open();
							// If the launching intent carries no BillingItem, a new one is created
							// and given the amount before saving.
							Bundle bundle = getIntent().getBundleExtra("billingItem");
							billItem = bundle != null ? (BillingItem) bundle.getSerializable("billingItemBundle") : null;
							Log.d(tag, "HowMuch Cards: " + (billItem != null ? billItem.cards : null));
							if (billItem == null) {
								billItem = new BillingItem();
								// lastAmount keeps the stripped text, not the display string: a
								// field showing "1,250.00" is stored as "1250.00".
								billItem.lastAmount = removeAllMiscCharacters(howmuch.getText().toString());
								Log.d(tag, "Amount being saved to DB1: " + billItem.lastAmount);
								bdb.saveBilling(billItem);
							} else {
								billItem.lastAmount = removeAllMiscCharacters(howmuch.getText().toString());
								Log.d(tag, "Amount being saved to DB2: " + billItem.lastAmount);
								bdb.saveBilling(billItem);
							}
							bdb.close();

							// The amount is saved before processType is examined. A type matching
							// neither branch still stores the amount and navigates nowhere, and a
							// missing type throws and shows the generic alert.
							howmuch.setText(formatNumber(howmuch.getText().toString()));
							Log.d(tag, "HOWMUCH PROCRESS_TYPE: "+getIntent().getStringExtra("processType"));
							// Payment and save-card flows go to CreditCard, quick payments to
							// QuickComment. Both pass the account id, processType, paymentType and
							// the updated BillingItem wrapped under "billingItemBundle", and use
							// MAIN_MENU_CODE so onActivityResult can handle the return.
							if (getIntent().getStringExtra("processType").equals(getResources().getString(R.string.PAY_SUBMIT_PAYMENT)) || getIntent().getStringExtra("processType").equals(getResources().getString(R.string.PAY_SUBMIT_SAVE_CARD))) {
								Intent intent = new Intent(getApplicationContext(), CreditCard.class);
								intent.putExtra("accountID", myAccount.getID());
								intent.putExtra("processType", getIntent().getStringExtra("processType"));
								intent.putExtra("paymentType", getIntent().getStringExtra("paymentType"));
								Bundle bundle1 = new Bundle();
								bundle1.putSerializable("billingItemBundle", billItem);
								intent.putExtra("billingItem", bundle1);
								startActivityForResult(intent, App.MAIN_MENU_CODE);
							} else if (getIntent().getStringExtra("processType").equals(getResources().getString(R.string.PAY_SUBMIT_QUICK_PAYMENT))) {
								Intent intent = new Intent(getApplicationContext(), QuickComment.class);
								intent.putExtra("accountID", myAccount.getID());
								intent.putExtra("processType", getIntent().getStringExtra("processType"));
								intent.putExtra("paymentType", getIntent().getStringExtra("paymentType"));
								Bundle bundle1 = new Bundle();
								bundle1.putSerializable("billingItemBundle", billItem);
								intent.putExtra("billingItem", bundle1);
								startActivityForResult(intent, App.MAIN_MENU_CODE);
							}
						} else {
							showAlert("Enter an amount greater than zero.");
						}
					} catch (NumberFormatException e) {
						showAlert("Enter an amount greater than zero.");
					} catch (Exception e) {
						e.printStackTrace();
						showAlert("Unable to continue. Please try again.");
					}

				}
				// Returning false leaves the Next action unconsumed, so the editor's default
				// handling still runs after this code.
				return false;
			}

		});

	}

	/**
	 * Runs the same steps as the keyboard Next handler in onCreate, so any change to saving or
	 * routing has to be made in both places.
	 */
	public final View.OnClickListener nextListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			/**
			 * Next Button
			 * 
			 * Saves the amount and opens CreditCard or QuickComment depending on the process type *
			 */
			try {
				// Make sure user entered an amount greater than zero
				String packageName = getApplicationContext().getPackageName();
				double billAmount = 0.00;
				billAmount = Double.parseDouble(removeAllMiscCharacters(howmuch.getText().toString()));
				if (billAmount > 0) {

					BillingDB bdb = new BillingDB(getApplicationContext());
					bdb.open();
					Bundle bundle = getIntent().getBundleExtra("billingItem");
					billItem = bundle != null ? (BillingItem) bundle.getSerializable("billingItemBundle") : null;
					Log.d(tag, "HowMuch Cards: " + (billItem != null ? billItem.cards : null));
					if (billItem == null) {
						billItem = new BillingItem();
						billItem.lastAmount = removeAllMiscCharacters(howmuch.getText().toString());
						Log.d(tag, "Amount being saved to DB1: " + billItem.lastAmount);
						bdb.saveBilling(billItem);
					} else {
						billItem.lastAmount = removeAllMiscCharacters(howmuch.getText().toString());
						Log.d(tag, "Amount being saved to DB2: " + billItem.lastAmount);
						bdb.saveBilling(billItem);
					}
					bdb.close();

					howmuch.setText(formatNumber(howmuch.getText().toString()));
					Log.d(tag, "HOWMUCH PROCRESS_TYPE: "+getIntent().getStringExtra("processType"));
					if (getIntent().getStringExtra("processType").equals(getResources().getString(R.string.PAY_SUBMIT_PAYMENT)) || getIntent().getStringExtra("processType").equals(getResources().getString(R.string.PAY_SUBMIT_SAVE_CARD))) {
						Intent intent = new Intent(getApplicationContext(), CreditCard.class);
						intent.putExtra("accountID", myAccount.getID());
						intent.putExtra("processType", getIntent().getStringExtra("processType"));
						intent.putExtra("paymentType", getIntent().getStringExtra("paymentType"));
						Bundle bundle1 = new Bundle();
						bundle1.putSerializable("billingItemBundle", billItem);
						intent.putExtra("billingItem", bundle1);
						startActivityForResult(intent, App.MAIN_MENU_CODE);
					} else if (getIntent().getStringExtra("processType").equals(getResources().getString(R.string.PAY_SUBMIT_QUICK_PAYMENT))) {
						Intent intent = new Intent(getApplicationContext(), QuickComment.class);
						intent.putExtra("accountID", myAccount.getID());
						intent.putExtra("processType", getIntent().getStringExtra("processType"));
						intent.putExtra("paymentType", getIntent().getStringExtra("paymentType"));
						Bundle bundle1 = new Bundle();
						bundle1.putSerializable("billingItemBundle", billItem);
						intent.putExtra("billingItem", bundle1);
						startActivityForResult(intent, App.MAIN_MENU_CODE);
					}
				} else {
					showAlert("Enter an amount greater than zero.");
				}
			} catch (NumberFormatException e) {
				showAlert("Enter an amount greater than zero.");
			} catch (Exception e) {
				e.printStackTrace();
				showAlert("Unable to continue. Please try again.");
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT is a soft request. Together with the always-visible soft input mode set in
		// onCreate, it brings the keyboard up when the screen returns to the foreground.
		imm.showSoftInput(howmuch, InputMethodManager.SHOW_IMPLICIT);
		// Show keyboard
	}

	/**
	 * Reads the billing record from BillingDB and returns its lastAmount, or "0.00" when there is
	 * no record. A stored null amount is returned as null, which formatNumber turns into "0.00".
	 */
	public String getLastAmount() {
		String existingAmount = "0.00";
		BillingDB bdb = new BillingDB(getApplicationContext());
		bdb.open();
		BillingItem this_Bill = bdb.getBilling();
		if (this_Bill != null) {
			existingAmount = this_Bill.lastAmount;
		}
		bdb.close();
		Log.d(tag, "ExistingAmount: " + existingAmount);
		return existingAmount;
	}

	public String removeAllMiscCharacters(String amount) {
		// Keeps only digits and periods, so "$1,234.56" becomes "1234.56". A minus sign is dropped
		// too, so the result is never negative, though it may be empty or hold several periods.
		String amountWithOnlyDigits = Pattern.compile("[^\\d.]").matcher(amount).replaceAll("");
		return amountWithOnlyDigits;
	}

	public String formatNumber(String num) {
		double dollars = 0.0;
		String formattedNumber = "0.00";
		try {
			dollars = Double.parseDouble(num.replaceAll("[^\\.0123456789]", ""));
			// Zero, an unparsable string and a null input (caught below) all leave the result at
			// "0.00".
			if (dollars > 0.0) {
				// Pattern "###,###.00" with US symbols always gives two decimals and comma
				// grouping but no leading zero below one: 0.5 becomes ".50", and 1234567.891
				// becomes "1,234,567.89".
				NumberFormat formatter = new DecimalFormat("###,###.00", new DecimalFormatSymbols(Locale.US));
				formattedNumber = formatter.format(dollars);

			}
		} catch (Exception e) {
			Log.d(tag, "Error: Currency Amount is null");
		}
		return formattedNumber;
	}

}
