/*
 * Defers list item taps: when the owning HomeFragment is not loading, each click posts a
 * DeferredTapTask carrying this listener and the position to the clicked view, to run 10 ms later.
 */
package app.home;

import android.view.View;
import android.widget.AdapterView;

public final class DelayedItemClickListener implements AdapterView.OnItemClickListener {

	public final int mode;
	public final HomeFragment owner;

	public DelayedItemClickListener(HomeFragment owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	// Handles the click a little later, unless the owner is still loading.
	@Override
	public final void onItemClick(final AdapterView<?> adapterView, View view, final int pos, final long l) {
		// Mode 0 tags the task with 16 and any other mode with 17; a click during loading is
		// dropped, not queued.
		switch (mode) {
			case 0: {
				if (!owner.loadingFlag) {
					view.postDelayed(new androidx.emoji2.text.DeferredTapTask(this, pos, 16), 10);
				}
				return;
			}
			default: {
				if (!owner.loadingFlag) {
					view.postDelayed(new androidx.emoji2.text.DeferredTapTask(this, pos, 17), 10);
				}
			}
		}
	}
}
