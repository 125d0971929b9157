/*
 * Holds only string constants: contact keys, where every key but FAVORITES equals a ContactItem
 * field name, and the user type codes P, R, E and G.
 */
package com.brisabex.with.data;

public class Contact {
    /**
     * The value is solar, the name of ContactItem's boolean field, not isSolar.
     */
    public static final String IS_SOLAR = "solar";

    public static final String NAME = "name";
    public static final String JOB_TITLE = "jobTitle";
    public static final String JOB_GRADE = "jobGrade";
    public static final String USER_TYPE = "userType"; // P R E G ...
    public static final String LEVEL_ORDER = "levelOrder";

    /**
     * LEVEL_1 to LEVEL_9 match ContactItem's level1 to level9; AppInfo has only level1 to level5.
     */
    public static final String LEVEL_1 = "level1";
    public static final String LEVEL_2 = "level2";
    public static final String LEVEL_3 = "level3";
    public static final String LEVEL_4 = "level4";
    public static final String LEVEL_5 = "level5";
    public static final String LEVEL_6 = "level6";
    public static final String LEVEL_7 = "level7";
    public static final String LEVEL_8 = "level8";
    public static final String LEVEL_9 = "level9";

    public static final String INSTALLED = "installed";

    public static final String DISPLAY_ORDER = "displayOrder";
    public static final String PRIVATE_ROLE = "privateRole";
    public static final String MOTTO = "motto";

    public static final String BIRTHDAY = "birthday";
    public static final String VACATION_TYPE = "vacationType";

    /**
     * The value favorites differs from the ContactItem field isFavorites.
     */
    public static final String FAVORITES = "favorites"; // 즐겨찾기

    // 일반 사용자
    public static final String USER_TYPE_P = "P";
    // 원격 사용자
    public static final String USER_TYPE_R = "R";
    /**
     * E and G are the two codes from the USER_TYPE comment that carry no description here.
     */
    public static final String USER_TYPE_E = "E";

    public static final String USER_TYPE_G = "G";
}
