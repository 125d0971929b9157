/*
 * Runs a lock-setting step by kind. Kind 0 backs out of LockSettingActivity. Every other kind
 * starts AppLockActivity with extra "type" set to 2 under request code 2, so the result returns to
 * the activity with code 2; launch failures are printed and ignored.
 */
package app.leave;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.brisabex.with.setting.AppLockActivity;
import com.brisabex.with.setting.LockSettingActivity;

public final class LockSettingRunnable implements Runnable
{

	public final int kind;
	public final LockSettingActivity activity;

	public LockSettingRunnable(LockSettingActivity activity, int kind) 
	{
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		switch(kind)
		{
			// default is written before case 0, but cases match by value, so only kind 0 backs
			// out.
			default:
				Intent intent = new Intent(activity, AppLockActivity.class);
				intent.putExtra("type", 2);
				try
				{
					activity.startActivityForResult(intent, 2);
				}
				catch (IllegalArgumentException exception) 
				{
					exception.printStackTrace();
				}
				catch (ActivityNotFoundException exception) 
				{
					exception.printStackTrace();
				}
				return;
			case 0:
				activity.onBackPressed();
		}
	}
}
