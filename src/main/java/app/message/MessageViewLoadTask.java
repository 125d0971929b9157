/*
 * Runs one step of the message screen, chosen by the code passed in. Codes 0 and 1 build GET
 * requests from the stored user id, device id and token, and queue them on the shared Volley
 * queue. Their callbacks are MessageViewResponseListener instances: codes 0/1 for content and 2/3
 * for the receiver list. Code 1 first tries the content in the local database and asks the server
 * only when none is stored. The other codes finish the screen with RESULT_OK, refresh the view, or
 * just hide the progress indicator.
 */
package app.message;

import com.android.volley.toolbox.JsonObjectRequest;
import android.app.Activity;

import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.message.MessageViewActivity;

import app.db.WithDatabase;

public final class MessageViewLoadTask implements Runnable {
    public final int code;
    public final MessageViewActivity activity;

    public MessageViewLoadTask(MessageViewActivity activity, int code) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.code) {
            case 0:
                // Without a current message, no receiver request is sent.
                if (activity.messageItem != null) {
                    RequestParams params = new RequestParams();
                    params.put("userId", NhWithApp.userId);
                    params.put("deviceId", NhWithApp.deviceId);
                    params.put("token", NhWithApp.instance.getStringSetting("token"));
                    params.put("messageId", activity.messageItem.messageId);
                    String url = String.format(activity.getString(R.string.format_url_param),
                            NhWithApp.apiBaseUrl, activity.getString(R.string.api_message_receivers), params);
                    // Method 0 is Volley's GET. A successful reply goes to listener code 2, which
                    // fills the receiver list; a failure goes to code 3, which only shows a toast.
                    JsonObjectRequest req = new JsonObjectRequest(0, url, null,
                            new MessageViewResponseListener(activity, 2),
                            new MessageViewResponseListener(activity, 3));
                    req.setRetryPolicy(NhWithApp.retryPolicy);
                    NhWithApp.requestQueue.add(req);
                }
                break;
            case 1:
                if (activity.messageItem == null) {
                    activity.hideProgress();
                } else {
                    // Type 0 reads content from the received-message store and any other type from
                    // the sent-message store. The same split decides which table listener code 0
                    // writes back to.
                    if (activity.messageItem.type == 0) {
                        activity.messageItem.content = WithDatabase.getInstance(activity).getReceivedMessageContent(activity.messageItem.messageId);
                    } else {
                        activity.messageItem.content = WithDatabase.getInstance(activity).getSentMessageContent(activity.messageItem.messageId);
                    }

                    if (activity.messageItem.content.equals("")) {
                        // 컨텐츠가 없으면 서버에서 가져와서 업데이트
                        RequestParams params = new RequestParams();
                        params.put("userId", NhWithApp.userId);
                        params.put("deviceId", NhWithApp.deviceId);
                        params.put("token", NhWithApp.instance.getStringSetting("token"));
                        params.put("messageId", activity.messageItem.messageId);
                        String url = String.format(activity.getString(R.string.format_url_param),
                                NhWithApp.apiBaseUrl, activity.getString(R.string.api_message), params);
                        // The request follows the same pattern as code 0 but uses the
                        // single-message API path. A reply goes to listener code 0, which caches
                        // the content and calls showContent; an error goes to code 1.
                        JsonObjectRequest req = new JsonObjectRequest(0, url, null,
                                new MessageViewResponseListener(activity, 0),
                                new MessageViewResponseListener(activity, 1));
                        req.setRetryPolicy(NhWithApp.retryPolicy);
                        NhWithApp.requestQueue.add(req);
                    } else {
                        activity.showContent();
                    }
                }
                break;
            case 2:
                // The starting activity gets RESULT_OK, and onBackPressed then leaves the screen.
                activity.setResult(Activity.RESULT_OK);
                activity.onBackPressed();
                break;
            case 3:
                activity.refreshView();
                break;
            default:
                activity.hideProgress();
        }
    }
}
