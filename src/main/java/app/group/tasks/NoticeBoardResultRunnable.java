/*
 * Closes the notice-board screen after a successful save, as queued by NoticeBoardResponseHandler
 * according to the activity's mode. Both actions set RESULT_OK and call onBackPressed; any
 * actionType other than 0 also shows the board_info_edit toast first. The activity is read from
 * the handler when run, not when queued.
 */
package app.group.tasks;

import android.app.Activity;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.group.NewNoticeBoardActivity;

final public class NoticeBoardResultRunnable implements Runnable {
    final public int actionType;
    final public NoticeBoardResponseHandler handler;

    public NoticeBoardResultRunnable(NoticeBoardResponseHandler handler, int actionType) {
        this.actionType = actionType;
        this.handler = handler;
    }

    @Override
    final public void run() {
        NewNoticeBoardActivity activity = this.handler.activity;

        switch (actionType) {
            case 0:
                activity.setResult(Activity.RESULT_OK);

                activity.onBackPressed();

                break;
            default:
                activity.setResult(Activity.RESULT_OK);
                NhWithApp.showToast(activity.getString(R.string.board_info_edit));

                activity.setResult(Activity.RESULT_OK);
                activity.onBackPressed();

                break;
        }
    }
}
