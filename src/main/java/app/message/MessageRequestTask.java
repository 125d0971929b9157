/*
 * Sends a request to delete the given message ids on the server, using the received-message or the
 * sent-message endpoint depending on the action code. It reads the fragment, the id array and the
 * activity from a TimePickerCancelListener. It builds a JSON body from the user id, device id,
 * stored token and the ids, and adds the request to the app's shared request queue. The reply
 * arrives later through DeleteMessageCallback or TimeoutCallback.
 */
package app.message;

import androidx.fragment.app.FragmentActivity;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;

import dialog.TimePickerCancelListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.JsonRequest;

import util.UrlBuilder;

public final class MessageRequestTask implements Runnable {

	public final int action;
	public final TimePickerCancelListener args;

	public MessageRequestTask(TimePickerCancelListener args, int action) {
		this.action = action;
		this.args = args;
	}

	@Override
	public final void run() {
		switch (action) {
			// Action 0 targets the received-message endpoint and tags the callbacks 0 and 1; any
			// other action targets the sent-message endpoint with 1 and 2, and the branches are
			// otherwise alike.
			case 0:
				// The casts assume these listener fields hold these types; a mismatch throws
				// ClassCastException before anything is built.
				MessageListFragment msgListFragment = (MessageListFragment) this.args.fragment;
				JSONArray jsonMessageIds = (JSONArray) this.args.messageIds;
				FragmentActivity activity = (FragmentActivity) this.args.activity;

				JSONObject jsonRequest = new JSONObject();

				try {
					jsonRequest.put("userId", NhWithApp.userId);
					jsonRequest.put("deviceId", NhWithApp.deviceId);
					jsonRequest.put("token", NhWithApp.instance.getStringSetting("token"));
					// The id array is stored under a key read from string resources.
					jsonRequest.put(msgListFragment.getString(R.string.key_msg_ids), jsonMessageIds);
				} catch (JSONException e) {
					final NhWithActivity listener = msgListFragment.listener;

					if (listener != null) {
						listener.hideLoadingView();
					}

					NhWithApp.showToast(msgListFragment.getString(R.string.error_device_info));
					e.printStackTrace();
					return;
				}

				String jsonRequestApi = UrlBuilder.build(NhWithApp.apiBaseUrl, msgListFragment.getString(R.string.api_message_receive));

				JsonRequest request = new JsonRequest(
						2,
						jsonRequestApi,
						jsonRequest,
						new DeleteMessageCallback(msgListFragment, activity, jsonMessageIds, 0),
						new TimeoutCallback(msgListFragment, 1)
				);

				// The app-wide retry policy applies, and queuing does not wait for the reply, so
				// run() returns before any callback runs.
				request.setRetryPolicy(NhWithApp.retryPolicy);
				NhWithApp.requestQueue.add(request);
				break;
			default:
				MessageListFragment msgListFragment2 = (MessageListFragment) this.args.fragment;
				JSONArray jsonMessageIds2 = (JSONArray) this.args.messageIds;
				FragmentActivity activity2 = (FragmentActivity) this.args.activity;

				JSONObject jsonRequest2 = new JSONObject();

				try {
					jsonRequest2.put("userId", NhWithApp.userId);
					jsonRequest2.put("deviceId", NhWithApp.deviceId);
					jsonRequest2.put("token", NhWithApp.instance.getStringSetting("token"));
					jsonRequest2.put(msgListFragment2.getString(R.string.key_msg_ids), jsonMessageIds2);
				} catch (JSONException e) {
					final NhWithActivity listener = msgListFragment2.listener;

					if (listener != null) {
						listener.hideLoadingView();
					}

					NhWithApp.showToast(msgListFragment2.getString(R.string.error_device_info));
					e.printStackTrace();
					return;
				}

				String jsonRequestApi2 = UrlBuilder.build(NhWithApp.apiBaseUrl, msgListFragment2.getString(R.string.api_message_send));

				JsonRequest request2 = new JsonRequest(
						2,
						jsonRequestApi2,
						jsonRequest2,
						new DeleteMessageCallback(msgListFragment2, activity2, jsonMessageIds2, 1),
						new TimeoutCallback(msgListFragment2, 2)
				);

				request2.setRetryPolicy(NhWithApp.retryPolicy);
				NhWithApp.requestQueue.add(request2);
				break;
		}
	}
}
