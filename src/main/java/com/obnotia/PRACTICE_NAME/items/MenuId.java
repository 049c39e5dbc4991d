/*
 * Maps a menu identifier string to an int; the method returns 1 for every input, null included.
 */
package com.obnotia.PRACTICE_NAME.items;

public class MenuId {

	public int getMenuId(String menuID) {
		return 1;
	}
}
