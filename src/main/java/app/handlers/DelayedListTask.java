package app.handlers;

import android.widget.AdapterView;

import app.util.ScheduleViewRef;

import com.brisabex.with.R;
import com.brisabex.with.more.AreaSearchActivity;
import com.brisabex.with.view.HeightResizeListView;

/**
 * Posted task for AreaSearchActivity; holder.secondary must be an AreaSearchActivity or the cast
 * fails.
 */
public final class DelayedListTask implements Runnable {
	public final int mode;
	public final ScheduleViewRef holder;

	public DelayedListTask(ScheduleViewRef holder, int mode) {
		this.mode = mode;
		this.holder = holder;
	}

	@Override
	public final void run() {
		switch (mode) {
		case 0:
			final AdapterView listView = (HeightResizeListView) ((AreaSearchActivity) holder.secondary)
					.findViewById(R.id.list_members);
			// Scrolls the member list down by one row from its current first visible row.
			listView.setSelection(listView.getFirstVisiblePosition() + 1);
			break;
		default:
			final AreaSearchActivity activity = (AreaSearchActivity) holder.secondary;
			// Clearing searching lets the next page be requested once this load has finished.
			activity.searching = false;
			activity.hideProgress();
			break;
		}
	}
}
