/*
 * Runnable that refreshes a GroupActivity's adapters, and kind 0 and every other kind make the
 * same call. The held ActivityHolder's activity must be a GroupActivity, or the cast throws
 * ClassCastException.
 */
package app.group.tasks;

import receiver.ActivityHolder;

import com.brisabex.with.group.GroupActivity;

public final class GroupActivityTask2 implements Runnable {

	// FIELDS
	
	public final int kind;
	
	public final ActivityHolder activity;

	public GroupActivityTask2(ActivityHolder activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void run() {
		final int kind = this.kind;
		ActivityHolder activity = this.activity;
		switch (kind) {
		case 0:
			GroupActivity.refreshAdapters((GroupActivity) activity.activity);
			break;
		default:
			GroupActivity.refreshAdapters((GroupActivity) activity.activity);
			break;
		}
	}

}
