/*
 * Minimal group reference: groupId, groupName, boardType and directUrl strings.
 */
package com.brisabex.with.data;

public class GroupIdentity {
    public String groupId;
    public String groupName;
    public String boardType;
    public String directUrl;
}
