/*
 * A groupId and groupName pair, listed by Ideology.
 */
package com.brisabex.with.data;

public class IdeologyGroup {
    public String groupId;
    public String groupName;
}
