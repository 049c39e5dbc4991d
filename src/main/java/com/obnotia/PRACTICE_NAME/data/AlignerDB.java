/*
 * Stores aligner tracking rows, each tied to an account and an arch, in the aligner table. The
 * selection array fixes the column order for every query. The COL_ constants index that array both
 * for read positions and for the column names used when writing. addAligner creates a row holding
 * only account_id and arch, and saveAlignerSettings later fills it in by id. Readers build
 * AlignerItem objects field by field and return null or an empty list when nothing matches.
 */
package com.obnotia.PRACTICE_NAME.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obnotia.PRACTICE_NAME.items.AlignerItem;

import java.util.ArrayList;

public class AlignerDB extends Database {
    /**
     * Positions within selection; the readers below use literal indices that must match these
     * values.
     */
    public final int COL_ID = 0;
    public final int COL_CURRENT_ALIGNER = 1;
    public final int COL_NEXT_CHANGE = 2;
    public final int COL_ALERT_TIME = 3;
    public final int COL_CHANGE_INTERVAL = 4;
    public final int COL_TOTAL_ALIGNERS = 5;
    public final int COL_ACCOUNT_ID = 6;
    public final int COL_ARCH = 7;
    public final int COL_START = 8;
    public final int COL_BASE = 9;

    /**
     * Changing this order shifts every cursor index and every COL_ lookup together.
     */
    public static final String[] selection = {
        "id", "current_aligner", "next_change_date", "alert_time", "change_interval",
        "total_aligners", "account_id", "arch", "start_date", "base_date"};

    public AlignerDB(Context context) {
        super(context);
    }

    public ArrayList<AlignerItem> selectAlignersForAccount(int accountID) {
        String selectID = "account_id=" + accountID;
        Cursor cursor = db.query("aligner", selection, selectID, null, null,
                null, "arch asc");
        ArrayList<AlignerItem> array = new ArrayList<AlignerItem>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AlignerItem a = new AlignerItem();
                a.accountID = cursor.getInt(6);
                a.alertTime = cursor.getInt(3);
                a.alignerID = cursor.getInt(0);
                a.arch = cursor.getInt(7);
                a.changeInterval = cursor.getInt(4);
                a.currentAligner = cursor.getInt(1);
                a.nextChange = cursor.getInt(2);
                a.startDate = cursor.getInt(8);
                a.totalAligners = cursor.getInt(5);
                array.add(a);
            }
            cursor.close();
        }
        return array;
    }

    /**
     * No matching id leaves a as null.
     */
    public AlignerItem selectAlignerWithID(int ID) {
        String selectID = "id=" + ID;
        Cursor cursor = db.query("aligner", selection, selectID, null, null, null, null);
        AlignerItem a = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                a = new AlignerItem();
                a.accountID = cursor.getInt(6);
                a.alertTime = cursor.getInt(3);
                a.alignerID = cursor.getInt(0);
                a.arch = cursor.getInt(7);
                a.changeInterval = cursor.getInt(4);
                a.currentAligner = cursor.getInt(1);
                a.nextChange = cursor.getInt(2);
                a.startDate = cursor.getInt(8);
                a.totalAligners = cursor.getInt(5);
            }
            cursor.close();
        }
        return a;
    }

    /**
     * If more than one row has this account and arch, the last one read wins; no match returns
     * null.
     */
    public AlignerItem selectAlignerWithAccountID(int accountID, int arch) {
        String selectID = "account_id=" + accountID + " and arch=" + arch;
        Cursor cursor = db.query("aligner", selection, selectID, null, null, null, null);
        AlignerItem a = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                a = new AlignerItem();
                a.accountID = cursor.getInt(6);
                a.alertTime = cursor.getInt(3);
                a.alignerID = cursor.getInt(0);
                a.arch = cursor.getInt(7);
                a.changeInterval = cursor.getInt(4);
                a.currentAligner = cursor.getInt(1);
                a.nextChange = cursor.getInt(2);
                a.startDate = cursor.getInt(8);
                a.totalAligners = cursor.getInt(5);
            }
            cursor.close();
        }
        return a;
    }

    public ArrayList<AlignerItem> selectAllAligners() {
        Cursor cursor = db.query("aligner", selection, null, null, null, null, null);
        ArrayList<AlignerItem> array = new ArrayList<AlignerItem>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AlignerItem a = new AlignerItem();
                a.accountID = cursor.getInt(6);
                a.alertTime = cursor.getInt(3);
                a.alignerID = cursor.getInt(0);
                a.arch = cursor.getInt(7);
                a.changeInterval = cursor.getInt(4);
                a.currentAligner = cursor.getInt(1);
                a.nextChange = cursor.getInt(2);
                a.startDate = cursor.getInt(8);
                a.totalAligners = cursor.getInt(5);
                array.add(a);
            }
            cursor.close();
        }
        return array;
    }

    /**
     * Writes each listed field, id included, onto the row whose id equals alignerID. If no such
     * row exists nothing changes, so addAligner must have created it first.
     */
    public void saveAlignerSettings(AlignerItem a) {
        ContentValues cv = new ContentValues();
        cv.put(selection[COL_ACCOUNT_ID], a.accountID);
        cv.put(selection[COL_ALERT_TIME], a.alertTime);
        cv.put(selection[COL_ARCH], a.arch);
        cv.put(selection[COL_CHANGE_INTERVAL], a.changeInterval);
        cv.put(selection[COL_CURRENT_ALIGNER], a.currentAligner);
        cv.put(selection[COL_ID], a.alignerID);
        cv.put(selection[COL_NEXT_CHANGE], a.nextChange);
        cv.put(selection[COL_START], a.startDate);
        cv.put(selection[COL_TOTAL_ALIGNERS], a.totalAligners);
        String selc = "id=" + a.alignerID;
        db.update("aligner", cv, selc, null);
    }

    /**
     * Sets only account_id and arch and returns the new rowid, or -1 if the insert fails;
     * alignerID for saveAlignerSettings comes from this value.
     */
    public int addAligner(int accountID, int arch) {
        ContentValues cv = new ContentValues();
        cv.put(selection[COL_ACCOUNT_ID], accountID);
        cv.put(selection[COL_ARCH], arch);
        return (int) db.insert("aligner", null, cv);
    }

    public void deleteAlignerWithID(int id) {
        String selc = "id=" + id;
        db.delete("aligner", selc, null);
    }

    /**
     * Removes every aligner row for the account, whatever its arch.
     */
    public void deleteAlignersWithAccountID(int accountID) {
        String selc = "account_id=" + accountID;
        db.delete("aligner", selc, null);
    }

    /**
     * Counts rows across all accounts; the result is zero when the cursor is null or empty.
     */
    public int countAligners() {
        int value = 0;
        Cursor cursor = db.rawQuery("select count(*) from aligner", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                value = cursor.getInt(0);
            }
            cursor.close();
        }
        return value;
    }
}
