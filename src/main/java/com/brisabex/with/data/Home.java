/*
 * Aggregates home lists of PostItem, GroupItem, ImageItem, GroupLastArticle, Popup and Banner,
 * plus the same two version strings as AppInfo.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class Home {
    public ArrayList<PostItem> articles;
    public ArrayList<GroupItem> groups;
    public ArrayList<ImageItem> images;
    public ArrayList<GroupLastArticle> lastArticles;

    public ArrayList<Popup> popups;
    public ArrayList<Banner> banners;

    public String appVersion;
    public String appVersionLeast;
}
