/*
 * Links a messageId to a receiver, userId, orgName and recvConfirmDttm.
 */
package com.brisabex.with.data;

public class MessageReceiver {
    public String messageId;
    public String receiver;
    public String userId;
    public String orgName;
    public long recvConfirmDttm;
}
