/*
 * Runs a delayed UI step that MarketResponseHandler posts. Kind 0 moves the market list selection
 * one row past the first visible item. Any other kind hides the overlay and sets isLoading back to
 * false.
 */
package app.group.tasks;

import com.brisabex.with.R;
import com.brisabex.with.view.HeightResizeListView;

public final class MarketListTask implements Runnable {
	public final int kind;
	public final MarketResponseHandler owner;

	public MarketListTask(MarketResponseHandler handler, int type) {
		this.kind = type;
		this.owner = handler;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 0:
				final HeightResizeListView view = owner.activity.findViewById(R.id.list_market);
				view.setSelection(view.getFirstVisiblePosition() + 1);
				break;

			default:
				owner.activity.hideOverlay();
				owner.activity.isLoading = false;
				break;
		}
	}
}
