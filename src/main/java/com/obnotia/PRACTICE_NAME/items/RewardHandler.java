/*
 * Stores reward-program state in one SharedPreferences file whose name comes from a string
 * resource. Point totals are kept per account: their key gets "_" plus the string passed to
 * setAccount, so setAccount must be called before reading or changing an account's points. The
 * enabled flag and the award values use plain keys, so all accounts share them. The preferences
 * object is fetched once in the constructor, and each read or write looks up its key from
 * resources at call time.
 */
package com.obnotia.PRACTICE_NAME.items;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.obnotia.PRACTICE_NAME.R;

public class RewardHandler {
    private Context ctx;
    private String account = "";
    private SharedPreferences prefs;

    public RewardHandler(Context ctx) {
        this.ctx = ctx;
        prefs = getPrefs();
    }

    public void setAccount( String s ) {
        account = s;
    }

    public String getAccount() {
        return account;
    }

    /**
     * A non-empty key gets an underscore and the account appended, so "pts" with account "42"
     * becomes "pts_42"; an empty key is returned unchanged.
     */
    private String keyWithAccount( String key ) {
        if (key.equalsIgnoreCase(""))
            return key;

        return key + "_" + account;
    }

    /**
     * Get the reward points preferences
     *
     * @return SharedPreferences
     */
    @SuppressLint("NewApi")
    private SharedPreferences getPrefs() {
        // Above SDK 8 the file opens in MODE_MULTI_PROCESS so that writes from another process are
        // seen; otherwise it opens in MODE_PRIVATE.
        int mode = (Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        return ctx.getSharedPreferences(ctx.getResources().getString(R.string.prefs_reward_points), mode);
    }

    /**
     * Set enabled/disabled
     *
     * @param enabled
     */
    public void enableRewards(boolean enabled) {
        // commit writes synchronously before returning; its boolean result is ignored.
        prefs.edit()
                .putBoolean(ctx.getResources().getString(R.string.prefs_key_enabled), enabled)
                .commit();
    }

    /**
     * Get enabled/disabled
     *
     * @return boolean
     */
    public boolean isEnabled() {
        // Returns false when the flag has never been stored.
        return prefs.getBoolean(ctx.getResources().getString(R.string.prefs_key_enabled), false);
    }

    /**
     * Add points to the existing total
     *
     * @param points int
     */
    public void addPoints(int points) {
        // Reads the current total and writes back the sum. For example, a total of 120 and
        // addPoints(30) stores 150; a negative argument lowers the total.
        prefs.edit()
                .putInt(keyWithAccount(ctx.getResources().getString(R.string.prefs_key_total_points)), getPoints() + points)
                .commit();
    }

    /**
     * Remove points from the total points
     *
     * @param points int
     */
    public void removePoints(int points) {
        // No lower bound is applied, so removing 30 from a total of 20 stores -10.
        prefs.edit()
                .putInt(keyWithAccount(ctx.getResources().getString(R.string.prefs_key_total_points)), getPoints() - points)
                .commit();
    }

    /**
     * Get the number of points
     *
     * @return int - points
     */
    public int getPoints() {
        // Returns 0 when no total has been stored for the current account.
        return prefs.getInt(keyWithAccount(ctx.getResources().getString(R.string.prefs_key_total_points)), 0);
    }

    /**
     * Set the total points
     *
     * @param points int
     */
    public void setPoints(int points) {
        // Overwrites the current account's total without reading it first.
        prefs.edit()
                .putInt(keyWithAccount(ctx.getResources().getString(R.string.prefs_key_total_points)), points)
                .commit();
    }

    public int getShowReferAward() {
        // Returns -1 when nothing is stored; setDidShowReferAward also writes -1.
        return prefs.getInt(ctx.getResources().getString(R.string.prefs_key_show_refer_award), -1);
    }

    @SuppressLint("NewApi")
    public void setShowReferAward(int value) {
        // apply, which exists from API 9, queues the write and returns at once; older versions
        // fall back to a synchronous commit.
        if (Build.VERSION.SDK_INT > 8) {
            prefs.edit()
                    .putInt(ctx.getResources().getString(R.string.prefs_key_show_refer_award), value)
                    .apply();
        } else {
            prefs.edit()
                    .putInt(ctx.getResources().getString(R.string.prefs_key_show_refer_award), value)
                    .commit();
        }
    }

    /**
     * Writes -1, the getter's default, so the value then reads the same as if it had never been
     * set; this method always uses commit.
     */
    public void setDidShowReferAward() {
        prefs.edit()
                .putInt(ctx.getResources().getString(R.string.prefs_key_show_refer_award), -1)
                .commit();
    }

    public boolean getShowSignupAward() {
        // Returns false when nothing is stored.
        return prefs.getBoolean(ctx.getResources().getString(R.string.prefs_key_show_signup_award), false);
    }

    @SuppressLint("NewApi")
    public void setShowSignupAward(boolean show) {
        if (Build.VERSION.SDK_INT > 8) {
            prefs.edit()
                    .putBoolean(ctx.getResources().getString(R.string.prefs_key_show_signup_award), show)
                    .apply();
        } else {
            prefs.edit()
                    .putBoolean(ctx.getResources().getString(R.string.prefs_key_show_signup_award), show)
                    .commit();
        }
    }

    @SuppressLint("NewApi")
    public void setShowAptRequestAward(int value) {
        if (Build.VERSION.SDK_INT > 8) {
            prefs.edit()
                    .putInt(ctx.getResources().getString(R.string.prefs_key_show_apt_request_award), value)
                    .apply();
        } else {
            prefs.edit()
                    .putInt(ctx.getResources().getString(R.string.prefs_key_show_apt_request_award), value)
                    .commit();
        }
    }

    /**
     * Returns -1 when nothing is stored, which is also the value setDidShowAptRequestAward writes.
     */
    public int getShowAptRequestAward() {
        return prefs.getInt(ctx.getResources().getString(R.string.prefs_key_show_apt_request_award), -1);
    }

    public void setDidShowAptRequestAward() {
        prefs.edit()
                .putInt(ctx.getResources().getString(R.string.prefs_key_show_apt_request_award), -1)
                .commit();
    }


}
