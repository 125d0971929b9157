/*
 * One menu entry with a name, an int iconId and an int menu code, with codes 0 to 8 and NONE as
 * -1.
 */
package com.brisabex.with.data;

public class MoreMenu {
    public String name;
    public int iconId;
    public int menu;

    public static final int MORE_MENU_SEARCH_ORG = 0;
    public static final int MORE_MENU_SEARCH_EMPLOYEE = 1;
    public static final int MORE_MENU_SEARCH_AREA = 2;
    public static final int MORE_MENU_SEARCH_IDEOLOGY = 3;
    public static final int MORE_MENU_E_MANUAL = 4;
    public static final int MORE_MENU_CS3_0 = 5;
    public static final int MORE_MENU_SETTING = 6;
    public static final int MORE_MENU_EDUCATION = 7;
    public static final int MORE_MENU_MARKETING = 8;

    /**
     * At -1, NONE sits outside the 0 to 8 range, so it never equals one of the listed codes.
     */
    public static final int MORE_MENU_NONE = -1;
}
