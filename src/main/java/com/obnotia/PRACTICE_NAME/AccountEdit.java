/*
 * An Android screen for creating or editing an account (the signed-in one or a family member) and
 * storing it in the account database. onCreate loads the account through refreshAccount, fills the
 * form and shows or hides sections. Which sections appear depends on whether the account is the
 * selected one, on the "shouldUpdateData" and "fromAccountSelect" extras and on the client's type
 * id. The spinner and checkbox listeners keep selectedAge, quickFill, specials and recallReminder
 * current, and saveAccount and changeLocation read them when building the stored AccountItem. The
 * recall listener and saveAccount share a private "reminders.txt" file holding "<months>,<millis>"
 * lines. For the selected account on first setup, saving also schedules or cancels the reminder
 * alarm and starts the next screen for a result, which onActivityResult handles.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.data.JSONClient;
import com.obnotia.PRACTICE_NAME.data.UpdateDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.AccountItem;
import com.obnotia.PRACTICE_NAME.items.ClientItem;
import com.obnotia.PRACTICE_NAME.items.RewardHandler;
import com.obnotia.PRACTICE_NAME.items.VersionItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Extends MainActivity, from which it inherits myAccount, accounts, showAlert, getContent and
 * setLayoutResource, none of which are declared here. It also handles its own button and checkbox
 * clicks through onClick.
 */
public class AccountEdit extends MainActivity implements View.OnClickListener{
    public static final String tag = AccountEdit.class.getSimpleName();
    /**
     * Key text read from the inpKey input at save time. If that text is empty or "#", it is reset
     * to the first entry of the location_key array.
     */
    private String selectedKey = "";
    /**
     * In this class it is only written to and read back from the instance state bundle.
     */
    private String originalKey = "";
    /**
     * Age type stored with the account. The age listener sets 2 for the first spinner entry and 1
     * for the second, and onCreate first seeds it from the loaded account.
     */
    private int selectedAge = 1;
    /**
     * 1 or 0, mirroring the quick-fill checkbox; passed into the AccountItem on save.
     */
    private int quickFill = 1;
    /**
     * 1 or 0, mirroring the specials checkbox; passed into the AccountItem on save.
     */
    private int specials = 1;
    private EditText et_email;
    /**
     * Held as fields so the recall listener can move the spinner to the position read from the
     * reminder file.
     */
    private Spinner selectRecallInterval;
    private ArrayAdapter<CharSequence> recallReminderSpinner;
    /**
     * Recall interval in months as text, with "0" meaning none. The default "4" is what the
     * listener falls back to when the reminder file cannot be read, and it is the value written on
     * save when no choice overrides it.
     */
    private String recallReminder = "4";
    /**
     * True until the first onItemSelected call on the recall spinner, which the spinner delivers
     * for its initial selection. That first call is treated as a restore from the file rather than
     * a user choice.
     */
    private boolean defRecallReminderSelected = true;

    /**
     * Saves the account id, both keys and the current text of the five inputs.
     * onRestoreInstanceState can then reload the same database row and put back unsaved edits.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("accountID", myAccount.getID());
        outState.putInt("stateChanged", 1);
        outState.putString("selectedKey", selectedKey);
        outState.putString("originalKey", originalKey);
        // Cast to TextView is enough because EditText is a TextView subclass and only getText is
        // needed.
        outState.putString("textKey", ((TextView)findViewById(R.id.inpKey)).getText().toString());
        outState.putString("textName", ((TextView)findViewById(R.id.inpName)).getText().toString());
        outState.putString("textLastName", ((TextView)findViewById(R.id.inpLastName)).getText().toString());
        outState.putString("textEmail", ((TextView)findViewById(R.id.inpEmail)).getText().toString());
        outState.putString("textPhone", ((TextView)findViewById(R.id.inpPhone)).getText().toString());
    }

    /**
     * Runs after onCreate has already filled the form from the database. The text written here
     * therefore replaces those values with what the user had typed before the activity was
     * recreated.
     */
    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Reloads myAccount first so the account id and stored fields match the edited row. An id
        // of 0 rebuilds the unsaved blank member.
        refreshAccount(state.getInt("accountID"));
        selectedKey = state.getString("selectedKey");
        originalKey = state.getString("originalKey");
        ((TextView)findViewById(R.id.inpKey)).setText(state.getString("textKey"));
        ((TextView)findViewById(R.id.inpName)).setText(state.getString("textName"));
        ((TextView)findViewById(R.id.inpLastName)).setText(state.getString("textLastName"));
        ((TextView)findViewById(R.id.inpEmail)).setText(state.getString("textEmail"));
        ((TextView)findViewById(R.id.inpPhone)).setText(state.getString("textPhone"));
    }

    /**
     * The result code is checked first and the request code is ignored for RESULT_OK and
     * FINISH_RESULT. RESULT_OK from the child screen shows the not-found alert and keeps this
     * screen open. FINISH_RESULT is passed up and this screen closes. MAIN_MENU_RESULT closes it
     * only when it answers MAIN_MENU_CODE.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            showAlert(getResources().getString(R.string.dentist_not_found));
        } else if (resultCode == App.FINISH_RESULT) {
            setResult(App.FINISH_RESULT);
            finish();
        } else if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
            setResult(App.MAIN_MENU_RESULT);
            finish();
        }
    }

    /**
     * For a positive id it loads that row. Otherwise it builds an unsaved AccountItem with id 0
     * and empty name, email and phone. That item copies the key, agreement, location fields, age
     * type, first and last names, device token, external id and push flags from the account
     * returned by the no-argument getAccount.
     */
    @Override
    protected void refreshAccount(int id) {
        AccountDB db = new AccountDB(this);
        db.open();
        AccountItem dbMyAccount = db.getAccount();
        if (id > 0)
            myAccount = db.getAccount(id);
        else
            myAccount = new AccountItem(0, "",  "", "", dbMyAccount.getKey(), dbMyAccount.getAgreement(),
                    dbMyAccount.getLocationSelected(), dbMyAccount.getAgeType(), dbMyAccount.getLocationID(),
                    dbMyAccount.getFirstName(), dbMyAccount.getLastName(), dbMyAccount.getDeviceToken(),
                    dbMyAccount.getExternalID(), dbMyAccount.getPushQuickfill(), dbMyAccount.getPushSpecials());
        // Refreshes the inherited account count on every call, whether or not a row was loaded.
        accounts = db.count();
        db.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Treats the adapter row id as an index into the location_key array and writes that key into
     * the key input, where saveAccount later reads it. The array must have at least as many
     * entries as the spinner rows.
     */
    public final AdapterView.OnItemSelectedListener selectLocationListener
            = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            String[] values = getResources().getStringArray(R.array.location_key);
            selectedKey = values[(int) id];
            EditText keyInput = (EditText)findViewById(R.id.inpKey);
            keyInput.setText(selectedKey);
            Log.d(tag, "position: " + pos + " selected key: " + selectedKey);
        }
        public void onNothingSelected(AdapterView<?> parent) { }
    };

    public final AdapterView.OnItemSelectedListener selectAgeListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The first entry maps to age type 2, the other to age type 1.
            if (id == 0) selectedAge = 2; else selectedAge = 1;
        }

        public void onNothingSelected(AdapterView<?> parent) { }
    };

    /**
     * The first call restores the interval from the reminder file. Later calls take the text
     * before the first space of the chosen label, so "6 Months" gives "6". Only the exact label
     * "None" becomes "0".
     */
    public final AdapterView.OnItemSelectedListener selectRecallReminderListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String interval = parent.getItemAtPosition(position).toString();
            String[] choice = interval.split(" ");
            // getDir returns the app-private "reminder" directory, creating it if needed;
            // saveAccount builds the same file path.
            File parentDirectory = getDir("reminder", MODE_PRIVATE);
            File reminderFile = new File(parentDirectory.getAbsolutePath() + "/reminders.txt");

            // The flag is cleared before setSelection is called. When the position changes, the
            // resulting callback therefore arrives as an ordinary choice and re-derives
            // recallReminder from the label.
            if (defRecallReminderSelected == true) {
                // First call: restore the saved interval from the reminder file.
                defRecallReminderSelected = false;
                try {
                    BufferedReader br = new BufferedReader(new FileReader(reminderFile));

                    String str = "";
                    // Each line is "<months>,<millis>", and the spinner ends on the interval from
                    // the last line. "0" selects position 3, the none entry added fourth in
                    // onCreate. Any other value is matched against the label "<n> Months".
                    while ((str = br.readLine()) != null) {
                        String[] lines = str.split(",");
                        Log.d(AccountEdit.tag, "onResume Recall Reminder: " + str);
                        recallReminder = lines[0];

                        if (recallReminder.equals("0")) {
                            selectRecallInterval.setSelection(3);
                        } else {
                            int reminderPos = recallReminderSpinner.getPosition(recallReminder + " Months");
                            selectRecallInterval.setSelection(reminderPos);
                        }
                    }
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    selectRecallInterval.setSelection(recallReminderSpinner.getPosition(
                            recallReminder + " " + getResources().getString(R.string.months)));
                }

            } else {
                // Every call after the first one lands here and updates recallReminder from the
                // chosen label.
                if (defRecallReminderSelected == false) {
                    if (interval.equals("None"))
                        recallReminder = "0";
                    else
                        recallReminder = choice[0];
                }
            }
        }

        public void onNothingSelected(AdapterView<?> parent) { }
    };

    /**
     * The layout resource is set before the inherited onCreate runs. The account is loaded before
     * any view is filled, because every input below reads from myAccount.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLayoutResource(R.layout.account_edit_screen);
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.title_account);
        // A missing "accountID" extra gives 0, which makes refreshAccount build a new unsaved
        // member.
        final int accountID = getIntent().getIntExtra("accountID", 0);
        refreshAccount(accountID);

        AccountDB db = new AccountDB(this);
        db.open();
        // The no-argument getAccount result is the selected account. The screen compares its id
        // with the edited one to choose between the first-setup layout and the family-member
        // layout.
        AccountItem itemSelectedAccount = db.getAccount();
        db.close();

        ClientDB dbClient = new ClientDB(this);
        dbClient.open();
        // The client selection list is only logged by size here; the client read next drives the
        // type-based layout choices.
        ArrayList<ClientItem> data = dbClient.getClientSelection();
        Log.d(tag, "CLIENT DB SIZE: " + data.size());
        final ClientItem client = dbClient.getClient();
        dbClient.close();

        boolean isSelectedAccount = false;
        if (myAccount.getID() == itemSelectedAccount.getID()) {
            isSelectedAccount = true;
        }

        // Only true together with isSelectedAccount does this switch the screen and saveAccount
        // into the first-setup flow.
        boolean shouldUpdateData = getIntent().getBooleanExtra("shouldUpdateData", false);

        LinearLayout registerHolder = (LinearLayout)findViewById(R.id.registerHolder);
        LinearLayout keyHolder = (LinearLayout)findViewById(R.id.keyHolder);
        LinearLayout selectAgeHolder = (LinearLayout)findViewById(R.id.selectAgeHolder);
        Button btnAccountDelete = (Button)findViewById(R.id.btnAccountDelete);
        btnAccountDelete.setOnClickListener(this);
        Button btnSelectLocation = (Button)findViewById(R.id.btnSelectLocation);
        btnSelectLocation.setOnClickListener(this);
        Button btnAccountSave = (Button)findViewById(R.id.btnAccountSave);
        btnAccountSave.setOnClickListener(this);

        EditText nameInput = (EditText)findViewById(R.id.inpName);
        EditText lastNameInput = (EditText)findViewById(R.id.inpLastName);
        et_email = (EditText)findViewById(R.id.inpEmail);
        EditText phoneInput = (EditText)findViewById(R.id.inpPhone);
        CheckBox chkQuickFill = (CheckBox)findViewById(R.id.chkQuickFill);
        CheckBox chkSpecials = (CheckBox)findViewById(R.id.chkSpecials);
        TextView lblWelcome = (TextView)findViewById(R.id.lblWelcome);
        TextView lblTitle = (TextView)findViewById(R.id.lblTitle);

        // Entry 0 is child and entry 1 is teenager. Through the age listener, child becomes age
        // type 2 and teenager becomes age type 1.
        Spinner selectAge = (Spinner) findViewById(R.id.selectAge);
        ArrayAdapter<CharSequence> spinnerAge = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
        spinnerAge.add(getResources().getString(R.string.child));
        spinnerAge.add(getResources().getString(R.string.teenager));
        spinnerAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selectAge.setAdapter(spinnerAge);
        selectAge.setOnItemSelectedListener(selectAgeListener);

        // Positions are 3, 4 and 6 months at 0 to 2, then none at 3; the recall listener relies on
        // that last position.
        selectRecallInterval = (Spinner) findViewById(R.id.selectRecallReminderInterval);
        recallReminderSpinner = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
        recallReminderSpinner.add("3 " + getResources().getString(R.string.months));
        recallReminderSpinner.add("4 " + getResources().getString(R.string.months));
        recallReminderSpinner.add("6 " + getResources().getString(R.string.months));
        recallReminderSpinner.add(getResources().getString(R.string.none));
        recallReminderSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selectRecallInterval.setAdapter(recallReminderSpinner);
        selectRecallInterval.setOnItemSelectedListener(selectRecallReminderListener);

        // The checkboxes go through onClick, which reads their state after the click has toggled
        // it.
        chkQuickFill.setOnClickListener(this);
        chkSpecials.setOnClickListener(this);

        // setSelection also fires the age listener, which recomputes selectedAge from the
        // position. A stored age type other than 1 shows the first entry and ends up as 2.
        selectedAge = myAccount.getAgeType();
        Log.d(tag, "age type: " + myAccount.getAgeType());
        if (myAccount.getAgeType() == 1) selectAge.setSelection(1);
        else selectAge.setSelection(0);

        // The key is kept here and written into the key input after the branches below, whichever
        // holder gets hidden.
        String strTitle = myAccount.getKey();
        Log.d(tag, "AccountEdit First Name: " + myAccount.getFirstName());
        Log.d(tag, "AccountEdit Name: " + myAccount.getName());
        nameInput.setText(myAccount.getName());

        Log.d(tag, "AccountEdit Last Name: " + myAccount.getLastName());
        lastNameInput.setText(myAccount.getLastName());

        et_email.setText(myAccount.getEmail());

        phoneInput.setText(myAccount.getPhone());

        // Only a stored value of exactly 1 counts as on; any other value shows unchecked and
        // stores 0 on the next save.
        if (myAccount.getPushQuickfill() == 1) {
            chkQuickFill.setChecked(true);
            quickFill = 1;
        } else {
            chkQuickFill.setChecked(false);
            quickFill = 0;
        }

        if (myAccount.getPushSpecials() == 1) {
            chkSpecials.setChecked(true);
            specials = 1;
        } else {
            chkSpecials.setChecked(false);
            specials = 0;
        }

        // First-setup layout for the selected account: the age picker and delete button are
        // hidden, and the welcome and title texts come from content lookups.
        if (isSelectedAccount && shouldUpdateData) {

            selectAgeHolder.setVisibility(View.GONE);

            // getContent is given a key string and a default string. The "{dentist_name}"
            // placeholder in the result is replaced by the client's display name.
            String welcomeTitle = getContent(getResources().getString(R.string.KEY_WELCOME_TITLE), getResources().getString(R.string.WELCOME_TITLE));
            String getStartedTitle = getContent(getResources().getString(R.string.KEY_GET_STARTED_TITLE), getResources().getString(R.string.GET_STARTED_TITLE));
            lblWelcome.setText(welcomeTitle.replace("{dentist_name}", client.getDisplayName()));
            lblTitle.setText(getStartedTitle);
            btnAccountDelete.setVisibility(View.GONE);

            // The key input stays visible only if either force flag is set or the package name
            // matches one of the two package-name resources, compared without regard to case.
            if (!getResources().getBoolean(R.bool.force_dds_anywhere) && !getResources().getBoolean(R.bool.force_my_dds)
                    && !getApplicationContext().getPackageName().equalsIgnoreCase(getResources().getString(R.string.PACKAGE_DDS_ANYWHERE))
                    && !getApplicationContext().getPackageName().equalsIgnoreCase(getResources().getString(R.string.PACKAGE_MY_DDS)))
                keyHolder.setVisibility(View.GONE);

            // Once the agreement is recorded, the registration checkbox is hidden. Before that it
            // starts checked and its state goes to the next screen as "sendSignupEmail".
            if (myAccount.getAgreement())
                registerHolder.setVisibility(View.GONE);

            CheckBox chkRegister = (CheckBox)findViewById(R.id.chkRegister);
            String registerTitle = getContent(getResources().getString(R.string.KEY_REGISTER_TITLE), getResources().getString(R.string.REGISTER_TITLE));
            String replacedTitle = registerTitle.replace("{dentist_name}", client.getDisplayName());
            chkRegister.setText(replacedTitle);
            chkRegister.setChecked(!myAccount.getAgreement());
        } else {
            lblWelcome.setText("Family Member");
            registerHolder.setVisibility(View.GONE);
            keyHolder.setVisibility(View.GONE);

            if (client.getTypeID() == 3 && !isSelectedAccount)
                selectAgeHolder.setVisibility(View.VISIBLE);
            else
                selectAgeHolder.setVisibility(View.GONE);

            // A new member (id 0) or the selected account itself cannot be deleted here. Email and
            // phone are prefilled from the selected account.
            if(myAccount.getID() == 0 || isSelectedAccount) {
                btnAccountDelete.setVisibility(View.GONE);
                et_email.setText(itemSelectedAccount.getEmail());
                phoneInput.setText(itemSelectedAccount.getPhone());
            }
        }

        // saveAccount reads the key from this input even when its holder is hidden, so the stored
        // key survives an edit that never shows it.
        EditText keyInput = (EditText)findViewById(R.id.inpKey);
        keyInput.setText(strTitle);

        // Hide the recall reminder setting for these practice types.
        if (client.getTypeID() == 7 || client.getTypeID() == 2 || client.getTypeID() == 4)
            ((LinearLayout) findViewById(R.id.recallReminderHolder)).setVisibility(View.GONE);

        // Hidden checkboxes keep the states loaded above, so quickFill and specials are saved
        // unchanged for this type.
        if (client.getTypeID() == 4) {
            ((LinearLayout) findViewById(R.id.quickFillHolder)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.specialsHolder)).setVisibility(View.GONE);
        }

        if (getIntent().getBooleanExtra("fromAccountSelect", false) && !isSelectedAccount) {
            TextView tv_phone_label = (TextView) findViewById(R.id.tv_phone_label);
            phoneInput.setVisibility(View.GONE);
            tv_phone_label.setVisibility(View.GONE);

            // The email field is used for the patient ID here.
            TextView tv_email_label = (TextView) findViewById(R.id.tv_email_label);
            tv_email_label.setText(getResources().getString(R.string.account_field_patient_id));

            TextView tv_patient_id_desc = (TextView) findViewById(R.id.tv_patient_id_desc);
            tv_patient_id_desc.setVisibility(View.VISIBLE);
            if (accountID == 0)
                et_email.setText("");
        }

        // The location button is shown only when Util reports more than one location; it leads to
        // changeLocation.
        if (Util.hasMultipleLocations())
            btnSelectLocation.setVisibility(View.VISIBLE);
        else
            btnSelectLocation.setVisibility(View.GONE);
    }

    /**
     * Validates the form, stores the account and, for the selected account during first setup,
     * resets its location, schedules the reminder and opens the next screen. The
     * "multiple_datasets" preference is set to false on every call, even when validation fails.
     * Checks run key, name, email, phone, and the first failure shows an alert and stops. Unlike
     * changeLocation, the last name is not required.
     */
    private void saveAccount() {

        getApplicationContext().getSharedPreferences("Client", MODE_MULTI_PROCESS).edit().putBoolean("multiple_datasets", false).apply();

        String name = ((EditText)findViewById(R.id.inpName)).getText().toString();
        String lastName = ((EditText)findViewById(R.id.inpLastName)).getText().toString();
        String email = ((EditText)findViewById(R.id.inpEmail)).getText().toString();
        String phone = ((EditText)findViewById(R.id.inpPhone)).getText().toString();
        EditText keyInput = (EditText)findViewById(R.id.inpKey);
        selectedKey = keyInput.getText().toString();


        // An empty or "#" key is replaced in the input by the first location_key entry, so a
        // second save passes this check.
        if ((selectedKey.equals("") || selectedKey.equals("#"))) {
            showAlert("Please provide a valid dentist key. If you do not have a valid dentist key, you can use 'demo'.");
            String[] keys = getResources().getStringArray(R.array.location_key);
            selectedKey = keys[0];
            keyInput.setText(selectedKey);
        } else if (name.equals("")) {
            showAlert("Please enter a name for this account.");
        } else if (email.equals("")) {
            showAlert("Please enter an email address for this account.");
        } else if (phone.equals("")) {
            showAlert("Please enter a phone number for this account.");
        } else {
            InfoDB dbInfo = new InfoDB(getApplicationContext());
            dbInfo.open();
            // Both settings are set to 0 only after validation succeeds, before the account row is
            // written.
            dbInfo.setSetting("processing", 0);
            dbInfo.setSetting("finished", 0);
            dbInfo.close();

            // The name input fills both the name and first-name slots. Agreement, location fields,
            // device token and external id are carried over from the loaded account.
            myAccount = new AccountItem(myAccount.getID(), name, email, phone, selectedKey, myAccount.getAgreement(),
                    myAccount.getLocationSelected(), selectedAge, myAccount.getLocationID(), name, lastName, myAccount.getDeviceToken(),
                    myAccount.getExternalID(), quickFill, specials);
            AccountDB db = new AccountDB(getApplicationContext());
            db.open();
            // The id returned by updateAccount is used to reload the row. myAccount then holds
            // what the database stored, including the new id of a new member.
            int id = db.updateAccount(myAccount);
            myAccount = db.getAccount(id);
            AccountItem actualAccount = db.getAccount();

            boolean shouldUpdateData = getIntent().getBooleanExtra("shouldUpdateData", false);
            // Started after myAccount is reloaded, so the request uses stored values. The save
            // flow does not wait for it and may finish the activity immediately after.
            fetchUserPoints();

            // Only the selected account in first-setup mode takes this path: location id reset to
            // 0, version strings cleared, reminder written, then the next screen. Every other save
            // closes the database and returns.
            if (actualAccount.getID() == myAccount.getID() && shouldUpdateData){
                db.updateLocationID(0);
                db.close();
                ClientDB base = new ClientDB(getApplicationContext());
                base.open();
                ClientItem client = base.getClient();
                base.close();
                clearVersions(getApplicationContext());
                CheckBox chkRegister = (CheckBox)findViewById(R.id.chkRegister);
                Log.d(tag, "Client ID: " + client.getClientID());
                Intent intent;
                // The reminder file is written only once the agreement has been given. Without the
                // agreement the user goes to AccountAgreement and no alarm is set here.
                if (myAccount.getAgreement()) {
                    // Get directory file name.
                    File parentDirectory = getDir("reminder", MODE_PRIVATE);
                    // Get reminder file name.
                    File reminderFile = new File(parentDirectory.getAbsolutePath() + "/reminders.txt");

                    // Check if reminder file exist
                    if (!reminderFile.exists()) {
                        // If not, create the file.
                        try {
                            // Get System timer so we can set the reminder timer.
                            Calendar cal = Calendar.getInstance();
                            // The current time is stored with the interval. The line "6,T" later
                            // schedules the alarm six calendar months after T.
                            cal.setTimeInMillis(System.currentTimeMillis());

                            // Create the file.
                            reminderFile.createNewFile();

                            // Create the text writer so we can add text to it.
                            FileWriter fileWriter = new FileWriter(reminderFile);

                            // Line format: "<interval months>,<saved time in millis>"
                            BufferedWriter bw = new BufferedWriter(fileWriter);
                            bw.write(recallReminder + "," + cal.getTimeInMillis());
                            bw.close();
                            // The file is read back right after writing. A "0" interval cancels
                            // any pending alarm, and any other value schedules one from the stored
                            // time.
                            BufferedReader br = new BufferedReader(new FileReader(reminderFile));

                            String str = "";
                            while ((str = br.readLine()) != null) {
                                String[] lines = str.split(",");
                                if (lines[0].equals("0")) {
                                    Log.d(AccountEdit.tag, "onCancel Recall Reminder: " + str);
                                    // Cancel reminder timer if user select none.
                                    cancelReminderTimer(getApplicationContext());
                                } else {
                                    Log.d(AccountEdit.tag, "onSave Recall Reminder: " + str);
                                    setReminderTimer(getApplicationContext(), lines[0], lines[1]);
                                }
                            }
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {

                        // The old file is removed and recreated so it holds only the single line
                        // written below.
                        reminderFile.delete();
                        reminderFile = new File(parentDirectory.getAbsolutePath() + "/reminders.txt");

                         try {
                            // Get System timer so we can set the reminder timer.
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(System.currentTimeMillis());

                            // Create the file.
                            reminderFile.createNewFile();

                            // Create the text writer so we can add text to it.
                            FileWriter fileWriter = new FileWriter(reminderFile);

                            BufferedWriter bw = new BufferedWriter(fileWriter);
                            bw.write(recallReminder + "," + cal.getTimeInMillis());
                            bw.close();
                            BufferedReader br = new BufferedReader(new FileReader(reminderFile));

                            String str = "";
                            while ((str = br.readLine()) != null) {
                                String[] lines = str.split(",");
                                if (lines[0].equals("0")) {
                                    Log.d(AccountEdit.tag, "onCancel Recall Reminder: " + str);
                                    // Cancel reminder timer if user select none.
                                    cancelReminderTimer(getApplicationContext());
                                } else {
                                    Log.d(AccountEdit.tag, "onSave Recall Reminder: " + str);
                                    setReminderTimer(getApplicationContext(), lines[0], lines[1]);
                                }
                            }
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Agreed accounts go straight to AccountProcessing. Both targets receive the
                    // registration checkbox state and the stored account id.
                    intent = new Intent(AccountEdit.this, AccountProcessing.class);
                } else {
                    intent = new Intent(AccountEdit.this, AccountAgreement.class);
                }
                intent.putExtra("sendSignupEmail", chkRegister.isChecked());
                intent.putExtra("accountID", myAccount.getID());
                // Started for a result with MAIN_MENU_CODE so onActivityResult can close this
                // screen when the flow reports MAIN_MENU_RESULT or FINISH_RESULT.
                startActivityForResult(intent, App.MAIN_MENU_CODE);
            } else {
                db.close();
                finish();
            }
        }
    }

    /**
     * Starts the reward lookup in the background and returns at once.
     */
    private void fetchUserPoints() {
        RewardHandler rewardHandler = new RewardHandler(ObnoTiaApplication.getAppContext());
        Log.d(tag, "check user points");

        new RewardPointsCheckAsync().execute();

    }

    /**
     * Posts a "Rewards"/"getPoints" packet and records a positive balance locally. All work
     * happens in doInBackground, and any failure is printed and swallowed.
     */
    private class RewardPointsCheckAsync extends AsyncTask<String, String, String> {

        boolean success = false;

        @Override
        protected String doInBackground(String... params) {

            JSONObject request = JSONClient.getPacket("Rewards", "getPoints");
            JSONObject param = new JSONObject();

            try {
                // The email comes straight from the input field, while the key, names and phone
                // come from the reloaded myAccount.
                param.put("email", et_email.getText().toString());
                param.put("practice_key", myAccount.getKey());
                param.put("client_id", Util.getClient().getClientID());
                param.put("first_name", myAccount.getFirstName());
                param.put("last_name", myAccount.getLastName());
                param.put("phone", myAccount.getPhone());
                request.put("Param", param);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Com sends the packet and returns the JSON response, whose "IsSuccess" and "Data"
            // fields are read below.
            JSONObject result = new JSONClient(getApplicationContext()).Com(request);
            Log.d(tag, "results:  " + result.toString());
            try {
                success = result.getBoolean("IsSuccess");
                if (success) {
                    Log.d(tag, "reward check is success");
                    int pointsBalance = result.getInt("Data");

                    Log.d("Referral Service", "balance: " + pointsBalance);
                    RewardHandler rewardHandler = new RewardHandler(ObnoTiaApplication.getAppContext());
                    // Only a positive balance is stored, keyed by the account email. Zero or a
                    // negative value leaves the RewardHandler as it was.
                    if (pointsBalance > 0) {
                        rewardHandler.setAccount(myAccount.getEmail());
                        rewardHandler.setPoints(pointsBalance);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Nothing is passed back; onPostExecute does nothing.
            return null;
        }

        @Override
        protected void onPostExecute(String strContent) {
        }
    }


    /**
     * Same validation and storage as saveAccount, with last name also required. It writes no
     * reminder file, starts no points lookup and leaves the "multiple_datasets" preference alone.
     * The same first-setup test decides between opening the next screen and finishing.
     */
    public void changeLocation() {
        String name = ((EditText)findViewById(R.id.inpName)).getText().toString();
        String lastName = ((EditText)findViewById(R.id.inpLastName)).getText().toString();
        String email = ((EditText)findViewById(R.id.inpEmail)).getText().toString();
        String phone = ((EditText)findViewById(R.id.inpPhone)).getText().toString();
        EditText keyInput = (EditText)findViewById(R.id.inpKey);
        selectedKey = keyInput.getText().toString();


        if ((selectedKey.equals("") || selectedKey.equals("#"))) {
            showAlert("Please provide a valid dentist key. If you do not have a valid dentist key, you can use 'demo'.");
            String[] keys = getResources().getStringArray(R.array.location_key);
            selectedKey = keys[0];
            keyInput.setText(selectedKey);
        } else if (name.equals("")) {
            showAlert("Please enter a name for this account.");
        } else if (lastName.equals("")) {
            showAlert("Please enter a last name for this account.");
        } else if (email.equals("")) {
            showAlert("Please enter an email address for this account.");
        } else if (phone.equals("")) {
            showAlert("Please enter a phone number for this account.");
        } else {
            InfoDB dbInfo = new InfoDB(getApplicationContext());
            dbInfo.open();
            dbInfo.setSetting("processing", 0);
            dbInfo.setSetting("finished", 0);
            dbInfo.close();

            myAccount = new AccountItem(myAccount.getID(), name, email, phone, selectedKey, myAccount.getAgreement(),
                    myAccount.getLocationSelected(), selectedAge, myAccount.getLocationID(), name, lastName, myAccount.getDeviceToken(),
                    myAccount.getExternalID(), quickFill, specials);
            AccountDB db = new AccountDB(getApplicationContext());
            db.open();
            int id = db.updateAccount(myAccount);
            myAccount = db.getAccount(id);
            AccountItem actualAccount = db.getAccount();

            boolean shouldUpdateData = getIntent().getBooleanExtra("shouldUpdateData", false);
            if (actualAccount.getID() == myAccount.getID() && shouldUpdateData){
                db.updateLocationID(0);
                db.close();
                clearVersions(getApplicationContext());
                CheckBox chkRegister = (CheckBox)findViewById(R.id.chkRegister);
                Intent intent;
                if (myAccount.getAgreement()) {
                    intent = new Intent(AccountEdit.this, AccountProcessing.class);
                } else {
                    intent = new Intent(AccountEdit.this, AccountAgreement.class);
                }
                intent.putExtra("sendSignupEmail", chkRegister.isChecked());
                intent.putExtra("accountID", myAccount.getID());
                startActivityForResult(intent, App.MAIN_MENU_CODE);
            } else {
                db.close();
                finish();
            }
        }
    }

    /**
     * Deletes the edited row and closes the screen without confirmation. onCreate shows the delete
     * button only for a stored member that is not the selected account.
     */
    public void deleteAccount() {
        AccountDB db = new AccountDB(getApplicationContext());
        db.open();
        db.deleteMember(myAccount.getID());
        db.close();

        finish();
    }

    /**
     * Reads the state after the click has toggled it: checked stores 1 and unchecked stores 0, for
     * the next save.
     */
    public void quickFillCheckPressed(View view) {
        boolean checked = ((CheckBox) view).isChecked();
        if (checked) {
            quickFill = 1;
            Log.d(tag, "Check QuickFill: " + quickFill);
        } else {
            quickFill = 0;
            Log.d(tag, "Check QuickFill: " + quickFill);
        }
    }

    /**
     * Same rule as quick-fill: checked stores 1 and unchecked stores 0.
     */
    public void specialsCheckPressed(View view) {
        boolean checked = ((CheckBox) view).isChecked();
        if (checked) {
            specials = 1;
            Log.d(tag, "Check Specials: " + specials);
        } else {
            specials = 0;
            Log.d(tag, "Check Specials: " + specials);
        }
    }

    /**
     * Schedules one wake-up alarm that fires the given number of calendar months after the saved
     * millis. Calendar.add keeps the time of day and clamps the day to the target month's length.
     * An interval of 0 schedules nothing. Non-numeric text throws NumberFormatException to the
     * caller.
     */
    public static void setReminderTimer(Context context, String intervalMonths, String lastSavedTime) {
        int interval = Integer.parseInt(intervalMonths);
        long lastTimeSaved = Long.parseLong(lastSavedTime);

        if (interval != 0) {

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(lastTimeSaved);
            cal.add(Calendar.MONTH, interval);

            // The formatted text is only used for logging; "hh" gives a 12-hour clock.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
            String lastTimeSavedText = sdf.format(new Date(cal.getTimeInMillis()));
            Log.d(tag, "Last Saved Time: " + lastTimeSavedText);

            AlarmManager service = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(context, ReminderAlarm.class);
            i.putExtra("recallReminderInterval", intervalMonths);
            // Request code 0 with the same target always yields the same PendingIntent, and
            // FLAG_UPDATE_CURRENT swaps in the new interval extra. Setting an alarm with an equal
            // PendingIntent replaces the earlier one, so at most one reminder alarm is pending.
            PendingIntent pending = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            Log.d(tag, "alarm 1: " + pending + "interval: " + intervalMonths + " lastTimeSaved: "+ lastTimeSavedText);

            service.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pending);
        }
    }

    /**
     * Builds a PendingIntent that matches the one setReminderTimer uses: same target and request
     * code 0, and extras do not affect the match. The cancel call therefore removes that alarm.
     */
    public static void cancelReminderTimer(Context context) {
        AlarmManager service = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, ReminderAlarm.class);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        Log.d(tag, "cancel alarm 1: " + pending);
        service.cancel(pending);
    }

    /**
     * Blanks the stored version string for every version except "quickfill" and "push_special",
     * which keep their values, then writes the result through UpdateDB. If the loop throws, the
     * error is logged and the names collected so far are still written.
     */
    public static void clearVersions(Context context) {
        ClientDB dbClient = new ClientDB(context);
        dbClient.open();
        ArrayList<VersionItem> versions = dbClient.getVersions();
        dbClient.close();

        JSONObject updatedVersions = new JSONObject();
        try {
            for (int i = 0; i < versions.size(); i++) {
                if (!versions.get(i).getName().equals("quickfill") && !versions.get(i).getName().equals("push_special"))
                    updatedVersions.put(versions.get(i).getName(), "");
            }
        } catch (Exception e) {
            Log.d(tag, "error: " + e.getMessage());
        }

        UpdateDB db = new UpdateDB(context);
        db.open();
        db.updateVersions(updatedVersions);
        db.close();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.account_edit_menu, menu);
        // Returning true makes the menu with the save action appear.
        return true;
    }

    /**
     * The save action in the menu runs the same saveAccount as the save button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.save) {
            saveAccount();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes every click registered in onCreate by view id. The two checkboxes land here after
     * their state has already changed.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAccountSave:
                saveAccount();
                break;
            case R.id.btnAccountDelete:
                deleteAccount();
                break;
            case R.id.btnSelectLocation:
                changeLocation();
                break;
            case R.id.chkQuickFill:
                quickFillCheckPressed(v);
                break;
            case R.id.chkSpecials:
                specialsCheckPressed(v);
                break;
        }
    }
}
