/*
 * Shows a progress screen while a background task either processes or submits one patient form,
 * then moves on to the next screen. The "action" extra chooses the work. PROCESS decrypts the
 * locally saved answers for the form package and sends them as JSON through
 * JSONClient.downloadFormRequest. SUBMIT uploads the form's PDF as a multipart request and, if the
 * upload succeeds, marks the form completed and sent. The action, packageName and FORM fields are
 * set in onCreate and then read by the background thread and by showComplete after it. When the
 * task finishes, it sets the "finished" setting to 1 and opens FormReview after processing, or
 * FormsMenu after submitting.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.configurations.API;
import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.data.FormDB;
import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.data.JSONClient;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.ClientItem;
import com.obnotia.PRACTICE_NAME.items.FormsItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormProcessing extends MainActivity {

    public static final int PROCESS = 1;
    public static final int SUBMIT = 2;

    private static final String tag = FormProcessing.class.getSimpleName();
    /**
     * The default of 1 equals PROCESS, so a screen started without extras runs the processing
     * path.
     */
    private int action = 1;
    private String packageName = "";
    private FormsItem FORM;

    public void onCreate(Bundle savedInstanceState) {
        setLayoutResource(R.layout.processing_screen);
        super.onCreate(savedInstanceState);
        refreshAccount(this.getIntent().getIntExtra("accountID", 0));

        try {
            if (this.getIntent().getExtras() != null) {
                // If the intent has no "action" value, the action defaults to PROCESS.
                action = this.getIntent().getExtras().getInt("action", PROCESS);
                FORM = (FormsItem) this.getIntent().getExtras().get("FORM");

                // An exception anywhere in this block, including a missing FORM extra, is printed,
                // and onCreate continues with whatever fields were already set.
                packageName = FORM.formPackage;

                // A null package name, or one shorter than two characters, is replaced by the
                // "formPackageName" extra.
                if (packageName == null || packageName.length() < 2) {
                    packageName = this.getIntent().getExtras().getString("formPackageName");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ((TextView) this.findViewById(R.id.processingText)).setText(getResources().getString(R.string.patient_forms_processing));
        // Started only on the first creation; a re-created screen leaves the work to the task
        // already running, which opens the next screen.
        if (savedInstanceState == null) {
            new BackgroundTask().execute();
        }
    }

    /** Runs the selected form action off the main thread **/
    private class BackgroundTask extends AsyncTask<Void, String, String> {

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            Log.e(tag, "on Post Execute!!!");

            // onPostExecute runs on the main thread, so finishTask can update the views and start
            // the next screen.
            finishTask();
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.e(tag, "do In Background!!!");

            // Only PROCESS (1) and SUBMIT (2) do any work. Any other action value skips straight
            // to finishTask.
            if (action == PROCESS) {
                processForm();
            } else if (action == SUBMIT) {
                submitForm();
            }
            return null;
        }
    }

    //process the form the user filled in the web app for this particular form package
    private void processForm() {
        String userPass = this.getIntent().getStringExtra("formPass");
        // Only logs whether the password is present, never its value.
        Log.d(tag, "user pass in web form: " + (userPass != null ? "set" : "null"));
        String formPageName = this.getIntent().getStringExtra("formPageName");
        // Replaces the value chosen in onCreate with the intent extra. showComplete later forwards
        // this value to FormReview.
        packageName = this.getIntent().getStringExtra("formPackageName"); //still need packaged name for sending the file to the server;
        
        JSONClient client = new JSONClient(this);
        
        FormDB formsDataDB = new FormDB(this);
        formsDataDB.open();
        FormsItem F = formsDataDB.getForm(formsDataDB.getFormWithPackage(packageName));  //F = form data
        ArrayList<FormsItem> forms = formsDataDB.getValidForms(); //forms = valid forms
        formsDataDB.close();

        JSONObject formData = null; //data to be submitted
        JSONArray formsToSend = new JSONArray();
        
        // Scans the valid forms for the one whose source name matches the package. For example,
        // the source "intake.zip" becomes "intake", which matches a package "Intake" because the
        // comparison ignores case.
        for (int i = 0; i < forms.size(); i++)
        {
            FormsItem form = forms.get(i);
            String package1 = form.source.replace(".zip", "");
            package1 = package1.trim();
            Log.e(tag, "F package: "+package1 + "  package: "+ packageName);
            if (package1.equalsIgnoreCase(packageName))
            { //only process the current form, i.e. break after the current form is processed;
            	   Log.d(tag, "forms to send iteration "+i);
                   Log.d(tag, "form "+form.name);
                   
                   String info = "";
                   try 
                   {
                       File docDir = this.getDir("formdata", Context.MODE_PRIVATE);
                       String docPath = docDir.getAbsolutePath();
                       Log.d(tag, "docDir: " + docPath);
                       // If decryption throws, info stays an empty string and the form is not
                       // added to formsToSend.
                       info = Util.decryptFormData(docPath, packageName, myAccount.accountID, userPass); //decrypts with current package name;
                   } 
                   catch (Exception e) 
                   {
                       e.printStackTrace();
                   }	
                	    
                   JSONObject formDataJSON;
                   // The answers are sent only when the decrypted text is non-empty and the form's
                   // completed count is above zero.
                   if (!info.equalsIgnoreCase("") && (form.completed > 0))
                   {   
                	   Log.d(tag, "info content not empty and complete for "+form.name);                	   
                	   formDataJSON = null;
                	   formDataJSON = new JSONObject();
                       try 
                       {
                    	     formDataJSON.put("FormName", package1);
                             // The decrypted text must be a JSON array. If parsing fails, the
                             // exception is printed and the object is still sent holding only
                             // FormName.
                             formDataJSON.put("Sections", new JSONArray(info));
                       }
                       catch (JSONException e) 
                       {
                           e.printStackTrace();
                       }
                	   
                      formsToSend.put(formDataJSON);
                   }
                   // The loop stops at the first matching form whether or not it was added, so
                   // formsToSend holds at most one entry.
                   break;
            }
        }
        Log.d(tag, "formsToSend.length: "+formsToSend.length());
        // If nothing was added, no request is made and the task goes on to finishTask.
        if (formsToSend.length() > 0) 
        {
            formData = new JSONObject();
            JSONObject Param = new JSONObject();
            String formName = "";
            try 
            {
                formData.put("CallID", 0);
                formData.put("UserID", "0");
                // Builds the payload
                // {"CallID":0,"UserID":"0","Param":{"Form":{"FormName":…,"Sections":[…]}}} from
                // the single collected form.
                Param.put("Form", formsToSend.get(0));
                formData.put("Param", Param);
                formName = formsToSend.getJSONObject(0).getString("FormName");

            } 
            catch (JSONException e) 
            {
                e.printStackTrace();
            }

            client.downloadFormRequest(formData, formName);
        }
    }

    public void finishTask(){
        InfoDB iConn = new InfoDB(ObnoTiaApplication.getAppContext());
        iConn.open();
        // The previous "finished" value is read only so it can be logged. It is then set to 1
        // whatever it was.
        int Finished = iConn.getSetting("finished");
        iConn.close();
        Log.d(tag, "finished: "+Finished);
        iConn = new InfoDB(ObnoTiaApplication.getAppContext());
        iConn.open();
        iConn.setSetting("finished", 1);
        iConn.close();
        showComplete();
       
    }

    private void showComplete() {
        ProgressBar pBar = (ProgressBar) this.findViewById(R.id.ProgressBar);
        // Hides the progress bar before leaving the screen, on both paths.
        pBar.setVisibility(View.INVISIBLE);

        if (action == PROCESS) {
            Intent intent = new Intent(ObnoTiaApplication.getAppContext(), FormReview.class);
            // CLEAR_TOP is set so that, if FormReview is already on the back stack, the screens
            // above it are cleared.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("accountID", myAccount.accountID); //still need to pass this so that pdf can be grabbed;
            intent.putExtra("formPackageName", packageName);
            // FORM can be null if onCreate failed to read it. In that case the extra is omitted.
            if(FORM != null){
                intent.putExtra("FORM", FORM);
            }
            intent.putExtra("formPass", this.getIntent().getStringExtra("formPass"));
            startActivity(intent);
        } else {
            Button done = (Button) this.findViewById(R.id.btn_processing_done);
            // The done button is hidden for every action other than PROCESS. Only SUBMIT then goes
            // on to FormsMenu.
            done.setVisibility(View.INVISIBLE);
            if (action == SUBMIT) {
                Intent intent = new Intent(ObnoTiaApplication.getAppContext(), FormsMenu.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("accountID", myAccount.accountID);
                intent.putExtra("formPass", this.getIntent().getStringExtra("formPass"));
                startActivity(intent);
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("accountID", this.myAccount.getID());
        savedInstanceState.putInt("stateChanged", 1);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int passedID = savedInstanceState.getInt("accountID");
        refreshAccount(passedID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 53 is checked first. It is passed up and closes this screen whatever
        // the request code.
        if(resultCode == 53){
            setResult(53);
            finish();
        }
        else if(requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT){
            setResult(App.MAIN_MENU_RESULT);
            finish();
        }
    }

    private void updateFormsToSent() {
        Log.d(tag, "Updating forms sent");
    }

    private void submitForm() {
        String userPass = this.getIntent().getStringExtra("formPass");
        Log.d(tag, "user pass in web form: " + (userPass != null ? "set" : "null"));
        // packageName keeps the ".zip" suffix here. updateFormSent uses it as the key for the
        // form's database row.
        packageName = FORM.source;
        Log.d(tag, "packaged name: " + packageName);

        //build the upload name and the local pdf path for this form
        JSONClient client = new JSONClient(this);
        String docPath = "";
        try
        {
            File docDir = this.getDir("formdata", Context.MODE_PRIVATE);
            docPath = docDir.getAbsolutePath();
            Log.d(tag, "docDir: " + docPath);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        String packageName2 = FORM.source;
        packageName2 = packageName2.replace(".zip", "");
        packageName2 = packageName2.trim();

        // The upload name combines the trimmed package, the account's first and last names and the
        // current time. For example, "intake.zip" gives "intake-<first>-<last>-<millis>.pdf".
        String newFileName = packageName2+"-"+myAccount.firstName+"-"+myAccount.lastName+"-"+Long.toString(System.currentTimeMillis())+".pdf";
        // Uses the same folder layout that FormReview.getPdfName reads: <formdata
        // dir>/formdata/user_<accountID>/<package>.pdf.
        String formPDFPath = docPath+"/formdata/user_"+myAccount.accountID+"/"+packageName2+".pdf";
        Log.e(tag, "pdfFile: "+formPDFPath);
        Log.e(tag, "newFileName: "+newFileName);
        ClientDB db = new ClientDB(this);
        db.open();
        ClientItem client2 = db.getClient();
        db.close();

        Log.e(tag, "URL: "+new API(this).makeSecure().endpoint(6)+client2.getClientID());
        // Uploads the PDF under the form field "userfile" to the secure endpoint 6 URL with the
        // stored client's ID appended.
        String result = client.multipartRequest(new API(this).makeSecure().endpoint(6)+client2.getClientID(),  newFileName, formPDFPath, "userfile", "application/octet-stream");
        // Any result other than "-2-3" or "ERROR", compared without regard to case, counts as a
        // successful upload.
        if (!result.equalsIgnoreCase("-2-3") && !result.equalsIgnoreCase("ERROR")) {
            //mark the form completed and store the latest sent time
            updateFormSent(packageName);
        }

    }

    private void updateFormSent(String form_name) {
        FormDB formsDB = new FormDB(getApplicationContext());
        formsDB.open();
        Log.d(tag, "updateCompleted: " + form_name);
        // Sets completed to 1 and records the send time in epoch milliseconds, both for the form
        // name passed in.
        formsDB.updateCompleted(1, form_name);
        formsDB.updateSent(Calendar.getInstance().getTimeInMillis(), form_name);
        formsDB.close();
    }

}
