/*
 * Delayed step posted by PushSettingCallback. Kind 0 fetches all push settings again for the
 * callback's activity, and any other kind just hides that activity's overlay.
 */
package app.leave;

import com.brisabex.with.setting.PushSettingActivity;

public final class PushSettingTask implements Runnable {

    public final int kind;

    public final PushSettingCallback callback;

    public PushSettingTask(final PushSettingCallback callback, final int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PushSettingActivity.fetchPushSettings(callback.activity);
                break;
            default:
                callback.activity.hideOverlay();
                break;
        }
    }
}
