/*
 * Tests run the pain centre and photo consult flows and check the emergency requests
 * PracticeServer receives. home() grants storage permissions so that a picked photo can be read;
 * pickPhoto() answers the gallery intent with a small JPEG written to the cache directory and
 * submits its preview; send() types the comments, sends them and waits for the results screen,
 * which starts only once the request has gone. The last test registers a new account with group
 * GROUP2, whose pain centre dials an emergency number instead of sending a request.
 */
package com.obnotia.PRACTICE_NAME;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;

import host.Host;
import practiceserver.PracticeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PainCentreTest {
    static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** Home after setup; the screens it asked for on its own (the signup award) are set aside. */
    static MobileDentist home() throws Exception {
        MobileDentist home = App.home();
        // Storage permissions are granted after setup so the gallery photo can be read when it is
        // picked.
        app().grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return home;
    }

    /** Picks a new photo from the gallery; returns the comments screen that follows its preview. */
    static Activity pickPhoto(Activity takePhoto) throws Exception {
        takePhoto.findViewById(R.id.btnChoosePic).performClick();
        // The gallery intent is taken here so that the result can be delivered for that same
        // request.
        Intent gallery = app().getNextStartedActivity();
        File picture = new File(takePhoto.getCacheDir(), "tooth.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 by 30 bitmap compressed as JPEG gives a real image file; its first two bytes,
            // 0xFF 0xD8, are checked in the first test's upload.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // receiveResult matches the intent to the original request and delivers RESULT_OK with the
        // file URI, which opens the preview screen.
        shadowOf(takePhoto).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return App.click(Host.next(), R.id.btnSubmitPic);
    }

    /** Types the comments and sends; returns the results screen. */
    static Activity send(Activity comments, String text) throws Exception {
        App.type(comments, R.id.inpComments, text);
        App.click(comments, R.id.btnComments);
        // Polls up to 60 000 ms for the results screen, which is started only after the request
        // has been sent.
        assertTrue(Host.await(() -> app().peekNextStartedActivity() != null, 60000));
        return Host.next();
    }

    @Test
    public void painCentreSendsTeethPainTypesScaleCommentsAndPhoto() throws Exception {
        Activity teeth = App.menu(home(), "pain_center");
        ListView list = teeth.findViewById(R.id.teethList);
        // List positions 2 and 13 are sent as teeth 3 and 14, so teeth are numbered from one.
        shadowOf(list).performItemClick(2);
        shadowOf(list).performItemClick(13);
        ListView types = App.click(teeth, R.id.btnTeeth).findViewById(R.id.painTypeList);
        // Ticks the first and third pain types; they are sent in list order as the two names
        // asserted below.
        types.getChildAt(0).findViewById(R.id.painCheck).performClick();
        types.getChildAt(2).findViewById(R.id.painCheck).performClick();
        // The pain type screen is the list's context, so it is cast back to an Activity to tap its
        // button.
        Activity scale = App.click((Activity) types.getContext(), R.id.btnSelectType);
        scale.findViewById(R.id.tv_scale_7).performClick();
        // The intensity screen leads to the descriptions screen, whose send button opens the photo
        // screen.
        Activity photo = App.click(App.click(scale, R.id.btnIntensity), R.id.btnSend);
        Activity results = send(pickPhoto(photo), "It hurts at night.");
        assertTrue(Host.texts(results).contains("Your emergency request has been sent. We will contact you shortly."));
        PracticeServer.Kept sent = PracticeServer.emergencyRequests().get(0);
        assertEquals("[3,14]", sent.info.getJSONArray("Teeth").toString());
        assertEquals("[\"Broken bracket\",\"Toothache\"]", sent.info.getJSONArray("PainTypes").toString());
        assertEquals(7, sent.info.getInt("PainScale"));
        assertEquals("It hurts at night.", sent.info.getString("Comments"));
        assertEquals("emergency@brightsmile.example", sent.info.getString("ToEmail"));
        // The stored data begins with the JPEG start-of-image marker, so the upload carries the
        // picked image.
        assertEquals((byte) 0xFF, sent.data[0]);
        assertEquals((byte) 0xD8, sent.data[1]);
    }

    @Test
    public void photoConsultSendsThePhotoWithItsText() throws Exception {
        Activity photo = App.menu(home(), "photo");
        assertFalse(Host.texts(photo).contains("No Photo"));
        Activity results = send(pickPhoto(photo), "Is this normal?");
        assertTrue(Host.texts(results).contains("Your photo has been sent. We will be in touch soon."));
        PracticeServer.Kept sent = PracticeServer.emergencyRequests().get(0);
        assertEquals("Photo Consult", sent.info.getString("Subject"));
        // A photo consult is not marked as an emergency and sends an empty list of pain types.
        assertFalse(sent.info.getBoolean("IsEmergency"));
        assertEquals("[]", sent.info.getJSONArray("PainTypes").toString());
        assertTrue(sent.data.length > 0);
    }

    @Test
    public void noPainTypeAndNoPhotoSendTheScaleAlone() throws Exception {
        // No tooth or pain type is chosen; each of those steps is passed straight through with its
        // button.
        Activity scale = App.click(App.click(App.menu(home(), "pain_center"), R.id.btnTeeth), R.id.btnSelectType);
        scale.findViewById(R.id.tv_scale_3).performClick();
        Activity descriptions = App.click(scale, R.id.btnIntensity);
        WebView page = descriptions.findViewById(R.id.painInformation);
        // With no pain type chosen, the description page contains no h2 heading.
        assertFalse(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h2>"));
        // Choosing no picture and leaving the comments empty still sends the request.
        send(App.click(App.click(descriptions, R.id.btnSend), R.id.btnNoPic), "");
        JSONObject sent = PracticeServer.emergencyRequests().get(0).info;
        assertEquals(3, sent.getInt("PainScale"));
        assertEquals("[]", sent.getJSONArray("PainTypes").toString());
        assertFalse(sent.has("PhotoName"));
        // Data holds the name, email, phone and pain scale lines, then an empty line; with no
        // comments nothing follows it.
        assertEquals("Name: Pat Lee\nEmail: pat@patient.example\nPhone: 5551234567\nPain scale: 3\n\n", sent.getString("Data"));
    }

    @Test
    public void sendValueThreeDialsTheEmergencyPhone() throws Exception {
        PracticeServer.reset();
        // Registers a new account with group GROUP2 instead of using App.home(), so the practice
        // differs from the other tests.
        AccountAgreement agreement = (AccountAgreement) App.register(App.setup(), App.EMAIL, "GROUP2");
        AccountProcessing processing = App.agree(agreement);
        SelectDentist select = (SelectDentist) Host.next();
        App.pick(select, 1);
        Host.finish(select, processing);
        App.sync(processing);
        Host.finish(processing, agreement);
        MobileDentist home = (MobileDentist) Host.next();
        // Clears the intents started during setup, so the dial intent read below is the first one
        // left.
        app().clearNextStartedActivities();
        // The practice's one contact opens as its page.
        assertEquals("tel:5550110101", App.menu(home, "contact").getIntent().getStringExtra("leftContent"));
        Activity scale = App.click(App.menu(home, "pain_center"), R.id.btnSelectType);
        // Send here starts a dial intent and no request, as the empty emergency request list below
        // shows.
        App.click(scale, R.id.btnIntensity).findViewById(R.id.btnSend).performClick();
        Intent dial = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550110911", dial.getDataString());
        assertTrue(PracticeServer.emergencyRequests().isEmpty());
    }
}
