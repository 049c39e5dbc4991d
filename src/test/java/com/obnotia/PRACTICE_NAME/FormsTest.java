/*
 * Tests cover the patient forms: creating and checking the forms password, filling web forms
 * section by section, building and reviewing the PDF, uploading it, and resetting the stored data.
 * The WebView runs no page script here, so load() calls onPageFinished and parses the JSON the app
 * injects through setContent(), and next() answers the app's validate() and getContent() alert
 * calls as the page script would. patientInfo() creates the password "secret" and completes the
 * first form; the second test relies on that to find a password already set.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.Activity;
import android.os.AsyncTask;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.joanzapata.pdfview.PDFView;
import com.obnotia.PRACTICE_NAME.data.FormDB;
import com.obnotia.PRACTICE_NAME.items.FormsItem;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import host.Host;
import practiceserver.PracticeServer;

import static com.obnotia.PRACTICE_NAME.App.home;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FormsTest {
    @Test
    public void fillsTwoFormsGetsTheirPdfAndSendsIt() throws Exception {
        // Starts from a clean server so the uploads list holds only this test's upload.
        PracticeServer.reset();
        MobileDentist home = home();
        FormsMenu list = patientInfo(home);
        WebForm page = (WebForm) App.pick(list, 1);
        // The first name corrected to Patricia in patientInfo is what the app hands back when that
        // form is reopened.
        assertEquals("Patricia", load(page).getJSONObject("Patient").getString("FirstName"));
        // NextSection names the page to load next; an empty value ends the form.
        page = (WebForm) next(page, "{\"Info\":{\"Allergies\":\"Penicillin\",\"Medications\":\"None\"},\"NextSection\":\"history.html\"}");
        assertTrue(load(page).getJSONArray("Section").toString().contains("Penicillin"));
        // The last section has an empty NextSection, so the app goes on to the processing screen
        // that builds the PDF.
        FormProcessing processing = (FormProcessing) next(page, "{\"Info\":{\"LastVisit\":\"March 2024\",\"Concerns\":\"Crooked teeth\"},\"NextSection\":\"\"}");
        App.sync(processing);
        FormReview review = (FormReview) Host.next();
        // The review screen's PDFView holds the generated file; PDFBox reads its text back to
        // confirm both sections' answers are in it.
        File pdf = ((PDFView) review.findViewById(R.id.pdfview)).getFile();
        try (PDDocument doc = PDDocument.load(pdf)) {
            String text = new PDFTextStripper().getText(doc);
            assertTrue(text.contains("Allergies: Penicillin") && text.contains("Concerns: Crooked teeth"));
        }
        review.findViewById(R.id.btn_send).performClick();
        // the screen is turned while the form is being sent
        Robolectric.buildActivity(FormProcessing.class, shadowOf(review.getApplication()).getNextStartedActivity()).setup().recreate();
        AtomicBoolean drained = new AtomicBoolean();
        // AsyncTask's serial executor runs tasks one at a time in the order queued, so once this
        // marker sets the flag, the upload task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> drained.set(true));
        assertTrue(Host.await(drained::get, 120000));
        assertEquals(FormsMenu.class, Host.next().getClass());
        assertEquals(1, PracticeServer.uploads().size());
        PracticeServer.Kept upload = PracticeServer.uploads().get(0);
        assertEquals("1", upload.info.getString("ClientID"));
        assertTrue(upload.info.getString("FileName").startsWith("medical-Pat-Lee-"));
        // The uploaded bytes must equal the PDF shown on the review screen, byte for byte.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), upload.data);
    }

    @Test
    public void passwordIsCheckedAndResetDeletesTheFormData() throws Exception {
        PracticeServer.reset();
        MobileDentist home = home();
        FormsInit init = (FormsInit) App.menu(home, "forms");
        // With no password typed, Next shows an alert and starts no screen, so click returns null.
        assertNull(App.click(init, R.id.btnNext));
        assertEquals("Please provide a password.", App.alert());
        App.type(init, R.id.inpPass, "secret");
        // The retyped password differs only in the case of one letter, which still counts as a
        // mismatch.
        App.type(init, R.id.inpRePass, "secreT");
        assertNull(App.click(init, R.id.btnNext));
        assertEquals("Your passwords do not match.", App.alert());
        // Once patientInfo has created the password, reopening the forms item asks for it instead
        // of creating one.
        patientInfo(home);
        init = (FormsInit) App.menu(home, "forms");
        assertTrue(Host.texts(init).contains("Enter Your Password"));
        App.type(init, R.id.inpPass, "wrong");
        assertNull(App.click(init, R.id.btnNext));
        assertTrue(App.alert().startsWith("Your password could not be verified."));
        App.type(init, R.id.inpPass, "secret");
        assertEquals(FormsMenu.class, App.click(init, R.id.btnNext).getClass());
        // Form data lives under the formdata directory, in one folder per account ID; the reset
        // must delete that folder.
        File data = new File(init.getDir("formdata", 0), "formdata/user_" + init.myAccount.getID() + "/userInfo.dat");
        assertTrue(data.exists());
        init.findViewById(R.id.btnReset).performClick();
        // Answers the confirmation alert; the checks below show the folder removed, every form
        // marked not completed and the screen back to creating a password.
        App.alert();
        assertFalse(data.getParentFile().exists());
        FormDB db = new FormDB(init);
        db.open();
        for (FormsItem form : db.getForms()) assertEquals(0, form.completed);
        db.close();
        assertTrue(Host.texts(init).contains("Create Your Password"));
    }

    /** Creates the forms password and fills the patient information form, correcting the first name. */
    static FormsMenu patientInfo(MobileDentist home) throws Exception {
        FormsInit init = (FormsInit) App.menu(home, "forms");
        App.type(init, R.id.inpPass, "secret");
        App.type(init, R.id.inpRePass, "secret");
        WebForm page = (WebForm) App.click(init, R.id.btnNext);
        JSONObject patient = load(page).getJSONObject("Patient");
        // The patient record starts with Pat, and the test writes Patricia back, which the first
        // test later finds when it reopens the form.
        assertEquals("Pat", patient.getString("FirstName"));
        patient.put("FirstName", "Patricia");
        return (FormsMenu) next(page, new JSONObject().put("Patient", patient).put("NextSection", "").toString());
    }

    /** Lets the page finish loading; returns what the app handed to the page's setContent(). */
    static JSONObject load(Activity page) throws Exception {
        WebView view = (WebView) page.findViewById(R.id.webForm);
        // onPageFinished is called by hand because the WebView loads no page here; the app then
        // injects the form content by loading a javascript: URL.
        shadowOf(view).getWebViewClient().onPageFinished(view, "");
        String js = shadowOf(view).getLastLoadedUrl();
        assertTrue(js.startsWith("javascript:setContent('"));
        // Index 23 is the length of javascript:setContent(' and the last two characters are the
        // closing quote and parenthesis, so what remains is the escaped JSON; the escaped quotes
        // are restored before parsing.
        return new JSONObject(js.substring(23, js.length() - 2).replace("\\\"", "\"").replace("\\'", "'"));
    }

    /** Taps Next and answers as the page's script does: validate() alerts "true", then getContent() alerts the fields. */
    static Activity next(Activity page, String content) throws Exception {
        WebView view = (WebView) page.findViewById(R.id.webForm);
        page.findViewById(R.id.btnNext).performClick();
        // The app asks for validate() first and getContent() second, each by loading a
        // javascript:alert URL, and the chrome client's onJsAlert is fed the text the page would
        // alert.
        for (String alert : new String[] {"validate()", "getContent()"}) {
            assertEquals("javascript:alert(" + alert + ")", shadowOf(view).getLastLoadedUrl());
            // validate answers "true" so the page passes; getContent answers the given JSON, whose
            // NextSection decides the next screen.
            shadowOf(view).getWebChromeClient().onJsAlert(view, "", alert.startsWith("v") ? "true" : content, new JsResult(r -> { }));
        }
        // Runs pending main-thread work so the next screen has been started before Host.next()
        // takes it.
        Host.idle(0);
        return Host.next();
    }
}
