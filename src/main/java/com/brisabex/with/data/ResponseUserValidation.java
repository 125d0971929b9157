/*
 * Response holder whose single record is a UserValidation; it has no total or records.
 */
package com.brisabex.with.data;

public class ResponseUserValidation {
	public String message;
	public boolean changed;
	public String token;
	public boolean success;
	
	public UserValidation record;
}
