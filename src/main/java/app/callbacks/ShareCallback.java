/*
 * Serves as network response listener, error listener and list item-click listener for
 * ShareActivity, with kind picking the behavior. Kind 1 and the default branch both parse the
 * reply with the shared Gson mapper into ResponseJson, store any returned token, hide the overlay
 * and post a DelayedTask on the overlay 100 ms later; they differ in when the server message is
 * shown and in posting DelayedTask kind 2 versus 3. Errors hide the overlay and show the timeout
 * toast, and clicks on the delete icon are deferred 10 ms.
 */
package app.callbacks;

import com.google.gson.Gson;
import android.view.View;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ShareActivity;
import com.brisabex.with.data.ResponseJson;

import app.ui.ItemClickListener;

import com.google.gson.JsonParseException;
import network.ErrorListener;
import network.ResponseListener;
import util.JsonMapperProvider;

import org.json.JSONObject;

public final class ShareCallback implements ErrorListener, ResponseListener, ItemClickListener {
	public final int kind;
	public final ShareActivity activity;

	public ShareCallback(ShareActivity shareActivity, int _kind) {
		kind = _kind;
		activity = shareActivity;
	}

	public void onResponse(JSONObject jsonObject) {
		ResponseJson responseJson;
		switch (kind) {
			case 1:
				Gson mapper = JsonMapperProvider.getMapper();
				// A reply that does not parse hides the overlay, shows a fixed error toast and
				// stops, so no token is stored and no follow-up is posted.
				try {
					responseJson = ( ResponseJson ) mapper.fromJson( jsonObject.toString(), ResponseJson.class );
				} catch (JsonParseException e2) {
					activity.hideOverlay();
					NhWithApp.showToast( " requestShareSNS: response json error" );
					e2.printStackTrace();
					return;
				}
				// On failure the overlay is hidden and the server message is shown only when one
				// was sent.
				if (!responseJson.success) {
					activity.hideOverlay();
					if (responseJson.message != null) {
						NhWithApp.showToast( responseJson.message );
						return;
					}
					return;
				}
				// A returned token replaces the stored "token" setting, which later requests read
				// when they are built.
				if (responseJson.token != null) {
					NhWithApp.instance.putStringSetting( "token", responseJson.token );
				}
				activity.hideOverlay();
				// The overlay is hidden before the follow-up task is queued, and that task runs
				// 100 ms later on the overlay's view.
				activity.overlay.postDelayed( new DelayedTask( this, 2 ), 100 );
				NhWithApp.showToast( responseJson.message );
				return;
			default:
				Gson mapper2 = JsonMapperProvider.getMapper();
				try {
					responseJson = ( ResponseJson ) mapper2.fromJson( jsonObject.toString(), ResponseJson.class );
				} catch (JsonParseException e4) {
					activity.hideOverlay();
					NhWithApp.showToast( "requestSendMessage: response json error" );
					e4.printStackTrace();
					return;
				}
				// Here the message is shown before success is checked, so both failed and
				// successful replies display it.
				if (responseJson.message != null) {
					NhWithApp.showToast( responseJson.message );
				}
				if (!responseJson.success) {
					activity.hideOverlay();
					return;
				}
				if (responseJson.token != null) {
					NhWithApp.instance.putStringSetting( "token", responseJson.token );
				}
				activity.hideOverlay();
				activity.overlay.postDelayed( new DelayedTask( this, 3 ), 100 );
				return;
		}
	}

	/**
	 * Every kind reacts the same way: hide the overlay and show the timeout message.
	 */
	public void onError() {
		switch (kind) {
			case 0:
				activity.hideOverlay();
				NhWithApp.showToast( activity.getString( R.string.http_timeout_error ) );
				return;
			case 2:
				activity.hideOverlay();
				NhWithApp.showToast( activity.getString( R.string.http_timeout_error ) );
				return;
			default:
				activity.hideOverlay();
				NhWithApp.showToast( activity.getString( R.string.http_timeout_error ) );
				return;
		}
	}

	public void onItemClick(View view, int i) {
		// Only clicks on the delete icon are handled; the item position goes to a DeferredTapTask
		// of kind 6 that runs 10 ms later.
		if (view.getId() == R.id.iv_del) {
			view.postDelayed( new androidx.emoji2.text.DeferredTapTask( this, i, 6 ), 10 );
		}
	}
}
