/*
 * Runs one of two follow-ups to a GroupActivity dialog choice, queued by GroupDialogClickListener
 * on its overlay view. Action 0 hands off to the activity's openMemberList. Any other action opens
 * GroupMemberActivity in subscriber mode, and only when all of these hold: the activity has loaded
 * both groupItem and groupBoard, the member type is exactly "HOME" or "USER", and the subscriber
 * count is non-zero. In every other case it returns without any feedback.
 */
package app.group.tasks;

import android.content.Intent;

import com.brisabex.with.R;
import com.brisabex.with.group.GroupActivity;
import com.brisabex.with.member.GroupMemberActivity;

public final class GroupActivityTask implements Runnable {
    public final int action;
    public final GroupDialogClickListener owner;

    public GroupActivityTask(GroupDialogClickListener owner, int i) {
        this.action = i;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int i = this.action;
        GroupDialogClickListener groupDialogClickListener = this.owner;
        switch (i) {
            case 0:
                GroupActivity groupActivity = groupDialogClickListener.owner;
                groupActivity.openMemberList();
                return;
            default:
                GroupActivity targetActivity = groupDialogClickListener.owner;
                if (!(targetActivity.groupItem == null || targetActivity.groupBoard == null)) {
                    // Both conditions must hold. For example, a "USER" member with subscriberCount
                    // 0 gets no screen, and so does a member of any other type.
                    if (("HOME".equals(targetActivity.groupItem.memberType) || "USER".equals(targetActivity.groupItem.memberType)) && targetActivity.groupBoard.subscriberCount != 0) {
                        Intent intent = new Intent(targetActivity, GroupMemberActivity.class);
                        intent.putExtra("groupId", targetActivity.groupItem.groupId);
                        intent.putExtra(targetActivity.getString(R.string.key_group_member_count), targetActivity.groupBoard.subscriberCount);
                        intent.putExtra(targetActivity.getString(R.string.key_group_subscriber), true);
                        targetActivity.startActivity(intent);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
