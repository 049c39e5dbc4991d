/*
 * Robolectric tests for the aligner tracker. begin fills the settings screens for one or both
 * arches and starts them. alarms() then collects the trigger times of the AlignerAlarm entries set
 * with the alarm manager, and times() builds the expected times on its own from days and hours.
 * notified fires the next alarm, checks notification 91 and follows its tap, and aligner reads the
 * stored row for an arch from AlignerDB. Each test compares these after every step: a reboot, a
 * change of tray, or the finish of an arch.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.obnotia.PRACTICE_NAME.data.AlignerDB;
import com.obnotia.PRACTICE_NAME.items.AlignerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import host.Host;

import static com.obnotia.PRACTICE_NAME.App.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlignerTest {
    /**
     * Both constants are in milliseconds; times() adds them to a local midnight, so every reminder
     * is a fixed 24 hours after the one before.
     */
    static final long DAY = 86400000L, HOUR = 3600000L;

    @Test
    public void twoArchesAreTimedChangedAndFinished() throws Exception {
        MobileDentist home = home();
        // upper: 20 trays, every 14 days, on #5, mornings, from today; lower: 2 trays, every 7 days, on #1, evenings, from 7 days ago
        assertEquals(AlignerList.class, begin(home, new int[] {20, 3, 5, 1, 0}, new int[] {2, 1, 1, 3, 7}).getClass());
        // Lower arch: 7 days from a start 7 days ago makes the change due today, evenings at
        // 19:00. Upper arch: 14 days from today is due on day 14, mornings at 08:00. That gives
        // six times in all.
        List<Long> times = times(0, 19, 14, 8);
        assertEquals(times, alarms());
        AlarmManager am = home.getSystemService(AlarmManager.class);
        // Every scheduled alarm is cancelled, as a restart would leave none; the boot broadcast
        // must then set the same six times again.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) am.cancel(a.operation); // a restart forgets alarms
        home.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle(0);
        assertEquals(times, alarms());

        Activity change = notified("It is time to change your lower arch aligner. Would you like to do that now?");
        // Opening the change screen and leaving it without acting must leave the alarms unchanged.
        Robolectric.buildActivity(AlignerChange.class, change.getIntent()).setup().destroy(); // opened and left with Back
        assertEquals(times, alarms());
        // Changing today moves the lower arch from tray 1 to tray 2, and its three reminders move
        // to day 7 at 19:00.
        assertEquals(AlignerList.class, App.click(change, R.id.btnToday).getClass());
        assertEquals(2, aligner(2).currentAligner);
        assertEquals(times(7, 19, 14, 8), alarms());

        // The next alarm is the lower arch's day-7 one, and it is on tray 2 of 2, so the finish
        // screen opens and its row is deleted. The upper arch stays on tray 5 with only its three
        // day-14 reminders.
        assertEquals(AlignerFinish.class, notified("You have finished all of your aligners!").getClass());
        assertNull(aligner(2));
        assertEquals(5, aligner(1).currentAligner);
        assertEquals(times(14, 8), alarms());
    }

    /**
     * A save that fails its check opens no screen, so App.click returns null and the alert is read
     * after it.
     */
    @Test
    public void settingsRefuseMissingOrTooHighTrays() throws Exception {
        MobileDentist home = home();
        Activity s = App.click(App.click(App.menu(home, "aligner"), R.id.btnLeft), R.id.btnUpper);
        assertNull(App.click(s, R.id.btnSave));
        assertEquals("Please select the number of aligners for this arch.", App.alert());
        choose(s, R.id.btnTotal, 5);
        choose(s, R.id.btnCurrent, 6);
        assertNull(App.click(s, R.id.btnSave));
        assertEquals("Your current aligner cannot be greater than the total number of aligners.", App.alert());
    }

    /**
     * Both arches started 10 days ago. The lower arch is on tray 3 of 3, so opening the aligner
     * menu goes straight to the finish screen, and only the lower row is removed.
     */
    @Test
    public void dueArchOnItsLastTrayIsTheOneFinished() throws Exception {
        MobileDentist home = home();
        begin(home, new int[] {20, 1, 5, 1, 10}, new int[] {3, 1, 3, 1, 10});
        AlignerItem lower = aligner(2);
        assertEquals(AlignerFinish.class, App.menu(home, "aligner").getClass());
        assertNull(aligner(2));
        assertEquals(5, aligner(1).currentAligner);
        // The second home screen's entry, with the lower arch back, finishes it too.
        AlignerDB db = new AlignerDB(home);
        db.open();
        // addAligner returns the new row's ID; it is set on the old item before saving, so the
        // settings land in the re-added row.
        lower.alignerID = db.addAligner(lower.accountID, 2);
        db.saveAlignerSettings(lower);
        db.close();
        assertEquals(AlignerFinish.class, App.menu(Host.open(new Intent(home, HomeHorizontalMenuActivity.class)), "aligner").getClass());
        assertNull(aligner(2));
        assertEquals(5, aligner(1).currentAligner);
    }

    /** Aligner menu → both arches, each given {total, interval position, current, alert, start days ago} → Start. */
    static Activity begin(MobileDentist home, int[]... arches) throws Exception {
        // The upper-and-lower choice opens settings for both arches. Each save returns the screen
        // for the next arch, and the last one is where Start aligner is tapped.
        Activity s = App.click(App.click(App.menu(home, "aligner"), R.id.btnLeft), R.id.btnUpperLower);
        for (int[] a : arches) {
            choose(s, R.id.btnTotal, a[0]);
            choose(s, R.id.btnInterval, a[1]);
            choose(s, R.id.btnCurrent, a[2]);
            choose(s, R.id.btnAlert, a[3]);
            s.findViewById(R.id.btnStart).performClick();
            // The start date is moved back a[4] days and passed to the date dialog. Calendar
            // months count from 0, as DatePicker expects.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -a[4]);
            DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
            d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.idle(0);
            s = App.click(s, R.id.btnSave);
        }
        return App.click(s, R.id.btnStartAligner);
    }

    /** Picks a spinner entry; the spinner lays out and reports it, as on a screen. */
    static void choose(Activity a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position, false);
        // Selecting without animation still has its listener posted to the main looper, so the
        // looper is run for 100 ms before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The three reminders of each {days from today, hour}, in time order. */
    static List<Long> times(int... dayHour) {
        List<Long> t = new ArrayList<>();
        for (int i = 0; i < dayHour.length; i += 2) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, dayHour[i]);
            // Each day is cut back to local midnight, then the hour is added. For example, {14, 8}
            // gives 08:00 on days 14, 15 and 16.
            c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
            c.set(Calendar.MILLISECOND, 0);
            for (int n = 0; n < 3; n++) t.add(c.getTimeInMillis() + dayHour[i + 1] * HOUR + n * DAY);
        }
        // Both this list and alarms() are sorted, so equality compares them time by time
        // regardless of the order in which they were set.
        Collections.sort(t);
        return t;
    }

    /** The aligner reminders set, in time order. */
    static List<Long> alarms() {
        List<Long> t = new ArrayList<>();
        // Only alarms whose intent targets AlignerAlarm are counted, which leaves out the recall
        // reminder that the first run arms.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms())
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(AlignerAlarm.class.getName())) t.add(a.triggerAtTime);
        Collections.sort(t);
        return t;
    }

    /** Fires the next alarm, checks its notification and taps it; returns the aligner screen the home screen opens. */
    static Activity notified(String text) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The alarm the shadow reports as next is fired. Its notification uses ID 91, the same ID
        // the recall reminder uses.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Host.idle(0);
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(91);
        assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
        n.contentIntent.send();
        // The first screen the tap opens is skipped; the one it opens in turn is returned.
        Host.next();
        return Host.next();
    }

    static AlignerItem aligner(int arch) {
        AlignerDB db = new AlignerDB(RuntimeEnvironment.getApplication());
        db.open();
        AlignerItem a = null;
        // Every row is scanned and the last one with that arch kept, so the result is null when no
        // row has the arch; the tests use 1 for upper and 2 for lower.
        for (AlignerItem i : db.selectAllAligners()) if (i.arch == arch) a = i;
        db.close();
        return a;
    }
}
