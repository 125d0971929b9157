/*
 * Response holder whose single record is one image item; it carries no total or records.
 */
package com.brisabex.with.data;

public class ResponseImage {
	public String message;
	public boolean changed;
	public String token;
	public boolean success;
	
	public ImageItem record;
}
