/*
 * Response holder whose single record is an invitation, while records stays untyped.
 */
package com.brisabex.with.data;

public class ResponseInvite {
	public String message;
	public boolean changed;
	public int total;
	public String token;
	public boolean success;
	
	public Object records;
	public Invitation record;
}
