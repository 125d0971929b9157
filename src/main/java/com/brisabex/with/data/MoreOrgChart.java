/*
 * An imageUrl and name pair; MoreOrgs lists these.
 */
package com.brisabex.with.data;

public class MoreOrgChart {
    public String imageUrl;
    public String name;
}
