/*
 * Starts the invite request for the listener's activity, passing 0 for mode 0 and 1 for every
 * other mode.
 */
package app.group.tasks;

import com.brisabex.with.group.GroupInfoActivity;

public final class GroupInfoCallTask implements Runnable {

    public final int mode;
    public final GroupInfoClickListener listener;

    public GroupInfoCallTask(GroupInfoClickListener listener, int mode) {
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0:
                GroupInfoActivity.sendInviteRequest(this.listener.activity, 0);
                break;
            default:
                GroupInfoActivity.sendInviteRequest(this.listener.activity, 1);
        }

    }
}
