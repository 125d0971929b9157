/*
 * Runnable posted by PraiseResponseHandler after a page of posts arrives. Mode 0 moves the post
 * list's selection one row past the first visible one. Any other mode hides the overlay and sets
 * pagingBusy back to false.
 */
package app.group.tasks;

import com.brisabex.with.R;
import com.brisabex.with.group.PraiseActivity;
import com.brisabex.with.view.HeightResizeListView;

public final class PraiseDelayedTask implements Runnable {

	// FIELDS
	
	public final int mode;
	
	public final PraiseResponseHandler owner;

	public PraiseDelayedTask(PraiseResponseHandler owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void run() {
		final int mode = this.mode;
		PraiseResponseHandler owner = this.owner;
		switch (mode) {
		case 0:
			HeightResizeListView mainList = (HeightResizeListView) owner.activity.findViewById(R.id.list_post);
			mainList.setSelection(mainList.getFirstVisiblePosition() + 1);
			break;
		default:
			final int DONE = PraiseActivity.DEFAULT_FLAG;
			owner.activity.hideOverlay();
			owner.activity.pagingBusy = false;
			break;
		}

	}

}
