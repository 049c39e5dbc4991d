/*
 * Public-field record of one message, with its ID, text, posting time as a long, and push type.
 */
package com.obnotia.PRACTICE_NAME.items;

public class MessageItem {

	// class properties
	public int messageID = 0;
	public String message = "";
	public long postTime = 0L;
	public int pushType  = 0;
	
	
	// constructor
	public MessageItem(int messageID, String message, long postTime, int pushType) {
		this.messageID = messageID;
		this.message = message;
		this.postTime = postTime;
		this.pushType = pushType;
	}
	
}
