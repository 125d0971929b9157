/*
 * Response holder whose single record is one article's contents; here total and records are
 * strings, not counts or lists.
 */
package com.brisabex.with.data;

public class ResponseArticleContent {
	public String message;
	public boolean changed;
	public String total;
	public String records;
	public boolean success;
	public String token;
	
	public BoardArticleContents record;
}
