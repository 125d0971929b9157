/*
 * Response holder whose single record is one message item, while records is a string.
 */
package com.brisabex.with.data;

public class ResponseMessage {
	public String message;
	public boolean changed;
	public int total;
	public String token;
	public boolean success;

	public String records;
	public MessageItem record;
}
