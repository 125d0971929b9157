/*
 * Runs a delayed UI step that GroupsResponseHandler posts after a group page arrives. Kind 0
 * scrolls the group list down by one row. Any other kind hides the loading overlay and sets
 * endReached back to false.
 */
package app.group.tasks;

import com.brisabex.with.R;
import com.brisabex.with.group.GroupsActivity;
import com.brisabex.with.view.HeightResizeListView;

public final class GroupsListTask implements Runnable {
	public final int kind;
	public final GroupsResponseHandler owner;

	public GroupsListTask(GroupsResponseHandler handler, int type) {
		this.kind = type;
		this.owner = handler;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 0:
				final HeightResizeListView view = owner.activity.findViewById(R.id.list_group);
				// The new selection is one past the current first visible row, so the list moves
				// down by exactly one item.
				view.setSelection(view.getFirstVisiblePosition() + 1);
				break;

			default:
				final GroupsActivity activity = this.owner.activity;
				activity.hideOverlay();
				owner.activity.endReached = false;
				break;
		}
	}
}
