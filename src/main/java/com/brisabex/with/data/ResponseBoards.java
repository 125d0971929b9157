/*
 * Response holder pairing one group board record with a list of board items.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class ResponseBoards {

	public String message;
	public boolean changed;
	public int total;
	public String token;
	public boolean success;
	
	public GroupBoard record;
	public ArrayList<BoardItem> records;
	
}
