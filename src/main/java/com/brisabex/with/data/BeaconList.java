/*
 * Wrapper with a success flag, type, message, limitTime and a BeaconItem list.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class BeaconList {
    public boolean success;
    public String type;
    public ArrayList<BeaconItem> content;
    public String message;
    public int limitTime;
}
