/*
 * Maps rows of the contact table to ContactItem by the positions in columns. getContacts returns
 * every row in priority order, or an empty list, and getContact returns the last row with the id,
 * or null. open() must be called first, because db is set there.
 */
package com.obnotia.PRACTICE_NAME.data;

import android.content.Context;
import android.database.Cursor;

import com.obnotia.PRACTICE_NAME.items.ContactItem;

import java.util.ArrayList;

/**
 * Reads the contact table that UpdateDB.updateContacts writes.
 */
public class ContactDB extends Database {

	/**
	 * file_ext and priority are not read; priority is used only to sort getContacts.
	 */
	private static final String[] columns = {"contact_id", "name", "title", "phone", "email", "content"};

	public ContactDB(Context context) {
		super(context);
	}

	public ArrayList<ContactItem> getContacts() {
		// Sorts on the integer priority column, so the order is numeric.
		Cursor cursor = db.query("contact", columns, null, null, null, null, "priority");
		ArrayList<ContactItem> list = new ArrayList<ContactItem>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(new ContactItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4), cursor.getString(5)));
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Returns null when no contact has this id, e.g. for contentID 0.
	 */
	public ContactItem getContact(int contactID) {
		Cursor cursor = db.query("contact", columns, "contact_id=?",
				new String[]{String.valueOf(contactID)}, null, null, null);
		ContactItem contact = null;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				contact = new ContactItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4), cursor.getString(5));
			}
			cursor.close();
		}
		return contact;
	}
}
