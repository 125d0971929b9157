/*
 * Pairs MoreRemoteApp and MoreRemoteMenu lists; both null until set.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class MoreRemote {
    public ArrayList<MoreRemoteApp> apps;
    public ArrayList<MoreRemoteMenu> menus;
}
