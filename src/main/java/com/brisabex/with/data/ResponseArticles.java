/*
 * Response holder carrying a list of post items along with from, to and current time values and an
 * offset.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class ResponseArticles {
	public String message;
	public boolean changed;
	public int total;
	public boolean success;
	public String token;
	public Object record;
	public ArrayList<PostItem> records;
	
	public long fromDttm;
	public long toDttm;
	public long currDttm;
	public int offset;
}
