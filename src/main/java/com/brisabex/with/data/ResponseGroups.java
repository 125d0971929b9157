/*
 * Response holder whose single record is a Groups value; records is a string.
 */
package com.brisabex.with.data;

public class ResponseGroups {
	public String message;
	public boolean changed;
	public int total;
	public String token;
	public boolean success;
	
	public String records;
	public Groups record;
}
