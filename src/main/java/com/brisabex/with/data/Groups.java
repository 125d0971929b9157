/*
 * Pairs a GroupItem list with an ImageItem list, both null until set.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class Groups {
    public ArrayList<GroupItem> groups;
    public ArrayList<ImageItem> images;
}
