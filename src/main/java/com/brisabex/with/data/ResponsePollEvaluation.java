/*
 * Response holder whose single record is a poll evaluation, while records is a string.
 */
package com.brisabex.with.data;

public class ResponsePollEvaluation {
	public String message;
	public boolean changed;
	public int total;
	public String token;
	public boolean success;
	
	public String records;
	public PollEvaluation record;
}
