/*
 * Click listener for the dialogs built by GroupTweetActivity and GroupTweetTask; action names the
 * dialog and i is the clicked button or item. Actions 0 and 2 serve the No buttons of the storage
 * and media rationale dialogs and only show a refusal toast. Action 1 requests the three
 * READ_MEDIA permissions with request code 7. The default branch, used as action 5, requests
 * storage permission with request code 1. Actions 3 and 4 serve item lists: positions 0 and 1
 * queue a task on the overlay view, and other positions are ignored.
 */
package app.group.tasks;

import android.content.DialogInterface;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.group.GroupTweetActivity;

public final class GroupTweetDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final GroupTweetActivity owner;

    public GroupTweetDialogClickListener(GroupTweetActivity groupTweetActivity, int i) {
        this.action = i;
        this.owner = groupTweetActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int action = this.action;
        GroupTweetActivity groupTweetActivity = this.owner;
        switch (action) {
            case 0:
                NhWithApp.showToast(groupTweetActivity.getString(R.string.permission_image_save_refusal));
                return;
            case 1:
                int mediaState = GroupTweetActivity.defaultState;
                groupTweetActivity.getClass();
                androidx.core.app.ActivityCompat.requestPermissions(groupTweetActivity,
                        new String[]{"android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_IMAGES",
                        "android.permission.READ_MEDIA_VIDEO"}, 7);
                return;
            case 2:
                NhWithApp.showToast(groupTweetActivity.getString(R.string.permission_image_save_refusal));
                return;
            case 3:
                // Here i is the position in the image option list that GroupTweetTask's default
                // branch shows. The 10 ms post makes GroupTweetDelayedTask run only after onClick
                // has returned.
                switch (i) {
                    case 0:
                        int cameraState = GroupTweetActivity.defaultState;
                        groupTweetActivity.overlay.postDelayed(new GroupTweetDelayedTask(this, 0), 10);
                        return;
                    case 1:
                        int galleryState = GroupTweetActivity.defaultState;
                        groupTweetActivity.overlay.postDelayed(new GroupTweetDelayedTask(this, 1), 10);
                        return;
                    default:
                        return;
                }
            case 4:
                // These are items of the invite choice list shown by GroupTweetTask action 9.
                // Unlike action 3, the overlay is shown before the TweetToggleTask is queued, so
                // it is visible when that task runs.
                switch (i) {
                    case 0:
                        int firstInviteState = GroupTweetActivity.defaultState;
                        groupTweetActivity.showOverlay();
                        groupTweetActivity.overlay.postDelayed(new TweetToggleTask(this, 0), 10);
                        return;
                    case 1:
                        int secondInviteState = GroupTweetActivity.defaultState;
                        groupTweetActivity.showOverlay();
                        groupTweetActivity.overlay.postDelayed(new TweetToggleTask(this, 1), 10);
                        return;
                    default:
                        return;
                }
            default:
                int storageState = GroupTweetActivity.defaultState;
                groupTweetActivity.getClass();
                androidx.core.app.ActivityCompat.requestPermissions(groupTweetActivity,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                return;
        }
    }
}
