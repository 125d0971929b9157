/*
 * Group id, name, memberType, a publicGroup flag and a template string.
 */
package com.brisabex.with.data;

public class GroupImage {
    public String groupId;
    public String groupName;
    public String memberType;
    public boolean publicGroup;
    public String template;
}
