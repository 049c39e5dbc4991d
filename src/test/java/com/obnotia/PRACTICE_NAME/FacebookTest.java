/*
 * Robolectric tests walk the Facebook sharing flow from the start screen through the list of posts
 * to the finish screen, and check what was posted and whether a session is kept. The Facebook
 * class keeps each post as a Bundle in its static posts list. FacebookStart holds its client,
 * preferences and user in static fields, so each test assigns a fresh client to
 * FacebookStart.facebook before opening the menu item, which acts as a new process. The second
 * test checks that the session is restored from the start screen's preferences until logout clears
 * it.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.android.Facebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    @Test
    public void logsInPostsTheChosenPostAndLogsOut() throws Exception {
        MobileDentist home = App.home();
        // The posts list is static and shared across tests, so it is cleared first so that get(0)
        // below is the post made here.
        Facebook.posts.clear();
        // A fresh client has no session, so the start screen shows the login prompt.
        FacebookStart.facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        FacebookStart start = (FacebookStart) App.menu(home, "facebook");
        assertTrue(Host.texts(start).contains("Login to Facebook"));
        Activity list = App.click(start, R.id.btnContinue);
        assertTrue(Host.texts(list).containsAll(java.util.Arrays.asList("We just opened our Westside office!",
                "I love my new smile at Bright Smile Orthodontics.")));
        // Picking position 2 publishes that entry and opens the finish screen; the post goes to
        // me/feed with the message, name and link asserted below.
        Activity finish = App.pick(list, 2);
        Bundle post = Facebook.posts.get(0);
        assertEquals("me/feed", post.getString("path"));
        assertEquals("I love my new smile at Bright Smile Orthodontics.", post.getString("message"));
        assertEquals("Smile of the month", post.getString("name"));
        assertEquals("http://brightsmile.example", post.getString("link"));
        // the process was killed and the finish screen restored: the start screen's statics are gone
        FacebookStart.mPrefs = null;
        FacebookStart.me = null;
        // Logout has to work from the restored finish screen with those statics null; the
        // assertions below show it ends the session and clears the stored access token.
        finish.findViewById(R.id.btnLogout).performClick();
        // Each finished screen is handed back to the one under it, so the chain of finishes
        // reaches the start screen, which must then be finishing.
        Host.finish(finish, list);
        Host.finish(list, start);
        assertTrue(start.isFinishing());
        assertFalse(FacebookStart.facebook.isSessionValid());
        assertNull(start.getPreferences(0).getString("access_token", null));
    }

    @Test
    public void sessionIsKeptInPreferencesUntilLogout() throws Exception {
        MobileDentist home = App.home();
        FacebookStart.facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        FacebookStart start = (FacebookStart) App.menu(home, "facebook");
        Activity list = App.click(start, R.id.btnContinue);
        // Leaving the list without posting keeps the session; returning to the start screen
        // finishes it as well.
        list.finish();
        Host.finish(list, start);
        assertTrue(start.isFinishing());
        // a new process: the session comes back from the preferences
        FacebookStart.facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        start = (FacebookStart) App.menu(home, "facebook");
        // A new client reports a valid session here only because the start screen restored the
        // token that the login earlier in this test saved to preferences.
        assertTrue(FacebookStart.facebook.isSessionValid());
        assertTrue(Host.texts(start).containsAll(java.util.Arrays.asList("Continue", "Log Out")));
        // Logging out from the start screen finishes it, so the next fresh client finds no token
        // and the login prompt shows again.
        start.findViewById(R.id.btnLogout).performClick();
        assertTrue(start.isFinishing());
        FacebookStart.facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        start = (FacebookStart) App.menu(home, "facebook");
        assertTrue(Host.texts(start).contains("Login to Facebook"));
    }
}
