/*
 * Delayed step posted by GroupMemberAsyncTask.onPostExecute: ids 0 and 1 hide the overlay of the
 * owning task's activity, and any other id calls GroupMemberActivity.refresh on that activity.
 */
package app.groupmember;

import app.ui.FontScaleActivity;

import com.brisabex.with.member.GroupMemberActivity;

public final class GroupMemberDelayedRunnable implements Runnable {
    public final int actionId;
    public final GroupMemberAsyncTask owner;

    public GroupMemberDelayedRunnable(GroupMemberAsyncTask owner, int actionId) {
        super();
        this.actionId = actionId;
        this.owner = owner;
    }

    @Override
    public final void run() {
        FontScaleActivity activity;
        switch (actionId) {
            case 0:
                activity = owner.activity;
                activity.hideOverlay();
                return;
            case 1:
                activity = owner.activity;
                activity.hideOverlay();
                return;
            default:
                GroupMemberActivity.refresh(owner.activity);
        }
    }
}
