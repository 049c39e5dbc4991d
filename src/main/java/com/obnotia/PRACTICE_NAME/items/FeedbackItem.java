/*
 * Holds one feedback question with its ID, type and priority, plus the user's answer.
 */
package com.obnotia.PRACTICE_NAME.items;

public class FeedbackItem {

	// class properties
	private int feedbackID = 0;
	private String question = "";
	private String type = "";
	/**
	 * The only field that changes after construction; it stays empty until setResponse is called.
	 */
	private String response = "";
	private int priority = 0;
	
	
	// constructor
	public FeedbackItem(int feedbackID, String question, String type, int priority) {
		this.feedbackID = feedbackID;
		this.question = question;
		this.type = type;
		this.priority = priority;
	}
	
	
	// getters & setters
	public int getFeedbackID() {
		return feedbackID;
	}
	public String getQuestion() {
		return question;
	}
	public String getType() {
		return type;
	}
	public int getPriority() {
		return priority;
	}	
	public void setResponse(String response) {
		this.response = response;
	}
	public String getResponse() {
		return response;
	}
	
}
