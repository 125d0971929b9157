/*
 * Holds one user type option together with its value, a message and an invite code.
 */
package com.brisabex.with.data;

public class UserType {
	public String userType;
	public String value;
	public String message;	
	public String inviteCode;
}
