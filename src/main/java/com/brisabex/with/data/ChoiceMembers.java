/*
 * Wraps a ContactItem list in list; it stays null until set.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class ChoiceMembers {
    public ArrayList<ContactItem> list;
}
