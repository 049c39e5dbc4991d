package com.obnotia.PRACTICE_NAME.data;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.obnotia.PRACTICE_NAME.items.FeedbackItem;

import java.util.ArrayList;

/**
 * Reads the feedback questions that UpdateDB.updateFeedback writes. Lists are in priority order,
 * which is the order the survey asks them.
 */
public class FeedbackDB extends Database {

	private static final String[] columns = {"feedback_id", "question", "type", "priority"};

	public FeedbackDB(Context context) {
		super(context);
	}

	public ArrayList<FeedbackItem> getFeedback() {
		return getList(null, null);
	}

	public ArrayList<FeedbackItem> getFeedbackByMenuId(int menuID) {
		return getList("menu_id=?", new String[]{String.valueOf(menuID)});
	}

	private ArrayList<FeedbackItem> getList(String selection, String[] args) {
		Cursor cursor = db.query("feedback", columns, selection, args, null, null, "priority");
		ArrayList<FeedbackItem> list = new ArrayList<FeedbackItem>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(new FeedbackItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3)));
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Returns null when no question has this id.
	 */
	public FeedbackItem getFeedbackById(int feedbackID) {
		return getOne("feedback_id=?", new String[]{String.valueOf(feedbackID)});
	}

	/**
	 * The question with the lowest priority above the given one. Returns null after the last
	 * question, which ends the survey.
	 */
	public FeedbackItem getNextFeedback(int priority) {
		return getOne("priority>?", new String[]{String.valueOf(priority)});
	}

	private FeedbackItem getOne(String selection, String[] args) {
		Cursor cursor = db.query("feedback", columns, selection, args, null, null, "priority", "1");
		FeedbackItem item = null;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				item = new FeedbackItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3));
			}
			cursor.close();
		}
		return item;
	}

	/**
	 * Logs the name of every table.
	 */
	public void printTables() {
		Cursor cursor = db.rawQuery("select name from sqlite_master where type=?", new String[]{"table"});
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Log.d(tag, "table: " + cursor.getString(0));
			}
			cursor.close();
		}
	}

	/**
	 * Logs the columns of the feedback table.
	 */
	public void printColumns() {
		Cursor cursor = db.rawQuery("pragma table_info(feedback)", null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Log.d(tag, "feedback column: " + cursor.getString(1));
			}
			cursor.close();
		}
	}
}
