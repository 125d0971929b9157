/*
 * Response holder with a list of menus in records, while the single record is an untyped Object.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class ResponseHomeMenu {
	public String message;
	public boolean changed;
	public int total;
	public String token;
	public boolean success;
	
	public Object record;
	public ArrayList<Menu> records;
}
