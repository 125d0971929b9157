/*
 * Runs one posted action on the market activity, chosen by kind: 0 goes back, 1 clears the list
 * and reloads from scratch, 2 opens post search for the current group, 3 redraws the market list,
 * 4 clears Glide's disk cache, and any other value fetches articles.
 */
package app.group.tasks;

import android.content.Intent;

import com.bumptech.glide.Glide;
import com.brisabex.with.R;
import com.brisabex.with.group.GroupMarketActivity;
import com.brisabex.with.group.PostSearchActivity;
import com.brisabex.with.view.HeightResizeListView;

public final class MarketActionTask implements Runnable {
	public final int kind;
	public final GroupMarketActivity activity;

	public MarketActionTask(GroupMarketActivity activity, int type) {
		this.kind = type;
		this.activity = activity;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 0:
				activity.onBackPressed();
				break;

			case 1:
				// The posts, page index, totals, offset and all three date bounds are zeroed
				// before fetchArticles(true), so the reload does not continue from the old paging.
				activity.postList.clear();
				activity.pageIndex = 0;
				activity.totalCount = 0;
				activity.isLoading = false;
				activity.listOffset = 0;
				activity.fromDttm = 0L;
				activity.toDttm = 0L;
				activity.currentDttm = 0L;
				activity.fetchArticles(true);
				break;

			case 2:
				Intent intent = new Intent(activity, PostSearchActivity.class);
				intent.putExtra("groupId", activity.group.groupId);
				intent.putExtra("boardType", activity.group.boardType);
				// The search screen is started with request code 1023, so its result comes back
				// through onActivityResult with that code.
				activity.startActivityForResult(intent, 1023);
				break;

			case 3:
				final HeightResizeListView listView = activity.findViewById(R.id.list_market);
				final PostListAdapter adapter = (PostListAdapter) listView.getAdapter();
				// The list may not have an adapter yet, in which case nothing is redrawn.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					adapter.notifyDataSetInvalidated();
				}
				break;

			case 4:
				Glide.get(activity).clearDiskCache();
				break;

			default:
				activity.fetchArticles(true);
				break;
		}
	}
}
