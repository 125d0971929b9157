/*
 * Minimal response holder with only a message, a success flag and one Video record.
 */
package com.brisabex.with.data;

public class ResponseVideo {
	public String message;
	public boolean success;
	
	public Video record;
}
