/*
 * Read-only record of one location, covering its contact emails and phones, address, website, file
 * extension and display priority. There are no setters, so the values are fixed once the
 * constructor runs.
 */
package com.obnotia.PRACTICE_NAME.items;

public class LocationItem {

	// class properties
	private int locationID = 0;
	private String name = "";
	private String content = "";
	private String address = "";
	private String city = "";
	private String state = "";
	private String zip = "";
	private String aptEmail = "";
	private String emergencyEmail = "";
	private String supportEmail = "";
	private String supportPhone = "";
	private String emergencyPhone = "";
	private String sms = "";
	private String website = "";
	private String fileExt = "";
	private int priority = 0;
	
	// constructor
	public LocationItem(int locationID, String name, String content, String address, String city, String state,
			String zip, String aptEmail, String emergencyEmail, String supportEmail, String supportPhone, String emergencyPhone,
			String sms, String website, String fileExt, int priority) {
		this.locationID = locationID;
		this.name = name;
		this.content = content;
		this.address = address;
		this.city = city;
		this.state = state;
		this.zip = zip;
		this.aptEmail = aptEmail;
		this.emergencyEmail = emergencyEmail;
		this.supportEmail = supportEmail;
		this.supportPhone = supportPhone;
		this.emergencyPhone = emergencyPhone;
		this.sms = sms;
		this.website = website; 
		this.fileExt = fileExt; 
		this.priority = priority;
	}
	
	// getters
	public int getLocationID() {
		return this.locationID;
	}
	public String getName() {
		return this.name;
	}
	public String getContent() {
		return this.content;
	}
	public String getAddress() {
		return this.address;
	}
	public String getCity() {
		return this.city;
	}
	public String getState() {
		return this.state;
	}
	public String getZip() {
		return this.zip;
	}
	public String getAptEmail() {
		return this.aptEmail;
	}
	public String getEmergencyEmail() {
		return this.emergencyEmail;
	}
	public String getSupportEmail() {
		return this.supportEmail;
	}
	public String getSupportPhone() {
		return this.supportPhone;
	}
	public String getEmergencyPhone() {
		return this.emergencyPhone;
	}
	public String getSms() {
		return this.sms;
	}
	public String getWebsite() {
		return this.website;
	}
	public String getFileExt() {
		return this.fileExt;
	}
	public int getPriority() {
		return this.priority;
	}
	
	
	
}
