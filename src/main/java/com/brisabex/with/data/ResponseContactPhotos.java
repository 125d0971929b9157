/*
 * Response holder with a list of image items in records, while record is only a plain string.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class ResponseContactPhotos {
	public String message;
	public boolean changed;
	public int total;
	public String token;
	public boolean success;
	
	public String record;
	public ArrayList<ImageItem> records;
}
