/*
 * Handles item clicks on GroupActivity dialogs. The action field selects which dialog the listener
 * serves, and the clicked position i selects the step. For action 0, positions 0 and 1 queue a
 * GroupActivityTask with that same position. For any other action, they show the overlay and then
 * queue a GroupDelayedTask. Positions other than 0 and 1 are ignored. Each task is posted on the
 * overlay view with a 10 ms delay, so it runs on the UI thread after onClick has returned rather
 * than inside the dialog callback.
 */
package app.group.tasks;

import android.content.DialogInterface;

import com.brisabex.with.group.GroupActivity;
import app.ui.FontScaleActivity;

public final class GroupDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final GroupActivity owner;

    public GroupDialogClickListener(GroupActivity groupActivity, int i) {
        this.action = i;
        this.owner = groupActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int action = this.action;
        FontScaleActivity fontScaleActivity = this.owner;
        int defaultValue;
        switch (action) {
            case 0:
                switch (i) {
                    case 0:
                        defaultValue = GroupActivity.DEFAULT_STATE;
                        fontScaleActivity.overlay.postDelayed(new GroupActivityTask(this, 0), 10);
                        return;
                    case 1:
                        defaultValue = GroupActivity.DEFAULT_STATE;
                        fontScaleActivity.overlay.postDelayed(new GroupActivityTask(this, 1), 10);
                        return;
                    default:
                        return;
                }
            default:
                switch (i) {
                    case 0:
                        defaultValue = GroupActivity.DEFAULT_STATE;
                        fontScaleActivity.showOverlay();
                        fontScaleActivity.overlay.postDelayed(new GroupDelayedTask(this, 0), 10);
                        return;
                    case 1:
                        defaultValue = GroupActivity.DEFAULT_STATE;
                        fontScaleActivity.showOverlay();
                        fontScaleActivity.overlay.postDelayed(new GroupDelayedTask(this, 1), 10);
                        return;
                    default:
                        return;
                }
        }
    }
}
