/*
 * Tests drive the feedback survey and the aligner evaluator through their screens and check the
 * emails the app sends, reading them from PracticeServer's outbox. survey() passes the yes/no,
 * rating scale, comments and end screens in that order, then waits for the results screen, which
 * is not started at once because the mail is sent later. lastMail() reads the newest outbox entry,
 * so each assertion has to follow the send it checks.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.Activity;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import practiceserver.PracticeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /** Takes the survey of the home screen's Feedback item (menu 14); returns the results screen. */
    static Activity survey(MobileDentist home, int yesNo, int rating, String comment) throws Exception {
        Activity screen = App.click(App.click(home, 14), R.id.btnStartFeedback);
        // A yesNo of 0 leaves both boxes unticked, which the mail records as an empty response.
        if (yesNo != 0) screen.findViewById(yesNo).performClick();
        screen = App.click(screen, R.id.btnYesNoNext);
        ((SeekBar) screen.findViewById(R.id.inpScaleBar)).setProgress(rating);
        screen = App.click(screen, R.id.btnScaleNext);
        App.type(screen, R.id.inpOpenComments, comment);
        // The end screen's button sends the mail, so the results screen appears only after that
        // completes.
        App.click(App.click(screen, R.id.btnOpenNext), R.id.btnEndNext);
        // Polls up to 60 000 ms for the results screen to have been started.
        assertTrue(Host.await(() -> shadowOf(home.getApplication()).peekNextStartedActivity() != null, 60000));
        return Host.next();
    }

    static String lastMail(String field) throws Exception {
        // Throws when the outbox is empty; otherwise returns the field of the mail added last.
        return PracticeServer.outbox().get(PracticeServer.outbox().size() - 1).getString(field);
    }

    @Test
    public void surveySendsEachAnswerAgainAndAgain() throws Exception {
        MobileDentist home = App.home();
        Activity results = survey(home, R.id.chkNo, 3, "Shorter waits");
        assertTrue(Host.texts(results).contains("Thank you for your feedback."));
        assertEquals("appointments@brightsmile.example", lastMail("ToEmail"));
        assertEquals("Were you seen on time?\nResponse: N\n\nHow would you rate your visit?\nResponse: 4 out of 5\n\n"
            + "What could we do better?\nResponse: Shorter waits\n\n", lastMail("Data"));
        // The same session again, nothing answered.
        survey(home, 0, 0, "");
        // With nothing answered the yes/no response is empty, progress 0 becomes 1 out of 5, and
        // an empty comment is replaced by No Response.
        assertEquals("Were you seen on time?\nResponse: \n\nHow would you rate your visit?\nResponse: 1 out of 5\n\n"
            + "What could we do better?\nResponse: No Response\n\n", lastMail("Data"));
    }

    @Test
    public void invisalignScoresTheChosenOptionsAndEmailsTheOffice() throws Exception {
        MobileDentist home = App.home();
        AppointmentTest.member(home);
        Activity evaluator = App.click(home, 15);
        // The evaluator first starts a selection screen; position 1 is picked there and the result
        // is handed back to the evaluator.
        Activity select = Host.next();
        App.pick(select, 1);
        Host.finish(select, evaluator);
        ListView options = evaluator.findViewById(R.id.lv_rewards_catalog);
        // One choice each, two in question 2 (the second replaces the first), a refused fourth in 5.
        int[][] picks = {{0}, {0, 3}, {0}, {2}, {9, 10, 11, 0}, {1}, {1}, {0}, {3, 4}};
        // Each question is reached with the Next menu action and then its options are tapped in
        // order; the two Next taps after the loop finish the questions and show the result.
        for (int[] question : picks) {
            shadowOf(evaluator).clickMenuItem(R.id.action_next);
            for (int option : question) shadowOf(options).performItemClick(option);
        }
        shadowOf(evaluator).clickMenuItem(R.id.action_next);
        shadowOf(evaluator).clickMenuItem(R.id.action_next);
        assertTrue(Host.texts(evaluator).get(0).startsWith("You most likely qualify for Invisalign treatment."));
        // Waits until the outbox holds two mails; the office mail checked below is the later one,
        // so lastMail reads it.
        assertTrue(Host.await(() -> PracticeServer.outbox().size() == 2, 60000));
        assertEquals("office@brightsmile.example", lastMail("ToEmail"));
        assertEquals("Invisalign Questionnaire Completed - Kid Lee", lastMail("Subject"));
        assertTrue(lastMail("Data").contains("Kid Lee has taken the invisalign questionnaire and scored 28."
                + " This puts them in \"most likely qualify\" category."));
    }
}
