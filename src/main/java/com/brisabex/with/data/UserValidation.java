/*
 * Holds one user's validation data: user id, device password, user type, third-party offer
 * agreement and a list of UserType entries.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class UserValidation {
	public String userId;
	public String devicePassword;
	public String userType;
	public String privacy3rdOfferAgreement;
	public ArrayList<UserType> userTypes;
}
