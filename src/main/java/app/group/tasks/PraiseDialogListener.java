/*
 * Reacts to a button in a PraiseActivity dialog and queues the chosen work on activity.overlay 10
 * ms later, so it runs after this click handler returns. Mode 0 maps button 0 to PraiseTask mode 0
 * and button 1 to PraiseTask mode 1, mode 1 maps button 0 to TaskRunnable 17, and any other mode,
 * such as the 2 given by PraiseTask's confirm dialog, shows the overlay and queues TaskRunnable
 * 18.
 */
package app.group.tasks;

import android.content.DialogInterface;

import com.brisabex.with.data.PostItem;
import com.brisabex.with.group.PraiseActivity;

public final class PraiseDialogListener implements DialogInterface.OnClickListener {
    public final int mode;

    public final PraiseActivity activity;

    public final PostItem item;

    public PraiseDialogListener(PraiseActivity activity, PostItem item, int i) {
        this.mode = i;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            default:
                int defaultFlag = PraiseActivity.DEFAULT_FLAG;
                activity.showOverlay();
                activity.overlay.postDelayed(new TaskRunnable(this, 18), 10);
                return;
            case 0:
                // Button indexes other than 0 and 1 are ignored.
                if (which != 0) {
                    if (which == 1) {
                        defaultFlag = PraiseActivity.DEFAULT_FLAG;
                        activity.overlay.postDelayed(new PraiseTask(this, 1), 10);
                    }
                } else {
                    defaultFlag = PraiseActivity.DEFAULT_FLAG;
                    activity.overlay.postDelayed(new PraiseTask(this, 0), 10);
                }
                return;
            case 1:
                if (which == 0) {
                    defaultFlag = PraiseActivity.DEFAULT_FLAG;
                    activity.overlay.postDelayed(new TaskRunnable(this, 17), 10);
                }
        }
    }
}
