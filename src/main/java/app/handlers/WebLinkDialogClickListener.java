/*
 * Handles dialog button clicks for WebLinkActivity. Mode 0 reports a refused file permission, mode
 * 1 reports a refused camera permission and completes the pending file callback, and any other
 * mode runs UiActionRunnable mode 26 on the UI thread.
 */
package app.handlers;

import android.content.DialogInterface;

import app.message.UiActionRunnable;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.more.WebLinkActivity;

public final class WebLinkDialogClickListener implements android.content.DialogInterface.OnClickListener {
	public final int mode;
	public final WebLinkActivity activity;

	public WebLinkDialogClickListener(WebLinkActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (mode) {
		case 0:
			NhWithApp.showToast(activity.getString(R.string.permission_file_refusal));
			break;
		case 1:
			// The pending callback is answered with null and then dropped, so a waiting file
			// request is completed empty and never answered twice.
			if (activity.filePathCallback != null)
				activity.filePathCallback.onReceiveValue(null);
			activity.filePathCallback = null;
			NhWithApp.showToast(activity.getString(R.string.permission_camera_refusal));
			break;
		default:
			// runOnUiThread runs the action at once when already on the UI thread, otherwise it
			// queues it there.
			activity.runOnUiThread(new UiActionRunnable(this, 26));
			break;
		}
	}
}
