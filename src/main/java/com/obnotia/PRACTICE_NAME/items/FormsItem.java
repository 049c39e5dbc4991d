/*
 * Serializable record of one form, with public fields that the constructor sets to zero or empty
 * values.
 */
package com.obnotia.PRACTICE_NAME.items;

import java.io.Serializable;

public class FormsItem implements Serializable {
	
	private static final long serialVersionUID = -4459167373522242189L;
	
	// class properties
	public int formID;
	public String name;
	public String formPackage;
	public String source;
	public int completed;
	/**
	 * A boxed Long rather than a primitive; it is set to 0L so it is never null after
	 * construction.
	 */
	public Long sent;
	
	// initialiser
	public FormsItem() {
		formID = 0;
		name = "";
		formPackage = "";
		source = "";
		completed = 0;
		sent = 0L;
	}


}
