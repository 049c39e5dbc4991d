/*
 * Robolectric tests for My Account, family members and the recall reminder, each starting from
 * App.home(), which resets the practice server and runs a whole first run. Each test taps through
 * screens with the App helpers and waits on every processing screen with App.sync. It then checks
 * the local AccountDB, the practice server's patient record, or the shadow alarm and notification
 * managers. Screens are closed with Host.finish newest first, and that order is kept in every
 * test.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.items.AccountItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import host.Host;
import practiceserver.PracticeServer;

import static com.obnotia.PRACTICE_NAME.App.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My account, family members and the recall reminder. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Opens an AccountDB on the given context; each caller closes it once its rows are read.
     */
    static AccountDB accounts(Context context) {
        AccountDB db = new AccountDB(context);
        db.open();
        return db;
    }

    /**
     * Saving syncs through a processing screen, after which a location list opens; the pick made
     * there is what the account later stores as its location ID.
     */
    @Test
    public void myAccountSaveResyncsAndAsksTheLocation() throws Exception {
        MobileDentist home = home();
        Activity edit = App.menu(home, "my_account");
        App.type(edit, R.id.inpName, "Patricia");
        App.type(edit, R.id.inpEmail, "patricia@patient.example");
        ((CheckBox) edit.findViewById(R.id.chkSpecials)).performClick();
        Activity processing = App.click(edit, R.id.btnAccountSave);
        App.sync(processing);
        Activity select = Host.next();
        // Position 2 of the list is what later reads back as location ID 2.
        App.pick(select, 2);
        Host.finish(select, processing);
        Host.finish(processing, edit);
        // With the list and the processing screen closed, the edit screen must be finishing on its
        // own.
        assertTrue(edit.isFinishing());
        AccountDB db = accounts(home);
        AccountItem account = db.getAccount();
        db.close();
        assertEquals("patricia@patient.example", account.getEmail());
        assertEquals(2, account.getLocationID());
        // The server's patient record is looked up by 1 and the new email, and it shows the new
        // first name and the unticked specials flag.
        JSONObject patient = PracticeServer.patient(1, "patricia@patient.example");
        assertEquals("Patricia", patient.getString("FirstName"));
        assertEquals(0, patient.getInt("Specials"));
    }

    /**
     * An unknown key fails in the sync and comes back as the dentist-not-found alert. The
     * empty-email and empty-last-name checks then refuse before any screen opens, and a valid pass
     * stores location 2.
     */
    @Test
    public void emptyEmailIsRefusedAndSelectLocationNeedsALastName() throws Exception {
        MobileDentist home = home();
        Activity edit = App.menu(home, "my_account");
        App.type(edit, R.id.inpKey, "NO-SUCH-KEY");
        Activity processing = App.click(edit, R.id.btnAccountSave);
        App.sync(processing);
        // The processing screen is closed back into the edit screen before App.alert reads the
        // latest alert and taps it away.
        Host.finish(processing, edit);
        assertEquals(edit.getString(R.string.dentist_not_found), App.alert());
        App.type(edit, R.id.inpKey, "PRACTICE1");
        App.type(edit, R.id.inpEmail, "");
        // Saving from the options menu item runs the same email check as the save button.
        shadowOf(edit).clickMenuItem(R.id.save);
        assertEquals("Please enter an email address for this account.", App.alert());
        App.type(edit, R.id.inpEmail, App.EMAIL);
        App.type(edit, R.id.inpLastName, "");
        // The view is clicked directly, not through App.click, because a failed check opens no
        // screen.
        edit.findViewById(R.id.btnSelectLocation).performClick();
        assertEquals("Please enter a last name for this account.", App.alert());
        App.type(edit, R.id.inpLastName, "Lee");
        processing = App.click(edit, R.id.btnSelectLocation);
        App.sync(processing);
        Activity select = Host.next();
        App.pick(select, 2);
        Host.finish(select, processing);
        AccountDB db = accounts(home);
        assertEquals(2, db.getAccount().getLocationID());
        db.close();
    }

    /**
     * A new member's form shows the patient-ID label, and the value typed into the email field is
     * the ID that the database then keeps as the member's email. After deleting, only the
     * first-run account is left, so the count is 1.
     */
    @Test
    public void familyMembersAreAddedEditedOfferedAndDeleted() throws Exception {
        MobileDentist home = home();
        Activity edit = App.click(App.menu(home, "family"), R.id.memberListAdd);
        assertTrue(Host.texts(edit).contains(edit.getString(R.string.account_field_patient_id)));
        App.type(edit, R.id.inpName, "Sam");
        App.type(edit, R.id.inpEmail, "P-2001");
        App.click(edit, R.id.btnAccountSave);
        assertTrue(edit.isFinishing());
        edit = App.choose(App.menu(home, "family"), R.id.member_list, 1);
        assertEquals("Teenager", ((Spinner) edit.findViewById(R.id.selectAge)).getAdapter().getItem(1));
        App.type(edit, R.id.inpName, "Samuel");
        App.click(edit, R.id.btnAccountSave);
        App.menu(home, "awards");
        // The awards menu opens a further screen whose texts must list both the first-run name and
        // the renamed member.
        assertTrue(Host.texts(Host.next()).containsAll(java.util.Arrays.asList("Pat", "Samuel")));
        AccountDB db = accounts(home);
        assertEquals("P-2001", db.getAllAccounts().get(1).getEmail());
        App.click(App.choose(App.menu(home, "family"), R.id.member_list, 1), R.id.btnAccountDelete);
        assertEquals(1, db.count());
        db.close();
    }

    /**
     * The first run alone arms one reminder, due about four months ahead. Firing it must post
     * notification 91 and leave exactly one scheduled alarm, the rearmed reminder.
     */
    @Test
    public void recallReminderIsArmedFiresAndRearms() throws Exception {
        MobileDentist home = home();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar due = Calendar.getInstance();
        due.add(Calendar.MONTH, 4);
        // The tolerance of 600000 ms is ten minutes, which absorbs the time between arming the
        // alarm and building the expected date here.
        assertEquals(due.getTimeInMillis(), alarm.getTriggerAtMs(), 600000);
        assertEquals(ReminderAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        alarms.fireAlarm(alarm);
        Host.idle(0);
        NotificationManager notes = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Bright Smile Reminder", shadowOf(shadowOf(notes).getNotification(91)).getContentTitle());
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void noneClearsTheReminder() throws Exception {
        PracticeServer.reset();
        // Key GROUP2 is used instead of the firstRun path. Here the location list opens before the
        // second sync, so the pick and the finish come before App.sync.
        AccountAgreement agreement = (AccountAgreement) App.register(App.setup(), App.EMAIL, "GROUP2");
        AccountProcessing processing = App.agree(agreement);
        Activity select = Host.next();
        App.pick(select, 1);
        Host.finish(select, processing);
        App.sync(processing);
        Host.finish(processing, agreement);
        MobileDentist home = (MobileDentist) Host.next();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        // A fresh registration leaves one alarm armed, so the empty list checked after saving
        // comes from the new choice.
        assertEquals(1, alarms.getScheduledAlarms().size());
        Activity edit = App.menu(home, "my_account");
        ((Spinner) edit.findViewById(R.id.selectRecallReminderInterval)).setSelection(3);
        Host.idle(0);
        App.sync(App.click(edit, R.id.btnAccountSave));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // Once cleared, reminders.txt in the app's private "reminder" directory must start with
        // "0,".
        File reminders = new File(home.getDir("reminder", Context.MODE_PRIVATE), "reminders.txt");
        assertTrue(new String(Files.readAllBytes(reminders.toPath())).startsWith("0,"));
    }
}
