/*
 * Drives the app's push messages, its data-sync service bind and the second home screen's menu
 * under Robolectric. push() sends the GCM RECEIVE broadcast and idles the main looper so the
 * receiver can start a service. Robolectric records that start but does not run it, so push()
 * builds GcmIntentService and runs onHandleIntent itself. tapTarget() then reads the notification
 * posted under GcmIntentService.NOTIFICATION_ID, so it needs a push() call before it. The sync
 * test wires DataService's binder into the shadow application by hand before Update opens, because
 * Update's bind must find a live service.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.data.ClientDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import host.Host;
import practiceserver.PracticeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    @Test
    public void pushOfEachTypeReachesInboxAndNotification() throws Exception {
        MobileDentist home = App.home();
        AccountDB db = new AccountDB(home);
        db.open();
        // The token the app stored locally must equal the DeviceToken the server holds for patient
        // 1, which shows that registration uploaded it.
        String token = db.getAccount().getDeviceToken();
        db.close();
        assertTrue(token.length() > 0);
        assertEquals(token, PracticeServer.patient(1, App.EMAIL).getString("DeviceToken"));
        push(home, "7", "1", "Half off whitening this week");
        assertTrue(Host.texts(home).contains("Half off whitening this week"));
        // Each push replaces the notification under the same id, so tapTarget reads the latest
        // one: type "1" opens SpecialList, and type "2" opens MobileDentist.
        assertEquals(SpecialList.class.getName(), tapTarget(home));
        push(home, "8", "2", "An opening at 3pm today");
        assertTrue(Host.texts(home).contains("An opening at 3pm today"));
        assertEquals(MobileDentist.class.getName(), tapTarget(home));
        push(home, "9", "2", "TEST opening at noon"); // for test users only
        assertFalse(Host.texts(home).contains("TEST opening at noon"));
    }

    @Test
    public void updateBindsDataServiceWhichSyncsAndCallsBack() throws Exception {
        PracticeServer.reset();
        Setup setup = App.setup();
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(DataService.class.getName());
        ServiceController<DataService> service = Robolectric.buildService(DataService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DataService.class), service.get().onBind(bind));
        Update update = (Update) Host.open(new Intent(setup, Update.class));
        // Update is expected to have started DataService; that started intent is run on the test
        // thread, then the looper is idled so the sync's callback reaches Update.
        service.get().onHandleIntent(shadowOf(app).getNextStartedService());
        Host.idle(0);
        assertTrue(update.isFinishing());
        ClientDB cdb = new ClientDB(setup);
        cdb.open();
        assertEquals("Bright Smile Orthodontics", cdb.getClient().getName());
        assertEquals(2, cdb.getLocations().size());
        cdb.close();
    }

    @Test
    public void secondHomeScreenOpensItsMenuJobs() throws Exception {
        MobileDentist home = App.home();
        Activity second = Host.open(new Intent(home, HomeHorizontalMenuActivity.class));
        // In the refer list choice 2 opens ReferralEdit, and in the request_apt list choice 1
        // opens RequestAptTreatment.
        assertEquals(ReferralEdit.class, App.choose(App.menu(second, "refer"), R.id.choiceList, 2).getClass());
        assertEquals(RequestAptTreatment.class, App.choose(App.menu(second, "request_apt"), R.id.choiceList, 1).getClass());
        // Removes contact row 2 straight from the app's own database before the contact menu
        // opens; with that row gone, btnRight on that screen must lead to SendEmail.
        SQLiteDatabase sql = home.openOrCreateDatabase("obnotia.db", 0, null);
        sql.delete("contact", "contact_id=?", new String[] {"2"});
        sql.close();
        assertEquals(SendEmail.class, App.click(App.menu(second, "contact"), R.id.btnRight).getClass());
    }

    /** GCM delivers a message to the receiver its filter declares; the host runs the service it starts. */
    private static void push(Context context, String id, String type, String message) throws Exception {
        // The category must be the app's package name, matching what the receiver's filter
        // declares; an ordered broadcast is used as GCM delivers it.
        context.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName())
                .putExtra("id", id).putExtra("type", type).putExtra("message", message).putExtra("time", "5"), null);
        // Lets the receiver run and ask for its service; without this idle getNextStartedService
        // would find nothing.
        Host.idle(0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The same started intent, with its id, type and message extras, is handed to
        // onHandleIntent, which posts the notification.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        Host.idle(0);
    }

    /** The screen a tap on the posted notification opens. */
    private static String tapTarget(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow PendingIntent keeps the intents it was built from; the last one is the screen
        // a tap brings to the front, and with a single intent it is the only entry.
        Intent[] intents = shadowOf(shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID).contentIntent).getSavedIntents();
        return intents[intents.length - 1].getComponent().getClassName();
    }
}
