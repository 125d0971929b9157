/*
 * Calls NewNoticeBoardActivity.loadBoardList on the held activity when run; both branches make the
 * same call, so actionType does not change the result.
 */
package app.group.tasks;

import com.brisabex.with.group.NewNoticeBoardActivity;

final public class NoticeBoardRunnable implements Runnable {
    final public int actionType;
    final public NewNoticeBoardActivity activity;

    public NoticeBoardRunnable(NewNoticeBoardActivity activity, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    final public void run() {
        switch (this.actionType) {
            case 0:
                NewNoticeBoardActivity.loadBoardList(this.activity);

                break;
            default:
                NewNoticeBoardActivity.loadBoardList(this.activity);

                break;
        }
    }
}
