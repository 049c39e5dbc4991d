/*
 * Serializable holder for an activity Class that can produce an explicit Intent for that class.
 */
package com.obnotia.PRACTICE_NAME.items;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public class MySerializableIntent implements Serializable {
	private Class c;
	
	public MySerializableIntent() {
	}
	public MySerializableIntent(Class clas){
		this.setClass(clas);
	}
	public MySerializableIntent setClass(Class c) {
		this.c = c;
		return this;
	}
	public Class getTheClass() {
		return c;
	}
	/**
	 * Builds a new Intent on every call, targeting the stored class from the given context.
	 */
	public Intent getIntent(Context ctx) {
		return new Intent(ctx, c);
	}
}
