/*
 * Response holder with a list of message receivers in records, while record is only a string.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class ResponseReceivers {
	public String message;
	public boolean changed;
	public int total;
	public String token;
	public boolean success;
	
	public String record;
	public ArrayList<MessageReceiver> records;
}
