package com.obnotia.PRACTICE_NAME.items;

/**
 * One row of the version table: a data list's name and the version the app holds ("" = none).
 */
public class VersionItem {

	// class properties
	private String name = "";
	private String value = "";

	// constructor
	public VersionItem(String name, String value) {
		this.name = name;
		this.value = value;
	}

	// getters
	public String getName() {
		return name;
	}
	public String getValue() {
		return value;
	}
}
