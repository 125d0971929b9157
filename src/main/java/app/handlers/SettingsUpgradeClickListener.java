/*
 * Handles dialog button clicks for SettingsActivity. Mode 0, from the update prompt, opens the app
 * update, broadcasts "upgrade" within the app and closes the screen; any other mode posts
 * UiActionRunnable mode 23 after 10 ms.
 */
package app.handlers;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import app.message.UiActionRunnable;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.more.SettingsActivity;

public final class SettingsUpgradeClickListener implements android.content.DialogInterface.OnClickListener {
	public final int mode;
	public final SettingsActivity activity;

	public SettingsUpgradeClickListener(SettingsActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (mode) {
		case 0:
			NhWithApp.instance.openAppUpdate(activity);

			// setPackage limits the "upgrade" broadcast to receivers in this app's own package.
			final Intent upgradeIntent = new Intent("upgrade");
			upgradeIntent.setPackage(activity.getPackageName());
			activity.sendBroadcast(upgradeIntent);

			activity.onBackPressed();
			break;
		default:
			// new Handler() needs the calling thread's Looper; dialog clicks arrive on the main
			// thread.
			new Handler().postDelayed(new UiActionRunnable(this, 23), 10L);
			break;
		}
	}
}
