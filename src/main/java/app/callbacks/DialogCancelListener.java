package app.callbacks;

import android.content.DialogInterface;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;

/**
 * The "no" buttons of the permission notices: kind 0 storage, kind 1 camera, kind 2 voice, kind 3
 * notifications. The denial is reported and the pending request dropped.
 */
public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final NhWithApp app;

    public DialogCancelListener(NhWithApp app, int kind) {
        this.kind = kind;
        this.app = app;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog closes before any branch runs.
        dialog.dismiss();
        switch (kind) {
            case 0:
                app.onPermissionDenied();
                return;
            case 1:
                app.onCameraPermissionDenied();
                return;
            // A notification refusal only shows a message; nothing is reset.
            case 3:
                NhWithApp.showToast(app.getString(R.string.permission_notification_refusal));
                return;
            // Kind 2, and any other kind: -1 drops the voice search that was waiting for the
            // permission.
            default:
                app.voiceSearchType = -1;
                NhWithApp.showToast(app.getString(R.string.permission_voice_refusal));
                return;
        }
    }
}
