/*
 * Covers refer-a-friend: typing a friend in, picking one from contacts after granting
 * READ_CONTACTS, and refusing a friend who has neither email nor phone. The outbox() helper waits
 * for the practice server's outbox to reach an exact size and then returns it. The sms() helper
 * returns the last multipart text that ShadowSmsManager recorded. Phone.sms() has to run before
 * the app sends, so that SmsManager has an SMS service to use. Outbox index 0 holds the
 * registration mail from first run, so referral mails start at index 1.
 */
package com.obnotia.PRACTICE_NAME;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Arrays;
import java.util.List;

import host.Host;
import host.Phone;
import practiceserver.PracticeServer;

import static com.obnotia.PRACTICE_NAME.App.choose;
import static com.obnotia.PRACTICE_NAME.App.home;
import static com.obnotia.PRACTICE_NAME.AppointmentTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Refer a friend. */
@RunWith(RobolectricTestRunner.class)
public class ReferralTest {
    /**
     * Polls for up to 10 seconds of real time; an equality check, so a run that sends one mail too
     * many also times out and fails.
     */
    static List<JSONObject> outbox(int size) {
        assertTrue(Host.await(() -> PracticeServer.outbox().size() == size, 10000));
        return PracticeServer.outbox();
    }

    static ShadowSmsManager.TextMultipartParams sms() {
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    @Test
    public void typedAndPickedFriendsAreReferred() throws Exception {
        MobileDentist home = home();
        // Registers the isms service first; without it SmsManager has no service to send through.
        Phone.sms();
        // Choice 2 in the refer list opens the form for typing a friend in.
        Activity edit = choose(App.menu(home, "refer"), R.id.choiceList, 2);
        App.type(edit, R.id.inpName, "Sam Friend");
        App.type(edit, R.id.inpEmail, "sam@friend.example");
        App.type(edit, R.id.inpPhone, "5559876543");
        // Continue leads to the confirm screen, whose btnRight sends; App.sync waits out the
        // upload.
        App.sync(App.click(App.click(edit, R.id.btnContinue), R.id.btnRight));
        assertTrue(Host.texts(Host.next()).contains("Thank you for referring a friend to our practice."));
        Intent reward = started();
        assertEquals(RewardSuccessActivity.class.getName(), reward.getComponent().getClassName());
        assertEquals(50, reward.getIntExtra("points_earned", 0));
        // Three mails in all: registration at 0, the friend's invitation at 1 and the office
        // notice at 2.
        List<JSONObject> sent = outbox(3);
        assertEquals("sam@friend.example", sent.get(1).getString("ToEmail"));
        assertEquals("You should see my orthodontist", sent.get(1).getString("Subject"));
        assertEquals(0, sent.get(1).getInt("EmailType"));
        assertEquals("office1@brightsmile.example", sent.get(2).getString("ToEmail"));
        // The exact notice text is pinned, including the two spaces before the bracketed phone.
        assertEquals("Hello, Pat Lee would like to refer Sam Friend  (5559876543) to our office. Email: sam@friend.example",
                sent.get(2).getString("Data"));
        assertEquals("5559876543", sms().getDestinationAddress());
        // The text message is sent as one part whose body equals the friend email's Data.
        assertEquals(Arrays.asList(sent.get(1).getString("Data")), sms().getParts());

        // Choice 1 opens the contact finder, which first shows a dialog; its positive button leads
        // on to the permission request.
        Activity find = choose(App.menu(home, "refer"), R.id.choiceList, 1);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        // The host asks the user, who allows it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started().getAction());
        // Grants the permission in the shadow app before the result is delivered, so any later
        // permission check passes too.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        find.onRequestPermissionsResult(81, new String[] {Manifest.permission.READ_CONTACTS}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent pick = started();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Phone.contact registers the contacts provider and returns a contacts URI, which comes
        // back as the picker's data.
        shadowOf(find).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Phone.contact("Kim Pick", "5550007777", "kim@pick.example")));
        App.sync(App.click(find, R.id.btnRight));
        // Two more mails go out on top of the first three, so Kim's invitation sits at index 3.
        JSONObject kim = outbox(5).get(3);
        assertEquals("kim@pick.example Kim Pick 5550007777", kim.getString("ToEmail") + " " + kim.getString("ToName") + " " + kim.getString("ToPhone"));
        assertEquals("5550007777", sms().getDestinationAddress());
    }

    @Test
    public void friendWithoutEmailOrPhoneIsRefusedUntilEdited() throws Exception {
        Activity edit = choose(App.menu(home(), "refer"), R.id.choiceList, 2);
        App.type(edit, R.id.inpName, "Sam Friend");
        Activity find = App.click(edit, R.id.btnContinue);
        // A null result means no screen opened; an alert is shown instead.
        assertNull(App.click(find, R.id.btnRight));
        assertEquals("Please provide an email address or a phone number to send this referral to.", App.alert());
        App.click(find, R.id.btnMiddle);
        // btnMiddle closes the confirm screen; its result is handed back to the form so the friend
        // can be edited.
        Host.finish(find, edit);
        App.type(edit, R.id.inpEmail, "sam@friend.example");
        // With only an email added, the referral now goes through and reaches the server.
        App.sync(App.click(App.click(edit, R.id.btnContinue), R.id.btnRight));
        JSONObject friend = outbox(3).get(1);
        assertEquals("Sam Friend sam@friend.example", friend.getString("ToName") + " " + friend.getString("ToEmail"));
    }
}
