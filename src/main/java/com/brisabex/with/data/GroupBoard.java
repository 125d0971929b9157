/*
 * Group board view data: invite, push and count flags, a Menu list, URLs, counts, and
 * userMemberType with codes A, M, S and V.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class GroupBoard {
    public boolean invitable; // 그룹 초대 버튼, 그룹초대 허용
    public boolean pushAlertArticle;
    public boolean usePush; // 그룹알림
    public ArrayList<Menu> menus; // 메뉴보기
    public boolean showMemberCnt;

    public String storeUrl; // 그룹소개
    public String imageUrl;

    public String actionUrl;
    public String userMemberType;

    public int memberCount;
    public int subscriberCount;
    public int deviceCount;

    /**
     * GroupItem's USER_MODE_ ints 0 to 3 name these same four roles in this order.
     */
    public static final String USER_TYPE_ADMIN = "A";
    public static final String USER_TYPE_MEMBER = "M";
    public static final String USER_TYPE_SUBSCRIBER = "S";
    public static final String USER_TYPE_VISITOR = "V";
}
