/*
 * Response holder with a list of plain strings in records, while record is a single string.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class ResponseStringList {
	public String message;
	public boolean changed;
	public int total;
	public String token;
	public boolean success;
	
	public String record;
	public ArrayList<String> records;
}
