/*
 * Runs one of two deferred actions for an NhWithActivity, chosen by kind. Kind 1 asks the API for
 * the article named by the intent's "articleId" extra through the shared Volley queue. Every other
 * kind passes the intent to NhWithActivity.handleLaunchAction, with true only when kind is neither
 * 0 nor 1.
 */
package app.callbacks;

import com.android.volley.toolbox.JsonObjectRequest;
import android.content.Intent;

import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;

import app.json.JsonResponseListener;

public final class ActivityActionTask2 implements Runnable {

    public final int kind;
    public final NhWithActivity activity;
    public final Intent intent;

    public ActivityActionTask2(final NhWithActivity a, final Intent i, final int k) {
        kind = k;
        activity = a;
        intent = i;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                NhWithActivity.handleLaunchAction(activity, intent, false);
                break;
            case 1:
                final String postItemId = intent.getStringExtra("articleId");
                final RequestParams params = new RequestParams();
                params.put("userId", NhWithApp.userId);
                params.put("deviceId", NhWithApp.deviceId);
                params.put("token", NhWithApp.instance.getStringSetting("token"));
                params.put("articleId", postItemId);
                final String urlTemplate = activity.getString(R.string.format_url_param);
                final String urlPath = activity.getString(R.string.api_post_item);
                // The loopj RequestParams object is an argument to String.format, so its string
                // form fills the template's third slot after the base url and the path.
                final String urlForm = String.format(urlTemplate, NhWithApp.apiBaseUrl, urlPath, params);
                // Method 0 is a GET with no body; ApiResponseHandler kind 6 takes the error side
                // and only shows the timeout toast.
                final JsonObjectRequest jsonRequest = new JsonObjectRequest(0, urlForm, null, new JsonResponseListener(10), new ApiResponseHandler(activity, 6));
                jsonRequest.setRetryPolicy(NhWithApp.retryPolicy);
                NhWithApp.requestQueue.add(jsonRequest);
                break;
            default:
                NhWithActivity.handleLaunchAction(activity, intent, true);
        }
    }
}
