/*
 * One group's data: ids, names, counts, dttm longs, flags such as publicGroup, favorite and isBox,
 * a nested GroupItem list, and board-type, member-type and user-mode constants.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class GroupItem {
    public String groupId;
    public String groupName;
    /**
     * displayOrder is a boxed Integer that can be null; unboxing a null into an int throws
     * NullPointerException.
     */
    public Integer displayOrder;
    public int memberCount;
    public String description;
    public long viewDttm;

    public boolean publicGroup; // 공개유형 (public or private)
    public boolean company; // group_company
    public long chgDttm;
    public long regDttm;
    public boolean isBox;
    public boolean isBoxIn; // 그룹함 포함 여부
    public String userId;
    public boolean favorite; // 즐겨찾기
    public int subscriberCount;

    public String category;
    public boolean inUse;
    public boolean isPushCutOff;

    public String template;
    /**
     * listGroup nests GroupItem inside GroupItem, so one item can carry child groups; it stays
     * null until set.
     */
    public ArrayList<GroupItem> listGroup;
    public String groupOwner;
    public long lastArticleDttm;
    public boolean useStore; // 스토어 연결 여부
    public String storeUrl;

    public String boxId;

    public String directUrl; // 외부 그룹

    public int nMoveOrder;

    public String boardType;
    public String memberType;
    public String thumbnailUrl;

    /**
     * boardType is a plain String, so values outside these BOARD_TYPE_ codes are not rejected
     * here.
     */
    public static final String BOARD_TYPE_LIST = "LIST";
    public static final String BOARD_TYPE_TEXT = "TEXT";
    public static final String BOARD_TYPE_HOME = "WITHHOME";
    public static final String BOARD_TYPE_FARM = "WITHFARM";
    public static final String BOARD_TYPE_WLOG = "WLOG";
    public static final String BOARD_TYPE_MARKET = "MARKET";
    public static final String BOARD_TYPE_NACF = "NACF";
    public static final String BOARD_TYPE_NONE = "NONE";
    public static final String BOARD_TYPE_WLOGEVENT = "WLOGEVENT";

    public static final String MEMBER_TYPE_FUNCTION = "FUNCTION";
    public static final String MEMBER_TYPE_HOME = "HOME";
    public static final String MEMBER_TYPE_ORG = "ORG";
    public static final String MEMBER_TYPE_PUBLIC = "PUBLIC";
    public static final String MEMBER_TYPE_USER = "USER";

    /**
     * The USER_MODE_ values run from 0 to 3 in the same role order as GroupBoard's A, M, S and V
     * codes.
     */
    public static final int USER_MODE_ADMIN = 0;
    public static final int USER_MODE_MEMBER = 1;
    public static final int USER_MODE_SUBSCRIBER = 2;
    public static final int USER_MODE_VISITOR = 3;
}
