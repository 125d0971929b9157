/*
 * Runs a string-argument action for NhWithActivity, chosen by kind: kinds 0 and 1 pass the value
 * to updateGroupInfo, and any other kind sends a group request with the value as the group id. The
 * request carries user id, device id and the stored token, and its replies go to
 * ApiResponseHandler kinds 1 and 2.
 */
package app.callbacks;

import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;

import network.JsonRequest;

public final class ActivityStringTask implements Runnable {
	public final int kind;
	public final String value;
	public final NhWithActivity activity;

	public ActivityStringTask(NhWithActivity nhWithActivity, String str, int _kind) {
		kind = _kind;
		activity = nhWithActivity;
		value = str;
	}

	public final void run() {
		switch (kind) {
			case 0:
				NhWithActivity.updateGroupInfo( activity, value );
				return;
			case 1:
				NhWithActivity.updateGroupInfo( activity, value );
				return;
			default:
				NhWithApp nhWithApp = NhWithApp.instance;
				RequestParams requestParams = new RequestParams();
				requestParams.put( "userId", NhWithApp.userId );
				requestParams.put( "deviceId", NhWithApp.deviceId );
				requestParams.put( "token", nhWithApp.getStringSetting( "token" ) );
				// Only the group id is URL-encoded before it is added; the other parameters go in
				// as stored.
				requestParams.put( "groupId", NhWithApp.urlEncode( value ) );
				// The URL comes from the format_url_param pattern filled with the base URL, the
				// api_group path and the parameters, and no body is sent.
				JsonRequest jsonArrayRequest = new JsonRequest( 0, String.format( activity.getString( R.string.format_url_param ), NhWithApp.apiBaseUrl, activity.getString( R.string.api_group ), requestParams ), null, new ApiResponseHandler( activity, 1 ), new ApiResponseHandler( activity, 2 ) );
				jsonArrayRequest.setRetryPolicy(NhWithApp.retryPolicy);
				// The "group" tag marks this request in the shared queue.
				jsonArrayRequest.setTag("group");
				NhWithApp.requestQueue.add( jsonArrayRequest );
				return;
		}
	}
}
