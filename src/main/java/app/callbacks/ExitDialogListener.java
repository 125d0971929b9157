/*
 * Dialog click listener whose kind picks the action. Kind 0 opens the app update through
 * NhWithApp.instance, and kind 1 does the same and then kills the process. Any other kind posts an
 * ActionRunnable, built with this listener, after a 100 ms delay.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Process;

import app.leave.ActionRunnable;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;

public final class ExitDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final NhWithActivity activity;

    public ExitDialogListener(NhWithActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                NhWithActivity ac = (NhWithActivity) this.activity;
                int INITIAL_TAB = NhWithActivity.INITIAL_TAB;
                NhWithApp.instance.openAppUpdate(ac);
                return;
            case 1:
                NhWithActivity ac2 = (NhWithActivity) this.activity;
                int INITIAL_TAB2 = NhWithActivity.INITIAL_TAB;
                NhWithApp.instance.openAppUpdate(ac2);
                Process.killProcess(Process.myPid());
                ((NhWithActivity) this.activity).finish();
                return;
            default:
                // new Handler() binds to the looper of the calling thread, which for a dialog
                // click is the main thread, so the delayed runnable runs there.
                new Handler().postDelayed(new ActionRunnable(this, 28), 100);
                return;
        }
    }
}
