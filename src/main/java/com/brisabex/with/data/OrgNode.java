package com.brisabex.with.data;

/**
 * One organisation node of an org tree level: its level path and whether it has child nodes.
 */
public class OrgNode {
    public String nodeId;
    /**
     * The path is held in nine fixed fields, so a node can be at most nine levels deep.
     */
    public String level1;
    public String level2;
    public String level3;
    public String level4;
    public String level5;
    public String level6;
    public String level7;
    public String level8;
    public String level9;
    public boolean hasSub;
}
