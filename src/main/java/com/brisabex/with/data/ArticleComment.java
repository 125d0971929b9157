/*
 * One article comment: userId, articleId, replyNo, content, writer, and regDttm and chgDttm longs.
 */
package com.brisabex.with.data;

public class ArticleComment {
    public String userId;
    public String articleId;
    public int replyNo;
    public String content;
    public long regDttm;
    public long chgDttm;
    public String writer;
}
