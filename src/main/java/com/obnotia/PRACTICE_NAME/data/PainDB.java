/*
 * Stores the tooth numbers picked by the user in the teeth table and a selected flag on each
 * pain_type row. Selections are cleared or changed here and read back as sorted lists.
 */
package com.obnotia.PRACTICE_NAME.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obnotia.PRACTICE_NAME.items.PainType;

import java.util.ArrayList;

public class PainDB extends Database {

	public PainDB(Context context) { super(context); }

	public void clearTeeth()
	{
		// Null where arguments delete every row in the table.
		db.delete("teeth",null,null);
	}
	
	public long insertTooth(int toothNumber)
	{
		ContentValues values = new ContentValues();
		values.put("tooth_number", toothNumber);
		// Duplicate numbers are not checked here, so calling this twice stores the same tooth
		// twice. The return value is the insert's result.
		return db.insert("teeth", null, values);
	}
	
	public void removeTooth(int toothNumber)
	{
		// Deletes every row with this number, so duplicates go together.
		db.delete("teeth", "tooth_number=" + toothNumber, null);
	}
	
	public ArrayList<Integer> getSelectedTeeth()
	{
		ArrayList<Integer> teeth = new ArrayList<Integer>();
		// The list is sorted by tooth number, ascending.
		Cursor cursor = db.query("teeth", new String [] {"tooth_number"}, null, null, null, null, "tooth_number");
		if(cursor != null) { while (cursor.moveToNext()) { teeth.add(cursor.getInt(0)); } cursor.close(); }
		return teeth;		
	}
	
	public ArrayList<PainType> getPainTypes()
	{
		ArrayList<PainType> types = new ArrayList<PainType>();
		Cursor cursor = db.query("pain_type", new String [] {"pain_type_id", "name", "content"}, 
				null, null, null, null, "name");
		if(cursor != null) { while (cursor.moveToNext()) { types.add(new PainType(
				cursor.getInt(0), cursor.getString(1), cursor.getString(2))); } cursor.close(); }
		return types;
	}
	
	public ArrayList<PainType> getSelectedPainTypes()
	{
		ArrayList<PainType> types = new ArrayList<PainType>();
		// Returns only rows flagged selected=1, sorted by name like getPainTypes.
		Cursor cursor = db.query("pain_type", new String [] {"pain_type_id", "name", "content"}, 
				"selected=1", null, null, null, "name");
		if(cursor != null) { while (cursor.moveToNext()) { types.add(new PainType(
				cursor.getInt(0), cursor.getString(1), cursor.getString(2))); } cursor.close(); }
		return types;
	}
	
	public long selectPainType(int painTypeId, boolean selected)
	{
		ContentValues values = new ContentValues();
		values.put("selected", selected ? 1 : 0);
		// The return value is the number of rows the update changed, 0 if the id does not exist.
		return db.update("pain_type", values, "pain_type_id=" + painTypeId, null);
	}
	
	public void clearPainTypeSelection()
	{
		// Resets the flag on every row, so getSelectedPainTypes then returns an empty list.
		db.execSQL("update pain_type set selected=0");
	}
}
