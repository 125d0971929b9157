/*
 * Runs deferred steps after a search page arrives, chosen by mode: 0 moves the search list one row
 * past its first visible position, and any other value clears hasMore and hides loading.
 */
package app.groupmember;

import com.brisabex.with.R;
import com.brisabex.with.view.HeightResizeListView;

public final class SearchScrollRunnable implements Runnable {
  public final int mode;
  public final SearchMemberCallback owner;

  public SearchScrollRunnable(SearchMemberCallback owner, int mode) {
    this.mode = mode;
    this.owner = owner;
  }

  @Override
  public void run() {
    switch (mode) {
      case 0:
        HeightResizeListView listView = owner.activity.findViewById(R.id.list_search);
        int position = listView.getFirstVisiblePosition();
        listView.setSelection(position + 1);
        break;
      default:
        owner.activity.hasMore = false;
        owner.activity.hideLoading();
        break;
    }
  }
}
