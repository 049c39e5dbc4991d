package com.obnotia.PRACTICE_NAME.items;

/**
 * A post-operative instruction, listed by name.
 */
public class PostopItem {

	// class properties
	private String name = "";

	// constructor
	public PostopItem(String name) {
		this.name = name;
	}

	// getters
	public String getName() {
		return name;
	}
}
