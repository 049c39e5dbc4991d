package com.obnotia.PRACTICE_NAME;

import android.app.Activity;
import android.view.View;

import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.items.AccountItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import practiceserver.PracticeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    @Test
    public void firstRunRegistersSyncsAndShowsTheMenu() throws Exception {
        PracticeServer.reset();
        MobileDentist home = App.home();
        AccountDB db = new AccountDB(home);
        db.open();
        AccountItem account = db.getAccount();
        db.close();
        assertTrue(account.getAgreement());
        assertEquals(App.EMAIL, account.getEmail());
        assertEquals(1, account.getLocationID());
        assertTrue(account.getExternalID() > 0);
        JSONObject signup = PracticeServer.outbox().get(0);
        assertTrue(signup.toString().contains(App.EMAIL));
        assertNotNull(home.findViewById(R.id.logo));
        System.out.println(Host.texts(home));
    }
}
