/*
 * Response holder whose single record is a MoreOrgs value; records is untyped.
 */
package com.brisabex.with.data;

public class ResponseOrgs {
	public String message;
	public boolean changed;
	public int total;
	public String token;
	public boolean success;
	
	public Object records;
	public MoreOrgs record;
}
