/*
 * Sends the allowed value for one fixed push entry through PushSettingActivity.sendPushSetting.
 * Kind 0 is the message push, 1 the schedule push, 2 the group-all push, and any other kind the
 * device-wide all push. The entry is read from the activity when run executes, not when the task
 * is created.
 */
package app.leave;

import com.brisabex.with.setting.PushSettingActivity;

public final class PushToggleTask implements Runnable {

    public final int kind;

    public final PushSettingActivity activity;

    public final boolean allowed;

    public PushToggleTask(final PushSettingActivity activity, final boolean allowed, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.allowed = allowed;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                activity.sendPushSetting(activity.messagePush, allowed);
                break;

            case 1:
                activity.sendPushSetting(activity.schedulePush, allowed);
                break;

            case 2:
                activity.sendPushSetting(activity.groupAllPush, allowed);
                break;

            default:
                activity.sendPushSetting(activity.allPush, allowed);
                break;
        }
    }
}
