/*
 * Runs one step for a GroupTweetResponseHandler's activity: action 0 moves the tweet list's
 * selection one row past the first visible row, for example from row 4 to row 5, and any other
 * action hides the overlay and clears pendingFlag.
 */
package app.group.tasks;

import com.brisabex.with.R;
import com.brisabex.with.view.HeightResizeListView;

public final class TweetListScrollTask implements Runnable {

    public final int action;
    public final GroupTweetResponseHandler holder;

    public TweetListScrollTask(GroupTweetResponseHandler handler, int action) {
        this.action = action;
        this.holder = handler;
    }

    @Override
    public final void run() {
        int action = this.action;
        GroupTweetResponseHandler holder = this.holder;
        switch(action) {
            case 0:
                HeightResizeListView listView = (HeightResizeListView)holder.activity.findViewById(R.id.list_tweet);
                listView.setSelection(listView.getFirstVisiblePosition() + 1);
                break;
            default:
                holder.activity.hideOverlay();
                holder.activity.pendingFlag = false;
        }

    }
}
