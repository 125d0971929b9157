/*
 * Generic response holder with both record and records untyped, plus a url and an int status.
 */
package com.brisabex.with.data;

public class ResponseJson {
	public String message;
	public boolean changed;
	public Object records;
	public int total;
	public String token;
	public boolean success;
	public Object record;
	public String url;
	public int status;
}
