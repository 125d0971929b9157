/*
 * Runs the step a PraiseDialogListener queued for its post: mode 0 passes the activity and the
 * post to PraiseActivity.openPostWrite, and any other mode asks for confirmation in a dialog.
 */
package app.group.tasks;

import android.app.AlertDialog;

import com.brisabex.with.R;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.group.PraiseActivity;

import app.leave.DismissClickListener;

public final class PraiseTask implements Runnable {
    public final int mode;

    public final PraiseDialogListener listener;

    public PraiseTask(PraiseDialogListener listener, int mode) {
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                PraiseActivity.openPostWrite(listener.activity, listener.item);
                return;
            default:
                PraiseActivity activity = listener.activity;
                PostItem item = listener.item;

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.board_delete_title));
                builder.setMessage(activity.getString(R.string.board_item_delete));
                // Yes builds a PraiseDialogListener in mode 2, which falls into that listener's
                // default branch, so the overlay is shown before TaskRunnable 18 is queued.
                builder.setPositiveButton(activity.getString(R.string.dialog_yes), new PraiseDialogListener(activity, item, 2));
                builder.setNegativeButton(activity.getString(R.string.request_cancel), new DismissClickListener(9));
                builder.show();
                return;
        }
    }
}
