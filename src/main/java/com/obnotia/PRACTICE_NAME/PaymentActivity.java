/*
 * Collects a payment amount and description, runs a card payment through the Braintree drop-in
 * screen, and shows the outcome in one result TextView. Pressing Next, or the Go action on the
 * description field, calls nextClicked, which validates and normalizes the amount and passes it to
 * onBuyPressed. onBuyPressed stores the amount in a field and starts the drop-in with the
 * application's client token. When the drop-in returns a nonce, onActivityResult hands it to
 * postNonceToServer. That method posts the nonce, the stored amount, the description and the
 * client id, then decides success from the response's meta code.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braintreepayments.api.dropin.BraintreePaymentActivity;
import com.obnotia.PRACTICE_NAME.configurations.API;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

public class PaymentActivity extends MainActivity implements View.OnClickListener {

    /**
     * Request code that lets onActivityResult recognize the drop-in's result and ignore any other.
     */
    private int REQUEST_CODE = 90;
    /**
     * Set by onBuyPressed before the drop-in starts and read later by postNonceToServer; holds ""
     * until a purchase is started.
     */
    private String amount = "";

    private EditText et_amount;
    private EditText et_description;

    public void onCreate(Bundle savedInstanceState) {
        setLayoutResource(R.layout.paypal_choose_amount);
        super.onCreate(savedInstanceState);

        setActionBarTitle(getIntent().getStringExtra("actionbar_title_key"));
        // Asks for a fresh client token on each creation; onBuyPressed later reads it from
        // ObnoTiaApplication.braintree_clientToken.
        ObnoTiaApplication.getNewBraintreeClientToken();

        et_amount = (EditText) findViewById(R.id.inp_how_Much);
        et_description = (EditText) findViewById(R.id.et_description);
        Button btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        et_amount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus the field is rewritten in normalized form, for example "1234.5"
                // becomes "1,234.50".
                if (hasFocus == false) {
                    et_amount.setText(formatNumber(et_amount.getText().toString()));
                }
            }
        });

        et_amount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the keyboard's default action handling in place.
                return false;
            }
        });

        et_description.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Go key on the description runs the same validation as the Next button; any
                // exception is only logged, and false still lets the default action run.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    try {
                        nextClicked();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends the payment method nonce to the server together with the
     * description, client id and amount.
     */
    private void postNonceToServer(String clientNonce) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("payment_method_nonce", clientNonce);
        params.put("description", et_description.getText().toString());
        params.put("client_id", Util.getClient().getClientID());
        params.put("amount", amount);

        // The request is asynchronous, so the result shows up later in one of the two handlers
        // below.
        client.post(new API(PaymentActivity.this, true).endpoint(9), params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        Log.d(MainActivity.tag, "brain success: " + Util.responseToString(response));

                        // Success needs both an HTTP success and a JSON body whose "meta" object
                        // has code 200; any other code, a missing field or an unparsable body
                        // shows the failure message.
                        String str = Util.responseToString(response);
                        try {
                            JSONObject jsonBraintreeResp = new JSONObject(str);
                            JSONObject jsonmetaResp = jsonBraintreeResp.getJSONObject("meta");
                            Log.d(MainActivity.tag, "meta: " + jsonmetaResp.toString());
                            int responseCode = jsonmetaResp.getInt("code");

                            if (responseCode == 200) {
                                showPaymentSuccess();
                            } else {
                                showPaymentFail();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showPaymentFail();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable headersError) {
                        Log.d(MainActivity.tag, "brain fail: " + Util.responseToString(response));
                        showPaymentFail();
                    }
                });
    }

    public void onBuyPressed(BigDecimal amountInBigDecimal) {
        // BigDecimal.toString keeps the two decimals from nextClicked, so "1234.50" is what gets
        // posted.
        amount = amountInBigDecimal.toString();
        Intent intent = new Intent(this, BraintreePaymentActivity.class);
        intent.putExtra("com.braintreepayments.api.dropin.EXTRA_CLIENT_TOKEN", ObnoTiaApplication.braintree_clientToken);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // Any result other than RESULT_OK, such as the user backing out of the drop-in, shows
            // the failure message and posts nothing.
            if (resultCode == RESULT_OK) {
                // Send this nonce to your server
                String nonce = data.getStringExtra("com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE");

                postNonceToServer(nonce);
            } else {
                showPaymentFail();
            }
        }
    }

    private void showPaymentSuccess() {
        TextView tv = (TextView) findViewById(R.id.tv_payment_result);
        tv.setText("Payment was successful!\nThank you.");
        tv.setTextColor(getResources().getColor(R.color.green));
        tv.setVisibility(View.VISIBLE);
    }

    private void showPaymentFail() {
        TextView tv = (TextView) findViewById(R.id.tv_payment_result);
        tv.setText("Payment was not successful.\nPlease try again.");
        tv.setTextColor(getResources().getColor(R.color.red));
        tv.setVisibility(View.VISIBLE);
    }

    private void showNotAvailable() {
        TextView tv = (TextView) findViewById(R.id.tv_payment_result);
        tv.setText("Paypal payments are not available for this office.");
        tv.setTextColor(getResources().getColor(R.color.red));
        tv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            nextClicked();
        }
    }

    /* remove All of the Misc Characters */
    public String removeAllMiscCharacters(String theString) {
        // Keeps only digits and dots, so "$1,234.5" becomes "1234.5"; an input such as "1.2.3"
        // survives and fails to parse later.
        theString = theString.replaceAll("[^\\d.]", "");
        return theString;
    }

    /* Format our String */
    public String formatNumber(String value) {
        // The local variable hides the field of the same name, so formatting never changes what
        // gets posted.
        String amount = "0.00";
        try {
            // The minus sign is stripped, so the value can't be negative; zero or an unparsable
            // value leaves "0.00".
            double doub = Double.parseDouble(value.replaceAll("[^\\.0123456789]", ""));
            if (doub > 0)
                // Limit result to 2 places after the decimal point
                amount = new DecimalFormat("###,###.00", new DecimalFormatSymbols(Locale.US)).format(doub);
        } catch (Exception e) {
            // An empty field ends here, because parseDouble throws on an empty string.
            Log.d(tag, "Error: Currency Amount is null");
        }
        return amount;
    }

    private void nextClicked() {

        double enteredAmount;
        try {
            // Remove all misc characters from the string
            // And convert string to double
            enteredAmount = Double.parseDouble(removeAllMiscCharacters(et_amount.getText().toString()));
        } catch (NumberFormatException e) {
            // An unparsable amount counts as zero, so it gets the "greater than zero" alert.
            enteredAmount = 0;
        }

        if (enteredAmount <= 0) {
            showAlert("Please enter an amount greater than zero.");
        } else if (et_description.getText().toString().length() < 2) {
            showAlert("Please enter a description so we know what the payment is for.");
        } else {
            // The field is reformatted first, so the commas added by formatNumber are removed
            // before BigDecimal parses it, for example "1,234.50" becomes "1234.50".
            et_amount.setText(formatNumber(et_amount.getText().toString()));

            BigDecimal bd1 = null;
            try {
                bd1 = new BigDecimal(et_amount.getText().toString().replace(",", ""));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Invalid amount. Please enter valid amount.", Toast.LENGTH_SHORT).show();
            }
            // The drop-in only starts when the amount parsed; otherwise only the toast shows.
            if (bd1 != null)
                onBuyPressed(bd1);

        }

    }

    private void moduleBrainTreeSelected(int module, String pin) {
    }
}
