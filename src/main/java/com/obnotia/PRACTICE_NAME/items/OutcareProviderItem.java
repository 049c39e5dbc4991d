package com.obnotia.PRACTICE_NAME.items;

/**
 * An outside care provider. distance is in miles; -1 means unknown.
 */
public class OutcareProviderItem {

	// class properties
	private String name = "";
	private String city = "";
	private double distance = -1;

	// constructor
	public OutcareProviderItem(String name, String city, double distance) {
		this.name = name;
		this.city = city;
		this.distance = distance;
	}

	// getters
	public String getName() {
		return name;
	}
	public String getCity() {
		return city;
	}
	public double getDistance() {
		return distance;
	}
}
