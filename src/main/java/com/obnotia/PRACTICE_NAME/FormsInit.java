/*
 * Runs the password step in front of a user's form data, in one of two modes picked by whether the
 * account's encrypted .dat file already exists for the current user form. In create mode the user
 * types a password twice; the account's contact details are encrypted under it into that file, and
 * the form is opened in WebForm. In verify mode the typed password must decrypt that file into a
 * JSON array. It then opens either WebForm or FormsMenu, depending on how many valid forms there
 * are and their completion state. A reset dialog clears every form's completed and sent flags and
 * deletes the account's whole user directory, returning to create mode.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.FormDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.AccountItem;
import com.obnotia.PRACTICE_NAME.items.FormsItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormsInit extends MainActivity {
    public static final String tag = FormsInit.class.getSimpleName();

    private Button btnNext, btnReset;
    private EditText inpPass, inpRePass;
    private TextView introTitle, intro, lblPass, lblPassBottomContent;
    private LinearLayout passHolder, repassHolder;
    /**
     * Holds the first password field's text as read by the latest nextClicked call; create mode
     * compares it with the confirmation field.
     */
    private String userpass = "";
    /**
     * Activity reference used as the Context for intents that are built inside anonymous listeners
     * and helper code.
     */
    private Context ctx = this;

    /**
     * Saves the account ID and both password fields' text so a rotation or process restore can put
     * them back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("accountID", this.myAccount.getID());
        savedInstanceState.putInt("stateChanged", 1);

        savedInstanceState.putString("inpPass", this.inpPass.getText().toString());
        savedInstanceState.putString("inpRePass", this.inpRePass.getText().toString());
    }

    /**
     * Reloads the account from the saved ID before restoring the fields, so myAccount matches the
     * restored state.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);

        this.refreshAccount(savedInstanceState.getInt("accountID"));

        this.inpPass.setText(savedInstanceState.getString("inpPass"));
        this.inpRePass.setText(savedInstanceState.getString("inpRePass"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A FINISH_RESULT from any child is passed on to this activity's own caller, so a finish
        // request closes the whole chain of screens.
        if(resultCode == App.FINISH_RESULT){
            setResult(App.FINISH_RESULT);
            finish();
        }
        else{
            switch(requestCode){
                case 200:
                    break;
                // Every child this screen opens uses MAIN_MENU_CODE, so a MAIN_MENU_RESULT from
                // WebForm or FormsMenu closes this screen.
                case App.MAIN_MENU_CODE:
                    if(resultCode == App.MAIN_MENU_RESULT){
                        finish();
                    }
                    break;
            }

        }
    }

    /**
     * Checks again on every return whether the user file exists. nextClicked may have created it,
     * or a reset may have deleted it, so the mode chosen in onCreate can be stale.
     */
    @Override
    protected void onResume(){
        super.onResume();

        this.refreshAccount(this.myAccount.accountID);

        String baseUrl = this.getDir("formdata", Context.MODE_PRIVATE).getAbsolutePath();
        FormDB db = new FormDB(this);
        db.open();
        FormsItem currentForm = db.getUserForm();
        Log.d(tag, "form name: " + currentForm.name);
        db.close();

        // The regex "//." means two slashes followed by any character. For a source like
        // "intake.zip" it matches nothing, so fileParts[0] is "intake.zip", and splitting on
        // "\\.zip" leaves the package name "intake".
        String[] fileParts = currentForm.source.split("//.");
        String pkgName = fileParts[0].split("\\.zip")[0];
        Log.d(tag, "PName: " + pkgName);
        // For account 7 and package "intake" this gives <app formdata
        // dir>/formdata/user_7/intake.dat, the same path nextClicked writes and the reset dialog's
        // directory deletion covers.
        String userPath = baseUrl + "/formdata/user_" + myAccount.accountID +"/" + pkgName + ".dat";

        File tempUser = new File(userPath);
        if(tempUser.exists()){
            intro.setText(R.string.FORMS_INTRO_PASS_CONTENT);

            repassHolder.setVisibility(View.GONE);
            passHolder.setVisibility(View.VISIBLE);
            btnReset.setVisibility(View.VISIBLE);
            lblPass.setText("Enter Your Password");

            // Clears the password on return to verify mode, so a previously typed password is not
            // left in the field.
            inpPass.setText("");
        }
        else{
            intro.setText(R.string.FORMS_INTRO_CONTENT);
            lblPass.setText("Create Your Password");
            repassHolder.setVisibility(View.VISIBLE);
            btnReset.setVisibility(View.GONE);
            passHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the screen, binds views and listeners, and picks the initial mode using the same path
     * derivation as onResume. Only onCreate and the reset dialog attach the IME listener, to
     * whichever field is the last one the user fills in.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setLayoutResource(R.layout.forms_init);
        super.onCreate(savedInstanceState);
        this.setActionBarTitle(getIntent().getStringExtra("actionbar_title_key"));

        Intent it = this.getIntent();
        // The account ID comes from the launching intent, with 0 when the extra is absent.
        this.refreshAccount(it.getIntExtra("accountID", 0));

        introTitle = (TextView)this.findViewById(R.id.introTitle);
        intro = (TextView)this.findViewById(R.id.intro);
        lblPass = (TextView)this.findViewById(R.id.lblPass);
        lblPassBottomContent = (TextView)this.findViewById(R.id.lblPassBottomContent);
        inpPass = (EditText)this.findViewById(R.id.inpPass);
        inpRePass = (EditText)this.findViewById(R.id.inpRePass);
        passHolder = (LinearLayout)this.findViewById(R.id.passHolder);
        repassHolder = (LinearLayout)this.findViewById(R.id.repassHolder);

        btnReset = (Button)this.findViewById(R.id.btnReset);
        btnReset.setOnClickListener(resetListener);
        btnNext = (Button)this.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(nextListener);

        intro.setText(R.string.FORMS_INTRO_CONTENT);

        String baseUrl = this.getDir("formdata", Context.MODE_PRIVATE).getAbsolutePath();
        FormDB db = new FormDB(this);
        db.open();
        FormsItem currentForm = db.getUserForm();
        Log.d(tag, "form name: " + currentForm.name);
        db.close();

        String[] fileParts = currentForm.source.split("//.");
        String pkgName = fileParts[0].split("\\.zip")[0];
        Log.d(tag, "PName: " + pkgName);
        String userPath = baseUrl + "/formdata/user_" + myAccount.accountID +"/" + pkgName + ".dat";
        Log.d(tag, "UserPath in OnCreate: " + userPath);

        File tempUser = new File(userPath);
        // Existing file means verify mode. The confirmation row is hidden, and nextClicked later
        // uses that hidden state to choose decryption.
        if(tempUser.exists()){
            intro.setText(R.string.FORMS_INTRO_PASS_CONTENT);

            repassHolder.setVisibility(View.GONE);
            passHolder.setVisibility(View.VISIBLE);
            btnReset.setVisibility(View.VISIBLE);
            lblPass.setText("Enter Your Password");
            // With one field, the keyboard's Go action on it submits directly through oeal.
            inpPass.setImeOptions(EditorInfo.IME_ACTION_GO);
            inpPass.setOnEditorActionListener(oeal);
        }
        else{
            intro.setText(R.string.FORMS_INTRO_CONTENT);
            lblPass.setText("Create Your Password");
            repassHolder.setVisibility(View.VISIBLE);
            btnReset.setVisibility(View.GONE);
            passHolder.setVisibility(View.VISIBLE);

            // In create mode the first field's Next action moves on to the confirmation field, and
            // only the confirmation field's Go submits.
            inpPass.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            inpRePass.setImeOptions(EditorInfo.IME_ACTION_GO);
            inpRePass.setOnEditorActionListener(oeal);
        }
    }

    /**
     * Sets completed to 0 and sent to 0 for every form returned by getForms, keyed by source. A
     * failure on one form is printed and the loop continues with the rest.
     */
    private void resetAllForms(){
        FormDB db = new FormDB(this.getApplicationContext());
        db.open();
        ArrayList<FormsItem> formsList;
        formsList = db.getForms();
        for(int i = 0; i < formsList.size(); i++) {
            try{
                db.updateCompleted(0, formsList.get(i).source);
                db.updateSent(0L, formsList.get(i).source);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        db.close();
    }

    /**
     * Routes only IME_ACTION_GO to nextClicked and returns true for it. Other actions return
     * false, so the keyboard's default handling, such as moving focus on Next, still applies.
     */
    private TextView.OnEditorActionListener oeal = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_GO) {
                nextClicked();
                handled = true;
            }
            return handled;
        }
    };

    /**
     * Asks for confirmation before wiping, since proceeding discards all data the user entered;
     * Cancel just dismisses the dialog.
     */
    private final View.OnClickListener resetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(FormsInit.this);
            builder.setTitle("Notice");
            builder.setMessage("This will reset " +
                    "all of your information that you have previously entered. " +
                    "Would you like to proceed?");
            builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Reloads the account from the launching intent, so the directory removed
                    // below belongs to that account ID.
                    int accountID = getIntent().getIntExtra("accountID", 0);
                    refreshAccount(accountID);
                    String baseUrl = getDir("formdata", Context.MODE_PRIVATE).getAbsolutePath();
                    // Form flags are reset before the files are deleted; a failed delete is only
                    // logged, and the flags stay reset.
                    resetAllForms();
                    // This is the account's directory rather than one package file, so every
                    // package's .dat file for this account is removed.
                    String userPath = baseUrl + "/formdata/user_" + myAccount.accountID;
                    Log.d(tag, "userPathDialog: " + userPath);
                    File delUser = new File(userPath);
                    try {
                        Util.deleteDir(delUser);
                    } catch (IOException e) {
                        Log.d(tag, "Failed to delete directory: " + e.getMessage());
                    }
                    // Switches the UI to create mode directly, because the user file no longer
                    // exists and onResume will not run while the dialog closes.
                    intro.setText(R.string.FORMS_INTRO_CONTENT);
                    lblPass.setText("Create Your Password");
                    repassHolder.setVisibility(View.VISIBLE);
                    btnReset.setVisibility(View.GONE);
                    passHolder.setVisibility(View.VISIBLE);
                    inpPass = (EditText)findViewById(R.id.inpPass);
                    inpPass.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    inpRePass.setImeOptions(EditorInfo.IME_ACTION_GO);
                    inpRePass.setOnEditorActionListener(oeal);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    };

    public final View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            nextClicked();
        }
    };

    /**
     * Handles both submit paths (button and keyboard Go). It reloads the account and reads the
     * current user form to derive the package name. It then either verifies the password by
     * decrypting the user file, or creates that file. In each success case it starts the next
     * screen for MAIN_MENU_CODE.
     */
    private void nextClicked(){
        Intent it = this.getIntent();
        this.refreshAccount(it.getIntExtra("accountID", 0));
        AccountItem a = this.myAccount;

        String decryptKey = inpPass.getText().toString();
        JSONArray info = null;

        FormDB db = new FormDB(this.getApplicationContext());
        db.open();
        FormsItem currentForm = db.getUserForm();
        Log.d(tag, "form name: " + currentForm.name);
        db.close();

        String baseUrl = this.getDir("formdata", Context.MODE_PRIVATE).getAbsolutePath();

        String[] fileParts = currentForm.source.split("//.");
        String pkgName = fileParts[0].split("\\.zip")[0];
        Log.d(tag, "PName: " + pkgName);

        userpass = this.inpPass.getText().toString();

        // Collects the account's contact details for storage in the user file. Gender and the
        // birth date parts are stored as empty strings.
        JSONObject userInfo = null;
        try{
            userInfo = new JSONObject();
            userInfo.put("FirstName", a.getFirstName());
            userInfo.put("LastName", a.getLastName());
            userInfo.put("PhoneNumber", a.getPhone());
            userInfo.put("Email", a.getEmail());
            userInfo.put("Gender", "");
            userInfo.put("BirthMonth", "");
            userInfo.put("BirthDay", "");
            userInfo.put("BirthYear", "");
        }
        catch(Exception e){
            Log.e(tag,e.getMessage());
        }
        Log.d(tag, "user info: " + userInfo);



        // The hidden confirmation row (set when the user file exists) selects verify mode; the
        // visible row selects create mode.
        if (!this.repassHolder.isShown()) {

            String infoEncrypt = "";

            try{
                byte[] key = Util.getmd5(this.inpPass.getText().toString());
                Log.d(tag, "Decrypt Key: " + key.toString());
                // Any decryption failure is only logged and leaves infoEncrypt as "", which the
                // JSON parse below then rejects.
                infoEncrypt = Util.decryptFormData(baseUrl, pkgName, this.myAccount.getID(), decryptKey);
                Log.d(tag, "info: " + infoEncrypt.toString());
            }
            catch(Exception e){
                Log.d(tag, "Decrypt Exception: " + e.getMessage());
            }

            try {
                Log.d(tag, "Info JSON: " + infoEncrypt.toString());
                // Parsing as a JSONArray doubles as the password check. An empty string or text
                // that isn't a JSON array throws JSONException, which sets info to null.
                info = new JSONArray(infoEncrypt);

            }
            catch (JSONException e){
                Log.d(tag, "UserInfo Exception: " + e.getMessage());
                info = null;
            }

            if (info == null) {
                this.showAlert("Your password could not be verified. If you have forgotten your password, you may reset it.");
            }
            else {
                FormDB db1 = new FormDB(this.getApplicationContext());
                db1.open();
                FormsItem userForm = db1.getUserForm();
                // countValidForms picks the branch below when the user form is already completed.
                int countValid = db1.countValidForms();
                String[] baseBddFile = userForm.source.split("//.");

                // An unfinished user form always opens directly in WebForm, whatever the other
                // forms' state.
                if(userForm.completed == 0){
                    Log.d(tag,"Option 1");
                    String[] pName = baseBddFile[0].split("\\.zip");
                    Intent intent = new Intent(ctx, WebForm.class);
                    intent.putExtra("accountID", getIntent().getIntExtra("accountID", 0));
                    intent.putExtra("formPackageName", pName[0]);
                    intent.putExtra("formIndex", 0);
                    intent.putExtra("formPageName","index.html");
                    intent.putExtra("formPass", this.inpPass.getText().toString());
                    startActivityForResult(intent, App.MAIN_MENU_CODE);
                }
                else if(countValid == 1) {
                    ArrayList<FormsItem> form = db1.getValidForms();
                    if (form.size() > 0) {
                        FormsItem item = form.get(0);
                        String[] bddFile1 = item.source.split("//.");
                        if (item.completed > 0) {
                            Log.d(tag,"Option 2");
                            Intent intent = new Intent(ctx, FormsMenu.class);
                            intent.putExtra("formPackageName", pkgName);
                            intent.putExtra("formIndex", 0);
                            intent.putExtra("formPageName", "index.html");
                            intent.putExtra("formPass", this.inpPass.getText().toString());
                            intent.putExtra("actionbar_title_key", getIntent().getStringExtra("actionbar_title_key"));
                            startActivityForResult(intent, App.MAIN_MENU_CODE);
                        }
                        else {
                            Log.d(tag,"Option 3");
                            String[] pName = bddFile1[0].split("\\.zip");
                            Intent intent = new Intent(ctx, WebForm.class);
                            intent.putExtra("accountID", getIntent().getIntExtra("accountID", 0));
                            intent.putExtra("formPackageName", pName[0]);
                            intent.putExtra("formIndex", 0);
                            intent.putExtra("formPageName", "index.html");
                            intent.putExtra("formPass", this.inpPass.getText().toString());
                            startActivityForResult(intent, App.MAIN_MENU_CODE);
                        }
                    }
                }
                else{
                    Log.d(tag,"Option 4");
                    Intent intent = new Intent(ctx, FormsMenu.class);
                    intent.putExtra("formPackageName", pkgName);
                    intent.putExtra("formIndex", 0);
                    intent.putExtra("formPageName", "index.html");
                    intent.putExtra("formPass", this.inpPass.getText().toString());
                    startActivityForResult(intent, App.MAIN_MENU_CODE);
                }
                db1.close();
            }


        }
        else {
            // An empty password is rejected before the match check, so two empty fields do not
            // count as a match.
            if (userpass.equals("")) {
                this.showAlert("Please provide a password.");
            }
            else if (!userpass.equals(this.inpRePass.getText().toString())) {
                this.showAlert("Your passwords do not match.");
            }
            else {
                byte[] key = Util.getmd5(this.inpRePass.getText().toString());
                //Build user file based on pkg name
                String userPath = baseUrl + "/formdata/user_" + this.myAccount.accountID + "/" + pkgName + ".dat";
                Log.d(tag, "User Path: " + userPath);
                File newUser = new File(userPath);
                // Creates the user_<accountID> directory first so createNewFile has a parent to
                // write into; a create failure is only logged, and encryption is still attempted.
                newUser.getParentFile().mkdirs();
                try {
                    newUser.createNewFile();

                } catch (IOException e) {
                    Log.d(tag, "File was not created: " + e.getMessage());
                }
                //Encrypt the account info into the user file
                ArrayList<JSONObject> dataToEncrypt = new ArrayList<JSONObject>();

                dataToEncrypt.add(userInfo);
                // ArrayList.toString on a one-element list yields "[" + the JSONObject text + "]".
                // That is valid JSON array text, which the verify branch later parses with new
                // JSONArray.
                String infoEncrpyt = dataToEncrypt.toString();
                Log.d(tag, "dataToEncrypt: " + infoEncrpyt);
                try{
                    Log.d(tag, "Encrpyt Key: " + key);
                    Util.encryptFormData(baseUrl, infoEncrpyt, pkgName, this.myAccount.getID(), decryptKey);
                }
                catch(Exception e){
                    Log.d(tag, "Encrypt Exception: " + e.getMessage());
                    // Deleting the file after a failed encryption keeps the screen in create mode
                    // on the next visit, instead of leaving a file that verify would then fail to
                    // decrypt.
                    newUser.delete();
                    this.showAlert("Your password could not be saved. Please try again.");
                    return;
                }
                Log.d(tag,"Option 5");
                // After the file is created, the user form is opened directly in WebForm with the
                // new password.
                Intent intent = new Intent(ctx, WebForm.class);
                intent.putExtra("accountID", getIntent().getIntExtra("accountID", 0));
                intent.putExtra("formPackageName", pkgName);
                intent.putExtra("formIndex", 0);
                intent.putExtra("formPageName", "index.html");
                intent.putExtra("formPass", this.inpPass.getText().toString());
                startActivityForResult(intent, App.MAIN_MENU_CODE);
            }
        }
    }
}
