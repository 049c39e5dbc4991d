/*
 * Wraps a list of menu items that the constructors fill with zero, one or two entries.
 */
package com.obnotia.PRACTICE_NAME.items;

import java.util.ArrayList;

public class MenuItemCollection {
	
	/**
	 * Holds up to two menu items
	 */
	
	private ArrayList<MenuItem> items = new ArrayList<MenuItem>();
	public MenuItemCollection(){}
	public MenuItemCollection(MenuItem item){
		items.add(item);
	}
	public MenuItemCollection(MenuItem item1, MenuItem item2){
		items.add(item1);
		items.add(item2);
	}
	/**
	 * Returns the internal list itself rather than a copy, so a caller that adds or removes items
	 * changes this collection.
	 */
	public ArrayList<MenuItem> getItems() {
		return items;
	}
	
}
