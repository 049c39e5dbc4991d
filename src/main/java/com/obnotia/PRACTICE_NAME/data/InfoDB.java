/*
 * Provides key/value lookups and list queries over several content tables, and upkeep of two
 * message tables. getContent and getSetting fall back to a given default or -1 when no row
 * matches, and setSetting relies on that -1 to choose insert over update. Push specials
 * (user_special) and quick fills (quickfill) each have an upsert, a delete by id and a purge of
 * rows older than a time; getPushMessages merges both into one list, newest first. The
 * special-list methods map rows into SpecialItem, and only getFacebook also reads a link column.
 */
package com.obnotia.PRACTICE_NAME.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.obnotia.PRACTICE_NAME.items.MessageItem;
import com.obnotia.PRACTICE_NAME.items.SpecialItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * This class is a part of the data structure for the app.
 * These methods provide accessor methods for the special items and message items for the app.
 */
public class InfoDB extends Database{

	public InfoDB(Context con) {
		super(con);
	}

	public String getContent(String loc, String def) {
		// With several matching rows the last one wins; def is returned when no row matches or the
		// cursor is null.
		Cursor cursor = db.query("content",new String[]{"content"}, "value=?", new String[]{String.valueOf(loc)}, null, null, null);
		String cont = def;
		if(cursor != null) {
			while(cursor.moveToNext()) {
				cont = cursor.getString(0);
			}
			cursor.close();
		}
		return cont;
	}
	
	public int getSetting(String key) {
		Cursor cursor = db.query("appointment_settings",new String[]{"value"}, "name=?", new String[]{String.valueOf(key)}, null, null, null);
		// -1 marks a missing setting, but a stored value is returned as-is, so a stored -1 reads
		// the same as no row.
		int settings = -1;
		int count=0;
		if(cursor != null) {
			while(cursor.moveToNext()) {
				settings = cursor.getInt(0);
				count++;
			}
			cursor.close();
		}
		if(count == 0) {
			settings = -1;
		}
		return settings;
	}
	
	public void setSetting(String key, int value) {
		int oldValue = getSetting(key);
		ContentValues cv = new ContentValues();
		cv.put("value",value);
		// A negative old value, including the -1 for a missing row, leads to an insert that also
		// sets name; otherwise the existing row is updated. For example, setSetting("x", 3) with
		// no row inserts (x, 3), and a second call with 5 changes that row to 5.
		if (oldValue < 0) {
			cv.put("name",key);
			db.insert("appointment_settings", null, cv);
		}
		else {
			db.update("appointment_settings",cv,"name=?",new String[]{String.valueOf(key)});
		}
	}
	
	
	public int countTreatmentDescriptions() {
		// Counts only treatment_note rows whose note_type_id is 6.
		Cursor cursor = db.rawQuery("select count(*) from treatment_note where note_type_id=6", null);
		int ret = 0;
		if(cursor != null) {
			while(cursor.moveToNext()) {
				ret = cursor.getInt(0);
			}
			cursor.close();
		}
		return ret;
	}
	
	public int countSpecials(String table) {
		// The table name is joined straight into the SQL text, so the caller passes the table
		// itself, as it does for getSpecials.
		Cursor cursor = db.rawQuery("select count(*) from "+table, null);
		int ret = 0;
		if(cursor != null) {
			while(cursor.moveToNext()) {
				ret = cursor.getInt(0);
			}
			cursor.close();
		}
		return ret;
	}
	
	public ArrayList<SpecialItem> getFacebook() {
		ArrayList<SpecialItem> list = new ArrayList<SpecialItem>();
		// Rows come sorted by priority; the fifth column, link, is passed to the five-argument
		// SpecialItem constructor.
		Cursor cursor = db.query("facebook", new String[]{"id","title","content","file_ext", "link"},
				null,null,null,null, "priority");
		if (cursor != null) {
			while(cursor.moveToNext()) {
				SpecialItem special = new SpecialItem(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getString(3), cursor.getString(4));
				list.add(special);
				Log.d(tag, "facebook title: "+cursor.getString(1));
			}
			cursor.close();
		}
		return list;
	}
	
	public ArrayList<SpecialItem> getSpecials(String table, boolean viewPriority) {
		// viewPriority true sorts by the priority column, false sorts alphabetically by title.
		String order = viewPriority?"priority":"title";
		ArrayList<SpecialItem> list = new ArrayList<SpecialItem>();
		Cursor cursor = db.query(table, new String[]{"id","title","content","file_ext"},
				null,null,null,null, order);
		if (cursor != null) {
			while(cursor.moveToNext()) {
				SpecialItem special = new SpecialItem(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getString(3));
				list.add(special);
			}
			cursor.close();
		}
		return list;
	}
	
	public ArrayList<SpecialItem> getLinks(int menu) {
		ArrayList<SpecialItem> list = new ArrayList<SpecialItem>();
		Cursor cursor = db.query("links", new String[]{"id","title","content","file_ext"},
				"menu_id ="+menu,null,null,null, "priority");
		if (cursor != null) {
			while(cursor.moveToNext()) {
				SpecialItem special = new SpecialItem(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getString(3));
				list.add(special);
			}
			cursor.close();
		}
		return list;
	}
	

	
	public void deleteQuickFill(int id) {
		db.delete("quickfill", "quickfill_id="+id, null);
	}
	
	public void deletePushSpecial(int id) {
		db.delete("user_special", "special_id="+id, null);
	}
	
	public ArrayList<MessageItem> getPushMessages() {
		ArrayList<MessageItem> list = new ArrayList<MessageItem>();
		// Both tables are read into one list, tagged type 1 for push specials and type 2 for quick
		// fills; the ORDER BY of each query is superseded by the sort below.
		Cursor cursor = db.query("user_special", new String[]{"special_id","message","rec_time"},
				null,null,null,null, "rec_time asc");
		if (cursor != null) {
			while(cursor.moveToNext()) {
				// type 1: push special
				MessageItem mess = new MessageItem(cursor.getInt(0),cursor.getString(1),cursor.getLong(2), 1);
				list.add(mess);
			}
			cursor.close();
		}
		cursor = db.query("quickfill", new String[]{"quickfill_id","message","rec_time"},
				null,null,null,null, "rec_time desc");
		if (cursor != null) {
			while(cursor.moveToNext()) {
				Log.d(tag,"QFID2:"+cursor.getInt(0));
				// type 2: quick fill
				MessageItem mess = new MessageItem(cursor.getInt(0),cursor.getString(1),cursor.getLong(2),2);
				list.add(mess);
			}
			cursor.close();
		}
		// Sorting ascending by postTime and then reversing gives newest first; for example times
		// 5, 9, 7 become 9, 7, 5. The sort is stable, so after the reverse, items with equal times
		// end up in the opposite of their read order, quick fills before push specials.
		Collections.sort(list,new Comparator<MessageItem>() {
			@Override
			public int compare(MessageItem lhs, MessageItem rhs) {
				if (lhs.postTime > rhs.postTime) {
					return 1;
				} else if (lhs.postTime < rhs.postTime) {
					return -1;
				} else {
					return 0;
				}
			}
		});
		Collections.reverse(list);
		return list;
	}
	
	public void updateOrAddPushMessage(int id, String message, long postTime) {
		int foundSpecial = 0;
		// count(*) tells whether this id already exists: above 0, message and rec_time are updated
		// in place; otherwise a new row is inserted carrying the id.
		Cursor cursor = db.rawQuery("select count(*) from user_special where special_id="+id, null);
		if (cursor != null) {
			while(cursor.moveToNext()) {
				foundSpecial = cursor.getInt(0);
			}
			cursor.close();
		}
		Log.d(tag,"Counted Specials: "+foundSpecial);
		ContentValues cv = new ContentValues();
		cv.put("message", message);
		cv.put("rec_time", postTime);
		if (foundSpecial>0){
			db.update("user_special",cv,"special_id="+id,null);
		} else {
			cv.put("special_id", id);
			db.insert("user_special", null, cv);
		}
	}
	
	public void updateOrAddQuickFill(int id, String message, long postTime) {
		int foundSpecial = 0;
		// Same upsert as updateOrAddPushMessage, applied to the quickfill table and its
		// quickfill_id key.
		Cursor cursor = db.rawQuery("select count(*) from quickfill where quickfill_id="+id, null);
		if (cursor != null) {
			while(cursor.moveToNext()) {
				foundSpecial = cursor.getInt(0);
			}
			cursor.close();
		}
		Log.d(tag,"Counted Specials: "+foundSpecial);
		ContentValues cv = new ContentValues();
		cv.put("message", message);
		cv.put("rec_time", postTime);
		if (foundSpecial>0){
			db.update("quickfill",cv,"quickfill_id="+id,null);
		} else {
			cv.put("quickfill_id", id);
			db.insert("quickfill", null, cv);
		}
	}
	
	public void deleteOldQuickfill(long time) {
		// Deletes quick fills received strictly before time; rows stamped exactly at time are
		// kept.
		db.delete("quickfill", "rec_time<"+time, null);
	}

	public void deleteOldPush(long time) {
		// Deletes push specials received strictly before time, keeping rows stamped exactly at
		// time.
		db.delete("user_special", "rec_time<"+time, null);
	}
}
