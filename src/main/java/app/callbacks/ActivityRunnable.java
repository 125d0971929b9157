/*
 * Runnable that, for every kind value, passes the activity held by an ApiResponseHandler to
 * NhWithActivity.checkRootAndExit, reading that activity from the owner at run time.
 */
package app.callbacks;

import com.brisabex.with.NhWithActivity;

public final class ActivityRunnable implements Runnable {
    public final int kind;
    public final ApiResponseHandler owner;

    public ActivityRunnable(ApiResponseHandler owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                NhWithActivity.checkRootAndExit(this.owner.activity);
                return;
            default:
                NhWithActivity.checkRootAndExit(this.owner.activity);
                return;
        }
    }
}
