/*
 * Response holder with a list of message items in records, while record is a string.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class ResponseMessages {
	public String message;
	public boolean changed;
	public int total;
	public String token;
	public boolean success;
	
	public String record;
	public ArrayList<MessageItem> records;
}
