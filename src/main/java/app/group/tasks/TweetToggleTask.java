/*
 * Calls GroupTweetActivity.requestInvite with the listener's owner, passing 0 for mode 0 and 1 for
 * every other mode.
 */
package app.group.tasks;

import com.brisabex.with.group.GroupTweetActivity;

public final class TweetToggleTask implements Runnable {
    public final int mode;

    public final GroupTweetDialogClickListener owner;

    public TweetToggleTask(GroupTweetDialogClickListener listener, int i) {
        this.mode = i;
        this.owner = listener;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                GroupTweetActivity.requestInvite(owner.owner, 0);
                return;
            default:
                GroupTweetActivity.requestInvite(owner.owner, 1);
                return;
        }
    }
}
