/*
 * Runnable queued by GroupTweetDialogClickListener when an image-option item is chosen in
 * GroupTweetActivity. Action 0 starts the camera through NhWithApp.requestCamera. Any other action
 * calls NhWithApp.pickMedia with 11, true and null. Either way, the returned value is stored in
 * the activity's cameraImageUri. Both branches first set pendingPermissionAction to 2, so the flag
 * is already in place when the launch call runs.
 */
package app.group.tasks;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.group.GroupTweetActivity;

public final class GroupTweetDelayedTask implements Runnable {
    public final int action;
    public final GroupTweetDialogClickListener owner;

    public GroupTweetDelayedTask(GroupTweetDialogClickListener groupTweetDialogClickListener, int i) {
        this.action = i;
        this.owner = groupTweetDialogClickListener;
    }

    @Override
    public final void run() {
        int i = this.action;
        GroupTweetDialogClickListener groupTweetDialogClickListener = this.owner;
        switch (i) {
            case 0:
                groupTweetDialogClickListener.owner.pendingPermissionAction = 2;
                groupTweetDialogClickListener.owner.cameraImageUri = NhWithApp.instance.requestCamera(groupTweetDialogClickListener.owner);
                return;
            default:
                int galleryState = GroupTweetActivity.defaultState;
                groupTweetDialogClickListener.owner.pendingPermissionAction = 2;
                groupTweetDialogClickListener.owner.cameraImageUri = NhWithApp.instance.pickMedia(groupTweetDialogClickListener.owner, 11, true, null);
                return;
        }
    }
}
