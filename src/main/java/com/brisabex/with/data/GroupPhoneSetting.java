/*
 * Pairs a groupId with a userId; no other fields or logic.
 */
package com.brisabex.with.data;

public class GroupPhoneSetting {
//    LocalData
    public String groupId;
    public String userId;
}
