/*
 * Response holder whose single record is one contact item; it has no total or records.
 */
package com.brisabex.with.data;

public class ResponseUser {
	public boolean changed;
	public String message;
	public String token;
	public boolean success;
	
	public ContactItem record;
}
