package app.leave;

import com.brisabex.with.setting.AppLockActivity;

/**
 * Posted by the lock screen: kinds 0 (six digits) and 3 (four digits) check the entered code, and
 * kinds 1 (unlock) and 2 (first enrollment) handle back by leaving for the home screen.
 */
public final class UnlockCheckTask implements Runnable {

    public final int kind;

    public final AppLockActivity activity;

    public UnlockCheckTask(final AppLockActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Any kind other than 0 and 3 leaves for home, not only 1 and 2.
        switch (kind) {
            case 0:
            case 3:
                AppLockActivity.handleCodeEntry(activity);
                break;
            default:
                AppLockActivity.goToHome(activity);
                break;
        }
    }
}
