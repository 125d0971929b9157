/*
 * Runnable posted by GroupTweetDialogListener that works on the owner's activity and post. Mode 0
 * calls GroupTweetActivity.openPostWrite with the item. Any other mode asks for delete
 * confirmation in an AlertDialog. It reads the owner's fields when it runs, not when it is built.
 */
package app.group.tasks;

import android.app.AlertDialog;

import app.leave.DismissClickListener;

import com.brisabex.with.R;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.group.GroupTweetActivity;

public final class GroupTweetDelayedTask2 implements Runnable {

	// FIELDS
	
	public final int mode;
	
	public final GroupTweetDialogListener owner;

	public GroupTweetDelayedTask2(GroupTweetDialogListener owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void run() {
		int mode = this.mode;
		GroupTweetDialogListener owner = this.owner;
		switch (mode) {
		case 0:
			GroupTweetActivity.openPostWrite(owner.activity, owner.item);
			break;
		default:
			GroupTweetActivity activity = owner.activity;
			PostItem item = owner.item;
			int defaultState = GroupTweetActivity.defaultState;
			AlertDialog.Builder deleteDialog = new AlertDialog.Builder(activity);
			deleteDialog.setTitle(activity.getString(R.string.board_delete_title));
			deleteDialog.setMessage(activity.getString(R.string.board_item_delete));
			// Confirming creates a new listener with request type 3, which falls into that
			// listener's default branch: it shows the overlay and posts TaskRunnable mode 6.
			deleteDialog.setPositiveButton(activity.getString(R.string.dialog_yes), new GroupTweetDialogListener(
					activity, item, 3));
			deleteDialog.setNegativeButton(activity.getString(R.string.request_cancel), new DismissClickListener(7));
			deleteDialog.show();
			break;
		}

	}

}
