/*
 * Bundles one BoardArticle with its AttachFile and ArticleComment lists, the attach, reply and
 * share flags, and the group and board names and groupId.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class BoardArticleContents {
    public boolean isGroupOwner;
    public boolean attachAllowed;
    public boolean replyAllowed;
    public boolean shareAllowed; // 공유 버튼, 공개유형

    public BoardArticle article;
    public ArrayList<AttachFile> files;
    public ArrayList<ArticleComment> replies;

    public String groupName;
    public String boardName;
    public String groupId;
}
