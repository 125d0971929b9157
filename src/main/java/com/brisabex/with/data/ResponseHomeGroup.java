/*
 * Response holder whose single record is a HomeGroup value, while records stays untyped.
 */
package com.brisabex.with.data;

public class ResponseHomeGroup {
	public String message;
	public boolean changed;
	public int total;
	public String token;
	public boolean success;
	
	public Object records;
	public HomeGroup record;
}
