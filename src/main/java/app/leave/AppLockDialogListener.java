/*
 * Handles app-lock dialog buttons by kind. Kind 0 records a skipped password change and switches
 * the activity to mode 3. Kinds 1 and 2 store the fingerprint preference as "Y" or "N". Any other
 * kind posts ActionRunnable kind 1, which goes to the home screen and kills the process.
 */
package app.leave;

import android.content.DialogInterface;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.setting.AppLockActivity;

public final class AppLockDialogListener implements DialogInterface.OnClickListener
{
	public final int kind;
	public final AppLockActivity activity;

	public AppLockDialogListener(AppLockActivity activity, int kind) 
	{
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, int which)
	{
		switch (kind)
		{
			case 0:
			{
				long currentTime = System.currentTimeMillis();
				NhWithApp.instance.putLongSetting(currentTime, activity.getString(R.string.key_pwd_chg_skip_dttm));
				NhWithApp.instance.putStringSetting(activity.getString(R.string.key_pwd_chg_skip_flag), "Y");
				activity.setupMode(3);
				return;
			}
			case 1:
				NhWithApp.instance.putStringSetting(activity.getString(R.string.key_fingerprint_auth), "Y");
				return;
			case 2:
				NhWithApp.instance.putStringSetting(activity.getString(R.string.key_fingerprint_auth), "N");
				return;
			default:
			{
				// the runnable reads the activity back from this listener
				activity.findViewById(R.id.tv_lock_title).postDelayed(new ActionRunnable(this, 1), 10L);
				return;
			}
		}
	}

}
