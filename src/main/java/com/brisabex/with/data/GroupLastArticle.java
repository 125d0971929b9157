/*
 * Pairs a groupId with a lastArticleDttm long; Home and HomeGroup list it.
 */
package com.brisabex.with.data;

public class GroupLastArticle {
    public String groupId;
    public long lastArticleDttm;
}
