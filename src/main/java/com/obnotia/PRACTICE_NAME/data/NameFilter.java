/*
 * Accepts a file when its name contains the given text, ignoring case.
 */
package com.obnotia.PRACTICE_NAME.data;

import java.io.File;
import java.io.FilenameFilter;

public class NameFilter implements FilenameFilter
{
	String name = "";
	public NameFilter(String name) { this.name = name; }
	@Override
	public boolean accept(File dir, String fileName) { 
		return (fileName.toLowerCase().indexOf(name.toLowerCase()) > -1); }
}
