/*
 * Special offer with an ID, title, content, file extension and optional link. Only the menu ID can
 * be changed after construction.
 */
package com.obnotia.PRACTICE_NAME.items;

public class SpecialItem {

	// properties
	private int menuID;
	private int itemID = 0;
	private String title = "";
	private String content = "";
	private String fileExt = "";
	private String link = "";
	
	/**
	 * This constructor leaves link as an empty string.
	 */
	public SpecialItem(int itemID, String title, String content, String fileExt){
		this.itemID = itemID;
		this.title = title;
		this.content = content;
		this.fileExt = fileExt;
	}
	/**
	 * The specialID argument is stored as itemID, which getID returns.
	 */
	public SpecialItem(int specialID, String title, String content, String fileExt, String link){
		this.itemID = specialID;
		this.title = title;
		this.content = content;
		this.fileExt = fileExt;
		this.link = link;
	}
	
	public int getID(){
		return itemID;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getLink() {
		return link;
	}
	public String getFileExt() {
		return fileExt;
	}
	public int getMenuID() {
		return menuID;
	}
    public void setMenuID(int menuID){
        this.menuID = menuID;
    }
}
