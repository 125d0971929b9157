/*
 * A jobTitle with an int range from jobLevelFrom to jobLevelTo.
 */
package com.brisabex.with.data;

public class JobTitleLevel {
    public String jobTitle;
    public int jobLevelFrom;
    public int jobLevelTo;
}
