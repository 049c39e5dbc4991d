// The start: runs the practice server replacement, then has the host (Robolectric) launch the app's
// launcher screen, lets its 4-second splash timer run, and prints the screen it reached and that screen's texts.
package host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

public class Start {
    public static void main(String[] args) {
        practiceserver.PracticeServer.start();
        Result result = JUnitCore.runClasses(Launch.class);
        if (!result.wasSuccessful()) result.getFailures().get(0).getException().printStackTrace();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Activity splash = Host.launch();
            System.out.println("Launched: " + splash.getClass().getSimpleName());
            Host.idle(4500);
            Activity screen = Host.next();
            System.out.println("Screen reached: " + screen.getClass().getSimpleName());
            for (String text : Host.texts(screen)) System.out.println("  " + text);
        }
    }
}
