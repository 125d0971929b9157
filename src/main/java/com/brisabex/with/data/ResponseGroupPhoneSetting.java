/*
 * Response holder with a list of group phone settings in records, while record is only a string.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class ResponseGroupPhoneSetting {

	public String message;
	public boolean changed;
	public int total;
	public String token;
	public boolean success;
	
	public String record;
	public ArrayList<GroupPhoneSetting> records;
}
