/*
 * Runs one action on SettingsActivity, chosen by mode: the password-reset confirmation, opening
 * the push, lock, leave and policy screens, going back with or without RESULT_OK, or, for any
 * unlisted mode, an app update prompt. Both dialogs route their positive button to
 * SettingsUpgradeClickListener, which does the follow-up work.
 */
package app.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import app.leave.DismissClickListener;

import com.brisabex.with.R;
import com.brisabex.with.more.SettingsActivity;
import com.brisabex.with.setting.LockSettingActivity;
import com.brisabex.with.setting.PolicyViewActivity;
import com.brisabex.with.setting.PushSettingActivity;
import com.brisabex.with.setting.ServiceLeaveActivity;

public final class SettingsMenuRunnable implements Runnable {
	public final int mode;
	public final SettingsActivity activity;

	public SettingsMenuRunnable(SettingsActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void run() {
		final Intent intent;
		switch (mode) {
		case 0:
			// The positive button uses SettingsUpgradeClickListener mode 1, which posts
			// UiActionRunnable mode 23; cancel goes to DismissClickListener.
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setTitle(activity.getString(R.string.setting_password_reset_title));
			dialog.setMessage(activity.getString(R.string.setting_password_reset_des));
			dialog.setPositiveButton(activity.getString(R.string.setting_password_reset), 
					new SettingsUpgradeClickListener(activity, 1));
			dialog.setNegativeButton(activity.getString(R.string.request_cancel),
					new DismissClickListener(19));
			dialog.show();
			break;
		case 1:
			activity.startActivity(new Intent(activity, PushSettingActivity.class));
			break;
		case 2:
			// PolicyViewActivity gets the page to show as an int extra under the key_mode string;
			// modes 2, 7, 8, 9, 10 and 11 pass 5, 1, 2, 6, 4 and 3.
			intent = new Intent(activity, PolicyViewActivity.class);
			intent.putExtra(activity.getString(R.string.key_mode), 5);
			activity.startActivity(intent);
			break;
		case 3:
			// Mode 3 sets RESULT_OK before closing so the caller sees success; mode 4 closes
			// without setting a result.
			activity.setResult(Activity.RESULT_OK);
			activity.onBackPressed();
			break;
		case 4:
			activity.onBackPressed();
			break;
		case 5:
			// 화면잠금설정
			activity.startActivity(new Intent(activity, LockSettingActivity.class));
			break;
		case 6:
			// 6001 is the request code onActivityResult receives when ServiceLeaveActivity
			// returns.
			activity.startActivityForResult(new Intent(activity, ServiceLeaveActivity.class), 6001);
			break;
		case 7:
			intent = new Intent(activity, PolicyViewActivity.class);
			intent.putExtra(activity.getString(R.string.key_mode), 1);
			activity.startActivity(intent);
			break;
		case 8:
			intent = new Intent(activity, PolicyViewActivity.class);
			intent.putExtra(activity.getString(R.string.key_mode), 2);
			activity.startActivity(intent);
			break;
		case 9:
			intent = new Intent(activity, PolicyViewActivity.class);
			intent.putExtra(activity.getString(R.string.key_mode), 6);
			activity.startActivity(intent);
			break;
		case 10:
			intent = new Intent(activity, PolicyViewActivity.class);
			intent.putExtra(activity.getString(R.string.key_mode), 4);
			activity.startActivity(intent);
			break;
		case 11:
			intent = new Intent(activity, PolicyViewActivity.class);
			intent.putExtra(activity.getString(R.string.key_mode), 3);
			activity.startActivity(intent);
			break;
		default:
			// A null listener on "later" means the button only dismisses the dialog.
			new AlertDialog.Builder(activity)
			.setTitle(activity.getString(R.string.app_update_title))
			.setMessage(activity.getString(R.string.app_update_msg))
			.setPositiveButton(activity.getString(R.string.app_update_now),
					new SettingsUpgradeClickListener(activity, 0))
			.setNegativeButton(activity.getString(R.string.app_update_later),
					null).show();
			break;
		}
	}
}
