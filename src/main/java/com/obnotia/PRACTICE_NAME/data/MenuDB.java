/*
 * Reads the main_menu table and turns its rows into MenuItem lists, either as flat lists or packed
 * two to a MenuItemCollection. Each method builds a filter, runs one query ordered by priority,
 * maps each row to an item, and closes the cursor before returning. The db handle and log tag come
 * from the Database base class. Rows from the two option queries fill all seven item fields; the
 * other methods read only name and value.
 */
package com.obnotia.PRACTICE_NAME.data;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.obnotia.PRACTICE_NAME.items.MenuItem;
import com.obnotia.PRACTICE_NAME.items.MenuItemCollection;

import java.util.ArrayList;

public class MenuDB extends Database
{

	public MenuDB(Context context) { super(context); }

	/**
	 * Rows whose value matches any string in excluded are left out, passed as bound arguments in
	 * the same order as the placeholders. For example, ["about","pain_center"] gives "... where
	 * value!=? and value!=? order by priority". An empty list adds no where clause, so every row
	 * comes back. The excluded list itself must not be null.
	 */
	public ArrayList<MenuItem> getMenuItemsWithOptions(ArrayList<String> excluded)
	{	
		String query = "select name, value, file_ext, " +
				"content, menu_id, quick_access, quick_title from main_menu";
		ArrayList<String> args = new ArrayList<String>();
		if (excluded.size() > 0) {
			query += " where ";
			String and = " and ";
			for (int i = 0; i < excluded.size(); i++) {
				// The last placeholder gets no trailing " and ", so the clause never ends in a
				// dangling connector.
				if (i == excluded.size()-1)
					and = "";
				query += "value!=?" + and;
				args.add(excluded.get(i).toString());
			}
		}
		query += " order by priority";
		
		Log.d(tag, "getMenuItemsWithOptions MenuDB Query: " + query);
		
		ArrayList<MenuItem> items = new ArrayList<MenuItem>();
		Cursor cursor = db.rawQuery(query, args.toArray(new String[0]));
		if(cursor != null) { 
			while (cursor.moveToNext())
			{
				// The column indexes follow the select list above, so reordering that list means
				// changing these reads too.
				MenuItem item = new MenuItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), 
						cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getString(6));
				Log.d(tag, "MenuDB Name:" + cursor.getString(0));
				items.add(item);
			}
			cursor.close();
		}
		return items;		
	}
	
	public ArrayList<MenuItem> getMenuItems()
	{		
		Cursor cursor = db.query("main_menu",
				new String[] {"name", "value"},
				null, null, null, null,
				"priority");
		ArrayList<MenuItem> items = new ArrayList<MenuItem>();
		if(cursor != null) { 
			while (cursor.moveToNext())
			{
				MenuItem item = new MenuItem(cursor.getString(0), cursor.getString(1));				
				items.add(item);
			}
			cursor.close();
		}
		return items;
	}
	
	/**
	 * Runs the same filtered query as getMenuItemsWithOptions but packs the rows into pairs.
	 */
	public ArrayList<MenuItemCollection> getOrthoMenuItemsWithOptions(ArrayList<String> excluded)
	{	
		String query = "select name, value, file_ext, " +
				"content, menu_id, quick_access, quick_title from main_menu";
		ArrayList<String> args = new ArrayList<String>();
		if (excluded.size() > 0) {
			query += " where ";
			String and = " and ";
			for (int i = 0; i < excluded.size(); i++) {
				if (i == excluded.size()-1)
					and = "";
				query += "value!=?" + and;
				args.add(excluded.get(i).toString());
			}
		}
		query += " order by priority";
		
		Log.d(tag, "getOrthoMenuItemsWithOptions MenuDB Query: " + query);
		
		// items are grouped two per collection
		ArrayList<MenuItemCollection> collections = new ArrayList<MenuItemCollection>();
		// A collection is always open to receive the next row. Once it holds two items, a fresh
		// one is appended. For example, five rows give sizes 2, 2, 1.
		collections.add(new MenuItemCollection());
		Cursor cursor = db.rawQuery(query, args.toArray(new String[0]));
		if(cursor != null) { 
			while (cursor.moveToNext())
			{
				MenuItem item = new MenuItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), 
						cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getString(6));
				collections.get(collections.size()-1).getItems().add(item);
				if (collections.get(collections.size()-1).getItems().size() == 2)
					collections.add(new MenuItemCollection());
			}
			// With an even row count, or no rows, the last collection is empty, so it is dropped.
			// Four rows give 2, 2 and zero rows give an empty list. A null cursor skips this step
			// and returns one empty collection.
			if (collections.get(collections.size()-1).getItems().size() == 0)
				collections.remove(collections.size()-1);
			cursor.close();
		}
		return collections;		
	}
	
	/**
	 * The 'about' row is always left out. Passing false also leaves out 'pain_center'.
	 */
	public ArrayList<MenuItem> getMenuItems(boolean includePainCenter)
	{
		String filter = ""; 
		if (!includePainCenter) filter = " and value != 'pain_center'"; 
		Cursor cursor = db.query("main_menu",
				new String [] {"name", "value"},
				"value != 'about'" + filter, null, null, null,
				"priority");
		ArrayList<MenuItem> items = new ArrayList<MenuItem>();
		if(cursor != null) { 
			while (cursor.moveToNext())
			{
				MenuItem item = new MenuItem(cursor.getString(0), cursor.getString(1));				
				items.add(item);
			}
			cursor.close();
		}
		return items;
	}
	
	/**
	 * Only rows whose type is 'unlocked' are returned.
	 */
	public ArrayList<MenuItem> getDefaultMenuItems()
	{
		Cursor cursor = db.query("main_menu",
				new String [] {"name", "value"},
				"type='unlocked'", null, null, null,
				"priority");
		ArrayList<MenuItem> items = new ArrayList<MenuItem>();
		if(cursor != null) { 
			while (cursor.moveToNext())
			{
				MenuItem item = new MenuItem(cursor.getString(0), cursor.getString(1));				
				items.add(item);
			}
			cursor.close();
		}
		return items;
	}
	
	public ArrayList<MenuItem> getQuickAccessItems()
	{
		// The limit argument caps the result at the first three quick-access rows by priority.
		Cursor cursor = db.query("main_menu",
				new String [] {"name", "value"},
				"quick_access=1", null, null, null,
				"priority", "3");
		ArrayList<MenuItem> items = new ArrayList<MenuItem>();
		if(cursor != null) { 
			while (cursor.moveToNext())
			{
				MenuItem item = new MenuItem(cursor.getString(0), cursor.getString(1));				
				items.add(item);
			}
			cursor.close();
		}
		return items;
	}
}
