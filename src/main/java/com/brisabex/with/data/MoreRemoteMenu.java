/*
 * One remote menu entry: name, imageUrl, id and action strings, with the ID_ constants for id.
 */
package com.brisabex.with.data;

public class MoreRemoteMenu {
    public String name;
    public String imageUrl;
    public String id;
    public String action;

    /**
     * id is a String, so compare it to these constants with equals; the == operator compares
     * references only.
     */
    public static final String ID_SEARCH_ORG = "searchOrg";
    public static final String ID_SEARCH_NAME = "searchName";
    public static final String ID_SEARCH_ADDRESS = "searchAddress";
    public static final String ID_SEARCH_IDEOLOGY = "searchIdeology";
    public static final String ID_E_MANUAL = "eManual";
    public static final String ID_CS_MANUAL = "csManual";
    public static final String ID_WITH_MANUAL = "withManual";
    /**
     * ID_QRCODE has the same value, qrcode, as Menu.MENU_ID_QR.
     */
    public static final String ID_QRCODE = "qrcode";
    public static final String ID_REGULATION = "regulation";
    public static final String ID_CONFIG = "config";
    public static final String ID_MARKETING_MANUAL = "marketingManual";
}
