/*
 * Tests open home screen items and check either the screen the app shows next or, for a browser,
 * map or dialer, the intent it asked Android to start. started() reads that intent from the
 * application's shadow, tap() clicks a list row and runs the main looper, and html() reads the
 * htmlContent extra that content pages are started with. Some tests set
 * MobileDentist.specialsUpdated to false so that opening specials first runs a sync through a
 * processing screen.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.obnotia.PRACTICE_NAME.data.InfoDB;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import host.Host;
import practiceserver.PracticeServer;

import static com.obnotia.PRACTICE_NAME.App.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home screen and inbox, services, practice content, links, contact email, directions and hours. */
@RunWith(RobolectricTestRunner.class)
public class HomeContentTest {
    /** The last intent the app asked the host to start; a browser, map or dialer has no screen here. */
    static Intent started() {
        // getNextStartedActivity removes the intent it returns, so a second call sees the next
        // one, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void tap(Activity activity, int list, int position) {
        shadowOf((ListView) activity.findViewById(list)).performItemClick(position);
        // Idling the main looper runs work the click posted, so its screen or intent exists before
        // the caller reads it.
        Host.idle(0);
    }

    static String html(Activity page) {
        // Null when the screen was started without this extra.
        return page.getIntent().getStringExtra("htmlContent");
    }

    @Test
    public void homeInboxOpensThePushedSpecialOnceAndDeletesRows() throws Exception {
        MobileDentist home = home();
        assertTrue(Host.texts(home).containsAll(Arrays.asList("Book", "Refer", "100", "Contact Us",
                "We have an opening tomorrow at 3pm. Call us to book.")));
        LinearLayout inbox = (LinearLayout) home.findViewById(R.id.push_notification_section);
        MobileDentist.specialsUpdated = false; // a new process
        InfoDB db = new InfoDB(home);
        db.open();
        // The special's row index is therefore read from the database instead of assumed: 0 when
        // the first stored message has type 1, otherwise 1.
        int special = db.getPushMessages().get(0).pushType == 1 ? 0 : 1; // the rows in the order of their times
        db.close();
        inbox.getChildAt(special).findViewById(R.id.rl_push_notification).performClick();
        Host.idle(0);
        Activity specials = Host.next();
        assertTrue(Host.texts(specials).contains("Specials"));
        // Opening the special runs two sync passes in turn, each on its own processing screen that
        // is handed back to the specials screen; only after the second does the next screen show
        // the special itself.
        for (int sync = 0; sync < 2; sync++) {
            Activity processing = Host.next();
            App.sync(processing);
            Host.finish(processing, specials);
            if (sync == 1) assertTrue(Host.texts(Host.next()).contains("Free Whitening"));
        }
        // No outside intent was started while the special was opened.
        assertNull(started());
        // Closing the other row deletes it, leaving only the type 1 message in the database and
        // one row in the inbox.
        inbox.getChildAt(1 - special).findViewById(R.id.ib_close).performClick();
        db.open();
        assertEquals(1, db.getPushMessages().get(0).pushType);
        assertEquals(1, db.getPushMessages().size());
        db.close();
        assertEquals(1, inbox.getChildCount());
        assertTrue(App.click(home, R.id.ll_rewards_home) instanceof RewardsActivity);
    }

    @Test
    public void servicesShowTheTreatmentDescription() throws Exception {
        Activity page = App.pick(App.menu(home(), "services"), 1);
        assertTrue(html(page).contains("<h2>Clear Aligners</h2>Removable clear trays"));
    }

    @Test
    public void specialsSyncFirstAndContentListsOpen() throws Exception {
        MobileDentist home = home();
        MobileDentist.specialsUpdated = false; // a new process
        // With specialsUpdated false, opening specials starts a processing screen at once, and its
        // result is handed back before the list can be picked.
        Activity specials = App.menu(home, "specials");
        Activity processing = Host.next();
        App.sync(processing);
        Host.finish(processing, specials);
        assertTrue(html(App.pick(specials, 1)).contains("20% off check-ups in July."));
        assertTrue(html(App.pick(App.menu(home, "doctors"), 1)).contains("Dr. Ben Ortiz"));
        assertTrue(html(App.pick(App.menu(home, "education"), 0)).contains("Brush after every meal."));
        tap(App.menu(home, "social"), R.id.item_list, 1);
        // Social links open in the browser, so the test checks the started intent's URL instead of
        // a screen.
        assertEquals("http://brightsmile.example/blog", started().getDataString());
    }

    @Test
    public void linksOpenOneListSeveralAndShowContentFirst() throws Exception {
        MobileDentist home = home();
        // A link item with one URL starts the browser directly, one with several opens a list of
        // them, and one with content shows it first, with a left button that opens the URL.
        home.findViewById(21).performClick();
        assertEquals("http://oralhealth.example", started().getDataString());
        Activity list = App.click(home, 27);
        assertEquals(Arrays.asList("Braces Guide", "Aligner Guide", "Treatment Guides"), Host.texts(list));
        tap(list, R.id.item_list, 1);
        assertEquals("http://brightsmile.example/aligners", started().getDataString());
        App.click(home, 28).findViewById(R.id.btnLeft).performClick();
        assertEquals("http://brightsmile.example/insurance", started().getDataString());
    }

    @Test
    public void contactEmailReachesTheChosenContact() throws Exception {
        Activity contacts = App.menu(home(), "contact");
        tap(contacts, R.id.contact_list, 1);
        Activity email = App.click(Host.next(), R.id.btnRight);
        ((Spinner) email.findViewById(R.id.selectSubject)).setSelection(1);
        // Sending without comments is refused with an alert and starts no screen, so click returns
        // null.
        assertNull(App.click(email, R.id.btnSend));
        assertEquals(email.getString(R.string.alert_provide_comments), App.alert());
        App.type(email, R.id.inpComments, "Is my next visit a long one?");
        // The send goes through a processing screen, and sync waits for it before the confirmation
        // screen is taken.
        App.sync(App.click(email, R.id.btnSend));
        assertTrue(Host.texts(Host.next()).contains("Your message has been sent to our office."));
        List<JSONObject> outbox = PracticeServer.outbox();
        JSONObject mail = outbox.get(outbox.size() - 1);
        // The mail goes to the contact picked at list position 1, with the subject from spinner
        // position 1, and its body ends with the typed comments after a blank line.
        assertEquals("amy.lane@brightsmile.example", mail.getString("ToEmail"));
        assertEquals("Question about my treatment", mail.getString("Subject"));
        assertTrue(mail.getString("Data").endsWith("\n\nIs my next visit a long one?"));
    }

    @Test
    public void directionsAskTheLocationAndWebsiteAndHoursOpen() throws Exception {
        MobileDentist home = home();
        Activity select = App.menu(home, "map");
        // Choosing an office returns to home, which starts a map intent whose query joins the
        // address fields with plus signs and encodes spaces as %20.
        tap(select, R.id.item_list, 2);
        Host.finish(select, home);
        assertEquals("geo:0,0?q=Westside%20Office+20%20Oak%20Avenue+Chatham+IL+62702&z=15", started().getDataString());
        home.findViewById(6).performClick();
        assertEquals("http://brightsmile.example", started().getDataString());
        Activity hours = App.menu(home, "hours");
        assertTrue(html(hours).contains("Mon-Fri 8am-5pm<br>Sat 9am-1pm"));
        // The hours page's left button starts ACTION_DIAL, which only fills in the dialer with the
        // office number and places no call.
        hours.findViewById(R.id.btnLeft).performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550010100", dial.getDataString());
    }
}
