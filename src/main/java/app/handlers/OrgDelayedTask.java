/*
 * Carries out delayed follow-ups for member-page responses from OrgChartCallback: mode 0 moves the
 * list selection down one row after a later page is appended, and any other mode ends the loading
 * state.
 */
package app.handlers;

import com.brisabex.with.R;
import com.brisabex.with.view.HeightResizeListView;

public final class OrgDelayedTask implements Runnable {

    public final int mode;
    public final OrgChartCallback callback;

    public OrgDelayedTask(OrgChartCallback callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                HeightResizeListView orgListView = (HeightResizeListView) this.callback.activity
                        .findViewById(R.id.list_org);
                // Selecting the row after the first visible one scrolls the list by one row.
                orgListView.setSelection(orgListView.getFirstVisiblePosition() + 1);
                break;
            default:
                this.callback.activity.busy = false;
                this.callback.activity.hideProgress();
                break;
        }
    }
}
