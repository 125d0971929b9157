package app.callbacks;

import com.brisabex.with.NhWithApp;

/**
 * Posted by NhWithApp when the app comes back without a recent service check: once the user info
 * upload had its head start, the lock screen opens if the last unlock (unlockDate) is older than
 * the lock timeout, measured at now.
 */
public final class MessageWriteHolder implements Runnable {
    public final int kind;
    public final NhWithApp app;
    /**
     * Both times are taken when the task is posted, not when it runs.
     */
    public final long now;
    public final long unlockDate;

    public MessageWriteHolder(NhWithApp app, long now, long unlockDate, int kind) {
        this.kind = kind;
        this.app = app;
        this.now = now;
        this.unlockDate = unlockDate;
    }

    @Override
    public final void run() {
        // Minutes to milliseconds, e.g. 10 -> 600000 ms; a gap exactly equal to the timeout does
        // not lock.
        if (now - unlockDate > NhWithApp.lockTimeoutMinutes * 60 * 1000L) {
            app.launchAppLock();
        }
    }
}
