/*
 * Response holder with a list of attendance entries; its single record is left as an untyped
 * Object.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class ResponseAttendance {
	public String message;
	public String token;
	public boolean success;
	public int total;
		
	public Object record;
	public ArrayList<Attendance> records;
}
