/*
 * Robolectric tests for requesting an appointment and for the treatment planner. Request tests
 * send through a processing screen and then read the email the practice server received from its
 * outbox, checking the body line for line. Planner tests add treatments, edit their notes and set
 * an appointment date and time. They then check the share and calendar intents the app starts and
 * the rows AppointmentDB and TreatmentDB keep. member() adds a family member, so the same flows
 * also run with a member selection screen first.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.data.AppointmentDB;
import com.obnotia.PRACTICE_NAME.data.TreatmentDB;
import com.obnotia.PRACTICE_NAME.items.AccountItem;
import com.obnotia.PRACTICE_NAME.items.AptItem;
import com.obnotia.PRACTICE_NAME.items.AptTreatmentNote;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import host.Host;
import practiceserver.PracticeServer;

import static com.obnotia.PRACTICE_NAME.App.choose;
import static com.obnotia.PRACTICE_NAME.App.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Request an appointment and the treatment planner. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {
    /** Adds the family member Kid Lee. */
    static void member(Activity a) {
        AccountDB db = new AccountDB(a);
        db.open();
        // The member's email field holds "P-77", which later shows up as the recipient of the
        // planner's share email.
        db.updateAccount(new AccountItem(0, "Kid", "P-77", "5551234567", "PRACTICE1", true, true, 0, 1, "Kid", "Lee", "", 0, 0, 0));
        db.close();
    }

    /**
     * Clicks any view, including list children that have no ID of their own to find.
     */
    static Activity tap(View v) throws Exception {
        v.performClick();
        Host.idle(0);
        return Host.next();
    }

    /** The next intent the app started, not opened. */
    static Intent started() {
        // getNextStartedActivity removes the intent it returns, so successive calls walk through
        // the queued starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the request to be sent; returns the email body the office got. */
    static String sent(Activity processing) {
        App.sync(processing);
        // The queued starts are cleared, such as the reward screen, so that a later started() sees
        // only what comes next.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        java.util.List<JSONObject> outbox = PracticeServer.outbox();
        // optString gives "" when the last outbox entry has no Data field.
        return outbox.get(outbox.size() - 1).optString("Data");
    }

    @Test
    public void requestToFitMyScheduleReachesTheOffice() throws Exception {
        Activity schedule = choose(App.menu(home(), "request_apt"), R.id.choiceList, 2);
        ListView days = (ListView) schedule.findViewById(R.id.scheduleList);
        // Child 2 of the day list becomes the Tuesday line and child 4 the Thursday line. time3
        // gives "Afternoon", and a day whose radio group is left alone reads "Anytime".
        days.getChildAt(2).performClick();
        ((RadioGroup) days.getChildAt(2).findViewById(R.id.timeOfDay)).check(R.id.time3);
        days.getChildAt(4).performClick();
        // Position 2 of the treatment list is Clear Aligners, as the email's Treatment line shows.
        App.sync(App.pick(App.click(schedule, R.id.requestContinue), 2));
        assertTrue(Host.texts(Host.next()).contains("Thank you. Our office will call you to confirm your appointment."));
        Intent reward = started();
        assertEquals(RewardSuccessActivity.class.getName(), reward.getComponent().getClassName());
        // The request earns 25 points, passed to the reward screen as the points_earned extra.
        assertEquals(25, reward.getIntExtra("points_earned", 0));
        // The request is the second entry in the outbox.
        JSONObject email = PracticeServer.outbox().get(1);
        assertEquals("appointments@brightsmile.example", email.getString("ToEmail"));
        assertEquals("Appointment Request", email.getString("Subject"));
        assertEquals("Name: Pat\nEmail: pat@patient.example\nPhone: 5551234567\nTreatment: Clear Aligners\n\n"
                + "Please contact me to schedule.\n\nTuesday: Afternoon \nThursday: Anytime \n", email.getString("Data"));
    }

    @Test
    public void noDayChosenAndNextAvailableForAMember() throws Exception {
        MobileDentist home = home();
        Activity schedule = choose(App.menu(home, "request_apt"), R.id.choiceList, 2);
        // With no day chosen, the body ends right after the schedule sentence and its blank line,
        // and treatment position 1 is Braces.
        assertTrue(sent(App.pick(App.click(schedule, R.id.requestContinue), 1))
                .endsWith("Treatment: Braces\n\nPlease contact me to schedule.\n\n"));
        // With a member added, the request menu first opens a select screen; pick 1 chooses the
        // member. The body then opens with the request line and carries the member's name but the
        // account's email and phone.
        member(home);
        Activity choice = App.menu(home, "request_apt");
        Activity select = Host.next();
        App.pick(select, 1);
        Host.finish(select, choice);
        assertEquals("Pat Lee requests an appointment for Kid Lee.\n\nName: Kid\nEmail: pat@patient.example\n"
                + "Phone: 5551234567\nTreatment: Braces\n\nPlease call me to book.",
                sent(App.pick(choose(choice, R.id.choiceList, 1), 1)));
    }

    @Test
    public void plannerKeepsTreatmentsNotesAndTheAppointment() throws Exception {
        MobileDentist home = home();
        Activity treatments = App.menu(home, "planner");
        // Two treatments are added, and the second add opens the notes screen. Row 0 there is the
        // treatment picked at 2, Clear Aligners, which is also rows.get(0) further down.
        App.pick(App.click(treatments, R.id.treatmentAdd), 1);
        Activity notes = App.pick(App.click(treatments, R.id.treatmentAdd), 2);
        View row = ((ListView) notes.findViewById(R.id.treatmentList)).getChildAt(0);
        ViewGroup list = row.findViewById(R.id.notesList);
        // In the notes list, child 0 is an existing note that is edited, child 1 is deleted and
        // child 2 adds a new note; the joined string checked at the end shows all three effects.
        Activity edit = tap(list.getChildAt(0));
        App.type(edit, R.id.inpNoteContent, "Bring aligners and case.");
        App.click(edit, R.id.saveNote);
        App.click(tap(list.getChildAt(1)), R.id.deleteNote);
        Activity add = tap(list.getChildAt(2));
        App.type(add, R.id.inpNoteTitle, "Question");
        App.type(add, R.id.inpNoteContent, "Whitening?");
        App.click(add, R.id.saveNote);
        Activity date = tap(row.findViewById(R.id.btnApt));
        ((DatePicker) date.findViewById(R.id.selectDate)).updateDate(2027, 2, 3);
        Activity time = App.click(date, R.id.btnDate);
        ((TimePicker) time.findViewById(R.id.selectTime)).setHour(14);
        ((TimePicker) time.findViewById(R.id.selectTime)).setMinute(30);
        Activity info = App.click(time, R.id.btnTime);
        assertTrue(Host.texts(info).contains("Mar 3, 2027\n2:30 PM"));
        info.findViewById(R.id.btnSendEmail).performClick();
        // The send intent is wrapped as EXTRA_INTENT inside the started chooser intent.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Orthodontist appointment for Pat at 2:30 PM on Wednesday, March 3, 2027", send.getStringExtra(Intent.EXTRA_SUBJECT));
        info.findViewById(R.id.btnSyncCalendar).performClick();
        Intent event = started();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        // GregorianCalendar also counts months from 0 and uses local time, so this equals 2:30 PM
        // on March 3, 2027 as picked.
        assertEquals(new GregorianCalendar(2027, 2, 3, 14, 30).getTimeInMillis(), event.getLongExtra("beginTime", 0));
        AppointmentDB apts = new AppointmentDB(home);
        apts.open();
        ArrayList<AptItem> rows = apts.getAllApts(1);
        apts.close();
        // Account 1 has exactly two appointment rows, one for each treatment added.
        assertEquals(2, rows.size());
        assertEquals("Clear Aligners", rows.get(0).getTreatmentName());
        assertEquals("Braces", rows.get(1).getTreatmentName());
        TreatmentDB db = new TreatmentDB(home);
        db.open();
        String kept = "";
        for (AptTreatmentNote n : db.getAptTreatmentAndNotes(rows.get(0).getAptID()).get(0).getNotes())
            kept += n.getName() + ": " + n.getContent() + "|";
        db.close();
        assertEquals("Before your visit: Bring aligners and case.|Question: Whitening?|", kept);
    }

    @Test
    public void plannerForAMemberAndANoteWithoutTitle() throws Exception {
        MobileDentist home = home();
        member(home);
        Activity treatments = App.menu(home, "planner");
        // Tapping row 0 of the treatment list opens the member select screen, and pick 1 switches
        // the planner to the member.
        Activity select = choose(treatments, R.id.treatmentList, 0);
        App.pick(select, 1);
        Host.finish(select, treatments);
        Activity notes = App.pick(App.click(treatments, R.id.treatmentAdd), 1);
        View row = ((ListView) notes.findViewById(R.id.treatmentList)).getChildAt(0);
        Activity add = tap(((ViewGroup) row.findViewById(R.id.notesList)).getChildAt(2));
        // An empty title is refused with an alert, and the note screen must stay open.
        App.click(add, R.id.saveNote);
        assertEquals("Please enter a title for the note.", App.alert());
        assertFalse(add.isFinishing());
        // The date and time screens are accepted with their defaults, so only the start of the
        // subject is checked.
        Activity info = App.click(App.click(tap(row.findViewById(R.id.btnApt)), R.id.btnDate), R.id.btnTime);
        info.findViewById(R.id.btnSendEmail).performClick();
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Orthodontist appointment for Kid at "));
        assertEquals("P-77", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
