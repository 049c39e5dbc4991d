/*
 * Collects an email and a pin for an existing billing item and sends them to BillPaymentProcessing
 * for validation. The account ID and a serialized BillingItem arrive as intent extras. A tap on
 * the next button copies the entered pin and email into that item, zeroes two InfoDB settings and
 * starts the processing screen for a result. When that screen answers with the main-menu result,
 * this activity passes the same result to its own caller and finishes.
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

public class VerifyExistingPin extends MainActivity {
    TextView verifyPinEmailLabel;
    EditText inpVerifyPinEmail;
    TextView verifyPinLabel;
    EditText inpVerifyPin;
    TextView verifyPinTitle;
    Button btnVerifyNext;

    /**
     * The account ID is kept across recreation, and onRestoreInstanceState reloads the account
     * from it.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("accountID", myAccount.getID());
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        refreshAccount(savedInstanceState.getInt("accountID"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(tag, "request code: " + requestCode);
        // Only the main-menu result for the request started below closes this screen. Any other
        // result leaves the form open for another attempt.
        if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
            setResult(App.MAIN_MENU_RESULT);
            Log.d(tag, "VerifyExistingPin being killed.");
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLayoutResource(R.layout.verify_existing_pin_screen);
        super.onCreate(savedInstanceState);
        // A missing accountID extra becomes 0 before refreshAccount is called.
        refreshAccount(getIntent().getIntExtra("accountID", 0));
        this.verifyPinTitle = (TextView) findViewById(R.id.verifyPinTitle);
        // The title comes from the caller's extra. This screen passes "Verify Pin" to the next
        // screen under the same key.
        this.verifyPinTitle.setText(getIntent().getStringExtra("quickPinVerifyExistingPin"));
        this.verifyPinEmailLabel = (TextView) findViewById(R.id.verifyPinEmailLabel);
        this.inpVerifyPinEmail = (EditText) findViewById(R.id.inpVerifyPinEmail);
        this.verifyPinLabel = (TextView) findViewById(R.id.verifyPinLabel);
        this.inpVerifyPin = (EditText) findViewById(R.id.inpVerifyPin);
        this.btnVerifyNext = (Button) findViewById(R.id.btnVerifyNext);
        this.btnVerifyNext.setOnClickListener(nextListener);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public final View.OnClickListener nextListener = new View.OnClickListener() {

        public void onClick(View v) {
            // Only the text kept by Util.getOnlyDigits, then trimmed, counts as the pin. The email
            // is checked first, so with both fields wrong only the email alert shows. A pin that
            // is empty after filtering is rejected before parseInt runs.
            String uPin = Util.getOnlyDigits(inpVerifyPin.getText().toString()).trim();
            String uEmail = inpVerifyPinEmail.getText().toString().trim();

            Log.d(tag, "VerExistPin Email: " + uEmail);
            if (!Util.isValidEmail(uEmail)) {
                showAlert("Please provide a valid email address for the pin you would like to validate.");

            } else if (uPin.equals("")) {
                showAlert("Please enter a valid pin.");
            } else {
                BillingDB billDB = new BillingDB(getApplicationContext());
                billDB.open();
                Bundle billBundle = getIntent().getBundleExtra("billingItem");

                // The item is read from the "billingItem" bundle under the key
                // "billingItemBundle". It is rewrapped below under the same two keys, so the next
                // screen reads it the same way.
                BillingItem billItem = (BillingItem) billBundle.getSerializable("billingItemBundle");
                billItem.pin = Integer.parseInt(uPin);
                billItem.email = uEmail;

                billDB.close();
                InfoDB infoDB = new InfoDB(getApplicationContext());
                infoDB.open();
                // Both settings are set to 0 before the processing screen starts.
                infoDB.setSetting("finished", 0);
                infoDB.setSetting("processing", 0);
                infoDB.close();

                Intent i = new Intent(getApplicationContext(), BillPaymentProcessing.class);
                i.putExtra("processing", "Validating your account information.");
                i.putExtra("accountID", getIntent().getIntExtra("accountID", 0));
                i.putExtra("quickPinVerifyExistingPin", "Verify Pin");
                // processType comes from the PAY_REQUEST_VALID_PIN string resource. accountID and
                // paymentType are forwarded unchanged from this screen's own intent.
                i.putExtra("processType", getResources().getString(R.string.PAY_REQUEST_VALID_PIN));
                i.putExtra("paymentType", getIntent().getStringExtra("paymentType"));

                Bundle itemBundle = new Bundle();
                itemBundle.putSerializable("billingItemBundle", billItem);
                i.putExtra("billingItem", itemBundle);

                // It is started under MAIN_MENU_CODE so that onActivityResult can match the
                // request code when the result comes back.
                startActivityForResult(i, App.MAIN_MENU_CODE);
            }
        }
    };

}
