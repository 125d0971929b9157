/*
 * One board article: ids, title, content, og-prefixed link fields, read and like counts, dttm
 * longs, flags, and the option strings LIKE, POLL and VOTE.
 */
package com.brisabex.with.data;

public class BoardArticle {
    public String articleId;
    public String writer;
    public String userId;
    public String boardId;
    public String title;
    public String content;
    public String orgName;
    public String url;
    public String ogUrl;
    public String ogTitle;
    public String ogImage;
    public String ogDescription;
    public String thumbnailUrl;
    public int readCnt;
    public int likeCnt;
    public long regDttm;
    public long chgDttm;
    public long endDttm;
    public boolean pushAlertReply;
    /**
     * The BOARD_OPTION_ values below are uppercase, while Evaluation.TYPE_LIKE and TYPE_VOTE are
     * lowercase like and vote.
     */
    public String evalType;
    public boolean evaluated;

    public boolean pinned;
    public boolean readCntHidden;

//    for like board
    public static final String BOARD_OPTION_LIKE = "LIKE"; // 좋아요를 허용
    public static final String BOARD_OPTION_POLL = "POLL"; // 설문을 허용
    public static final String BOARD_OPTION_VOTE = "VOTE"; // 투표를 허용
}
