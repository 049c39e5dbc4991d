/*
 * Runs one page of a locally stored HTML form in a WebView and stores what the user enters through
 * Util.encryptFormData. The formPackageName, formPageName, formIndex and formPass extras select
 * the page and its data file. After the page loads, and again on each resume, the first userInfo
 * record and the stored sections are pushed into the page through its setContent function. The
 * next button asks the page to validate. onJsAlert reads the answers as a two-alert exchange,
 * stores the returned section at formIndex, writes the file back, and then opens the next page,
 * FormsMenu or FormProcessing.
 */
package com.obnotia.PRACTICE_NAME;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.obnotia.PRACTICE_NAME.data.FormDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.FormsItem;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebForm extends MainActivity {
    private Button btnNext;

    private WebView webView;
    /**
     * This is the Context for the Intents built inside the chrome client and in logout.
     */
    private Context ctx = this;
    private static final String tag = "WebForm";
    /**
     * Set to "true" once validate() alerted "true"; the next alert is then taken as the page
     * content. It is reset together with validateGood when a save starts.
     */
    private String result = "false";
    /**
     * Becomes "true" when the content alert arrives, which triggers the save in onJsAlert.
     */
    private String validateGood = "false";
    /**
     * Holds the last content string received from the page. The content variables in
     * onPageFinished and onResume are locals and do not touch this field.
     */
    private String content = "";

    /**
     * The account ID is kept across recreation and reloaded by onRestoreInstanceState.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("accountID", myAccount.getID());
        savedInstanceState.putInt("stateChanged", 1);
    }

    /**
     * Marks the package's form as completed in FormDB, then looks the form up again by package so
     * the caller gets the stored FormsItem. The valid-form count is only logged.
     */
    private FormsItem updateFormCompleted(String packageName) {
        FormDB fdb = new FormDB(getApplicationContext());
        fdb.open();
        Log.d(tag, "updateCompleted: " + packageName);
        fdb.updateCompleted(1, packageName);
        int validForms = fdb.countValidForms();
        Log.d(tag, "valid forms: " + validForms);
        FormsItem formResult = fdb.getForm(fdb.getFormWithPackage(packageName));
        fdb.close();
        return formResult;
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        refreshAccount(savedInstanceState.getInt("accountID"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only FINISH_RESULT closes this page, and it is passed on to whoever started it.
        if (resultCode == App.FINISH_RESULT) {
            setResult(App.FINISH_RESULT);
            finish();
        }
    }

    @SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLayoutResource(R.layout.web_form);
        super.onCreate(savedInstanceState);

        setActionBarTitle(getIntent().getStringExtra("FORM_NAME"));

        refreshAccount(getIntent().getIntExtra("accountID", 0));
        Log.d(tag, "Account ID onCreate: " + myAccount.accountID);
        // The URL string and the File below are built from the same two extras. The File is the
        // one checked against the pages directory.
        String url = "file://" + getDir("forms", MODE_PRIVATE).getAbsolutePath() + "/pages/"
                + getIntent().getStringExtra("formPackageName") + "/" + getIntent().getStringExtra("formPageName");
        Log.d(tag, "Web Form Path: " + url);
        File pagesDir = new File(getDir("forms", MODE_PRIVATE), "pages");
        // String.valueOf turns a missing extra into the text "null", so the File is still built
        // instead of throwing.
        File pageFile = new File(new File(pagesDir, String.valueOf(getIntent().getStringExtra("formPackageName"))),
                String.valueOf(getIntent().getStringExtra("formPageName")));
        // The page is loaded only when its canonical path stays under forms/pages. A page name
        // such as "../x" that resolves elsewhere leaves the WebView empty and is only logged.
        boolean pageInsideForms = isInsideDirectory(pagesDir, pageFile);

        btnNext = (Button) findViewById(R.id.btnNext);

        btnNext.setOnClickListener(nextListener);
        webView = (WebView) findViewById(R.id.webForm);
        // JavaScript must be on because the page's validate(), getContent() and setContent() are
        // called through javascript: URLs.
        webView.getSettings().setJavaScriptEnabled(true);
        if (pageInsideForms) {
            webView.loadUrl(url);
        } else {
            Log.d(tag, "Web Form Path outside forms directory: " + url);
        }
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            // Pushes stored data into the loaded page. The same steps run again in onResume.
            public void onPageFinished(WebView view, String url) {

                int accountID = getIntent().getIntExtra("accountID", 0);
                refreshAccount(accountID);
                Log.d(tag, "Account ID onPageFinished: " + myAccount.accountID);

                int currentIndex = getIntent().getIntExtra("formIndex", 0);
                String pass = getIntent().getStringExtra("formPass");
                String currentPage = getIntent().getStringExtra("formPageName");
                String dir = getDir("formdata", 0).getAbsolutePath();
                String fileName = getIntent().getStringExtra("formPackageName");

                String userJson = "";
                String allSectionsJson = "";
                String sectionJson = "";
                try {
                    // A failed read of either file is logged and leaves its text empty, so the
                    // page still gets setContent with empty or "[]" values.
                    userJson = Util.decryptFormData(dir, "userInfo", myAccount.accountID, pass);

                } catch (Exception e) {
                    Log.d(tag, "Decryption Exception: " + e.getMessage());
                }

                try {
                    allSectionsJson = Util.decryptFormData(dir, fileName, myAccount.accountID, pass);

                } catch (Exception e) {
                    Log.d(tag, "Decryption Exception: " + e.getMessage());
                }

                JSONArray infoArr = new JSONArray();
                if (!allSectionsJson.equals("")) {
                    try {
                        infoArr = new JSONArray(allSectionsJson);
                    } catch (JSONException e) {
                        Log.d(tag, "InfoArr Exception" + e.getMessage());
                    }
                    // The section is chosen here. On review.html with formIndex inside the array,
                    // it is one section; otherwise it is the whole array. For example, with two
                    // stored sections and formIndex 1 on page2.html, Section is the full
                    // two-element array.
                    if (currentIndex < infoArr.length() && currentPage.equals("review.html")) {
                        try {
                            sectionJson = infoArr.get(currentIndex).toString();
                        } catch (JSONException e) {
                            Log.d(tag, "JSONArray Section Info Exception: " + e.getMessage());
                        }
                    } else {
                        sectionJson = infoArr.toString();
                    }
                }

                // A package with no stored data gets an empty JSON array as its section.
                if (sectionJson.equals("")) {
                    sectionJson = "[]";
                }

                JSONArray userArr = new JSONArray();
                try {
                    userArr = new JSONArray(userJson);
                } catch (JSONException e) {
                    Log.d(tag, "Oncreate JSONArray User Arr Exception: " + e.getMessage());
                }

                String patientInfo = "";
                try {
                    // Only the first element of the userInfo array is used. An empty or unparsable
                    // array leaves patientInfo empty.
                    patientInfo = userArr.get(0).toString();
                } catch (JSONException e) {
                    Log.d(tag, "patientInfo: " + e.getMessage());
                }

                // These replacements escape the text for a single-quoted JS string literal.
                // Backslashes go first so the ones added for quotes are not doubled; for example
                // {"a":"b'c"} becomes {\"a\":\"b\'c\"}.
                patientInfo = patientInfo.replace("\\", "\\\\");
                patientInfo = patientInfo.replace("\"", "\\\"");
                patientInfo = patientInfo.replace("'", "\\'");

                sectionJson = sectionJson.replace("\\", "\\\\");
                sectionJson = sectionJson.replace("\"", "\\\"");
                sectionJson = sectionJson.replace("'", "\\'");

                // Builds {"Patient":…, "Section":…} from the escaped pieces. Inside
                // setContent('…'), the JS literal turns back into plain JSON text.
                String content = "{\"Patient\":" + patientInfo + ", \"Section\":" + sectionJson + "}";
                if (!currentPage.equals("review.html")) {
                    String myjs = "setContent" + "('" + content + "')";
                    Log.e(tag, "JOOEE");
                    webView.loadUrl("javascript:" + myjs);
                } else if (infoArr != null) {

                    // On review.html, setContent is called once per stored section in array order,
                    // each time with the same patient. The section chosen above is not used on
                    // this path.
                    for (int l = 0; l < infoArr.length(); l++) {
                        try {
                            sectionJson = infoArr.get(l).toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d(tag, "SectionInfo Exception: " + e.getMessage());
                        }

                        // Each section on this path is escaped through escapeForJs, which applies
                        // the same three replacements.
                        content = "{\"Patient\":" + patientInfo + ", \"Section\":" + escapeForJs(sectionJson) + "}";
                        String myjs1 = "setContent" + "('" + content + "')";
                        webView.loadUrl("javascript:" + myjs1);
                    }
                }

            }
        });

    }

    class MyWebChromeClient extends WebChromeClient {
        /**
         * Every alert from the page ends here. The JsResult is cancelled and true returned on each
         * path, so no native alert dialog is shown.
         */
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            int accountID = getIntent().getIntExtra("accountID", 0);
            refreshAccount(accountID);
            Log.d(tag, "ACCOUNT ID MyWebChromeClient: " + myAccount.accountID);
            int currentIndex = getIntent().getIntExtra("formIndex", 0);
            String pass = getIntent().getStringExtra("formPass");
            String currentPage = getIntent().getStringExtra("formPageName");
            String dir = getDir("formdata", 0).getAbsolutePath();
            String fileName = getIntent().getStringExtra("formPackageName");

            // A "true" alert means validation passed; the page is then asked
            // for its content, which arrives in the next alert
            if (message.equals("true")) {
                WebForm.this.result = "true";
                // Asks the page for its content. That alert comes back into this method with the
                // content as the message.
                webView.loadUrl("javascript:alert(getContent())");
            } else if (WebForm.this.result.equals("true")) {
                content = message;
                validateGood = "true";
            }

            // On the first "true" alert validateGood is still "false", so saving waits for the
            // content alert that follows. Both flags are reset once that content is taken.
            if (validateGood.equals("true")) {
                validateGood = "false";
                WebForm.this.result = "false";
                Log.d(tag, "Result true function initiated.");
                JSONObject jsonObj = null;
                String jsonContent = "";
                try {
                    // The package's whole section array is read again through Util.decryptFormData
                    // with formPass before the new section is merged in.
                    jsonContent = Util.decryptFormData(dir, fileName, myAccount.accountID, pass);

                } catch (Exception e) {
                    Log.d(tag, "Decrypt jsonContent Exception: " + e.getMessage());
                }
                JSONArray infoArr = new JSONArray();
                if (!jsonContent.equals("")) {
                    try {
                        infoArr = new JSONArray(jsonContent);
                    } catch (JSONException e) {
                        Log.d(tag, "JSONArray Exception: " + e.getMessage());
                        // Stored text that fails to parse stops the save before anything is
                        // written. The flags were already reset above, so the next tap starts the
                        // exchange again.
                        result.cancel();
                        return true;
                    }
                }
                try {
                    // Content that is not a JSON object stops the save in the same way.
                    jsonObj = new JSONObject(content);
                } catch (JSONException e) {
                    Log.d(tag, "JSONObject Exception: " + e.getMessage());
                    result.cancel();
                    return true;
                }

                try {
                    if (jsonObj.has("Patient")) {
                        // A Patient key stores that object at formIndex. Otherwise Info is stored
                        // there, except on review.html, where nothing is merged. JSONArray.put
                        // pads with nulls, so saving at index 3 into a one-element array gives [a,
                        // null, null, info].
                        infoArr.put(currentIndex, jsonObj.get("Patient"));

                    } else {

                        if (!currentPage.equals("review.html")) {
                            Log.d(tag, "currentIndex: " + currentIndex);
                            infoArr.put(currentIndex, jsonObj.get("Info"));
                        }

                    }
                } catch (JSONException e) {
                    // A content object with neither key makes get("Info") throw. The error is
                    // logged and the unchanged array is still written back.
                    Log.d(tag, "JSONArray Exception: " + e.getMessage());
                }

                try {
                    // A failure here stops before any navigation, so the user stays on this page.
                    Util.encryptFormData(dir, infoArr.toString(), fileName, myAccount.accountID, pass);
                } catch (Exception e) {
                    Log.d(tag, "Encrypt Exception: " + e.getMessage());
                    result.cancel();
                    return true;
                }

                String nextPage = "";
                try {
                    // A missing NextSection key leaves nextPage empty, and an empty nextPage is
                    // treated as the last page.
                    nextPage = jsonObj.getString("NextSection");
                } catch (JSONException e) {
                    Log.d(tag, "JSONException : " + e.getMessage());
                }
                Log.d(tag, "Next Page: " + nextPage);

                // There are three outcomes. The last page of userInfo marks it completed and
                // returns to FormsMenu, clearing the activities above it. The last page of any
                // other package marks it completed and opens FormProcessing at index.html with
                // formIndex 0 and the updated FormsItem. Otherwise the page named by NextSection
                // opens as a new WebForm with formIndex plus one, so index 2 leads to index 3.
                if (nextPage.equals("") && fileName.equalsIgnoreCase("userInfo")) {
                    updateFormCompleted(fileName);
                    Intent i = new Intent(ctx, FormsMenu.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("accountID", myAccount.accountID);
                    i.putExtra("formPass", getIntent().getStringExtra("formPass"));
                    startActivity(i);
                } else if (nextPage.equals("")) {
                    FormsItem nextForm = updateFormCompleted(fileName);

                    Intent i = new Intent(ctx, FormProcessing.class);
                    i.putExtra("action", 1);
                    i.putExtra("accountID", myAccount.accountID);
                    i.putExtra("formPackageName", fileName);
                    i.putExtra("formIndex", 0);
                    i.putExtra("FORM", nextForm);
                    i.putExtra("formPageName", "index.html");
                    i.putExtra("formPass", pass);

                    startActivity(i);
                } else {
                    Intent i = new Intent(ctx, WebForm.class);
                    i.putExtra("accountID", getIntent().getIntExtra("accountID", 0));
                    i.putExtra("formPackageName", fileName);
                    i.putExtra("formIndex", currentIndex + 1);
                    i.putExtra("formPageName", nextPage);
                    i.putExtra("formPass", pass);
                    i.putExtra("FORM_NAME", getIntent().getStringExtra("FORM_NAME"));

                    finish();
                    startActivityForResult(i, App.MAIN_MENU_CODE);
                }

            }
            result.cancel();
            return true;
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The separator is
     * appended so a sibling such as forms/pagesX does not count as inside forms/pages. An
     * IOException counts as outside.
     */
    private static boolean isInsideDirectory(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Applies the same three replacements as the inline escaping, backslash first, for use inside
     * a single-quoted JS literal.
     */
    private static String escapeForJs(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'");
    }

    private void logout() {
        // Returns to the forms start screen, clearing the activities above it
        Intent i = new Intent(ctx, FormsInit.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("accountID", myAccount.accountID);
        startActivity(i);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Repeats the onPageFinished data push, reading the same extras.
        refreshAccount(getIntent().getIntExtra("accountID", 0));
        Log.d(tag, "Account ID onPageFinished: " + myAccount.accountID);

        int currentIndex = getIntent().getIntExtra("formIndex", 0);
        String pass = getIntent().getStringExtra("formPass");

        // A missing formPass starts FormsInit through logout(). Control then returns here, and the
        // steps below run with a null password.
        if (pass == null) {
            logout();
        }

        String currentPage = getIntent().getStringExtra("formPageName");
        String dir = getDir("formdata", 0).getAbsolutePath();
        String fileName = getIntent().getStringExtra("formPackageName");

        String userJson = "";
        String allSectionsJson = "";
        String sectionJson = "";
        try {
            userJson = Util.decryptFormData(dir, "userInfo", myAccount.accountID, pass);

        } catch (Exception e) {
            Log.d(tag, "Decryption Exception: " + e.getMessage());
        }

        try {
            allSectionsJson = Util.decryptFormData(dir, fileName, myAccount.accountID, pass);

        } catch (Exception e) {
            Log.d(tag, "Decryption Exception: " + e.getMessage());
        }

        JSONArray infoArr = new JSONArray();
        if (!allSectionsJson.equals("")) {
            try {
                infoArr = new JSONArray(allSectionsJson);
            } catch (JSONException e) {
                Log.d(tag, "InfoArr Exception" + e.getMessage());
            }
            if (currentIndex < infoArr.length() && currentPage.equals("review.html")) {
                try {
                    sectionJson = infoArr.get(currentIndex).toString();
                } catch (JSONException e) {
                    Log.d(tag, "OnResume JSONArray Section Info Exception: " + e.getMessage());
                }
            } else {
                sectionJson = infoArr.toString();
            }
        }

        if (sectionJson.equals("")) {
            sectionJson = "[]";
        }

        JSONArray userArr = new JSONArray();
        try {
            userArr = new JSONArray(userJson);
        } catch (JSONException e) {
            Log.d(tag, "JSONArray User Arr Exception: " + e.getMessage());
        }

        String patientInfo = "";
        try {
            patientInfo = userArr.get(0).toString();
        } catch (JSONException e) {
            Log.d(tag, "patientInfo: " + e.getMessage());
        }

        patientInfo = patientInfo.replace("\\", "\\\\");
        patientInfo = patientInfo.replace("\"", "\\\"");
        patientInfo = patientInfo.replace("'", "\\'");

        sectionJson = sectionJson.replace("\\", "\\\\");
        sectionJson = sectionJson.replace("\"", "\\\"");
        sectionJson = sectionJson.replace("'", "\\'");

        String content = "{\"Patient\":" + patientInfo + ", \"Section\":" + sectionJson + "}";
        // Follows the same page rule as onPageFinished: one setContent call with the chosen
        // section, or one call per section on review.html.
        if (!currentPage.equals("review.html")) {
            String myjs = "setContent" + "('" + content + "')";
            webView.loadUrl("javascript:" + myjs);
        } else if (infoArr != null) {

            for (int l = 0; l < infoArr.length(); l++) {
                try {
                    sectionJson = infoArr.get(l).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(tag, "SectionInfo Exception: " + e.getMessage());
                }

                content = "{\"Patient\":" + patientInfo + ", \"Section\":" + escapeForJs(sectionJson) + "}";
                String myjs1 = "setContent" + "('" + content + "')";
                webView.loadUrl("javascript:" + myjs1);
            }
        }
    }

    public final View.OnClickListener nextListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Starts the two-alert exchange handled in MyWebChromeClient.onJsAlert. The page shows
            // the result of its validate() as an alert message.
            webView.loadUrl("javascript:alert(validate())");
        }
    };



}
