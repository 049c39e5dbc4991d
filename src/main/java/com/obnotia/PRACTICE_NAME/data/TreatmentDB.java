/*
 * Keeps per-account appointment treatments in apt_treatment, with their notes in
 * apt_treatment_note linked by apt_treatment_id. Deletes always remove the notes before the parent
 * row. The "AndNotes" readers run one extra note query per treatment to attach its notes. The
 * treatment, treatment_note and note_type tables are only read here, joined to give care notes and
 * descriptions for a catalog treatment.
 */
package com.obnotia.PRACTICE_NAME.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obnotia.PRACTICE_NAME.items.AptTreatmentItem;
import com.obnotia.PRACTICE_NAME.items.AptTreatmentNote;
import com.obnotia.PRACTICE_NAME.items.TreatmentItem;
import com.obnotia.PRACTICE_NAME.items.TreatmentNote;

import java.util.ArrayList;

public class TreatmentDB extends Database
{
	private final String tag = TreatmentDB.class.getSimpleName();
	
	public TreatmentDB(Context context) { super(context); }
	
	/**
	 * Stores apt_time as 0 and sets no apt_id. Because getAptTreatmentsByTime requires apt_time>0,
	 * deleteOldAptTreatments never removes rows added this way.
	 */
	public long addAptTreatment(int accountId, String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("apt_time", 0);
		values.put("account_id", accountId);
		return db.insert("apt_treatment", null, values);
	}
	
	public long addAptTreatment(int accountId, String name, int aptTime, int aptId) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("apt_time", aptTime);
		values.put("apt_id", aptId);
		values.put("account_id", accountId);
		return db.insert("apt_treatment", null, values);
	}
	
	/**
	 * Removes every treatment of the account whose apt_time lies in (0, time), together with its
	 * notes, one row at a time.
	 */
	public void deleteOldAptTreatments(int accountId, int time) {
		ArrayList<AptTreatmentItem> oldTreatments = getAptTreatmentsByTime(accountId, time);
		for (int i = 0; i < oldTreatments.size(); i++) {
			deleteAptTreatment(oldTreatments.get(i).getAptTreatmentID());
		}
	}
	
	/**
	 * Only the single row returned by getAptTreatmentsByApt is deleted. Other rows sharing the
	 * apt_id stay.
	 */
	public void deleteAptTreatmentByApt(int aptId) {
		AptTreatmentItem treatment = getAptTreatmentsByApt(aptId);
		if (treatment != null) {
			deleteAptTreatment(treatment.getAptTreatmentID());
		}
	}
	
	public void deleteAptTreatment(int aptTreatmentId) {
		// Notes go first so that no note is left pointing at a removed treatment.
		db.delete("apt_treatment_note", "apt_treatment_id=" + aptTreatmentId, null);
		db.delete("apt_treatment", "apt_treatment_id=" + aptTreatmentId, null);
	}
	
	/**
	 * Despite the plural name, this keeps only the last row read. With several rows it returns the
	 * last one by name, and with none it returns null.
	 */
	public AptTreatmentItem getAptTreatmentsByApt(int aptId)
	{
		AptTreatmentItem treatment = null;
		Cursor cursor = db.query("apt_treatment",
				new String[] { "apt_treatment_id", "apt_id", "apt_time", 
						"name", "account_id" }, "apt_id=" + aptId, null, 
				null, null, "name");
		if(cursor != null) { 
			while (cursor.moveToNext()) { 
				treatment = new AptTreatmentItem(
						cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), 
						cursor.getString(3), cursor.getInt(4)); } cursor.close(); }				
		return treatment;
	}
	
	public ArrayList<AptTreatmentItem> getAptTreatments(int accountId)
	{
		Cursor cursor = db.query("apt_treatment",
				new String[] { "apt_treatment_id", "apt_id", "apt_time", 
						"name", "account_id" }, "account_id=" + accountId, null, 
				null, null, "name");
		ArrayList<AptTreatmentItem> treatments = new ArrayList<AptTreatmentItem>();
		if(cursor != null) { 
			while (cursor.moveToNext()) { 
				AptTreatmentItem treatment = new AptTreatmentItem(
						cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), 
						cursor.getString(3), cursor.getInt(4));
				treatments.add(treatment); } cursor.close(); }				
		return treatments;
	}
	
	/**
	 * Rows are ordered by apt_time, oldest first, and rows with apt_time 0 are excluded.
	 */
	public ArrayList<AptTreatmentItem> getAptTreatmentsByTime(int accountId, int time)
	{
		Cursor cursor = db.query("apt_treatment",
				new String[] { "apt_treatment_id", "apt_id", "apt_time", 
						"name", "account_id" }, "account_id=" + accountId + " and " +
						"apt_time<" + time + " and apt_time>0", null, null, 
				null, "apt_time");
		ArrayList<AptTreatmentItem> treatments = new ArrayList<AptTreatmentItem>();
		if(cursor != null) { 
			while (cursor.moveToNext()) { 
				AptTreatmentItem treatment = new AptTreatmentItem(
						cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), 
						cursor.getString(3), cursor.getInt(4));
				treatments.add(treatment); } cursor.close(); }				
		return treatments;
	}
	
	
	/**
	 * The upper bound is time plus 604800. There is no lower bound, so all earlier rows are
	 * included, newest first. Zero-time rows are kept too, unlike getAptTreatmentsByTime.
	 */
	public ArrayList<AptTreatmentItem> getAptTreatmentsAndNotes(int accountId, int time) {
		// includes appointments up to one week after the given time
		Cursor cursor = db.query("apt_treatment",
				new String[] { "apt_treatment_id", "apt_id", "apt_time", 
						"name", "account_id" }, "account_id=" + accountId + 
						" and apt_time<" + (time + 60 * 60 * 24 * 7), 
						null, null, null, "apt_time desc");
		ArrayList<AptTreatmentItem> treatments = new ArrayList<AptTreatmentItem>();	
		if (cursor != null) { 
			while (cursor.moveToNext()) { 
				// The id is read once because it serves both as the item id and as the key for the
				// nested note query.
				int aptTreatmentId = cursor.getInt(0);
				AptTreatmentItem treatment = new AptTreatmentItem(aptTreatmentId, 
						cursor.getInt(1), cursor.getInt(2), cursor.getString(3), 
						getAptTreatmentNotes(aptTreatmentId), cursor.getInt(4)); 				
				treatments.add(treatment); }
			cursor.close(); }
		return treatments;
	}
	
	/**
	 * Fetches the treatments of one appointment, newest first, each with its notes attached.
	 */
	public ArrayList<AptTreatmentItem> getAptTreatmentAndNotes(int aptId) {		
		Cursor cursor = db.query("apt_treatment", 
				new String[] { "apt_treatment_id", "apt_id", "apt_time",
						"name", "account_id"}, "apt_id=" + aptId, null, 
						null, null, "apt_time desc");
		ArrayList<AptTreatmentItem> treatments = new ArrayList<AptTreatmentItem>();
		if (cursor != null) { 
			while (cursor.moveToNext()) {
				int aptTreatmentId = cursor.getInt(0);
				AptTreatmentItem treatment = new AptTreatmentItem(aptTreatmentId, 
						cursor.getInt(1), cursor.getInt(2), cursor.getString(3),
						getAptTreatmentNotes(aptTreatmentId), cursor.getInt(4));				
				treatments.add(treatment); }
			cursor.close(); }
		return treatments;
	}
	
	public void updateTreatment(int aptTreatmentId, String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		db.update("apt_treatment", values, "apt_treatment_id=" + aptTreatmentId, null);
	}
	
	public int addAptTreatmentNote(int aptTreatmentId, String name, String content) {
		ContentValues values = new ContentValues();
		values.put("apt_treatment_id", aptTreatmentId);
		values.put("name", name);
		values.put("content", content);
		// The row id from the insert is narrowed to int.
		return (int)db.insert("apt_treatment_note", null, values);
	}
	
	public void deleteAptTreatmentNote(int noteId) {
		db.delete("apt_treatment_note", "apt_treatment_note_id=" + noteId, null);
	}
	
	/**
	 * Returns null when no note has this id.
	 */
	public AptTreatmentNote getAptTreatmentNote(int noteId) {
		AptTreatmentNote note = null;
		Cursor cursor = db.query("apt_treatment_note", 
				new String[] { "apt_treatment_note_id", 
						"apt_treatment_id", "name", "content"}, 
						"apt_treatment_note_id=" + noteId, null, null, null, null);
		if(cursor != null) { 
			while (cursor.moveToNext()) {
				note = new AptTreatmentNote(
						cursor.getInt(0), cursor.getInt(1), 
						cursor.getString(2), cursor.getString(3)); }
			cursor.close(); }
		return note;
	}
	
	/**
	 * Every row shares the same apt_treatment_id, so the sort key gives no real order among the
	 * notes.
	 */
	public ArrayList<AptTreatmentNote> getAptTreatmentNotes(int aptTreatmentId)
	{
		Cursor cursor = db.query("apt_treatment_note", 
				new String[] { "apt_treatment_note_id", 
						"apt_treatment_id", "name", "content"}, 
						"apt_treatment_id=" + aptTreatmentId, null, null, null, "apt_treatment_id");
		ArrayList<AptTreatmentNote> notes = new ArrayList<AptTreatmentNote>();	
		if(cursor != null) { 
			while (cursor.moveToNext()) { 
				AptTreatmentNote note = new AptTreatmentNote(
						cursor.getInt(0), cursor.getInt(1), 
						cursor.getString(2), cursor.getString(3)); 
				notes.add(note); } cursor.close(); }
		return notes;
	}
	
	public void updateAptTreatmentNote(int noteId, String name, String content) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("content", content);
		db.update("apt_treatment_note", values, "apt_treatment_note_id=" + noteId, null);
	}
	
	public ArrayList<TreatmentItem> getTreatments() {
		Cursor cursor = db.query("treatment", new String[] { "treatment_id", "name" }, 
				null, null, null, null, "name");
		ArrayList<TreatmentItem> treatments = new ArrayList<TreatmentItem>();
		if(cursor != null) { 
			while (cursor.moveToNext()) { 
				TreatmentItem treatment = new TreatmentItem(
						cursor.getInt(0), cursor.getString(1)); 
				treatments.add(treatment); } cursor.close(); }
		return treatments; 
	}
	
	/**
	 * Returns the note of type 1 for the treatment. If several match, the last row read is kept.
	 * When none match, the result is a note with zero ids and empty text, never null. The type
	 * name is passed as "" even though it is selected.
	 */
	public TreatmentNote getAptNote(int treatmentId) {
		Cursor cursor = db.rawQuery("select treatment_note.note_id, treatment_note.treatment_id, treatment_note.note_type_id, note_type.name, " +
			"treatment_note.content" +
			" from treatment_note left join note_type on note_type.note_type_id=treatment_note.note_type_id" +
			" where note_type.note_type_id=1 and treatment_note.treatment_id=" + treatmentId, null);
		TreatmentNote note = new TreatmentNote(0, 0, 0, "", "");
		if (cursor != null) { 
			while (cursor.moveToNext()) { 
				note = new TreatmentNote(
						cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), "", cursor.getString(4)); }
			cursor.close(); }
		return note;
	}
	
	/**
	 * Collects the notes with type ids below 6, sorted by the note type's priority, each with its
	 * type name from note_type.
	 */
	public ArrayList<TreatmentNote> getCareNotes(int treatmentId) {
		Cursor cursor = db.rawQuery("select treatment_note.note_id, treatment_note.treatment_id, treatment_note.note_type_id, note_type.name, " +
			"treatment_note.content" +
			" from treatment_note left join note_type on note_type.note_type_id=treatment_note.note_type_id" +
			" where treatment_note.note_type_id < 6 and treatment_note.treatment_id=" + treatmentId +
			" order by note_type.priority", null);
		ArrayList<TreatmentNote> notes = new ArrayList<TreatmentNote>();	
		if (cursor != null) { 
			while (cursor.moveToNext()) { 
				TreatmentNote note = new TreatmentNote(
						cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4));
				notes.add(note); } cursor.close(); }
		return notes;
	}
	
	/**
	 * Returns the note of type 6, or null when the treatment has none. If several match, the last
	 * one by priority wins.
	 */
	public TreatmentNote getDescription(int treatmentId) {
		TreatmentNote note = null;
		Cursor cursor = db.rawQuery("select treatment_note.note_id, treatment_note.treatment_id, treatment_note.note_type_id, note_type.name, " +
			"treatment_note.content" +
			" from treatment_note left join note_type on note_type.note_type_id=treatment_note.note_type_id" +
			" where treatment_note.note_type_id == 6 and treatment_note.treatment_id=" + treatmentId +
			" order by note_type.priority", null);
		if (cursor != null) { 
			while (cursor.moveToNext()) { 
				note = new TreatmentNote(
						cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4)); }
			cursor.close(); }
		return note;
	}
}
