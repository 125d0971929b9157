/*
 * Holds three policy texts as strings: terms, privacy and privacy_guide.
 */
package com.brisabex.with.data;

public class UsePolicy {
	public String terms;
	public String privacy;
	public String privacy_guide;
}
