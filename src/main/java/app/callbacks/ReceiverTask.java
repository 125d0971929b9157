package app.callbacks;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;

/**
 * Broadcasts handled on the main screen: kind 0 ("check_version") compares the app version with
 * the one the server reported, kind 1 ("access_log") reports the unlock to the server.
 */
public final class ReceiverTask implements Runnable {
    public final int kind;
    public final NotificationReceiver receiver;

    public ReceiverTask(NotificationReceiver receiver, int kind) {
        this.kind = kind;
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // Kind 1, and any kind but 0, reports the unlock.
        if (kind == 0) {
            NhWithActivity.checkAppVersion(receiver.activity);
        } else {
            // The report goes through the app singleton; the receiver is not used.
            NhWithApp.instance.requestUnlockTime();
        }
    }
}
