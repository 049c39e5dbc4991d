/*
 * One selectable pain type with its ID, name and content; the selection flag starts false and is
 * toggled with select and unselect.
 */
package com.obnotia.PRACTICE_NAME.items;

public class PainType {

	// class properties
	private int painID = 0;
	private String name = "";
	private String content = "";
	/**
	 * The only mutable state, and no constructor sets it.
	 */
	private boolean selected = false;
	
	// constructor
	public PainType(int painID, String name, String content) {
		this.painID = painID;
		this.name = name;
		this.content = content;
	}
	
	
	// getters
	public int getPainID() {
		return painID;
	}
	public String getName() {
		return name;
	}
	public String getContent() {
		return content;
	}
	
	
	// setters
	public void select() {
		selected = true;
	}
	public void unselect() {
		selected = false;
	}
	public boolean isSelected() {
		return selected;
	}
}
