package com.brisabex.with.data;

/**
 * endDttm is the expiry timestamp of the invitation.
 */
public class GroupInvitation {
    public String name; // 초대자 이름
    public String groupId;
    public String groupName;
    public String description; // 초대 메시지
    public long endDttm; // 초대 만료
    public long regDttm;
    public String imageUrl;
}
