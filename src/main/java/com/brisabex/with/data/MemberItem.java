/*
 * Links a groupId and userId with chgDttm and an inUse flag.
 */
package com.brisabex.with.data;

public class MemberItem {
    public String groupId;
    public String userId;
    public long chgDttm;
    public boolean inUse;
}
