/*
 * Pairs a list of user contact items with a separate list of image items.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class Users {
	public ArrayList<ContactItem> users;
	public ArrayList<ImageItem> images;
}
