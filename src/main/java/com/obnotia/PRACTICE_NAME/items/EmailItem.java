package com.obnotia.PRACTICE_NAME.items;

/**
 * One row of the email table: a subject and its HTML body.
 */
public class EmailItem {

	// class properties
	private String subject = "";
	private String body = "";

	// constructor
	public EmailItem(String subject, String body) {
		this.subject = subject;
		this.body = body;
	}

	// getters
	public String getSubject() {
		return subject;
	}
	public String getBody() {
		return body;
	}
}
