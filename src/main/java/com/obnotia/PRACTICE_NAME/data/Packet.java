package com.obnotia.PRACTICE_NAME.data;

/**
 * Holds a target class and method name together with a parameter object,
 * a user identifier and a call identifier.
 */
public class Packet {
	public Object Param;
	/**
	 * UserID and CallID stay "0" and 0 unless the caller sets them.
	 */
	public String UserID = "0";

	public int CallID = 0;

	public String ClassName = "";
	public String MethodName = "";

	public Packet(String className, String methodName) {
		ClassName = className;
		MethodName = methodName;
	}
}
