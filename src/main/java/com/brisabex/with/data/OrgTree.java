/*
 * Pairs an OrgNode list with a ContactItem list named users.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class OrgTree {
    public ArrayList<OrgNode> nodes;
    public ArrayList<ContactItem> users;
}
