/*
 * A category code, its name, a url and a selected flag.
 */
package com.brisabex.with.data;

public class GroupCategory {
    public String category;
    public String categoryName;
    public boolean selected;
    public String url;
}
