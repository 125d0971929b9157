/*
 * One message with sender, receiver, title, content, receiverCnt, dttm longs and flags, plus key
 * constants and the type codes 0 and 1.
 */
package com.brisabex.with.data;

public class MessageItem {
    public String messageId;
    public String sender;
    public String receiver;
    public String title;
    public String content;
    public int receiverCnt;
    public boolean isRead;
    public long recvConfirmDttm;
    public long expirationDttm;
    public long chgDttm;
    public String orgName;
    public int type; // send 1, recv 0 : 데이터 아님, 동적 데이터
    public boolean bDel; // 삭제된 데이터 표시 flag
    public boolean illegal; // 원본 메시지가 삭제된 카드 메시지
    public boolean canceled;
    public boolean encrypted;

    public String userId;

//    static
    public static final String MESSAGE_ID = "messageId";
    /**
     * The key is msgType, while the field it pairs with is named type.
     */
    public static final String MESSAGE_TYPE = "msgType";
    public static final String SENDER = "sender";
    public static final String RECEIVER_CNT = "receiverCnt";
    public static final String IS_READ = "isRead";
    public static final String EXPIRATION_DTTM = "expirationDttm";
    public static final String CANCELED = "canceled";
    public static final String ENCRYPTED = "encrypted";
    public static final String RECEIVER = "receiver";
    public static final String ORG_NAME = "orgName";
    public static final String TITLE = "title";

    /**
     * These match the type field's comment: 0 for receive, 1 for send.
     */
    public static final int MESSAGE_TYPE_RECEIVE = 0;
    public static final int MESSAGE_TYPE_SEND = 1;
}
