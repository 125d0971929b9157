/*
 * Response holder with a list of banners in records; the single record stays an untyped Object.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class ResponseBanners {
	public String message;
	public boolean changed;
	public int total;
	public String token;
	public boolean success;
	
	public Object record;
	public ArrayList<Banner> records;
}
