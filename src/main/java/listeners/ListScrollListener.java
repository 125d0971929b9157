/*
 * Turns list scroll positions into page requests for thirteen screens. onScroll fires on every
 * scroll and layout pass, and only when the final row is on screen does it pick the branch for
 * kind. Each branch casts target to that screen and stops if the screen's busy flag is already up
 * or its loaded count has reached the server's total. Otherwise it raises the flag, shows the
 * overlay and starts the load. Kinds 1 and 2 request at once, and the rest post a runnable to the
 * list view that runs 10 ms later.
 */
package listeners;

import android.widget.AbsListView;

import com.brisabex.with.etask.ETaskSearchActivity;
import com.brisabex.with.group.GroupActivity;
import com.brisabex.with.group.GroupMarketActivity;
import com.brisabex.with.group.GroupSearchActivity;
import com.brisabex.with.group.GroupTweetActivity;
import com.brisabex.with.group.GroupsActivity;
import com.brisabex.with.group.PostSearchActivity;
import com.brisabex.with.group.PraiseActivity;
import com.brisabex.with.home.NewArticlesActivity;
import com.brisabex.with.member.ChoiceOtherCompanyActivity;
import com.brisabex.with.more.AreaSearchActivity;
import com.brisabex.with.more.IdeologySearchActivity;
import com.brisabex.with.more.OrgChartActivity;

import app.group.tasks.TaskRunnable;
import app.home.ActionRunner;
import app.message.UiActionRunnable;
import app.ui.FontScaleActivity;

/**
 * Paging of the screens' lists: when the last row comes into view and the server has more rows
 * than are loaded, the overlay is shown and the next page is requested. The screen's busy flag is
 * set until the response handler clears it, so one scroll asks for one page. kind picks the
 * screen.
 */
public final class ListScrollListener implements AbsListView.OnScrollListener {
    /**
     * Selects the branch in onScroll. It must match target's class, because each branch casts
     * target, and any value other than 1 to 12 is treated as the org chart screen.
     */
    public final int kind;
    /**
     * The screen whose flags and counters the chosen branch reads and writes; its class is fixed
     * by kind.
     */
    public final FontScaleActivity target;

    public ListScrollListener(FontScaleActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Left empty: paging depends only on the positions passed to onScroll, not on whether the list
     * is flinging or idle.
     */
    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Goes on only with the last row visible. Example: first 10 and visible 5 give 15, which
        // is not below a total of 15, so paging goes on; with a total of 16 it returns. An empty
        // list returns at once.
        if (totalItemCount == 0 || firstVisibleItem + visibleItemCount < totalItemCount) return;
        switch (kind) {
            case 1: {
                ETaskSearchActivity activity = (ETaskSearchActivity) target;
                // The flag test comes first so repeated onScroll calls while a page is loading ask
                // for nothing; an offset at or above preTotal means every row is already loaded.
                if (activity.hasMore || activity.offset >= activity.preTotal) return;
                // Raised before the request so the next onScroll call, which can follow almost at
                // once, is stopped by the check above.
                activity.hasMore = true;
                activity.showOverlay();
                // Unlike most branches, the request is made directly inside this scroll callback
                // rather than posted.
                activity.requestSearch(activity.searchKeyword);
                return;
            }
            case 2: {
                GroupActivity activity = (GroupActivity) target;
                // Here currentPage is compared with loadedCount; equal or greater means nothing is
                // left to fetch.
                if (activity.resetPending || activity.currentPage >= activity.loadedCount) return;
                activity.resetPending = true;
                activity.showOverlay();
                activity.requestArticles(activity.selectedBoardId, false);
                return;
            }
            case 3: {
                GroupMarketActivity activity = (GroupMarketActivity) target;
                if (activity.isLoading || activity.pageIndex >= activity.totalCount) return;
                activity.isLoading = true;
                activity.showOverlay();
                // The load runs from a runnable posted to the list view 10 ms later, after this
                // callback has returned; the overlay is already showing by then.
                view.postDelayed(new TaskRunnable(this, 0), 10L);
                return;
            }
            case 4: {
                GroupSearchActivity activity = (GroupSearchActivity) target;
                if (activity.hasMoreResults || activity.searchOffset >= activity.searchPreTotal) return;
                activity.hasMoreResults = true;
                activity.showOverlay();
                // The posted runnables share one class per package and are told apart by the
                // number passed with this listener.
                view.postDelayed(new TaskRunnable(this, 3), 10L);
                return;
            }
            case 5: {
                GroupTweetActivity activity = (GroupTweetActivity) target;
                if (activity.pendingFlag || activity.loadedCount >= activity.totalCount) return;
                activity.pendingFlag = true;
                activity.showOverlay();
                view.postDelayed(new TaskRunnable(this, 9), 10L);
                return;
            }
            case 6: {
                GroupsActivity activity = (GroupsActivity) target;
                if (activity.endReached || activity.listOffset >= activity.preTotalCount) return;
                activity.endReached = true;
                activity.showOverlay();
                view.postDelayed(new TaskRunnable(this, 11), 10L);
                return;
            }
            case 7: {
                PostSearchActivity activity = (PostSearchActivity) target;
                // Here listOffset is compared with requestedPage rather than with a total.
                if (activity.endReached || activity.listOffset >= activity.requestedPage) return;
                activity.endReached = true;
                activity.showOverlay();
                view.postDelayed(new TaskRunnable(this, 16), 10L);
                return;
            }
            case 8: {
                PraiseActivity activity = (PraiseActivity) target;
                // loadedCount is compared with pageNumber, in the same guard pattern as the other
                // branches.
                if (activity.pagingBusy || activity.loadedCount >= activity.pageNumber) return;
                activity.pagingBusy = true;
                activity.showOverlay();
                view.postDelayed(new TaskRunnable(this, 21), 10L);
                return;
            }
            case 9: {
                NewArticlesActivity activity = (NewArticlesActivity) target;
                // This screen has no total: paging goes on while pendingCount is not zero,
                // whatever has been loaded.
                if (activity.loading || activity.pendingCount == 0) return;
                activity.loading = true;
                activity.showOverlay();
                view.postDelayed(new ActionRunner(this, 5), 10L);
                return;
            }
            case 10: {
                ChoiceOtherCompanyActivity activity = (ChoiceOtherCompanyActivity) target;
                if (activity.hasMore || activity.listOffset >= activity.listPreTotal) return;
                activity.hasMore = true;
                activity.showOverlay();
                view.postDelayed(new ActionRunner(this, 13), 10L);
                return;
            }
            case 11: {
                AreaSearchActivity activity = (AreaSearchActivity) target;
                if (activity.searching || activity.listOffset >= activity.listPreTotal) return;
                activity.searching = true;
                activity.showOverlay();
                view.postDelayed(new UiActionRunnable(this, 5), 10L);
                return;
            }
            case 12: {
                IdeologySearchActivity activity = (IdeologySearchActivity) target;
                if (activity.requestInProgress || activity.listOffset >= activity.listPreTotal) return;
                activity.requestInProgress = true;
                activity.showOverlay();
                view.postDelayed(new UiActionRunnable(this, 8), 10L);
                return;
            }
            default: {
                // Reached by kind 13 and by any value not listed above; a target of another class
                // throws ClassCastException here.
                OrgChartActivity activity = (OrgChartActivity) target;
                if (activity.busy || activity.listOffset >= activity.listPreTotal) return;
                activity.busy = true;
                activity.showOverlay();
                view.postDelayed(new UiActionRunnable(this, 12), 10L);
                return;
            }
        }
    }
}
