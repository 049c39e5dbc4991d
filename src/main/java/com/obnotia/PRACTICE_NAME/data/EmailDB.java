package com.obnotia.PRACTICE_NAME.data;

import android.content.Context;
import android.database.Cursor;

import com.obnotia.PRACTICE_NAME.items.EmailItem;

import java.util.ArrayList;

/**
 * Reads the email table that UpdateDB.updateEmails writes. The row whose value is "recommend"
 * is the refer-a-friend email; the others are the subjects offered in SendEmail.
 */
public class EmailDB extends Database {

	public EmailDB(Context context) {
		super(context);
	}

	public ArrayList<EmailItem> getSubjects() {
		Cursor cursor = db.query("email", new String[]{"subject", "body"}, "value!=?",
				new String[]{"recommend"}, null, null, "priority");
		ArrayList<EmailItem> list = new ArrayList<EmailItem>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(new EmailItem(cursor.getString(0), cursor.getString(1)));
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Returns null when there is no recommend row.
	 */
	public EmailItem getRecommend() {
		Cursor cursor = db.query("email", new String[]{"subject", "body"}, "value=?",
				new String[]{"recommend"}, null, null, null);
		EmailItem email = null;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				email = new EmailItem(cursor.getString(0), cursor.getString(1));
			}
			cursor.close();
		}
		return email;
	}
}
