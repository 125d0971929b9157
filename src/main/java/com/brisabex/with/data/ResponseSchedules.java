/*
 * Response holder whose single record is a Schedule of calendars and anniversaries; records is a
 * string.
 */
package com.brisabex.with.data;

public class ResponseSchedules {
	public String message;
	public boolean changed;
	public int total;
	public String token;
	public boolean success;
	
	public String records;
	public Schedule record;
}
