/*
 * Post parameters: title, content, group, board and article ids, replyNo, naviTitle, and booleans
 * named push, file, video, visibility flags, receiver, enddate and pushReply.
 */
package com.brisabex.with.data;

public class JscallPost {
    public String title;
    public String content;
    public String groupId;
    public String boardId;
    public String articleId;
    public boolean likeType;
    public int replyNo;
    public String naviTitle;
    public boolean push;
    public boolean file;
    public boolean video;
    public boolean likeVisible;
    public boolean boardVisible;
    public boolean titleVisible;
    public boolean receiver;
    public boolean enddate;
    public boolean pushReply;
}
