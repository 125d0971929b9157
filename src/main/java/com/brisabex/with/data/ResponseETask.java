/*
 * Response holder whose single record is an ETaskNodes value; records is only a string.
 */
package com.brisabex.with.data;

public class ResponseETask {
	public String message;
	public boolean changed;
	public int total;
	public String token;
	public boolean success;
	
	public String records;
	public ETaskNodes record;
}
