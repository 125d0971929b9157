/*
 * Performs one of two follow-ups for the search response handler's activity, read when run rather
 * than when built: action 0 moves the list_group list so the row after the first visible one is
 * selected, and any other actionType hides the overlay and clears hasMoreResults.
 */
package app.group.tasks;

import android.widget.AdapterView;

import com.brisabex.with.R;
import com.brisabex.with.view.HeightResizeListView;

final public class GroupSearchScrollRunnable implements Runnable {
    final public int actionType;
    final public GroupSearchResponseHandler searchHolder;

    public GroupSearchScrollRunnable(GroupSearchResponseHandler searchHolder, int actionType) {
        this.actionType = actionType;
        this.searchHolder = searchHolder;
    }

    @Override
    final public void run() {
        switch (this.actionType) {
            case 0:
                AdapterView listView = (HeightResizeListView) this.searchHolder.activity.findViewById(R.id.list_group);

                listView.setSelection(listView.getFirstVisiblePosition() + 1);

                break;
            default:
                this.searchHolder.activity.hideOverlay();
                this.searchHolder.activity.hasMoreResults = false;

                break;
        }
    }
}
