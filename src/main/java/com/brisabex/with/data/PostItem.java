/*
 * One post: ids, writer, group and board names, content, counts, regDttm, read flag, recipient
 * fields, og fields, an images list, evaluation and board permission fields, and pinned flags.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class PostItem {
    public String name;
    public String articleId;
    public String writer;
    public String userId;
    public String title;
    public String boardName;
    public String groupName;
    public String nodeId;
    public String content;
    public String thumbnailUrl;
    public String status;
    public int likeCnt;
    public int readCnt;
    public int replyCnt;
    public long regDttm;
    public boolean read;
    public String recipientId;
    public String recipientName;
    public String recipientOrg;
    public String directUrl;
    /**
     * isOg is a separate flag; the og fields below can each be null or set apart from it.
     */
    public boolean isOg;
    public String ogUrl;
    public String ogTitle;
    public String ogImage;
    public String ogDescription;
    public ArrayList<String> images;
    public String orgName;

    public String evalType;
    public boolean evaluated;

    public String boardId;
    public boolean attachAllowed;
    public boolean replyAllowed;
    public boolean shareAllowed;
    public String boardType;

    public int fileCnt;

    public boolean pinned;
    public boolean readCntHidden;
}
