/*
 * Reacts to taps in the message screen's dialogs, using the code given at construction to pick the
 * follow-up. Each branch that acts posts a Runnable to the activity's handler after a short delay
 * instead of running the work inside the click callback. The cancel and delete confirmations show
 * the progress indicator first. The refusal codes only show a toast.
 */
package app.message;

import android.content.DialogInterface;

import app.home.ActionRunner;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.message.MessageViewActivity;

public final class MessageViewDialogListener implements DialogInterface.OnClickListener {
    public final int code;
    public final MessageViewActivity activity;

    public MessageViewDialogListener(MessageViewActivity activity, int code) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Runnable task;

        // The codes match the dialogs that MessageViewTask builds: 0 is the forward-option list, 1
        // is cancel-send Yes, 2 is delete Yes, and 3 and 5 are the permission-rationale Yes
        // buttons. Code 4 and any other code come from the rationale No buttons and toast the
        // refusal.
        switch (this.code) {
            case 0:
                // which is the index of the tapped list item; indexes 0 and 1 map to toggle codes
                // 0 and 1, and any other index is ignored.
                if (which == 0) {
                    task = new MessageViewToggleTask(this, 0);
                    activity.handler.postDelayed(task, 10);
                } else if (which == 1) {
                    task = new MessageViewToggleTask(this, 1);
                    activity.handler.postDelayed(task, 10);
                }
                break;
            case 1:
                activity.showProgress();
                task = new ActionRunner(this, 24);
                activity.handler.postDelayed(task, 10);
                break;
            case 2:
                activity.showProgress();
                task = new ActionRunner(this, 25);
                activity.handler.postDelayed(task, 20);
                break;
            case 3:
                task = new ActionRunner(this, 28);
                activity.handler.postDelayed(task, 10);
                break;
            case 4:
                NhWithApp.showToast(activity.getString(R.string.permission_image_save_refusal));
                break;
            case 5:
                task = new ActionRunner(this, 29);
                activity.handler.postDelayed(task, 10);
                break;
            default:
                NhWithApp.showToast(activity.getString(R.string.permission_image_save_refusal));
        }
    }
}
