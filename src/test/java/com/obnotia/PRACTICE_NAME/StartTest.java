/*
 * On a new install the launcher's splash screen gives way, after 4.5 seconds of real time, to
 * Setup, which must show more than three texts.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensSetupOnANewInstall() throws Exception {
        Activity splash = Host.launch();
        assertEquals(SplashScreen.class, splash.getClass());
        Host.idle(4500);
        Activity screen = Host.next();
        assertEquals(Setup.class, screen.getClass());
        assertTrue(Host.texts(screen).size() > 3);
    }
}
