package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.ClientItem;

/**
 * Screen for typing or correcting the referral's name, phone and email. It passes the details back
 * and forth with ReferralFind through intent extras and result codes.
 */
public class ReferralEdit extends MainActivity {
    // Tag used for debugging
    public static final String tag = "ReferralEdit";

    //
    // Override Android lifecycle methods
    //
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Save state data
        savedInstanceState.putInt("accountID", myAccount.getID());
        // Only accountID is read back in onRestoreInstanceState; the field text is not stored in
        // this bundle.
        savedInstanceState.putInt("stateChanged", 1);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore the account in case of an OS configuration change
        refreshAccount(savedInstanceState.getInt("accountID"));
    }

    @Override
    // onActivityResult must be defined to receive an exitcode from activities launched with startActivityForResult
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(tag, "code: "+resultCode);
        Log.d(tag, "data: "+data);
        // A result code of 73 from ReferralFind carries the referral details to edit
        if (resultCode == App.REFERRAL_SHOULD_EDIT) {
            // A missing extra comes back as null and leaves the current text in that field
            // unchanged.
            String refer_name = data.getStringExtra("referName");
            String refer_phone = data.getStringExtra("referPhone");
            String refer_email = data.getStringExtra("referEmail");

            EditText phone = (EditText) findViewById(R.id.inpPhone);
            if (refer_phone != null) {
                phone.setText(refer_phone);
            }

            EditText email = (EditText) findViewById(R.id.inpEmail);
            if (refer_email != null) {
                email.setText(refer_email);
            }

            EditText name = (EditText) findViewById(R.id.inpName);
            if (refer_name != null) {
                name.setText(refer_name);
            }

            // ReferralFind finishes itself after sending 73, so this screen has no caller to
            // return to any more. Clearing the flag makes continue start a new ReferralFind
            // instead of setting a result.
            getIntent().putExtra("didFindReferral", false);
        } else if (resultCode == App.FINISH_REFERRAL) {
            // Terminate the activity
            setResult(App.FINISH_REFERRAL);
            // 52 is passed up so each screen in the referral chain closes in turn.
            finish();
        } else if (requestCode == App.MAIN_MENU_CODE) {
            // 102 from a screen started with request 101 is passed on, so the whole chain unwinds.
            if (resultCode == App.MAIN_MENU_RESULT) {
                // Terminate the activity
                setResult(App.MAIN_MENU_RESULT);
                finish();
            }
        }
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Create a new activity instance.
     */
    public void onCreate(Bundle savedInstanceState) {
        // Set the layout for this activity before calling super
        setLayoutResource(R.layout.referral_edit_screen);

        // Create the base activity
        super.onCreate(savedInstanceState);

        // Update page titles with resource values
        setActionBarTitle(R.string.title_refer);
        // Track the page using the base mobile dentist page/screen names
        trackPage(MobileDentist.currentPath + "/Refer/Start");

        // Load the account record for the account ID passed in
        Intent intent = getIntent();
        // Falls back to 0 when the caller passed no accountID.
        refreshAccount(intent.getIntExtra("accountID", 0));

        // Prepare database (open now to save multiple times opening/closing
        ClientDB clients = new ClientDB(this);
        clients.open();

        // Look for the dentist (for now it's just the first client record)
        ClientItem practice = clients.getClient();

        // All done with the client database
        clients.close();

        // Default text translations for rendering
        TextView tv = (TextView) findViewById(R.id.recMy);
        // The {dentist_name} placeholder is filled with the display name of the first client
        // record.
        tv.setText(getContent( R.string.KEY_REFERRAL_NOTIFICATION_TITLE, R.string.REFERRAL_NOTIFICATION_TITLE).replace("{dentist_name}", practice.getDisplayName()));

        // Load default content
        String inp_refer_phone = getIntent().getStringExtra("referPhone");
        String inp_refer_email = getIntent().getStringExtra("referEmail");
        String inp_refer_name = getIntent().getStringExtra("referName");

        // Prefill from the launching intent; absent extras keep the layout's default text.
        EditText phone = (EditText) findViewById(R.id.inpPhone);
        if (inp_refer_phone != null) {
            phone.setText(inp_refer_phone);
        }

        EditText email = (EditText) findViewById(R.id.inpEmail);
        if (inp_refer_email != null) {
            email.setText(inp_refer_email);
        }

        EditText name = (EditText) findViewById(R.id.inpName);
        if (inp_refer_name != null) {
            name.setText(inp_refer_name);
        }

        // Add an event hook to continue button
        Button next = (Button) findViewById(R.id.btnContinue);
        next.setOnClickListener(continueListener);

        // Add an event hook to search (find button)
        Button find = (Button) findViewById(R.id.btnFind);
        // Both buttons share one listener, which tells them apart by the view tag "find".
        find.setOnClickListener(continueListener);

        // Let find activity know we have edited the referral too
        getIntent().putExtra("didEditReferral", true);
    }

    /**
     * Sends the current field values to ReferralFind. When ReferralFind opened this screen
     * (didFindReferral), it returns 71 (find) or 72 (continue) and closes. Otherwise it starts
     * ReferralFind with request 101.
     */
    public final View.OnClickListener continueListener = new View.OnClickListener() {
        public void onClick(View v) {
            String refer_phone = ((EditText) findViewById(R.id.inpPhone)).getText().toString();
            String refer_email = ((EditText) findViewById(R.id.inpEmail)).getText().toString();
            String refer_name = ((EditText) findViewById(R.id.inpName)).getText().toString();
            boolean didFindReferral = getIntent().getBooleanExtra("didFindReferral", false);

            //
            // Launch the find activity
            //

            Intent next = new Intent(getApplicationContext(), ReferralFind.class);
            next.putExtra("accountID", myAccount.getID());

            // Let find activity know we have edited the referral
            next.putExtra("didEditReferral", true);

            // Both buttons need a non-null tag here, or equals throws. The "find" tag makes
            // ReferralFind open the contact chooser.
            if (v.getTag().equals("find")) {
                // Send to find activity
                next.putExtra("referFind", true);
            } else {
                next.putExtra("referFind", false);
            }

            // Also send the referral details
            next.putExtra("referName", refer_name);
            next.putExtra("referEmail", refer_email);
            next.putExtra("referPhone", refer_phone);

            Log.d(tag, "didFindReferral: " + didFindReferral);
            // Return to ReferralFind if it launched this activity, otherwise start it
            if (didFindReferral) {
                // Let find activity know we have not edited the referral to avoid duplicate prompting
                next.putExtra("didEditReferral", false);

                // Send result back and finish activity
                if (v.getTag().equals("find")) {
                    // 71 makes ReferralFind reopen the contact chooser; 72 only updates its
                    // details.
                    setResult(App.REFERRAL_SHOULD_FIND, next);
                } else {
                    setResult(App.REFERRAL_SHOULD_CONFIRM, next);
                }

                // remove UI and go back to ReferralFind
                finish();
            } else {
                // Let find activity know we have edited the referral
                next.putExtra("didEditReferral", true);

                // Request 101 lets a 102 from further down the chain close this screen too.
                startActivityForResult(next, App.MAIN_MENU_CODE);
            }
        }
    };
}
