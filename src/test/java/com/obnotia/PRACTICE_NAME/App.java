package com.obnotia.PRACTICE_NAME;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.MenuDB;
import com.obnotia.PRACTICE_NAME.items.MenuItem;

import org.robolectric.RuntimeEnvironment;

import host.Host;
import practiceserver.PracticeServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and first-run setup against the practice server replacement, as a person goes through them. */
final class App {
    static final String EMAIL = "pat@patient.example";

    private App() {
    }

    /** Launches the app on a new install and returns the Setup screen it reaches. */
    static Setup setup() throws Exception {
        PracticeServer.start();
        Host.launch();
        Host.idle(4500);
        return (Setup) Host.next();
    }

    /** Fills Setup with the user's details and key and saves; returns the next screen. */
    static Activity register(Setup setup, String email, String key) throws Exception {
        type(setup, R.id.inpName, "Pat");
        type(setup, R.id.inpLastName, "Lee");
        type(setup, R.id.inpEmail, email);
        type(setup, R.id.inpPhone, "5551234567");
        type(setup, R.id.inpKey, key);
        return click(setup, R.id.btnAccountSave);
    }

    /** Accepts the agreement and waits for the sync to end in a result or a next screen. */
    static AccountProcessing agree(AccountAgreement agreement) throws Exception {
        AccountProcessing processing = (AccountProcessing) click(agreement, R.id.btnContinue);
        sync(processing);
        return processing;
    }

    /** Waits until the processing screen closes or asks for the next screen. */
    static void sync(Activity processing) {
        assertTrue(Host.await(() -> processing.isFinishing()
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 120000));
    }

    /** The first run on fresh practice data; the welcome-points screen it asks for is left unopened. */
    static MobileDentist home() throws Exception {
        PracticeServer.reset();
        MobileDentist home = firstRun();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return home;
    }

    /** The whole first run with practice PRACTICE1 and its first location; returns the home screen. */
    static MobileDentist firstRun() throws Exception {
        AccountAgreement agreement = (AccountAgreement) register(setup(), EMAIL, "PRACTICE1");
        AccountProcessing processing = agree(agreement);
        SelectLocation select = (SelectLocation) Host.next();
        pick(select, 1);
        Host.finish(select, processing);
        Host.finish(processing, agreement);
        return (MobileDentist) Host.next();
    }

    /** Taps the home screen's menu row or button for the menu item of that value; returns the screen it opens. */
    static Activity menu(Activity home, String value) throws Exception {
        MenuDB db = new MenuDB(home);
        db.open();
        int id = -1;
        for (MenuItem item : db.getMenuItemsWithOptions(new java.util.ArrayList<String>())) {
            if (item.getValue().equals(value)) id = item.getMenuID();
        }
        db.close();
        return click(home, id);
    }

    /** The message of the alert the app showed last, which is then tapped away with its positive button. */
    static String alert() {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        return message;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Clicks a view; returns the screen that the click asked the host to open, or null. */
    static Activity click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        Host.idle(0);
        return Host.next();
    }

    /** Picks the row at that position of the screen's item_list (headers count); returns the screen it opens, or null. */
    static Activity pick(Activity activity, int position) throws Exception {
        return choose(activity, R.id.item_list, position);
    }

    /** Picks the row at that position of the screen's list of that id; returns the screen it opens, or null. */
    static Activity choose(Activity activity, int list, int position) throws Exception {
        shadowOf((ListView) activity.findViewById(list)).performItemClick(position);
        Host.idle(0);
        return Host.next();
    }
}
