/*
 * One app entry: name, imageUrl, id, app and market uri strings, and two id constants.
 */
package com.brisabex.with.data;

public class MoreRemoteApp {
    public String name;
    public String imageUrl;
    public String id;
    public String app, market; // uri
    public static final String ID_FARM_UP = "withFarmUp";
    public static final String ID_MODUDA = "moduda";
}
