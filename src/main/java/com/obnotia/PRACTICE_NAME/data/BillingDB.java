/*
 * Keeps one billing record in the billing table. getBilling reads the first row into a
 * BillingItem. saveBilling writes an item back, updating by billing_id when the item has one and
 * inserting otherwise.
 */
package com.obnotia.PRACTICE_NAME.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obnotia.PRACTICE_NAME.items.BillingItem;

public class BillingDB extends Database {

	public BillingDB(Context context) {
		super(context);
	}

	public BillingItem getBilling() {
		Cursor cursor = db.query("billing", new String[] { "billing_id",
				"billing_key", "first_name", "last_name", "address", "zip",
				"phone", "email", "cards", "last_amount", "last_comments",
				"pin", "quick_notes", "plan_notes" }, null,
				null, null, null, null, "1");

		// Never returns null. With no row, the caller gets a fresh BillingItem whose fields keep
		// their initial values.
		BillingItem billing = new BillingItem();
		if (cursor != null) {
			 billing = new BillingItem();

			while (cursor.moveToNext()) {
				billing.billingID = cursor.getInt(0);
				billing.billingKey = cursor.getString(1);
				billing.firstName = cursor.getString(2);
				billing.lastName = cursor.getString(3);
				billing.address = cursor.getString(4);
				billing.zip = cursor.getString(5);
				billing.phone = cursor.getString(6);
				billing.email = cursor.getString(7);
				billing.cards = cursor.getString(8);
				billing.lastAmount = cursor.getString(9);
				billing.lastComments = cursor.getString(10);
				// pin is read as an integer; the other text fields are read as strings.
				billing.pin = cursor.getInt(11);
				billing.quickNotes = cursor.getString(12);
				billing.planNotes = cursor.getString(13);
			}
			cursor.close();
		}
		return billing;
	}

	public long saveBilling(BillingItem item) {
		long billingID = item.billingID;
		ContentValues cv = new ContentValues();
		cv.put("billing_key", item.billingKey);
		cv.put("first_name", item.firstName);
		cv.put("last_name", item.lastName);
		cv.put("address", item.address);
		cv.put("zip", item.zip);
		cv.put("phone", item.phone);
		cv.put("email", item.email);
		cv.put("cards", item.cards);
		cv.put("last_amount", item.lastAmount);
		cv.put("last_comments", item.lastComments);
		cv.put("pin", item.pin);
		cv.put("quick_notes", item.quickNotes);
		cv.put("plan_notes", item.planNotes);
		
		// A positive billingID updates that row and returns the same id. Zero or negative inserts
		// a row and returns the new rowid, or -1 if the insert fails.
		if (item.billingID > 0){
			String where = "billing_id=" + item.billingID;
			db.update("billing", cv, where, null);
		}
		else billingID = db.insert("billing", null, cv);
		return billingID;
	}
}
