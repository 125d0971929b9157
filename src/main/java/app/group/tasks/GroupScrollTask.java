/*
 * Runs a queued step for the activity of a GroupRequestCallback: mode 0 moves the post list one
 * row past the first visible row, and any other mode hides the overlay and clears resetPending.
 */
package app.group.tasks;

import com.brisabex.with.R;
import com.brisabex.with.group.GroupActivity;
import com.brisabex.with.view.HeightResizeListView;

public final class GroupScrollTask implements Runnable {
    public final int mode;

    public final GroupRequestCallback owner;

    public GroupScrollTask(GroupRequestCallback owner, int i) {
        this.mode = i;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                final HeightResizeListView lvPost = owner.activity.findViewById(R.id.list_post);
                // e.g. with row 4 first visible, the selection moves to row 5.
                lvPost.setSelection(lvPost.getFirstVisiblePosition() + 1);
                return;

            default:
                owner.activity.hideOverlay();
                owner.activity.resetPending = false;
        }
    }
}
