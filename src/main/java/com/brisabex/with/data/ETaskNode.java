/*
 * A node with nodeId, parentNodeId, nodeName, title and isLeaf and hasSub flags.
 */
package com.brisabex.with.data;

public class ETaskNode {
    public String nodeId;
    public String parentNodeId;
    public String nodeName;
    public String title;
    public boolean isLeaf;
    public boolean hasSub;
}
