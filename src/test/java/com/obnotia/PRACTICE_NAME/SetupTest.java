/*
 * Tests first-run setup. Before every test the practice server is started and reset. A fresh
 * registration must store the account, mail the practice, save the logo and show the menu. A
 * second sync with unchanged versions must leave the logo file and the menu rows as they are. An
 * empty email is refused, and an unknown key leads to "not found". A key shared by several
 * practices asks which one to use and syncs the chosen client.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Context;

import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.data.MenuDB;
import com.obnotia.PRACTICE_NAME.items.AccountItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.Host;
import practiceserver.PracticeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    @Before
    public void reset() {
        // Starting and then resetting the server gives each test the same practice data, whatever
        // an earlier test changed.
        PracticeServer.start();
        PracticeServer.reset();
    }

    @Test
    public void firstRunRegistersSyncsAndShowsTheMenu() throws Exception {
        MobileDentist home = App.home();
        AccountDB db = new AccountDB(home);
        db.open();
        AccountItem account = db.getAccount();
        db.close();
        assertTrue(account.getAgreement());
        assertEquals(App.EMAIL, account.getEmail());
        assertEquals(1, account.getLocationID());
        assertTrue(account.getExternalID() > 0);
        assertEquals("Patient Registration - Pat", PracticeServer.outbox().get(0).getString("Subject"));
        assertTrue(new File(home.getDir("logos", Context.MODE_PRIVATE), "logo_mo.png").exists());
        assertTrue(Host.texts(home).containsAll(java.util.Arrays.asList("Refer a Friend", "Pain Center", "Office Hours")));
    }

    @Test
    public void secondSyncWithUnchangedVersionsChangesNothing() throws Exception {
        MobileDentist home = App.home();
        File logo = new File(home.getDir("logos", Context.MODE_PRIVATE), "logo_mo.png");
        logo.setLastModified(1000);
        MenuDB menu = new MenuDB(home);
        menu.open();
        int items = menu.getMenuItems().size();
        menu.close();
        Host.launch();
        // Lets the splash screen's timer run out; with an account stored, it leads to
        // MobileDentist and not to Setup.
        Host.idle(4500);
        assertTrue(Host.next() instanceof MobileDentist);
        App.sync(Host.next());
        assertEquals(1000, logo.lastModified());
        menu.open();
        assertEquals(items, menu.getMenuItems().size());
        menu.close();
    }

    @Test
    public void wrongKeyReachesNotFoundAndEmptyEmailIsRefused() throws Exception {
        Setup setup = App.setup();
        // Null means no screen opened; only the alert is shown.
        assertNull(App.register(setup, "", "PRACTICE1"));
        assertEquals(setup.getString(R.string.alert_enter_email_address), App.alert());
        AccountAgreement agreement = (AccountAgreement) App.register(setup, App.EMAIL, "NO-SUCH-KEY");
        AccountProcessing processing = App.agree(agreement);
        // Results go back down the chain, from processing to agreement to setup, where the
        // not-found alert appears.
        Host.finish(processing, agreement);
        Host.finish(agreement, setup);
        assertEquals(setup.getString(R.string.dentist_not_found), App.alert());
    }

    @Test
    public void sharedKeyAsksWhichPracticeThenSyncsIt() throws Exception {
        AccountAgreement agreement = (AccountAgreement) App.register(App.setup(), App.EMAIL, "GROUP2");
        AccountProcessing processing = App.agree(agreement);
        SelectDentist select = (SelectDentist) Host.next();
        // Choosing entry 2 of the practice list must leave client 12 stored after the sync.
        App.pick(select, 2);
        Host.finish(select, processing);
        App.sync(processing);
        ClientDB db = new ClientDB(processing);
        db.open();
        assertEquals(12, db.getClient().getClientID());
        db.close();
    }
}
