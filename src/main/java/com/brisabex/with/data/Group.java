/*
 * Holds only string constants: group keys, most equal to GroupItem field names, plus fixed ids
 * GROUP_BOX, GROUP_NEW and 0.
 */
package com.brisabex.with.data;

public class Group {
//    LocalData
    public static final String ID = "groupId";
    public static final String NAME = "groupName";
    public static final String MEMBER_TYPE = "memberType";
    public static final String OWNER = "groupOwner";
    public static final String DESCRIPTION = "description";
    public static final String CATEGORY = "category";
    public static final String PUBLIC = "publicGroup";
    public static final String COMPANY = "company";
    public static final String REG_DTTM = "regDttm";
    public static final String VIEW_DTTM = "viewDttm";
    public static final String MEMBER_COUNT = "memberCount";
    public static final String DISPLAY_ORDER = "displayOrder";
    /**
     * GroupItem has no field named hide.
     */
    public static final String HIDE = "hide";
    public static final String LAST_ARTICLE_DTTM = "lastArticleDttm";
    public static final String DIRECT_URL = "directUrl";
    public static final String USE_STORE = "useStore";
    /**
     * TYPE and TYPE_BOARD match no GroupItem field name.
     */
    public static final String TYPE = "type";
    public static final String TYPE_BOARD = "type_board";
    public static final String BOARD_TYPE = "boardType";
    /**
     * The value moveOrder differs from GroupItem's field name nMoveOrder.
     */
    public static final String MOVE_ORDER = "moveOrder";
    public static final String TEMPLATE = "template";

//   for phone_group
    public static final String BOX_ID = "GROUP_BOX";
    /**
     * BOX_ID and NEW_ID are fixed id strings, not field keys.
     */
    public static final String NEW_ID = "GROUP_NEW";

//      for store
    public static final String ALL_ID = "0";
}
