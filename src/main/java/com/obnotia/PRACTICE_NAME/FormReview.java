/*
 * Shows the PDF generated for a completed form so the user can review it before sending. From the
 * action bar the user can reopen the form in WebForm for editing. The Send button starts
 * FormProcessing with the SUBMIT action. Back navigation goes to FormsMenu instead of finishing.
 * The PDF view is released in onStop and in edit, and onResume reloads it when the view is not
 * shown. The PDF path is built from the formdata directory, the stored account's ID and the form's
 * source name.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.AccountItem;
import com.obnotia.PRACTICE_NAME.items.FormsItem;
import com.joanzapata.pdfview.PDFView;

import java.io.File;

public class FormReview extends MainActivity implements View.OnClickListener {

    public static final String tag = FormReview.class.getSimpleName();
    /**
     * userpass is the form password from the "formPass" extra. It is forwarded to FormProcessing
     * when the form is submitted.
     */
    private String packageName = "", userpass = "";
    private FormsItem FORM;

    public void onCreate(Bundle savedInstanceState) {
        setLayoutResource(R.layout.forms_review);
        super.onCreate(savedInstanceState);
        // This title is replaced by the form's name on the next lines when the FORM extra is
        // present.
        setActionBarTitle(this.getIntent().getStringExtra("actionbar_title_key"));
        try {
            FORM = (FormsItem) this.getIntent().getExtras().get("FORM");
            setActionBarTitle(FORM.name);
            userpass = this.getIntent().getStringExtra("formPass");
            packageName = this.getIntent().getStringExtra("formPackageName");
            Log.d(tag, "user pass in web form: " + (userpass != null ? "set" : "null"));
            // If there is no password, the user is sent to FormsInit. onCreate still finishes
            // setting up this screen.
            if (userpass == null) {
                logout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        refreshAccount(this.getIntent().getIntExtra("accountID", 0));

        Button send = (Button) this.findViewById(R.id.btn_send);
        send.setOnClickListener(this);
        showPDF();
    }

    private void logout() {
        Intent intent = new Intent(this, FormsInit.class);
        // CLEAR_TOP is set so that, if FormsInit is already on the back stack, the screens above
        // it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("accountID", myAccount.accountID);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.form_review, menu);
        return true;
    }

    // handles the edit item and the home button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both handled items return true so the event is not passed on to super.
        if (id == R.id.action_edit) {
            edit();
            return true;
        }
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void edit() {
        Log.d(tag, "edit called");
        Intent intent = new Intent(this, WebForm.class);
        intent.putExtra("accountID", getIntent().getIntExtra("accountID", 0));
        intent.putExtra("formPackageName", packageName);
        // Opens the form's web pages at index 0 with "index.html" as the first page, keeping the
        // same package and password.
        intent.putExtra("formIndex", 0);
        intent.putExtra("formPageName", "index.html");
        intent.putExtra("formPass", this.getIntent().getStringExtra("formPass"));
        intent.putExtra("FORM_NAME", FORM.name);

        startActivity(intent);
        ((PDFView) findViewById(R.id.pdfview)).recycle();  //release the old one
    }

    /**
     * Does not call super, so Back does not finish this screen. Instead it opens FormsMenu with
     * CLEAR_TOP and the current password.
     */
    public void onBackPressed() {
        Intent intent = new Intent(ObnoTiaApplication.getAppContext(), FormsMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("accountID", myAccount.accountID);
        intent.putExtra("formPass", this.getIntent().getStringExtra("formPass"));
        startActivity(intent);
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
        // Result 53 is passed up before finishing. requestCode 200 is ignored. A MAIN_MENU result
        // finishes without setting a result of its own.
        if (resultCode == 53) {
            setResult(53);
            finish();
        } else if (requestCode == 200) {
            // nothing to do
        } else if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAccount(this.getIntent().getIntExtra("accountID", 0));
        PDFView pdfView = (PDFView)this.findViewById(R.id.pdfview);
        // Reloads the PDF only when the view exists and is not currently shown.
        if (pdfView != null && !pdfView.isShown()) {
            showPDF();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        PDFView pdfView = (PDFView)this.findViewById(R.id.pdfview);
        // Releases the PDF view's resources while the screen is not visible.
        if (pdfView != null && pdfView.isShown()) {
            pdfView.recycle();
        }
    }

    private void showPDF() {
        PDFView pdf;
        pdf = (PDFView) this.findViewById(R.id.pdfview);

        try {
            pdf.setVisibility(View.VISIBLE);
            // Opens the document at page 1 with no minimap and with swiping enabled. If loading
            // throws, the view is hidden.
            pdf.fromFile(getPdfName()).defaultPage(1).showMinimap(false).enableSwipe(true).load();
        } catch (Exception ex) {
            pdf.setVisibility(View.INVISIBLE);
            ex.printStackTrace();
        }
    }

    private File getPdfName() {

        String docPath = "";
        File docDir = ObnoTiaApplication.getAppContext().getDir("formdata", Context.MODE_PRIVATE);
        docPath = docDir.getAbsolutePath();

        AccountDB db = new AccountDB(ObnoTiaApplication.getAppContext());
        db.open();
        // The account ID comes from AccountDB.getAccount(), not from myAccount.
        AccountItem account = db.getAccount();
        db.close();
        String packageName2 = FORM.source;
        packageName2 = packageName2.replace(".zip", "");
        packageName2 = packageName2.trim();
        // For example, the source "intake.zip " becomes "intake", giving <formdata
        // dir>/formdata/user_<id>/intake.pdf. This is the same path that FormProcessing uploads
        // from.
        String formPDFPath = docPath+"/formdata/user_"+account.accountID+"/"+packageName2+".pdf";

        return new File (formPDFPath);
    }

    private void submitForm() {

        Log.d(tag, "submit form called");
        Intent intent = new Intent(this, FormProcessing.class);
        // The SUBMIT action tells FormProcessing to upload this form's PDF. It reads the upload
        // name from FORM.source.
        intent.putExtra("action", FormProcessing.SUBMIT);
        intent.putExtra("accountID", myAccount.accountID);
        intent.putExtra("formPackageName", packageName);
        intent.putExtra("formIndex", 0);
        intent.putExtra("formPageName", "index.html");
        intent.putExtra("formPass", userpass);
        intent.putExtra("FORM", FORM);
        this.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_send) {
            this.submitForm();
        }
    }
}
