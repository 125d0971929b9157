/*
 * Turns a dialog choice on GroupInfoActivity into deferred work. Each handled choice shows
 * progress first, then posts a task to nameView, so the work runs on the UI thread after onClick
 * returns. Action 0 maps choices 0 and 1 to GroupInfoCallTask modes 0 and 1. Actions 1 and 2 and
 * any other action post a DelayedTask, each with its own code.
 */
package app.group.tasks;

import android.content.DialogInterface;

import app.callbacks.DelayedTask;
import com.brisabex.with.group.GroupInfoActivity;

public final class GroupInfoClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final GroupInfoActivity activity;

    public GroupInfoClickListener(GroupInfoActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {

            case 0:
                switch (which) {
                    // Any other which value, including the negative ids of dialog buttons, does
                    // nothing and shows no progress.
                    default:
                        break;

                    case 0:
                        activity.showProgress();
                        activity.nameView.postDelayed(new GroupInfoCallTask(this, 0), 20L);
                        break;

                    case 1:
                        activity.showProgress();
                        activity.nameView.postDelayed(new GroupInfoCallTask(this, 1), 20L);
                        break;
                }

                break;

            case 1:
                activity.showProgress();
                activity.nameView.postDelayed(new DelayedTask(this, 27), 20L);
                break;

            case 2:
                activity.showProgress();
                activity.nameView.postDelayed(new DelayedTask(this, 28), 10L);
                break;

            default:
                activity.showProgress();
                activity.nameView.postDelayed(new DelayedTask(this, 29), 20L);
                break;
        }
    }

}
