/*
 * Tests the rewards feature: catalogue, redeeming, QR-code scans and the sponsor catalogue. home()
 * resets the server, runs first run, pauses the Choreographer and checks the 100 signup points.
 * The later helpers then drive screens under that pause. await() advances the main looper clock in
 * 100 ms steps, because paused frames move only when looper time passes. rewards() writes a
 * balance on the server before opening the screen, so the screen loads that balance. scan()
 * installs a fake ZXing scanner, clicks the scan menu item and returns CODE as the scan result, so
 * every scan adds the same 25 points.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import host.Host;
import practiceserver.PracticeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {
    /**
     * The scanned text awards 25 points: 50 becomes 75 and 150 becomes 175 in the tests below.
     */
    static final String CODE = "http://brightsmile.example/award?points:25,promo_id:7";

    @Test
    public void catalogueRedeemAndScanMoveTheBalance() throws Exception {
        RewardsActivity rewards = rewards(home(), 350);
        RewardDetailsActivity details = item(rewards, 1);
        // The item's name shows twice on its details screen.
        assertEquals(2, Collections.frequency(Host.texts(details), "Electric Toothbrush"));
        shadowOf(details).clickMenuItem(R.id.action_redeem);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Redeeming item 1 takes 350 down to 50, so it costs 300; the 150 balance in the next test
        // is refused for that reason.
        await(() -> text(details, R.id.tv_total_earned_points).equals("50 total"));
        assertEquals("We will contact you about your reward.", App.alert());
        assertEquals(50, points());
        // Index 1, because index 0 is the registration mail from first run.
        JSONObject mail = PracticeServer.outbox().get(1);
        assertEquals("Reward Request - Pat Lee", mail.getString("Subject"));
        assertEquals("office@brightsmile.example", mail.getString("ToEmail"));

        // The success screen shows the 25 gained, and the server balance moves from 50 to 75.
        assertEquals("25", text(scan(rewards), R.id.tv_reward_points_gained));
        assertEquals(75, points());
        assertEquals("Points: 75", text(rewards, R.id.tv_reward_points));
    }

    @Test
    public void shortBalanceIsRefusedAndACodeCountsOnceIn48Hours() throws Exception {
        // 150 is below the 300 cost, so no request mail is added and the outbox keeps only the
        // registration mail.
        RewardsActivity rewards = rewards(home(), 150);
        shadowOf(item(rewards, 1)).clickMenuItem(R.id.action_redeem);
        assertEquals("You do not have enough points yet.", App.alert());
        assertEquals(1, PracticeServer.outbox().size());

        scan(rewards);
        // An immediate second scan of the same code opens no screen; only the first added 25,
        // giving 175.
        assertNull(scan(rewards));
        assertEquals("Please wait before scanning again.", App.alert());
        assertEquals(175, points());
    }

    @Test
    public void sponsorCatalogueShowsItsItems() throws Exception {
        Activity catalog = App.menu(home(), "catalog");
        ListView list = (ListView) catalog.findViewById(R.id.lv_sponsor_catalog);
        // The sponsor list fills asynchronously; the test waits until both items are present
        // before clicking the second.
        await(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(1);
        Activity details = Host.next();
        assertEquals("Custom mouthguards for athletes.\nhttp://mouthguards.example", text(details, R.id.tv_catalog_item_description));
        assertEquals(2, Collections.frequency(Host.texts(details), "Sports Mouthguards"));
        // The item image loads asynchronously, so the test waits until the ImageView has a
        // drawable.
        await(() -> ((ImageView) details.findViewById(R.id.iv_catalog_item_image)).getDrawable() != null);
    }

    /**
     * The first run on fresh practice data, then its welcome screen with the signup points. The media host knows the
     * success chime. As that screen's pulse never ends, frames pass only with time (see await).
     */
    static MobileDentist home() throws Exception {
        // ShadowMediaPlayer needs media info registered for a data source before the app can set
        // and play it; this covers the reward_success raw resource.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName()
                + "/" + R.raw.reward_success), new ShadowMediaPlayer.MediaInfo());
        PracticeServer.reset();
        MobileDentist home = App.firstRun();
        // Paused before the welcome screen opens, so that screen's endless pulse does not keep the
        // looper busy while Host.next idles it.
        ShadowChoreographer.setPaused(true);
        assertEquals("100", text(Host.next(), R.id.tv_reward_points_gained));
        return home;
    }

    /** Lets time pass, frames included, until the condition holds. */
    static void await(BooleanSupplier condition) {
        assertTrue(Host.await(() -> {
            // idleFor moves the looper clock 100 ms each round; the 30-second limit is real time,
            // checked by Host.await.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, 30000));
    }

    /** Sets the patient's balance on the server and opens Rewards from the menu, then its catalogue. */
    static RewardsActivity rewards(MobileDentist home, int points) throws Exception {
        PracticeServer.patient(1, App.EMAIL).put("Points", points);
        RewardsActivity rewards = (RewardsActivity) App.menu(home, "awards");
        await(() -> text(rewards, R.id.tv_reward_points).equals("Points: " + points));
        // Shows the catalogue list that item() reads from.
        App.click(rewards, R.id.tv_dec_catalog);
        return rewards;
    }

    static RewardDetailsActivity item(RewardsActivity rewards, int position) throws Exception {
        ListView list = (ListView) rewards.findViewById(R.id.lv_rewards_catalog);
        // Waits for the two catalogue entries; position 1 is the second one.
        await(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(position);
        return (RewardDetailsActivity) Host.next();
    }

    /** Scan from the options menu; the scanner app hands back CODE; returns the screen opened, or null. */
    static Activity scan(RewardsActivity rewards) throws Exception {
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The fake scanner activity, with a SCAN filter in the default category, lets the app's
        // scan intent resolve as if the scanner app were installed.
        shadowOf(rewards.getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(rewards.getPackageManager()).addIntentFilterForActivity(scanner, filter);
        shadowOf(rewards).clickMenuItem(R.id.action_scan);
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(scanner.getPackageName(), scan.getPackage());
        shadowOf(rewards).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", CODE));
        // Stops on either outcome, an opened screen or a showing alert; in the alert case
        // Host.next returns null.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return Host.next();
    }

    static int points() throws Exception {
        return PracticeServer.patient(1, App.EMAIL).getInt("Points");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
