/*
 * Response holder whose single record is one group item; records is untyped.
 */
package com.brisabex.with.data;

public class ResponseGroup {

	public String message;
	public boolean changed;
	public int total;
	public String token;
	public boolean success;
	
	public Object records;
	public GroupItem record;
}
