/*
 * Runnable for the push settings screen. Kind 0 requests the push settings again through
 * PushSettingActivity.fetchPushSettings, and any other kind closes the screen as the back button
 * would.
 */
package app.leave;

import com.brisabex.with.setting.PushSettingActivity;

public final class PushSettingBackTask implements Runnable {

    public final int kind;

    public final PushSettingActivity activity;

    public PushSettingBackTask(final PushSettingActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PushSettingActivity.fetchPushSettings(activity);
                break;
            default:
                activity.onBackPressed();
                break;
        }
    }
}
