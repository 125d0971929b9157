/*
 * Runnable that GroupDialogClickListener queues after showing the overlay. It calls
 * GroupActivity.sendGroupInvite on the listener's activity, passing 0 for action 0 and 1 for every
 * other action value.
 */
package app.group.tasks;

import com.brisabex.with.group.GroupActivity;

public final class GroupDelayedTask implements Runnable {
    public final int action;
    public final GroupDialogClickListener owner;

    public GroupDelayedTask(GroupDialogClickListener groupDialogClickListener, int i) {
        this.action = i;
        this.owner = groupDialogClickListener;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                GroupActivity.sendGroupInvite(this.owner.owner, 0);
                return;
            default:
                GroupActivity.sendGroupInvite(this.owner.owner, 1);
                return;
        }
    }
}
