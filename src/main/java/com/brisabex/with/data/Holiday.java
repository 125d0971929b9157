/*
 * One dated entry: anniversaryDate long, anniversaryName and a holiday flag.
 */
package com.brisabex.with.data;

public class Holiday {
    public long anniversaryDate;
    public String anniversaryName;
    public boolean holiday;
}
