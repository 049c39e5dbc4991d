/*
 * One selectable reminder choice made of a name, a numeric value and a dim string, with a
 * selection flag that starts false.
 */
package com.obnotia.PRACTICE_NAME.items;

public class ReminderItem {

	// class properties
	private String name = "";
	/**
	 * The initial value 2 is always overwritten by the constructor.
	 */
	private int value = 2;
	private String dim = "";
	private boolean selected = false;
	
	// constructor
	public ReminderItem(String name, int value, String dim) {
		this.name = name;
		this.value = value;
		this.dim = dim;
	}
	
	// getters
	public String getName() {
		return name;
	}
	public int getValue() {
		return value;
	}
	public String getDim() {
		return dim;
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
