/*
 * One board of a group: id, name, displayOrder, evalType and permission flags. attachAllowed and
 * writeAllowed each have a G-suffixed twin, while replyAllowedG has no unsuffixed partner here.
 */
package com.brisabex.with.data;

public class BoardItem {
    public String boardId;
    public String boardName;
    public int displayOrder;
    public boolean attachAllowed;
    /**
     * attachAllowedG is a separate field from attachAllowed; setting one leaves the other
     * unchanged.
     */
    public boolean attachAllowedG;
    public boolean replyAllowedG;
    public boolean writeAllowed;
    public boolean writeAllowedG;
    public boolean shareAllowed;
    public boolean writerHidden;
    public boolean replyWriterHidden;
    public boolean enddateAllowed;
    public boolean alarmAllowed;
    public String groupId;
    public String groupName;
    public String evalType;

    public boolean selected;
}
