/*
 * Runs one of three refresh calls on the activity held by a NotificationReceiver. An integer kind
 * fixed at construction picks the call, so one Runnable class can be posted for several kinds of
 * update.
 */
package app.callbacks;

import com.brisabex.with.NhWithActivity;

public final class ActivityActionRunnable implements Runnable {
    public final int kind;
    public final NotificationReceiver owner;

    public ActivityActionRunnable(NotificationReceiver owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * The activity is read from the owner when run executes, not when the runnable is built. Kinds
     * 0 and 3 refresh the home notice, and kind 2 refreshes the schedule fragment. Kind 1 and any
     * other value, negative ones included, refresh the message fragment.
     */
    public final void run() {
        int position = this.kind;
        NhWithActivity activity;
        switch (position) {
            case 0:
                activity = this.owner.activity;
                int INITIAL_TAB = NhWithActivity.INITIAL_TAB;
                activity.refreshHomeNotice();
                return;
            case 1:
                activity = this.owner.activity;
                int INITIAL_TAB2 = NhWithActivity.INITIAL_TAB;
                activity.refreshMessageFragment();
                return;
            case 2:
                activity = this.owner.activity;
                int INITIAL_TAB3 = NhWithActivity.INITIAL_TAB;
                activity.refreshScheduleFragment();
                return;
            case 3:
                activity = this.owner.activity;
                int INITIAL_TAB4 = NhWithActivity.INITIAL_TAB;
                activity.refreshHomeNotice();
                return;
            default:
                activity = this.owner.activity;
                int INITIAL_TAB5 = NhWithActivity.INITIAL_TAB;
                activity.refreshMessageFragment();
                return;
        }
    }
}
