/*
 * Response holder whose single record is a group invitation, while records is only a string.
 */
package com.brisabex.with.data;

public class ResponseGroupInvitation {
	public String message;
	public boolean changed;
	public int total;
	public String token;
	public boolean success;
	
	public String records;
	public GroupInvitation record;
}
