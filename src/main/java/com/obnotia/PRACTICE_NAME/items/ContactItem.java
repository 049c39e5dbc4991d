package com.obnotia.PRACTICE_NAME.items;

/**
 * One practice contact. The contact table has no hours, so hours stays "" and the adapter shows
 * only the title.
 */
public class ContactItem {

	// class properties
	private int contactID = 0;
	private String name = "";
	private String title = "";
	private String phone = "";
	private String email = "";
	private String content = "";
	private String hours = "";

	// constructor
	public ContactItem(int contactID, String name, String title, String phone, String email, String content) {
		this.contactID = contactID;
		this.name = name;
		this.title = title;
		this.phone = phone;
		this.email = email;
		this.content = content;
	}

	// getters
	public int getContactID() {
		return contactID;
	}
	public String getName() {
		return name;
	}
	public String getTitle() {
		return title;
	}
	public String getPhone() {
		return phone;
	}
	public String getEmail() {
		return email;
	}
	public String getContent() {
		return content;
	}
	public String getHours() {
		return hours;
	}
}
