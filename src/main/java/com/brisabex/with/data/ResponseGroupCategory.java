/*
 * Response holder with a list of group categories in records; the single record is an untyped
 * Object.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class ResponseGroupCategory {
	public String message;
	public boolean changed;
	public int total;
	public String token;
	public boolean success;
	
	public Object record;
	public ArrayList<GroupCategory> records;
}
