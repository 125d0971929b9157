/*
 * Handles app-lock network responses according to kind. Kind 0 parses a ResponseJson and, on
 * success, records password-change state in settings. Any other kind parses a
 * ResponseUserValidation and either unlocks the app or rejects the code. A parse failure shows a
 * toast and returns without touching settings or the activity. Errors show the same timeout toast
 * for every kind.
 */
package app.leave;

import com.google.gson.Gson;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.data.ResponseUserValidation;
import com.brisabex.with.setting.AppLockActivity;

import network.ErrorListener;
import network.ResponseListener;

import org.json.JSONObject;

import com.google.gson.JsonParseException;

import util.JsonMapperProvider;

public final class AppLockCallback implements ResponseListener, ErrorListener
{
	/**
	 * 0 selects the settings-update branch; any other value selects password validation.
	 */
	public final int kind;
	public final AppLockActivity activity;

	public AppLockCallback(AppLockActivity activity, int kind) 
	{
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public void onResponse(JSONObject response)
	{
		switch (kind)
		{
			case 0:
			{
				ResponseJson json;
				Gson mapper = JsonMapperProvider.getMapper();
				try
				{
					json = (ResponseJson) mapper.fromJson(response.toString(), ResponseJson.class);
				}
				catch (JsonParseException exception)
				{
					NhWithApp.showToast("registry holiday response json error");
					exception.printStackTrace();
					return;
				}
				// The server message is shown whether or not the request succeeded.
				if (json.message != null)
					NhWithApp.showToast(json.message);
				if (json.success) 
				{
					// One timestamp is used for both the change time and the skip time so the two
					// settings agree.
					long currentTime = System.currentTimeMillis();
					NhWithApp.instance.putStringSetting(activity.getString(R.string.key_setting_flag), "Y");
					NhWithApp.instance.putLongSetting(currentTime, activity.getString(R.string.key_pwd_chg_dttm));
					NhWithApp.instance.putLongSetting(currentTime, activity.getString(R.string.key_pwd_chg_skip_dttm));
					// The skip flag is reset to "N" and the SHA-256 flag to false, undoing any
					// earlier skip.
					NhWithApp.instance.putStringSetting(activity.getString(R.string.key_pwd_chg_skip_flag), "N");
					NhWithApp.instance.putBooleanSetting(activity.getString(R.string.key_pwd_sha_256), false);
					// The stored token is replaced only when the response carries one; otherwise
					// the previous token stays.
					if (json.token != null)
						NhWithApp.instance.putStringSetting("token", json.token);
				}
				return;
			}
			default:
			{
				ResponseUserValidation userValidation;
				Gson mapper = JsonMapperProvider.getMapper();
				try
				{
					userValidation = (ResponseUserValidation) mapper.fromJson(response.toString(), ResponseUserValidation.class);
				}
				catch (JsonParseException exception)
				{
					NhWithApp.showToast("requestDevicePasswordVerify: response json error");
					exception.printStackTrace();
					return;
				}
				if (!userValidation.success)
				{
					if (userValidation.message != null)
						NhWithApp.showToast(userValidation.message);
					// The code fields are cleared before handleWrongPassword runs.
					activity.clearCodeFields();
					activity.handleWrongPassword();
				}
				else
				{
					activity.unlockApp();
					if (userValidation.token != null)
						NhWithApp.instance.putStringSetting("token", userValidation.token);
					if(userValidation.message != null)
						NhWithApp.showToast(userValidation.message);
				}
				return;
			}
		}
	}	

	/**
	 * Codes 456 and 843 show the server message, or the fingerprint fallback text when it is null;
	 * any other code shows nothing.
	 */
	public void showErrorMessage(int code, String message) 
	{
		switch (code) 
		{
			case 456:
				if (message == null) 
				{
					NhWithApp.showToast(activity.getString(R.string.fingerprint_error_can_not_recognize));
					return;
				}
				NhWithApp.showToast(message);
				return;
			case 843:
				if (message == null) 
				{
					NhWithApp.showToast(activity.getString(R.string.fingerprint_error_can_not_recognize));
					return;
				}
				NhWithApp.showToast(message);
				return;
		}
	}

	@Override
	public void onError()
	{
		// Kind 1 and every other kind show the same timeout toast.
		switch (kind)
		{
			case 1:
				NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
				return;
			default:
				NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
		}
	}
}
