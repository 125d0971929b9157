/*
 * Runnable queued by PostSearchResponseHandler against its PostSearchActivity. Actions 0 and 1
 * both move the article list's selection one row past the first visible row. Any other action
 * hides the overlay and sets endReached back to false.
 */
package app.group.tasks;

import com.brisabex.with.R;
import com.brisabex.with.group.PostSearchActivity;
import com.brisabex.with.view.HeightResizeListView;

public final class PostSearchScrollTask implements Runnable {
    public final int action;
    public final PostSearchResponseHandler owner;

    public PostSearchScrollTask(PostSearchResponseHandler postSearchResponseHandler, int i) {
        this.action = i;
        this.owner = postSearchResponseHandler;
    }

    @Override
    public final void run() {
        int i = this.action;
        PostSearchResponseHandler postSearchResponseHandler = this.owner;
        HeightResizeListView heightResizeListView;
        switch (i) {
            case 0:
                heightResizeListView = (HeightResizeListView) postSearchResponseHandler.activity.findViewById(R.id.list_article);
                // ListView.setSelection brings the chosen row to the top. For example, with row 4
                // first visible, row 5 is selected, which advances the list by exactly one row.
                heightResizeListView.setSelection(heightResizeListView.getFirstVisiblePosition() + 1);
                return;
            case 1:
                heightResizeListView = (HeightResizeListView) postSearchResponseHandler.activity.findViewById(R.id.list_article);
                heightResizeListView.setSelection(heightResizeListView.getFirstVisiblePosition() + 1);
                return;
            default:
                postSearchResponseHandler.activity.hideOverlay();
                postSearchResponseHandler.activity.endReached = false;
                return;
        }
    }
}
