/*
 * Response holder whose single record is a Home value; records is untyped.
 */
package com.brisabex.with.data;

public class ResponseHome {

	public String message;
	public boolean changed;
	public int total;
	public String token;
	public boolean success;
	
	public Object records;
	public Home record;
}
