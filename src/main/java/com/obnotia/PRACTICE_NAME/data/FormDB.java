/*
 * Reads and updates rows of the form table through the db handle inherited from Database. Rows
 * whose source begins with userInfo are the user's own form: getUserForm selects only those, while
 * countValidForms and getValidForms leave them out. Single-row lookups loop over every match and
 * keep the last one, so with no match they return null or -1. The completed and sent updates match
 * rows by source prefix, so one call can change several rows.
 */
package com.obnotia.PRACTICE_NAME.data;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.obnotia.PRACTICE_NAME.items.FormsItem;

import java.util.ArrayList;

/**
 * This class is a part of the data structure for the app.
 * These methods provide accessor methods for the dental forms.
 */
public class FormDB extends Database{

	public FormDB(Context con) {
		super(con);
	}

	public int countValidForms() {
		// count(*) yields exactly one row, so the loop reads that single value; ret stays 0 if the
		// cursor is null.
		Cursor cursor = db.rawQuery("select count(*) from form where source not like 'userInfo%'", null);
		int ret = 0;
		if(cursor != null) {
			while(cursor.moveToNext()) {
				ret = cursor.getInt(0);
			}
			cursor.close();
		}
		return ret;
	}


public int getFormWithPackage(String packageName) {
		int ret = -1;
		String sql = "select form_id from form where source like ?";
		// The package name is wrapped in % on both ends, so it matches anywhere inside source; for
		// example com.x matches app/com.x/form. The id of the last matching row is kept, and -1
		// means no row matched.
		Cursor cursor = db.rawQuery(sql, new String[]{"%" + packageName + "%"});
		if (cursor!= null) {
			while(cursor.moveToNext()) {
				ret = cursor.getInt(0);
			}
			cursor.close();
		}
		return ret;
	}
	public void updateCompleted(int completed, String source) {
		// This string is built only for the log line; the statement actually run below binds
		// source + "%" as a parameter, so every row whose source starts with the given text gets
		// the new completed value.
		String data = "update form set completed=" + completed +" where source like '" + source + "%'";
		Log.d(tag, "updateCompleted: " +data);
		db.execSQL("update form set completed=" + completed + " where source like ?", new Object[]{source + "%"});
	}
	
	public void updateSent(long sent, String source) {
		// As in updateCompleted, every row whose source starts with source is updated; the sent
		// value is written as a long.
		db.execSQL("update form set sent=" + sent + " where source like ?", new Object[]{source + "%"});
	}
	
	public FormsItem getUserForm() {
		FormsItem item = null;
		// The user form is found by its userInfo source prefix; if several rows match, each one
		// overwrites item and the last is returned, and null is returned when none match.
		Cursor cursor = db.query("form", new String[]{"form_id","name","source","completed","sent"},
				"source like 'userInfo%'",null,null,null,null,null);
		if (cursor != null) {
			while(cursor.moveToNext()) {
				item = new FormsItem();
				item.formID = cursor.getInt(0);
				item.name = cursor.getString(1);
				item.source = cursor.getString(2);
				item.completed = cursor.getInt(3);
				item.sent = cursor.getLong(4);
			}
			cursor.close();
		}
		return item;
	}

	public FormsItem getForm(int formID) {
		FormsItem item = null;
		// Looks up one row by form_id; null when no row has that id.
		Cursor cursor = db.query("form", new String[]{"form_id","name","source","completed","sent"},
				"form_id="+formID,null,null,null,null,null);
		if (cursor != null) {
			while(cursor.moveToNext()) {
				item = new FormsItem();
				item.formID = cursor.getInt(0);
				item.name = cursor.getString(1);
				item.source = cursor.getString(2);
				item.completed = cursor.getInt(3);
				item.sent = cursor.getLong(4);
			}
			cursor.close();
		}
		return item;
	}
	
	public ArrayList<FormsItem> getForms() {
		ArrayList<FormsItem> list = new ArrayList<FormsItem>();
		Cursor cursor = db.query("form", new String[]{"form_id","name","source","completed","sent"},
				"visible=1",null,null,null,"priority",null);
		if (cursor != null) {
			while(cursor.moveToNext()) {
				FormsItem item = new FormsItem();
				item.formID = cursor.getInt(0);
				item.name = cursor.getString(1);
				item.source = cursor.getString(2);
				item.completed = cursor.getInt(3);
				item.sent = cursor.getLong(4);
				list.add(item);
			}
			cursor.close();
		}
		return list;
	}

	public ArrayList<FormsItem> getValidForms() {
		ArrayList<FormsItem> list = new ArrayList<FormsItem>();
		// Same as getForms but also drops userInfo rows, so the list matches what countValidForms
		// counts.
		Cursor cursor = db.query("form", new String[]{"form_id","name","source","completed","sent"},
				"visible=1 and source not like 'userInfo%'",null,null,null,"priority",null);
		if (cursor != null) {
			while(cursor.moveToNext()) {
				FormsItem item = new FormsItem();
				item.formID = cursor.getInt(0);
				item.name = cursor.getString(1);
				item.source = cursor.getString(2);
				item.completed = cursor.getInt(3);
				item.sent = cursor.getLong(4);
				list.add(item);
			}
			cursor.close();
		}
		return list;
	}
	
	
}
