/*
 * Menu entry with public fields. The overloaded constructors each set a longer prefix of name,
 * value, fileExt, content, menuID, quickAccess and quickTitle.
 */
package com.obnotia.PRACTICE_NAME.items;

public class MenuItem {
	public String name;
	public String value;
	public String fileExt;
	public String content;
	public int menuID;
	public int quickAccess;
	public String quickTitle;
	
	/**
	 * Any field a constructor does not set stays at its Java default, which is null for Strings
	 * and 0 for ints. For example, new MenuItem(name, value) leaves content and quickTitle null
	 * and menuID 0.
	 */
	public MenuItem(){}
	public MenuItem(String name, String value) {
		this.name = name;
		this.value = value;
	}
	public MenuItem(String name, String value, String content) {
		this.name = name;
		this.value = value;
		this.content = content;
	}
	public MenuItem(String name, String value, String fileExt, String content, int menuID) {
		this.name = name;
		this.value = value;
		this.fileExt = fileExt;
		this.content = content;
		this.menuID = menuID;
	}
	public MenuItem(String name, String value, String fileExt, String content, int menuID, int quickAccess) {
		this.name = name;
		this.value = value;
		this.fileExt = fileExt;
		this.content = content;
		this.menuID = menuID;
		this.quickAccess = quickAccess;
	}
	public MenuItem(String name, String value, String fileExt, String content, int menuID, int quickAccess, String quickTitle) {
		this.name = name;
		this.value = value;
		this.fileExt = fileExt;
		this.content = content;
		this.menuID = menuID;
		this.quickAccess = quickAccess;
		this.quickTitle = quickTitle;
	}
	
	public String getValue(){
		return value;
	}
	public String getName() {
		return name;
	}
	public String getFileExt() {
		return fileExt;
	}
	public String getContent() {
		return content;
	}
	public int getMenuID() {
		return menuID;
	}
	public int getQuickAccess() {
		return quickAccess;
	}
	public String getQuickTitle() {
		return quickTitle;
	}
}
