/*
 * Does one step on the owning callback's PostWriteActivity. Kind 0 shows its dialog, kind 1 sets
 * the dialog title to the video sending text, and kind 2 dismisses the dialog. Any other kind
 * shows the overlay and submits the article.
 */
package app.callbacks2;

import android.app.Dialog;

import com.brisabex.with.R;
import com.brisabex.with.posts.PostWriteActivity;

public final class PostWriteDialogRunnable implements Runnable {
	public final int kind;
	public final PostWriteCallback owner;
	public PostWriteDialogRunnable(PostWriteCallback callback, int type) {
		owner = callback;
		kind = type;
	}

	@Override
	public void run() {
		if (kind == 0) {
			owner.activity.dialog.show();
		} else if (kind == 1) {
			owner.activity.dialogTitleView.setText(owner.activity.getString(R.string.sending_video_file));
		} else if (kind == 2) {
			Dialog dialog = owner.activity.dialog;
			if (dialog != null) {
				dialog.dismiss();
				// Clearing the field makes a repeated dismiss do nothing, and kind 0 then needs a
				// dialog to be set on the activity again.
				owner.activity.dialog = null;
			}
		}
		else {
			owner.activity.showOverlay();
			PostWriteActivity.submitArticle(owner.activity);
		}
	}
}
