package com.obnotia.PRACTICE_NAME;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.ClientItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a contact to refer and confirm the referral details
 */
public class ReferralFind extends MainActivity {
    // Tag used for debugging
    public static final String tag = "ReferralFind";

    // Details of the person being referred
    public String myName = "";
    /**
     * Kept non-null after onCreate, which blanks missing extras, because sendListener calls equals
     * on these.
     */
    public String myNumber = "";
    public String myEmail = "";

    // define the integer needed for results when using an app chooser
    public final static int PICK_CONTACT = 1;

    // Define values that represent a set of actions that must be presented with dialog
    public final static int DIALOG_CHOOSE_PHONE = 1;
    /**
     * These ids only select a case in createDialog. They are separate from activity request codes
     * such as PICK_CONTACT.
     */
    public final static int DIALOG_CHOOSE_EMAIL = 2;
    public final static int DIALOG_CHOOSE_NAME = 3;

    /**
     * Each entry is (type label, value); name entries use "" as the label. The lists are recreated
     * for every new contact pick.
     */
    public ArrayList<Pair> phoneList;
    public ArrayList<Pair> emailList;
    public ArrayList<Pair> nameList;

    //
    // Override Android lifecycle methods
    //
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Save state data
        savedInstanceState.putInt("accountID", myAccount.getID());
        savedInstanceState.putInt("stateChanged", 1);
        // Keeps a picked or edited referral across a configuration change. It is restored and
        // re-rendered in onRestoreInstanceState.
        savedInstanceState.putString("phone", myNumber);
        savedInstanceState.putString("email", myEmail);
        savedInstanceState.putString("name", myName);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore the account in case of an OS configuration change
        refreshAccount(savedInstanceState.getInt("accountID"));

        myName = savedInstanceState.getString("name");
        myNumber = savedInstanceState.getString("phone");
        myEmail = savedInstanceState.getString("email");
        // The WebView page is built from these fields, so it must be rebuilt after restoring them.
        renderContact();
    }

    @Override
    // onActivityResult must be defined to receive an exitcode from activities launched with startActivityForResult
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(tag, "code: "+requestCode);
        Log.d(tag, "data: "+data);

        // Results from ReferralEdit carry the edited referral details
        if (resultCode == App.REFERRAL_SHOULD_FIND || resultCode == App.REFERRAL_SHOULD_CONFIRM) {
            String myCurrentEmail = data.getStringExtra("referEmail");
            String myCurrentName = data.getStringExtra("referName");
            String myCurrentPhone = data.getStringExtra("referPhone");

            // A null extra keeps the value already held.
            if (myCurrentEmail != null) {
                myEmail = myCurrentEmail;
            }

            if (myCurrentName != null) {
                myName = myCurrentName;
            }

            if (myCurrentPhone != null) {
                myNumber = myCurrentPhone;
            }

            // call the render screen function
            renderContact();

            // If the user tapped find in the edit screen, show the contact chooser again
            if (resultCode == App.REFERRAL_SHOULD_FIND) {
                // onStart reads and clears this flag to open the contact chooser.
                getIntent().putExtra("referFind", true);
            }

            // Reset the edit flag
            getIntent().putExtra("didEditReferral", false);
        } else if (requestCode == PICK_CONTACT) {
            // A contact was picked
            if (resultCode == Activity.RESULT_OK) {
                // assume we will find two or more instances
                phoneList = new ArrayList<Pair>();
                emailList = new ArrayList<Pair>();
                nameList = new ArrayList<Pair>();

                // reset all flags and details
                myName = "";
                myNumber = "";
                myEmail = "";

                Uri contactData = data.getData();
                processFind(contactData);
            } else {
                // Close the screen as the user either canceled or aborted the action
                finish();
            }
        } else if (resultCode == App.FINISH_REFERRAL) {
            // Terminate the activity
            setResult(App.FINISH_REFERRAL);
            finish();
        } else if (requestCode == App.MAIN_MENU_CODE) {
            if (resultCode == App.MAIN_MENU_RESULT) {
                // Terminate the activity
                setResult(App.MAIN_MENU_RESULT);
                finish();
            }
        }
    }

    /**
     * Opens the system contact picker. The chosen contact's URI comes back in onActivityResult
     * under PICK_CONTACT.
     */
    public void showContactChooser() {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
        contactPickerIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);

        // trigger the intent to display the contact picker app
        startActivityForResult(contactPickerIntent, PICK_CONTACT);
    }

    /**
     * The flag is cleared before the permission check, so a declined permission does not re-prompt
     * on every start. After a grant, onRequestPermissionsResult opens the chooser instead.
     */
    protected void onStart() {
        super.onStart();

        // Show the contact chooser once when requested
        if (getIntent().getBooleanExtra("referFind", false)) {
            // Set referFind to false
            getIntent().putExtra("referFind", false);

            if (ensureHasPermissions()) {
                // Show contact chooser
                showContactChooser();
            }
        }
    }

    /**
     * Create a new activity instance.
     */
    public void onCreate(Bundle savedInstanceState) {
        // Set the layout for this activity before calling super
        setLayoutResource(R.layout.referral_find_screen);

        // Create the base activity
        super.onCreate(savedInstanceState);

        // Update page titles with resource values
        setActionBarTitle(R.string.title_refer);
        // Track the page using the base mobile dentist page/screen names
        trackPage(MobileDentist.currentPath + "/Refer/Start");

        // Show the contact chooser by default
        if (!getIntent().hasExtra("referFind")) {
            // With no referFind extra, the chooser opens on first start. A caller can pass false
            // to skip it.
            getIntent().putExtra("referFind", true);
        }

        // Load the account record for the account ID passed in
        Intent intent = getIntent();
        refreshAccount(intent.getIntExtra("accountID", 0));

        // Lists of the contact details found
        phoneList = new ArrayList<Pair>();
        emailList = new ArrayList<Pair>();
        nameList = new ArrayList<Pair>();

        // Find a contact with the left button
        Button next = (Button) findViewById(R.id.btnLeft);
        next.setOnClickListener(findListener);

        // Edit the referral with the middle button
        Button find = (Button) findViewById(R.id.btnMiddle);
        find.setOnClickListener(editListener);

        // Set the referral confirmation button
        Button confirm = (Button) findViewById(R.id.btnRight);
        confirm.setOnClickListener(sendListener);

        // pull the passed in referral details
        myEmail = getIntent().getStringExtra("referEmail");
        myName = getIntent().getStringExtra("referName");
        myNumber = getIntent().getStringExtra("referPhone");

        // if nothing is found then blank them out
        if (myEmail == null) {
            myEmail = "";
        }
        if (myName == null) {
            myName = "";
        }
        if (myNumber == null) {
            myNumber = "";
        }

        // finished setting the default values
        renderContact();
    }

    /**
     * Rebuilds the confirmation page from the practice name and the current details. It is called
     * after every change to myName, myNumber or myEmail.
     */
    public void renderContact() {
        // Prepare database (open now to save multiple times opening/closing
        ClientDB clients = new ClientDB(getApplicationContext());
        clients.open();

        // Look for the dentist (for now it's just the first client record)
        ClientItem practice = clients.getClient();

        // All done with the client database
        clients.close();

        String content;

        // Default render content
        content =  "<html><head>"
                + "<title>Dental Anywhere</title>" // Browser page title
                + "<style>"
                + getString(R.string.WEB_HEADING)
                + getString(R.string.WEB_SUBHEADING)
                + getString(R.string.WEB_CONTENT);
        content += "</style>"
                + "</head><body>";
        content += "<h2>" + getResources().getString(R.string.referral_confirm) + "</h2>";

        // The {dentist_name} placeholder is filled with the display name of the first client
        // record.
        content += "<i>" + getContent(getResources().getString(R.string.KEY_REFERRAL_NOTIFICATION_TITLE), getResources().getString(R.string.REFERRAL_NOTIFICATION_TITLE)).replace("{dentist_name}", practice.getDisplayName()) + "</i><p></p>";

        // display patient name if it has been found already
        content += "<b>" + getResources().getString(R.string.name_w_colon) + " </b>" + TextUtils.htmlEncode(myName) + "<p></p>";
        // display patient phone number if it has been found
        content += "<b>" + getResources().getString(R.string.phone_w_colon) + " </b>" + TextUtils.htmlEncode(myNumber) + "<p></p>";
        // display the patient email if it has been found
        content += "<b>" + getResources().getString(R.string.email_w_colon) + " </b>" + TextUtils.htmlEncode(myEmail) + "<br><br><br><br><br>";
        content += "</body>";

        // prepare the content
        WebView w = (WebView) findViewById(R.id.webContent);
        // With a null MIME type, WebView treats the content as text/html.
        w.loadDataWithBaseURL("", content, null, "UTF-8", null);
    }

    /**
     * Different events that trigger when the find button is pressed
     */
    public final View.OnClickListener findListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Only show the chooser once the contacts permission is granted
            if (ensureHasPermissions()) {
                showContactChooser();
            }
        }
    };

    // called if they hit the edit field
    public final View.OnClickListener editListener = new View.OnClickListener() {
        public void onClick(View v) {
            //
            // Launch the edit activity
            //

            Intent next = new Intent(getApplicationContext(), ReferralEdit.class);
            next.putExtra("accountID", myAccount.getID());

            // Also send the referral details
            next.putExtra("referName", myName);
            next.putExtra("referEmail", myEmail);
            next.putExtra("referPhone", myNumber);

            // Return to ReferralEdit if it launched this activity, otherwise start it
            if (getIntent().getBooleanExtra("didEditReferral", false)) {
                // Let edit activity know we have not found the referral to avoid duplicate prompting
                next.putExtra("didFindReferral", false);

                // Send the referral details back to the edit activity
                setResult(App.REFERRAL_SHOULD_EDIT, next);

                // remove UI and go back to ReferralEdit
                finish();
            } else {
                // Let edit activity know we have found the referral to avoid duplicate prompting
                next.putExtra("didFindReferral", true);

                // Request 101 lets 102 from further down the chain close this screen.
                startActivityForResult(next, App.MAIN_MENU_CODE);
            }
        }
    };

    public final View.OnClickListener continueListener = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };

    // Launch send activity
    public final View.OnClickListener sendListener = new View.OnClickListener() {
        public void onClick(View v) {
            // if neither has been entered then notify them though a prompt that they need one
            if (myEmail.equals("") && myNumber.equals("")) {
                showAlert("Please provide an email address or a phone number to send this referral to.");
            } else {
                // Start the processing activity with the referral details
                Intent intent = new Intent(getApplicationContext(), ReferralProcessing.class);
                intent.putExtra("accountID", myAccount.getID());
                intent.putExtra("referName", myName);
                intent.putExtra("referEmail", myEmail);
                intent.putExtra("referPhone", myNumber);

                // setting both processing and finished to false to avoid ReferralResults show up incorrectly
                InfoDB settings = new InfoDB(getApplicationContext());
                settings.open();
                settings.setSetting("processing", 0);
                settings.setSetting("finished", 0);
                settings.close();

                startActivityForResult(intent, App.MAIN_MENU_CODE);
            }
        }
    };

    /*******************************************************
     * Utility and helper functions
     */
    protected void createDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id) {
            case DIALOG_CHOOSE_PHONE:
                builder.setTitle("Choose the correct phone number.");

                CharSequence[] phoneCharSeq = new CharSequence[phoneList.size()];
                for (int phoneIndex = 0; phoneIndex < phoneList.size(); phoneIndex++) {
                    phoneCharSeq[phoneIndex] = phoneList.get(phoneIndex).first.toString() + "\r\n" + phoneList.get(phoneIndex).second.toString();
                }

                // -1 means no item is preselected.
                builder.setSingleChoiceItems(phoneCharSeq, -1, onSelectPhone);
                break;
            case DIALOG_CHOOSE_EMAIL:
                builder.setTitle("Choose the correct email address.");

                CharSequence[] emailCharSeq = new CharSequence[emailList.size()];
                for (int emailIndex = 0; emailIndex < emailList.size(); emailIndex++) {
                    emailCharSeq[emailIndex] = emailList.get(emailIndex).first.toString() + "\r\n" + emailList.get(emailIndex).second.toString();
                }

                builder.setSingleChoiceItems(emailCharSeq, -1, onSelectEmail);
                break;
            case DIALOG_CHOOSE_NAME:
                builder.setTitle("Choose the correct name.");

                CharSequence[] nameCharSeq = new CharSequence[nameList.size()];
                for (int nameIndex = 0; nameIndex < nameList.size(); nameIndex++) {
                    nameCharSeq[nameIndex] = nameList.get(nameIndex).second.toString();
                }

                builder.setSingleChoiceItems(nameCharSeq, -1, onSelectName);
                break;
            default:
                // no action at the moment
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reads the picked contact and collects its phone numbers and emails. A value is filled in
     * automatically only when there is exactly one. With several, the phone dialog is shown first,
     * then the email dialog from onSelectPhone. The name comes from the first phone row, so a
     * contact without a phone gets no name.
     */
    private void processFind(Uri contactData) {
        Cursor cursor = getContentResolver().query(contactData, null, null, null, null);

        if (cursor.moveToFirst()) {
            // Read the contact ID and whether it has phone numbers
            String idResults = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // HAS_PHONE_NUMBER is stored as a string, so it is parsed before the > 0 test.
            int hasPhoneNumber = Integer.valueOf(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));

            if (hasPhoneNumber > 0) {
                //======================================================================================================================
                // Get the phone number(s)
                Cursor phoneCur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + idResults, null, null);

                while (phoneCur.moveToNext()) {
                    int phoneType = Integer.valueOf(phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)));
                    // For a custom phone type, getTypeLabel returns the "Phone" label given here.
                    String customPhoneLabel = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), phoneType, "Phone");
                    Pair phonePair = new Pair(customPhoneLabel, phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    phoneList.add(phonePair);

                    // take the display name from the first phone row
                    if (nameList.size() == 0) {
                        Pair namePair = new Pair("", phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                        nameList.add(namePair);
                    }
                }

                // automatically set myNumber just by selecting the contact
                if (phoneList.size() == 1) {
                    myNumber = phoneList.get(0).second.toString();
                }

                // automatically chooses the name if any detected
                if (nameList.size() > 0) {
                    myName = nameList.get(0).second.toString();
                }

                phoneCur.close();
            }

            // Get the email address(es)
            Cursor emailCur = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + idResults, null, null);

            while (emailCur.moveToNext()) {
                int emailType = Integer.valueOf(emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)));
                String customEmailLabel = (String) ContactsContract.CommonDataKinds.Email.getTypeLabel(getResources(), emailType, "Email");
                Pair emailPair = new Pair(customEmailLabel, emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
                emailList.add(emailPair);
            }
            emailCur.close();

            // automatically set myEmail just by selecting the contact
            if (emailList.size() == 1) {
                myEmail = emailList.get(0).second.toString();
            }

            // Now show any required dialogs for prompting the user the do first
            if (phoneList.size() > 1) {
                // show chooser for number of phone numbers
                createDialog(DIALOG_CHOOSE_PHONE);
            } else if (emailList.size() > 1) {
                // show chooser for number of emails
                createDialog(DIALOG_CHOOSE_EMAIL);
            } else {
                // Continue as default
                renderContact();
            }
        }

        // close the cursor
        cursor.close();
    }

    // Dialog Click listeners
    public final DialogInterface.OnClickListener onSelectPhone = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            // add the currently selected phone number to the form to be used on the display screen
            myNumber = phoneList.get(whichButton).second.toString();

            // once selection has been made, then dismiss the list so it goes away...
            dialog.dismiss();

            // Now show next dialogs for trying to collect all the info
            if (emailList.size() > 1) {
                // show chooser for number of emails
                createDialog(DIALOG_CHOOSE_EMAIL);
            } else {
                // Continue as default
                renderContact();
            }
        }
    };

    public final DialogInterface.OnClickListener onSelectEmail = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            // add the currently selected email address to the form to be used on the display screen
            myEmail = emailList.get(whichButton).second.toString();

            // once selection has been made, then dismiss the list so it goes away...
            dialog.dismiss();

            // Continue as default
            renderContact();
        }
    };

    public final DialogInterface.OnClickListener onSelectName = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            // add the currently selected name to the form to be used on the display screen
            myName = nameList.get(whichButton).second.toString();

            // once selection has been made, then dismiss the list so it goes away...
            dialog.dismiss();

            // Continue as default
            renderContact();
        }
    };

    /*******************************************************
     * Permission helper function
     */
    // Check and request permission if necessary
    // Return true if all permissions are granted, otherwise return false
    private boolean ensureHasPermissions() {
        // Captured so the dialog button listener can pass this activity to requestPermissions.
        final ReferralFind activity = this;
        int contactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        List<String> permissionsNeeded = new ArrayList<String>();

        if (contactsPermission != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }

        // If permissionsNeeded is empty that means we already granted all permission
        if (permissionsNeeded.isEmpty()) {
            return true;
        }

        // Returns false while the explanation dialog is up, so callers do not open the chooser
        // yet. After a grant, onRequestPermissionsResult (code 81) opens it.
        final String[] permissionsAsk = permissionsNeeded.toArray(new String[permissionsNeeded.size()]);

        android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.permission_required_title);
        alertBuilder.setMessage(R.string.permission_contact_desc);
        alertBuilder.setPositiveButton(R.string.permission_required_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 81 must match the requestCode checked in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(activity, permissionsAsk, App.PERMISSION_CONTACTS);
            }
        });
        alertBuilder.setNegativeButton(R.string.permission_required_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        android.support.v7.app.AlertDialog alert = alertBuilder.create();
        alert.show();

        return false;
    }

    /**
     * Shown when the contacts permission can no longer be requested from the app. It offers the
     * app's settings page instead.
     */
    public void askEnablePermissionsManually() {
        android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.permission_required_title);
        alertBuilder.setMessage(R.string.permission_enable_manually);
        alertBuilder.setPositiveButton(R.string.permission_required_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openSettings();
            }
        });
        alertBuilder.setNegativeButton(R.string.permission_required_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        android.support.v7.app.AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    public void openSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI with this app's package name opens its own details page.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == App.PERMISSION_CONTACTS) {
            // Request Resolver Permission
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission is granted
                showContactChooser();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                // Permission is denied but we won't be able to show aks for permission again (Permission denied with never showing again option checked)
                askEnablePermissionsManually();
            } else {
                Toast.makeText(this, R.string.permission_missing_required, Toast.LENGTH_LONG).show();
            }
        }
    }
}
