/*
 * Runs the account setup screen: it loads an account from AccountDB, fills the name, contact, key,
 * age and push-option controls, checks the form on save, writes the edited AccountItem back and
 * starts the agreement or processing screen. The click and selection listeners write the
 * selectedKey, selectedAge, quickFill and specials fields, and saveListener reads them when it
 * builds the account. When the force_skip_account_setup resource flag is set, skipSetup saves
 * default values and moves on without wiring up the form. A second group of methods handles Google
 * Cloud Messaging: it registers the device, copies the registration id into the stored account as
 * its device token, and keeps that id in shared preferences with the app version and an expiry
 * time.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.R;
import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.data.UpdateDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.AccountItem;
import com.obnotia.PRACTICE_NAME.items.VersionItem;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class Setup extends MainActivity {
    /**
     * Log tag for every log call in this class, including those made from the inner listeners and
     * tasks.
     */
    public static final String tag = "Setup";
    private AccountItem account;
    /**
     * Location key chosen for the account. saveListener, selectLocationListener and skipSetup
     * write it, and it goes into the saved instance state.
     */
    private String selectedKey = "";
    private String originalKey = "";
    /**
     * Age type stored on the account. selectAgeListener sets 2 for the first spinner entry and 1
     * for the second, and onCreate seeds it from the stored account.
     */
    private int selectedAge = 1;
    /**
     * Push preferences as 1 (checked) or 0 (unchecked). The checkbox listeners update them and
     * they are passed into the AccountItem on save. skipSetup runs before onCreate reads the
     * account, so it uses these initial values of 1.
     */
    private int quickFill = 1;
    private int specials = 1;
    private boolean shouldShowAlert = false;

    /**
     * Created lazily with GoogleCloudMessaging.getInstance by regGCMDevice and registerBackground
     * when it is still null.
     */
    GoogleCloudMessaging gcm;
    String regid;
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private final static String PROPERTY_ON_SERVER_EXPIRATION_TIME =
            "onServerExpirationTimeMs";
    /**
     * Seven days in milliseconds: 1000 * 3600 * 24 * 7 = 604,800,000. The product is computed in
     * int arithmetic and still fits below Integer.MAX_VALUE (2,147,483,647) before it is widened
     * to long.
     */
    public final static long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;
    TextView mDisplay;
    Context context;
    SharedPreferences prefs;
    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String EXTRA_MESSAGE = "message";
    /**
     * Supplies increasing upstream message ids. Because incrementAndGet is used, the first id sent
     * is "1", then "2", and so on.
     */
    AtomicInteger msgId = new AtomicInteger();

    /**
     * Sends one upstream message carrying the bundle {"hello": "World"} on an AsyncTask worker
     * thread. The outcome text, either "Sent message" or the IOException message, is only logged,
     * in onPostExecute on the main thread.
     */
    public void pushNotifictionInit()
    {
        Log.d(tag, "Push inside push button" );
        new AsyncTask<Void,Void,String>() {
            @Override
            protected String doInBackground(Void... voids) {
                Log.d(tag,"Push Do In Background: ");
                String msg = "";
                try {
                    Bundle data = new Bundle();
                    data.putString("hello","World");
                    String id = Integer.toString(msgId.incrementAndGet());
                    gcm.send(SENDER_ID +"@gcm.googleapis.com", id, data);
                    msg = "Sent message";
                } catch (IOException e) {
                    Log.d(tag,"Push Error: " + e.getMessage());
                    msg = "Error :" + e.getMessage();
                }
                Log.d(tag,"Push Not Msg: " + msg);

                return msg;
            }
            @Override
            protected void onPostExecute(String msg) {
                Log.d(tag,"Push Post Execute: " + msg);
            }
        }.execute(null,null,null);
    }

    /**
     * Returns the stored registration id, or "" in any of three cases: no id is stored, the id was
     * saved under a different versionCode, or isRegistrationExpired reports it stale. Callers can
     * treat "" as meaning a new registration is needed.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.length() == 0) {
            Log.d(Setup.tag, "Registration not found.");
            return "";
        }
        // A stored id is only valid for the current app version and until it expires
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion ||
                isRegistrationExpired()) {
            Log.d(Setup.tag, "App version changed or registration expired.");
            return "";
        }
        return registrationId;
    }
    /**
     * getRegistrationId, isRegistrationExpired and setRegistrationId all share this private
     * preferences file, named after the simple class name of MobileDentist.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return getSharedPreferences(MobileDentist.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }
    /**
     * Reads versionCode for this app's own package. Because the package is always installed,
     * NameNotFoundException is turned into an unchecked exception rather than being handled.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Registers the device synchronously, so it blocks on the network call inside gcm.register. On
     * success it saves the new id into the stored account's device-token slot and then into shared
     * preferences. On IOException neither store is touched, and the returned message carries the
     * error text.
     */
    private String regGCMDevice()
    {
        String msg = "";
        try {
            if (gcm == null) {
                gcm = GoogleCloudMessaging.getInstance(context);
            }
            regid = gcm.register(SENDER_ID);
            msg = "Device registered, registration id=" + regid;

            AccountDB accountDB = new AccountDB(getApplicationContext());
            accountDB.open();
            AccountItem cur = accountDB.getAccount();
            // The account is rebuilt field by field, copying every value from the stored row
            // except the device token, which becomes regid. The constructor's argument order has
            // to match AccountItem's field order.
            AccountItem account = new AccountItem(cur.getID(),cur.getName(),cur.getEmail(),
                    cur.getPhone(),cur.getKey(),cur.getAgreement(), cur.getLocationSelected(), cur.getAgeType(),
                    cur.getLocationID(), cur.getFirstName(), cur.getLastName(),
                    regid, cur.getExternalID(),cur.getPushQuickfill(), cur.getPushSpecials());
            accountDB.updateAccount(account);
            accountDB.close();

            Log.d(tag, "Push Regid: " + regid);
            setRegistrationId(context,regid);
        } catch (IOException ex) {
            msg = "Push Registration Error :" + ex.getMessage();
        }

        Log.d(tag, "Push msg: " + msg);

        return msg;
    }
    /**
     * Runs the same registration steps as regGCMDevice, with the account update and preference
     * save, on an AsyncTask worker thread, so the blocking register call stays off the main
     * thread. The result message is only logged.
     */
    private void registerBackground() {
        new AsyncTask<Void,Void,String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration id=" + regid;

                    AccountDB accountDB = new AccountDB(getApplicationContext());
                    accountDB.open();
                    AccountItem cur = accountDB.getAccount();
                    AccountItem account = new AccountItem(cur.getID(),cur.getName(),cur.getEmail(),
                            cur.getPhone(),cur.getKey(),cur.getAgreement(), cur.getLocationSelected(), cur.getAgeType(),
                            cur.getLocationID(), cur.getFirstName(), cur.getLastName(),
                            regid, cur.getExternalID(),cur.getPushQuickfill(), cur.getPushSpecials());
                    accountDB.updateAccount(account);
                    accountDB.close();

                    Log.d(tag, "Push Regid: " + regid);
                    setRegistrationId(context,regid);
                } catch (IOException ex) {
                    msg = "Push Registration Error :" + ex.getMessage();
                }
                Log.d(tag, "Push msg: " + msg);

                return msg;
            }
            @Override
            protected void onPostExecute(String msg) {
                Log.d(tag,"Push Post Execute: " + msg);
            }
        }.execute(null,null,null);
    }
    /**
     * A missing expiry reads as -1, and the current time is always greater than that, so a device
     * that never stored an expiry counts as expired.
     */
    private boolean isRegistrationExpired() {
        final SharedPreferences prefs = getGCMPreferences(getApplicationContext());
        // checks if the information is not stale
        long expirationTime =
                prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
        return System.currentTimeMillis() > expirationTime;
    }
    /**
     * Saves the id together with the current versionCode and an expiry time, which
     * getRegistrationId and isRegistrationExpired later check against.
     */
    private void setRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.d(Setup.tag, "Push Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // Example: saved at t = 1,000,000 ms, the expiry is 1,000,000 + 604,800,000 = 605,800,000
        // ms. After that, getRegistrationId returns "".
        long expirationTime = System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;

        Log.d(Setup.tag, "Push Setting registration expiry time to " +
                new Timestamp(expirationTime));
        editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
        // commit writes synchronously and returns whether the write succeeded. That boolean is not
        // checked here.
        editor.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("accountID", this.myAccount.getID());
        savedInstanceState.putInt("stateChanged", 1);
        savedInstanceState.putString("selectedKey", this.selectedKey);
        savedInstanceState.putString("originalKey", this.originalKey);
        savedInstanceState.putString("textKey", ((TextView)findViewById(R.id.inpKey)).getText().toString());
        savedInstanceState.putString("textName", ((TextView)findViewById(R.id.inpName)).getText().toString());
        savedInstanceState.putString("textLastName", ((TextView)findViewById(R.id.inpLastName)).getText().toString());
        savedInstanceState.putString("textEmail", ((TextView)findViewById(R.id.inpEmail)).getText().toString());
        savedInstanceState.putString("textPhone", ((TextView)findViewById(R.id.inpPhone)).getText().toString());

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.refreshAccount(savedInstanceState.getInt("accountID"));
        this.selectedKey = savedInstanceState.getString("selectedKey");
        this.originalKey = savedInstanceState.getString("originalKey");
        ((TextView)findViewById(R.id.inpKey)).setText(savedInstanceState.getString("textKey"));
        ((TextView)findViewById(R.id.inpName)).setText(savedInstanceState.getString("textName"));
        ((TextView)findViewById(R.id.inpLastName)).setText(savedInstanceState.getString("textLastName"));
        ((TextView)findViewById(R.id.inpEmail)).setText(savedInstanceState.getString("textEmail"));
        ((TextView)findViewById(R.id.inpPhone)).setText(savedInstanceState.getString("textPhone"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            showAlert(this.getResources().getString(R.string.dentist_not_found));
        } else if (resultCode == App.FINISH_RESULT) {
            this.setResult(App.FINISH_RESULT);
            this.finish();
        } else if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
            Intent setupAccount = new Intent(this, MobileDentist.class);
            this.startActivityForResult(setupAccount, App.MAIN_MENU_CODE);
        }
    }

    @Override
    protected void refreshAccount(int id) {
        AccountDB accountDB = new AccountDB(this);
        accountDB.open();
        AccountItem template = accountDB.getAccount();
        if (id > 0) {
            this.myAccount = accountDB.getAccount(id);
        }
        else {
            this.myAccount = new AccountItem(0, "", "", "", template.getKey(), template.getAgreement(), template.getLocationSelected(), template.getAgeType(),
                    template.getLocationID(), template.getFirstName(), template.getLastName(),
                    template.getDeviceToken(), template.getExternalID(), template.getPushQuickfill(), template.getPushSpecials());
        }
        // Stores the total number of account rows in the inherited accounts field.
        this.accounts = accountDB.count();
        accountDB.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        this.setLayoutResource(R.layout.setup_screen);
        super.onCreate(savedInstanceState);

        // If skipSetup returns true, it has already saved the account and started
        // AccountProcessing, so nothing on the form is set up.
        if (!this.skipSetup()) {
            this.setActionBarTitle(R.string.title_setup);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

            // Loads account id 1 when the launching intent carries no accountID extra.
            this.refreshAccount(this.getIntent().getIntExtra("accountID", 1));
            // Set the Current Page
            this.trackPage(MobileDentist.currentPath + "/Register/Start");

            AccountDB accountDB = new AccountDB(this);
            accountDB.open();

            accountDB.getAccount();

            accountDB.close();

            ClientDB clients = new ClientDB(this);
            clients.open();

            clients.getClient();

            clients.close();

            LinearLayout selectLocationLayout = (LinearLayout) findViewById(R.id.selectLocationHolder);
            LinearLayout registerLayout = (LinearLayout) findViewById(R.id.registerHolder);
            LinearLayout keyLayout = (LinearLayout) findViewById(R.id.keyHolder);
            LinearLayout ageLayout = (LinearLayout) findViewById(R.id.selectAgeHolder);

            Button deleteAccountButton = (Button) findViewById(R.id.btnAccountDelete);
            deleteAccountButton.setOnClickListener(deleteListener);

            Button submitAccountButton = (Button) findViewById(R.id.btnAccountSave);
            submitAccountButton.setOnClickListener(saveListener);

            EditText nameInput = (EditText) findViewById(R.id.inpName);
            EditText lastNameInput = (EditText) findViewById(R.id.inpLastName);
            EditText emailInput = (EditText) findViewById(R.id.inpEmail);
            EditText phoneInput = (EditText) findViewById(R.id.inpPhone);

            CheckBox chkQuickFill = ((CheckBox)findViewById(R.id.chkQuickFill));
            chkQuickFill.setOnClickListener(chkQuickFillListener);
            // A stored value of 1 checks the box. Any other value leaves it unchecked while the
            // field keeps the stored number until the box is clicked.
            this.quickFill = this.myAccount.getPushQuickfill();
            chkQuickFill.setChecked(this.quickFill == 1);

            CheckBox chkSpecials = ((CheckBox)findViewById(R.id.chkSpecials));
            chkSpecials.setOnClickListener(chkSpecialsListener);
            this.specials = this.myAccount.getPushSpecials();
            chkSpecials.setChecked(this.specials == 1);

            TextView welcome = (TextView) findViewById(R.id.lblWelcome);
            TextView title = (TextView) findViewById(R.id.lblTitle);

            // Age spinner
            Spinner ageSelect = (Spinner) findViewById(R.id.selectAge);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item);
            // Entry order matters: position 0 is "Child" and position 1 is "Teenager".
            // selectAgeListener relies on this order when it maps positions to age types.
            adapter.add("Child");
            adapter.add("Teenager");
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ageSelect.setAdapter(adapter);
            ageSelect.setOnItemSelectedListener(selectAgeListener);

            this.selectedAge = this.myAccount.getAgeType();
            Log.d(tag, "age type: " + this.myAccount.getAgeType());


            // Age type 1 selects "Teenager" and any other value selects "Child". Example: a stored
            // 2 selects position 0, and when selectAgeListener reports position 0 it sets
            // selectedAge back to 2.
            if (this.myAccount.getAgeType() == 1) {
                ageSelect.setSelection(1);
            } else {
                ageSelect.setSelection(0);
            }

            String key = this.myAccount.getKey();

            ////////////////////////////////////////////////////////////////////////////////////////////
            ///// SET DATA TO FIELDS ///////////////////////////////////////////////////////////////////
            ///////////////////////////////////////////////////////////////////////////////////////////
            nameInput.setText(this.myAccount.getName());
            lastNameInput.setText(this.myAccount.getLastName());
            emailInput.setText(this.myAccount.getEmail());
            phoneInput.setText(this.myAccount.getPhone());
            // The age selector and the delete button are hidden on every path through this method.
            ageLayout.setVisibility(View.GONE);
            deleteAccountButton.setVisibility(View.GONE);

            ////////////////////////////////////////////////////////////////////////////////////////////
            ///// FORCE FLAGS //////////////////////////////////////////////////////////////////////////
            ///////////////////////////////////////////////////////////////////////////////////////////

            String[] locationKeys = this.getResources().getStringArray(R.array.location_key);

            // GET FIRST KEY IN THE LIST
            if (this.myAccount.getKey().equals("") && locationKeys != null && locationKeys.length > 0) {
                this.myAccount.key = locationKeys[0];
                key = locationKeys[0];
            }

            // FORCE DDS ANYWHERE
            if (this.getResources().getBoolean(R.bool.force_dds_anywhere) || this.getResources().getBoolean(R.bool.force_my_dds) || this.getApplicationContext().getPackageName().equalsIgnoreCase(this.getResources().getString(R.string.PACKAGE_DDS_ANYWHERE)) ||
                    this.getApplicationContext().getPackageName().equalsIgnoreCase(this.getResources().getString(R.string.PACKAGE_MY_DDS))) {
                // the key input stays visible for these builds
            } else {
                keyLayout.setVisibility(View.GONE);
            }

            // MAKE SURE FIELDS ARE VALID IF LOCKED
            if (this.myAccount.getAgreement()) {
                registerLayout.setVisibility(View.GONE);
            }

            CheckBox registerCheck = (CheckBox) findViewById(R.id.chkRegister);
            registerCheck.setChecked(!this.myAccount.getAgreement());

            EditText keyInput = (EditText) findViewById(R.id.inpKey);
            keyInput.setText(key);
            // Stored version markers are cleared each time the form is shown.
            Setup.clearVersions(this);

        }
    }

    /**
     * Checks the inputs in a fixed order: key, first name, last name, email, phone. The first
     * empty one shows its alert and stops the save. When every check passes, it resets the
     * processing state, saves the account, clears version markers and opens the next screen.
     */
    public final View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            EditText nameInput = (EditText) findViewById(R.id.inpName);
            EditText lastNameInput = (EditText) findViewById(R.id.inpLastName);
            EditText emailInput = (EditText) findViewById(R.id.inpEmail);
            EditText phoneInput = (EditText) findViewById(R.id.inpPhone);
            EditText keyInput = (EditText) findViewById(R.id.inpKey);

            selectedKey = keyInput.getText().toString();

            // An empty key or "#" does not save. The input is refilled with the first location
            // key, so a second press goes on to check the name. Example: key "#" with every other
            // field filled shows the alert, and the next press saves with locationKeys[0].
            if (selectedKey.equals("") || selectedKey.equals("#")) {
                Setup.this.showAlert(getResources().getString(R.string.provide_dentist_key));

                String[] locationKeys = getResources().getStringArray(R.array.location_key);
                selectedKey = locationKeys[0];
                keyInput.setText(selectedKey);
            } else if (nameInput.getText().toString().equals("")) {
                showAlert(getResources().getString(R.string.alert_enter_name));
            } else if (lastNameInput.getText().toString().equals("")) {
                showAlert(getResources().getString(R.string.alert_enter_last_name));
            } else if (emailInput.getText().toString().equals("")) {
                showAlert(getResources().getString(R.string.alert_enter_email_address));
            } else if (phoneInput.getText().toString().equals("")) {
                showAlert(getResources().getString(R.string.alert_enter_phone_number));

            } else {

                InfoDB infoDB = new InfoDB(getApplicationContext());
                infoDB.open();
                // Both InfoDB flags go back to 0 before the next screen starts.
                infoDB.setSetting("processing", 0);
                infoDB.setSetting("finished", 0);
                infoDB.close();

                String lName = lastNameInput.getText().toString();
                Log.d(Setup.tag, "Setup Last Name: " + lName);
                // locationSelected is forced to true. quickFill and specials start from the
                // account's stored values and follow the boxes on this screen.
                myAccount = new AccountItem(myAccount.getID(), nameInput.getText().toString(), emailInput.getText().toString(),
                        phoneInput.getText().toString(), selectedKey, myAccount.getAgreement(), true, selectedAge,
                        myAccount.getLocationID(), myAccount.getFirstName(), lName, myAccount.getDeviceToken(), myAccount.getExternalID(), quickFill, specials);
                AccountDB accountDB = new AccountDB(getApplicationContext());
                accountDB.open();
                // The id returned by updateAccount is used to read the row back. The reloaded
                // account then supplies the accountID extra given to the next screen.
                int accountID = accountDB.updateAccount(myAccount);
                myAccount = accountDB.getAccount(accountID);
                accountDB.getAccount();
                accountDB.close();

                Setup.this.getIntent().getBooleanExtra("shouldUpdateData", false);

                Setup.clearVersions(getApplicationContext());


                CheckBox register = (CheckBox) findViewById(R.id.chkRegister);

                Intent nextScreen;

                // An account that has already agreed goes straight to processing. Otherwise the
                // agreement screen opens, and isSetup is set both on that intent and on this
                // activity's own intent.
                if (myAccount.getAgreement()) {
                    nextScreen = new Intent(getApplicationContext(), AccountProcessing.class);
                } else {
                    nextScreen = new Intent(getApplicationContext(), AccountAgreement.class);
                    nextScreen.putExtra("isSetup", true);
                    Setup.this.getIntent().putExtra("isSetup", true);
                }

                // sendSignupEmail follows the register checkbox, which onCreate checked only for
                // accounts that have not agreed.
                nextScreen.putExtra("sendSignupEmail", register.isChecked());
                nextScreen.putExtra("accountID", myAccount.getID());

                // Using MAIN_MENU_CODE as the request code lets onActivityResult open
                // MobileDentist when the next screen answers with MAIN_MENU_RESULT.
                startActivityForResult(nextScreen, App.MAIN_MENU_CODE);
            }
        }
    };

    /**
     * Deletes the current account's row by id and closes the screen without setting a result.
     * onCreate keeps this button hidden.
     */
    public final View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            AccountDB accountDB = new AccountDB(getApplicationContext());
            accountDB.open();
            accountDB.deleteMember(myAccount.getID());

            accountDB.close();
            Setup.this.finish();
        }
    };

    /**
     * Maps the chosen item id to the location_key entry at that index and copies it into the key
     * input. Example: id 2 selects locationKeys[2]. The switch has only a default branch, so every
     * id takes this path.
     */
    public final AdapterView.OnItemSelectedListener selectLocationListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            Spinner s = (Spinner) findViewById(R.id.selectLocation);
            String[] locationKeys = Setup.this.getResources().getStringArray(R.array.location_key);
            switch ((int) id) {
                default:
                    selectedKey = locationKeys[(int) id];
                    break;
            }

            EditText keyInput = (EditText) findViewById(R.id.inpKey);
            keyInput.setText(selectedKey);
            Log.d(Setup.tag, "position: " + position + " selected key: " + selectedKey);
        }

        public void onNothingSelected(AdapterView<?> parent) {}
    };

    public final View.OnClickListener chkQuickFillListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Is the view now checked?
            boolean checked = ((CheckBox) view).isChecked();

            if (checked)
            {
                quickFill = 1;
                Log.d(tag, "Check QuickFill: " + quickFill);
            } else {
                quickFill = 0;
                Log.d(tag, "Check QuickFill: " + quickFill);
            }
        }
    };

    public final View.OnClickListener chkSpecialsListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Is the view now checked?
            boolean checked = ((CheckBox) view).isChecked();

            if (checked)
            {
                specials = 1;
                Log.d(tag, "Check Specials: " + specials);
            } else {
                specials = 0;
                Log.d(tag, "Check Specials: " + specials);
            }
        }
    };

    /**
     * ArrayAdapter reports each item's position as its id, so id 0 ("Child") gives age type 2 and
     * any other id ("Teenager") gives age type 1.
     */
    public final AdapterView.OnItemSelectedListener selectAgeListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            Spinner s = (Spinner) findViewById(R.id.selectLocation);
            if (id == 0){
                selectedAge = 2;
            } else {
                selectedAge = 1;
            }

        }

        public void onNothingSelected(AdapterView<?> parent) {}
    };

    /**
     * Reads every stored version from ClientDB, maps each version name to an empty string in one
     * JSONObject, and passes it to UpdateDB.updateVersions. Example: versions named "a" and "b"
     * produce {"a":"","b":""}. An empty list passes {}, and duplicate names collapse into one key.
     */
    static public void clearVersions(final Context context) {
        ClientDB clientDB = new ClientDB(context);
        clientDB.open();
        ArrayList<VersionItem> versions = clientDB.getVersions();
        clientDB.close();

        JSONObject array = new JSONObject();

        try
        {
            for (int it = 0; it < versions.size(); it++)
            {
                array.put(versions.get(it).getName(), "");
            }
        }
        catch (Exception e)
        {
            Log.d(Setup.tag, "error: " + e.getMessage());
        }

        UpdateDB myDBClient = new UpdateDB(context);
        myDBClient.open();
        myDBClient.updateVersions(array);
        myDBClient.close();
    }


    /**
     * Acts only when the force_skip_account_setup resource is true. It saves account 1 with blank
     * name, email and phone, the first location key, location selected set to true, and the
     * initial selectedAge, quickFill and specials values of 1. It then starts AccountProcessing
     * and returns true. Otherwise it returns false and changes nothing.
     */
    private boolean skipSetup() {
        if (this.getResources().getBoolean(R.bool.force_skip_account_setup)){
            Log.d(Setup.tag, "skipping setup");

            String[] locationKeys = this.getResources().getStringArray(R.array.location_key);
            // Reads element 0 of location_key without a length check, so this path relies on the
            // array having at least one entry.
            selectedKey = locationKeys[0];

            InfoDB infoDB = new InfoDB(getApplicationContext());
            infoDB.open();
            infoDB.setSetting("processing", 0);
            infoDB.setSetting("finished", 0);
            infoDB.close();

            // Loads the account with id 1, which supplies the agreement, location id, first name,
            // device token and external id copied below.
            this.refreshAccount(1);

            String lName = "";
            Log.d(Setup.tag, "Setup Last Name: " + lName);
            myAccount = new AccountItem(myAccount.getID(), "", "",
                    "", selectedKey, myAccount.getAgreement(), true, selectedAge,
                    myAccount.getLocationID(), myAccount.getFirstName(), lName, myAccount.getDeviceToken(), myAccount.getExternalID(), quickFill, specials);
            AccountDB accountDB = new AccountDB(getApplicationContext());
            accountDB.open();
            int accountID = accountDB.updateAccount(myAccount);
            myAccount = accountDB.getAccount(accountID);
            accountDB.getAccount();
            accountDB.close();

            Setup.this.getIntent().getBooleanExtra("shouldUpdateData", false);

            Setup.clearVersions(getApplicationContext());


            CheckBox register = (CheckBox) findViewById(R.id.chkRegister);

            // Always goes to AccountProcessing with sendSignupEmail false, whether or not the
            // agreement has been accepted, so the agreement screen is never shown on this path.
            Intent nextScreen = new Intent(getApplicationContext(), AccountProcessing.class);

            nextScreen.putExtra("sendSignupEmail", false);
            nextScreen.putExtra("accountID", myAccount.getID());

            startActivityForResult(nextScreen, App.MAIN_MENU_CODE);

        return true;
        }
        return false;
    }

}
