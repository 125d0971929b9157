/*
 * Same as Home without articles, banners or versions, plus the string list orgGroupIds.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class HomeGroup {
    public ArrayList<GroupItem> groups;
    public ArrayList<ImageItem> images;
    public ArrayList<GroupLastArticle> lastArticles;
    public ArrayList<Popup> popups;
    public ArrayList<String> orgGroupIds;
}
