/*
 * Runnable that, when run, asks the owning fragment's host to refresh and does nothing while that
 * host is null.
 */
package app.schedule;

import com.brisabex.with.NhWithActivity;

public final class ActivityRefreshRunnable implements Runnable {

    public final ScheduleCalendarFragment owner;
    public final int mode;

    public ActivityRefreshRunnable(ScheduleCalendarFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {

        // All three branches act alike, so the mode value never changes the outcome.
        switch (mode) {
            case 0:
                if (owner.host != null) owner.host.refresh();
                break;

            case 1:
                if (owner.host != null) owner.host.refresh();
                break;

            default: if (owner.host != null) owner.host.refresh(); break;
        }

    }
}
