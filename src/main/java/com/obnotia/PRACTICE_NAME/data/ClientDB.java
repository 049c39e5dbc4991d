/*
 * Gives read-only access to the client, location and version tables. Each query names its columns,
 * and readClient and readLocation read the cursor by position, so the column arrays must stay in
 * the order of the item constructors. Single-row lookups keep the last row they read and return
 * null when none matches; list methods return an empty list when there are no rows. db is set only
 * by open(), so callers open before a query and close after.
 */
package com.obnotia.PRACTICE_NAME.data;

import android.content.Context;
import android.database.Cursor;

import com.obnotia.PRACTICE_NAME.items.ClientItem;
import com.obnotia.PRACTICE_NAME.items.LocationItem;
import com.obnotia.PRACTICE_NAME.items.VersionItem;

import java.util.ArrayList;

/**
 * Reads the client, location and version tables that UpdateDB writes.
 */
public class ClientDB extends Database {

	/**
	 * The cursor follows this array, not the table's column order: here home_ext is index 18 and
	 * type_id 19, although the client table defines type_id first.
	 */
	private static final String[] clientColumns = {"client_id", "name", "support_email",
			"emergency_email", "appointment_email", "emergency_phone", "emergency_sms",
			"company_name", "address", "city", "state", "zip", "website", "update_interval",
			"file_ext", "hours", "support_phone", "display_name", "home_ext", "type_id",
			"quick_pay", "pay_plan"};

	/**
	 * priority is last here (index 15) and is read as an int; its position in the location table
	 * does not matter.
	 */
	private static final String[] locationColumns = {"location_id", "name", "content", "address",
			"city", "state", "zip", "appointment_email", "emergency_email", "support_email",
			"support_phone", "emergency_phone", "sms", "website", "file_ext", "priority"};

	public ClientDB(Context context) {
		super(context);
	}

	/**
	 * The first client row, or null before the first sync.
	 */
	public ClientItem getClient() {
		// The limit is "1" with no ordering, so if several client rows exist, SQLite decides which
		// one comes back.
		Cursor cursor = db.query("client", clientColumns, null, null, null, null, null, "1");
		ClientItem client = null;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				client = readClient(cursor);
			}
			cursor.close();
		}
		return client;
	}

	/**
	 * Every client row, sorted by name; more than one after a "select" reply.
	 */
	public ArrayList<ClientItem> getClientSelection() {
		// The only client query with an order; rows come back sorted by name text.
		Cursor cursor = db.query("client", clientColumns, null, null, null, null, "name");
		ArrayList<ClientItem> list = new ArrayList<ClientItem>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(readClient(cursor));
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Indices follow clientColumns, which is in the order of the 22-argument constructor.
	 */
	private ClientItem readClient(Cursor cursor) {
		// Indices 13, 19, 20 and 21 (update_interval, type_id, quick_pay, pay_plan) are read as
		// ints; all others are read as strings.
		return new ClientItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
				cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
				cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
				cursor.getString(11), cursor.getString(12), cursor.getInt(13), cursor.getString(14),
				cursor.getString(15), cursor.getString(16), cursor.getString(17), cursor.getString(18),
				cursor.getInt(19), cursor.getInt(20), cursor.getInt(21));
	}

	/**
	 * Returns null when no location has this id.
	 */
	public LocationItem getLocation(int locationID) {
		// The id is passed as a bound argument; if two rows share the id, the last one read is
		// returned.
		Cursor cursor = db.query("location", locationColumns, "location_id=?",
				new String[]{String.valueOf(locationID)}, null, null, null);
		LocationItem location = null;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				location = readLocation(cursor);
			}
			cursor.close();
		}
		return location;
	}

	public ArrayList<LocationItem> getLocations() {
		// priority is an integer column, so the sort is numeric: 2 comes before 10.
		Cursor cursor = db.query("location", locationColumns, null, null, null, null, "priority");
		ArrayList<LocationItem> list = new ArrayList<LocationItem>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(readLocation(cursor));
			}
			cursor.close();
		}
		return list;
	}

	private LocationItem readLocation(Cursor cursor) {
		return new LocationItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
				cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
				cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
				cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14),
				cursor.getInt(15));
	}

	/**
	 * Returns null when no version row has this name.
	 */
	public VersionItem getVersion(String name) {
		// Matches the name exactly; if several rows share a name, the last one read wins.
		Cursor cursor = db.query("version", new String[]{"name", "value"}, "name=?",
				new String[]{name}, null, null, null);
		VersionItem version = null;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				version = new VersionItem(cursor.getString(0), cursor.getString(1));
			}
			cursor.close();
		}
		return version;
	}

	public ArrayList<VersionItem> getVersions() {
		// No ordering is given, so rows come back in whatever order SQLite returns them.
		Cursor cursor = db.query("version", new String[]{"name", "value"}, null, null, null, null, null);
		ArrayList<VersionItem> list = new ArrayList<VersionItem>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(new VersionItem(cursor.getString(0), cursor.getString(1)));
			}
			cursor.close();
		}
		return list;
	}
}
