/*
 * Response holder whose single record is an Ideology value, while records is only a string.
 */
package com.brisabex.with.data;

public class ResponseGroupIdeology {
	public String message;
	public boolean changed;
	public int total;
	public String token;
	public boolean success;
	
	public String records;
	public Ideology record;
}
