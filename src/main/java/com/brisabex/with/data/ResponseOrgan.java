/*
 * Response holder whose single record is an OrgTree value; records is untyped.
 */
package com.brisabex.with.data;

public class ResponseOrgan {
	public String message;
	public boolean changed;
	public int total;
	public String token;
	public boolean success;
	
	public Object records;
	public OrgTree record;
}
