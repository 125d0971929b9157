/*
 * Wraps a MoreOrgChart list in org; null until set.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class MoreOrgs {
    public ArrayList<MoreOrgChart> org;
}
