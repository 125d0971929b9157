/*
 * Parses the reply to a SettingsActivity request into a ResponseJson. On success it saves a
 * returned token and posts DispatchTask mode 23 with the server message after 100 ms; on failure
 * it toasts the server message or password_reset_fail. A parse error or a network error shows a
 * toast and stops there.
 */
package app.handlers;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import android.os.Handler;

import util.JsonMapperProvider;
import network.ErrorListener;
import network.ResponseListener;
import app.task2.DispatchTask;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.more.SettingsActivity;

import org.json.JSONObject;

public final class RegistryResponseHandler implements ResponseListener, ErrorListener {
	public final SettingsActivity activity;

	public RegistryResponseHandler(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(JSONObject response) {
		Gson mapper = JsonMapperProvider.getMapper();
		ResponseJson object = null;
		try {
			object = mapper.fromJson(response.toString(), ResponseJson.class);
		} catch (JsonSyntaxException e) {
			// A parse error returns at once with a fixed toast, so object is never null below.
			NhWithApp.showToast("registry response json error");
			e.printStackTrace();
			return;
		}

		if (object.success) {
			String tokenStr = object.token;
			if (tokenStr != null)
				NhWithApp.instance.putStringSetting("token", tokenStr);

			String message = object.message;
			// new Handler() binds to the calling thread's Looper, so this callback must run on a
			// thread that has one, such as the main thread.
			new Handler().postDelayed(new DispatchTask(this, 23, message), 100L);
		} else {
			String message = object.message;
			// Without a server message, the password_reset_fail text is shown.
			if (message == null) {
				NhWithApp.showToast(activity.getString(R.string.password_reset_fail));
			} else {
				NhWithApp.showToast(message);
			}
		}
	}

	@Override
	public void onError() {
		NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
	}
}
