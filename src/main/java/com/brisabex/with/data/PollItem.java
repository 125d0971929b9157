package com.brisabex.with.data;

/**
 * One poll option.
 */
public class PollItem {
    public String itemId;
    public String itemValue;
    public boolean evaluated; // use in the poll activity
    public int count; // use in the poll activity
}
