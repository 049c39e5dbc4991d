/*
 * Reads and writes the account table through the inherited db handle. Each query uses the same
 * fifteen-column projection and builds an AccountItem from it. The single-row lookups return null
 * when nothing matches, while the list and count methods return an empty list or zero.
 * updateAccount inserts or updates depending on the item's id, and deleteMember also clears that
 * member's appointment and apt_treatment rows.
 */
package com.obnotia.PRACTICE_NAME.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obnotia.PRACTICE_NAME.items.AccountItem;

import java.util.ArrayList;

public class AccountDB extends Database {
	private final String tag = AccountDB.class.getSimpleName();

	public AccountDB(Context context) {
		super(context);
	}

	public AccountItem getAccount(int accountID) {
		// Column order sets the cursor indices used below; name is at both index 1 and index 9.
		Cursor cursor = db.query("account",
				new String[]{"id", "name", "email", "phone", "access_key",
						"terms_agreement", "location_selected", "age_type",
						"location_id", "name", "last_name", "device_token",
						"external_id", "push_quickfill", "push_specials"},
				"id=" + accountID,
				null, null, null,
				null, "1");
		AccountItem account = null;

		if (cursor != null) {
			// With a limit of one, the loop runs at most once, and no match leaves account null.
			// Flag columns are stored as integers and read as true only when equal to 1.
			while (cursor.moveToNext()) {
				account = new AccountItem(cursor.getInt(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3), cursor.getString(4),
						cursor.getInt(5) == 1, cursor.getInt(6) == 1, cursor.getInt(7),
						cursor.getInt(8),  cursor.getString(9),  cursor.getString(10),
						cursor.getString(11), cursor.getInt(12), cursor.getInt(13), cursor.getInt(14));
			}
			cursor.close();
		}
		return account;
	}

	public AccountItem getAccount() {
		// With no where clause, ordering by id with a limit of one returns the account with the
		// lowest id, or null when the table is empty.
		Cursor cursor = db.query("account",
                new String[]{"id", "name", "email", "phone", "access_key",
                        "terms_agreement", "location_selected", "age_type",
                        "location_id", "name", "last_name", "device_token",
                        "external_id", "push_quickfill", "push_specials"},
                null,
				null, null, null,
                "id", "1");
		AccountItem account = null;

		if (cursor != null) {
			while (cursor.moveToNext()) {
				account = new AccountItem(cursor.getInt(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3), cursor.getString(4),
						cursor.getInt(5) == 1, cursor.getInt(6) == 1, cursor.getInt(7),
						cursor.getInt(8),  cursor.getString(9),  cursor.getString(10),
						cursor.getString(11), cursor.getInt(12), cursor.getInt(13), cursor.getInt(14));
			}
			cursor.close();
		}
		return account;
	}

	public ArrayList<AccountItem> getAllAccounts() {
		// Rows come back sorted by name, and an empty table gives an empty list.
		Cursor cursor = db.query("account",
                new String[]{"id", "name", "email", "phone", "access_key",
                        "terms_agreement", "location_selected", "age_type",
                        "location_id", "name", "last_name", "device_token",
                        "external_id", "push_quickfill", "push_specials"},
                null, null, null,
                null, "name", null);
		ArrayList<AccountItem> array = new ArrayList<AccountItem>();

		if (cursor != null) {
			while (cursor.moveToNext()) {
				AccountItem account = new AccountItem(cursor.getInt(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3), cursor.getString(4),
						cursor.getInt(5) == 1, cursor.getInt(6) == 1, cursor.getInt(7),
						cursor.getInt(8), cursor.getString(9), cursor.getString(10),
						cursor.getString(11), cursor.getInt(12), cursor.getInt(13), cursor.getInt(14));
				array.add(account);
			}
			cursor.close();
		}
		return array;
	}


	public void updateLocationID(int val) {
		ContentValues cv = new ContentValues();
		cv.put("location_id", val);
		// There is no where clause, so every account row gets the new location_id.
		db.update("account", cv, null, null);
	}

	/**
	 * location_id is not written here; updateLocationID sets it.
	 */
	public int updateAccount(AccountItem item) {
		int id = item.getID();
		ContentValues cv = new ContentValues();
		cv.put("name", item.getName());
		cv.put("email", item.getEmail());
		cv.put("phone", item.getPhone());
		cv.put("access_key", item.getKey());
		cv.put("terms_agreement", item.getAgreement() ? 1 : 0);
		cv.put("location_selected", item.getLocationSelected() ? 1 : 0);
		cv.put("age_type", item.getAgeType());
		cv.put("last_name", item.getLastName());
		cv.put("device_token", item.getDeviceToken());
		cv.put("external_id", item.getExternalID());
		cv.put("push_quickfill", item.pushQuickfill);
		cv.put("push_specials", item.pushSpecials);
		// An id above zero means an existing row. Its fields are updated, then access_key and
		// terms_agreement are written to every row, so all accounts end up sharing them. Otherwise
		// a new row is inserted, and its rowid, or -1 if the insert fails, becomes the returned
		// id.
		if (item.getID() > 0) {
			db.update("account", cv, "id=" + id,null);
			ContentValues cv0 = new ContentValues();
			cv0.put("access_key", item.getKey());
			cv0.put("terms_agreement", item.getAgreement() ? 1 : 0);
			db.update("account", cv0, null, null);
		}
		else id = (int) db.insert("account", null, cv);
		return id;
	}

	/**
	 * The account row is removed first. The same id is then matched against account_id in
	 * appointment and apt_treatment.
	 */
	public void deleteMember(int accountID) {
		String where = "id=" + accountID;
		db.delete("account", where, null);
		where = "account_id=" + accountID;
		db.delete("appointment", where, null);
		db.delete("apt_treatment", where, null);
	}

	/**
	 * True when the count query gives more than zero; it runs the same query as count.
	 */
	public boolean hasAccount() {
		boolean value = false;
		Cursor cursor = db.rawQuery("select count(*) from account", null);
		int count = 0;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}

		if (count > 0) value = true;
		return value;
	}

	public int count() {
		Cursor cursor = db.rawQuery("select count(*) from account", null);
		int count = 0;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}
}
