/*
 * Pairs an ETaskNode list with a PostItem list named files.
 */
package com.brisabex.with.data;

import java.util.ArrayList;

public class ETaskNodes {
    public ArrayList<ETaskNode> nodes;
    public ArrayList<PostItem> files;
}
