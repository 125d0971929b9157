/*
 * Response holder whose single record holds the use policy texts; records is untyped.
 */
package com.brisabex.with.data;

public class ResponseUsePolicy {

	public String message;
	public boolean changed;
	public int total;
	public String token;
	public boolean success;
	
	public Object records;
	public UsePolicy record;
	
}
