/*
 * Response holder whose single record is an AppInfo value; it has no records field at all.
 */
package com.brisabex.with.data;

public class ResponseDevice {
	public String message;
	public boolean changed;
	public int total;
	public String token;
	public boolean success;
	public AppInfo record;
}
