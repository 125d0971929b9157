/*
 * One menu entry with imageUrl, id, name and action strings, plus MENU_ID_ constants; GroupBoard
 * keeps these in its menus list.
 */
package com.brisabex.with.data;

public class Menu {
    // menu
    public String imageUrl;
    /**
     * id is a plain String; the MENU_ID_ constants list values, but nothing here restricts it to
     * them.
     */
    public String id;
    public String name;

    public String action;

    // withFarm
    public static final String MENU_ID_FARM = "withFarm";

    // withFarmer
    public static final String MENU_ID_FARMER = "withFarmer";

    // marketPart
    public static final String MENU_ID_MARKET = "withMarket";

    // withPart
    public static final String MENU_ID_LIFE = "withLife";

    // theme
    public static final String MENU_ID_THEME = "withTheme";

    // farmUp
    public static final String MENU_ID_FARM_UP = "withFarmUp";

    // 자동차할부지원
    public static final String MENU_ID_CAR = "car";

    /**
     * The value vote is lowercase, unlike BoardArticle.BOARD_OPTION_VOTE, which is VOTE.
     */
    public static final String MENU_ID_VOTE = "vote";

    // for global menu
    public static final String MENU_ID_QR = "qrcode";
}
