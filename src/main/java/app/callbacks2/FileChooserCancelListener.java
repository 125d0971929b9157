/*
 * Handles a button click on the file viewer's dialogs, with behavior chosen by the mode fixed at
 * construction. Modes 0, 2 and 3 cancel the pending file request and schedule a refusal toast;
 * mode 1 and any other mode schedule a permission request. Each follow-up runs as a DeferredAction
 * on the UI thread, with this listener as its target.
 */
package app.callbacks2;

import android.content.DialogInterface;

import com.brisabex.with.posts.FileWebViewActivity;

public final class FileChooserCancelListener implements DialogInterface.OnClickListener {
    public final FileWebViewActivity activity;
    public final int mode;

    public FileChooserCancelListener(FileWebViewActivity fileWebViewActivity, int i) {
        this.mode = i;
        this.activity = fileWebViewActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FileWebViewActivity activity;
        switch (mode) {
            case 0:
                activity = this.activity;
                // Answering with null tells the waiting chooser that no file was picked; clearing
                // the field keeps a later click from answering it again.
                if (activity.filePathCallback != null) {
                    activity.filePathCallback.onReceiveValue(null);
                    activity.filePathCallback = null;
                }
                activity.runOnUiThread(new DeferredAction(this, 0));
                break;
            case 1:
                DeferredAction run1 = new DeferredAction(this, 1);
                this.activity.runOnUiThread(run1);
                break;
            case 2:
                activity = this.activity;
                if (activity.filePathCallback != null) {
                    activity.filePathCallback.onReceiveValue(null);
                    activity.filePathCallback = null;
                }
                activity.runOnUiThread(new DeferredAction(this, 2));
                break;
            case 3:
                activity = this.activity;
                if (activity.filePathCallback != null) {
                    activity.filePathCallback.onReceiveValue(null);
                    activity.filePathCallback = null;
                }
                // Mode 3 maps to action 8, the camera refusal toast, not to action 3.
                activity.runOnUiThread(new DeferredAction(this, 8));
                break;
            default:
                // Any mode other than 0 to 3 maps to action 9, the storage permission request.
                DeferredAction run2 = new DeferredAction(this, 9);
                this.activity.runOnUiThread(run2);
                break;
        }
    }
}
