/*
 * Manages appointments and their reminder rows. Appointments live in the appointment table, keyed
 * by apt_id and linked to an account through account_id, and each is read into an AptItem from the
 * same six-column projection. An appointment's reminders sit in appointment_reminder, and
 * setReminders replaces them as a whole set. getReminders reads from the separate reminder table.
 * Times are stored and compared as plain integers.
 */
package com.obnotia.PRACTICE_NAME.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obnotia.PRACTICE_NAME.items.AptItem;
import com.obnotia.PRACTICE_NAME.items.AptReminderItem;
import com.obnotia.PRACTICE_NAME.items.ReminderItem;

import java.util.ArrayList;

public class AppointmentDB extends Database {

	private final String tag = AppointmentDB.class.getSimpleName();

	public AppointmentDB(Context context) {
		super(context);
	}

	/**
	 * Sets only the time and the account; note and treatment fields stay unset until updateApt.
	 * Returns the new apt_id, or -1 if the insert fails.
	 */
	public int addApt(int accountID, int aptTime) {
		ContentValues cv = new ContentValues();
		cv.put("apt_time", aptTime);
		cv.put("account_id", accountID);
		return (int) db.insert("appointment", null, cv);
	}

	public ArrayList<AptItem> getAllApts(int accountID) {
		String selectID = "account_id=" + accountID;
		String[] aptColumns = new String[] {"apt_id", "apt_time", "note", "treatment_name", "treatment_id", "account_id"};
		ArrayList<AptItem> array = new ArrayList<AptItem>();
		Cursor cursor = db.query("appointment", aptColumns, selectID, null, null,
				null, "apt_time desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				AptItem apt = new AptItem(cursor.getInt(0), cursor.getInt(1),
						cursor.getString(2),  cursor.getString(3),
						cursor.getInt(4), cursor.getInt(5));
				array.add(apt);
			}
			cursor.close();
		}
		return array;
	}

    public ArrayList<AptItem> getAllAptsByTime(int accountID, int time) {
        // The comparison is strict, so an appointment whose apt_time equals time is left out.
        String selectID = "account_id=" + accountID + " and apt_time>" + time;
        String[] aptColumns = new String[] {"apt_id", "apt_time", "note", "treatment_name", "treatment_id", "account_id"};
        ArrayList<AptItem> array = new ArrayList<AptItem>();
        Cursor cursor = db.query("appointment", aptColumns, selectID, null, null,
                null, "apt_time desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AptItem apt = new AptItem(cursor.getInt(0), cursor.getInt(1),
                        cursor.getString(2),  cursor.getString(3),
                        cursor.getInt(4), cursor.getInt(5));
                array.add(apt);
            }
            cursor.close();
        }
        return array;
    }

    /**
     * Same strict time filter as above, but across every account.
     */
    public ArrayList<AptItem> getAllAptsByTime(int time) {
        String selectID = "apt_time>" + time;
        String[] aptColumns = new String[] {"apt_id", "apt_time", "note", "treatment_name", "treatment_id", "account_id"};
        ArrayList<AptItem> array = new ArrayList<AptItem>();
        Cursor cursor = db.query("appointment", aptColumns, selectID, null, null,
                null, "apt_time desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AptItem apt = new AptItem(cursor.getInt(0), cursor.getInt(1),
                        cursor.getString(2),  cursor.getString(3),
                        cursor.getInt(4), cursor.getInt(5));
                array.add(apt);
            }
            cursor.close();
        }
        return array;
    }

	public AptItem getApt(int aptID){
		// Uses a distinct query on apt_id; no match returns null.
		Cursor cursor = db.query(true, "appointment",
				new String[] {"apt_id", "apt_time", "note", "treatment_name", "treatment_id", "account_id"},
				"apt_id=" + aptID, null, null, null, null, null);
		AptItem apt = null;

		if (cursor != null) {
			while (cursor.moveToNext()) {
				apt = new AptItem(cursor.getInt(0), cursor.getInt(1),
						cursor.getString(2),  cursor.getString(3),
						cursor.getInt(4), cursor.getInt(5));
			}
			cursor.close();
		}
		return apt;
	}

	public void deleteApt(long aptID) {
		String where = "apt_id=" + aptID;
		db.delete("appointment", where, null);
	}

    public void deletePastApt(int aptID) {
        // Deletes every appointment, for all accounts, whose apt_time is less than the value
        // passed; rows in appointment_reminder are left alone.
        String where = "apt_time <" + String.valueOf(aptID);
        db.delete("appointment", where, null);
    }

    /**
     * Empties appointment only; appointment_reminder rows are untouched.
     */
    public void deleteAll() {
		db.delete("appointment", null, null);
	}

	public void deleteAptReminders(int aptID) {
		String where = "apt_id=" + aptID;
		db.delete("appointment_reminder", where, null);
	}

	public ArrayList<AptReminderItem> getAptReminders(int aptID) {
		String selectID = "apt_id=" + aptID;
		Cursor cursor = db.query("appointment_reminder",
				new String[] { "apt_reminder_id", "apt_id", "name", "value", "dim"}, selectID, null, null, null, null);

		ArrayList<AptReminderItem> array = new ArrayList<AptReminderItem>();

		if (cursor != null) {
			while (cursor.moveToNext()) {
				AptReminderItem reminder = new AptReminderItem(cursor.getInt(0), cursor.getInt(1),
						cursor.getString(2), cursor.getInt(3), cursor.getString(4));
				array.add(reminder);
			}
			cursor.close();
		}
		return array;
	}

	public boolean updateAptTime(int aptID, int time) {
		ContentValues cv = new ContentValues();
		cv.put("apt_time", time);
		// True only when at least one row with that apt_id was changed.
		return db.update("appointment", cv, "apt_id=" + aptID, null) > 0;
	}

	public boolean updateApt(int aptID, int time, String note, String treatment_name, int treatment_id) {
		ContentValues cv = new ContentValues();
		cv.put("apt_time", time);
		cv.put("note", note);
		cv.put("treatment_name", treatment_name);
		cv.put("treatment_id", treatment_id);
		return db.update("appointment", cv, "apt_id=" + aptID, null) > 0;
	}
	/**
	 * Deleting before inserting replaces the whole set, so an empty list clears every reminder for
	 * the appointment. Rows are inserted in list order, and the method returns true whatever each
	 * insert yields.
	 */
	public boolean setReminders(int aptID, ArrayList<ReminderItem> array) {
		deleteAptReminders(aptID);
		for (int msg = 0; msg < array.size(); msg++) {
			ReminderItem r = array.get(msg);
			ContentValues cv = new ContentValues();
			cv.put("apt_id", aptID);
			cv.put("name", r.getName());
			cv.put("value", r.getValue());
			cv.put("dim", r.getDim());
			db.insert("appointment_reminder", null, cv);
		}
		return true;
	}

	public ArrayList<ReminderItem> getReminders() {
		Cursor cursor = db.query("reminder", new String[] {"name", "value", "dim"},
				null, null, null, null, "reminder_id");
		ArrayList<ReminderItem> array = new ArrayList<ReminderItem>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ReminderItem r = new ReminderItem(cursor.getString(0),
						cursor.getInt(1), cursor.getString(2));
				array.add(r);
			}
			cursor.close();
		}
		return array;
	}
}
