/*
 * Runs one step of the policy viewer, chosen by kind. Kinds 0, 1, 3 and 5 each build a URL from
 * the API base URL, a resource path, and the user id, device id and stored token. Each then queues
 * a JsonRequest whose response and error listeners are PolicyCallback instances for the same
 * activity. Kind 2 shows a local placeholder page, kind 4 shows a bundled license page, and any
 * other kind acts as the back button.
 */
package app.leave;

import android.webkit.WebView;

import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.setting.PolicyViewActivity;

import network.JsonRequest;

public final class PolicyMenuTask implements Runnable {

    /**
     * Selects the branch in run. Kinds 0, 1, 3 and 5 map to the use-terms, privacy, help and guide
     * paths; 2 and 4 load local content.
     */
    public final int kind;

    public final PolicyViewActivity activity;

    public PolicyMenuTask(final PolicyViewActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // The three values are read when run executes, so a token saved by an earlier
                // response is the one sent.
                final RequestParams data = new RequestParams();
                data.put("userId", NhWithApp.userId);
                data.put("deviceId", NhWithApp.deviceId);
                data.put("token", NhWithApp.instance.getStringSetting("token"));
                final String apiUrl0 = activity.getString(R.string.format_url_param);
                final String apiUrlParam0 = activity.getString(R.string.api_more_use_terms);

                // format_url_param is filled, in order, with the base URL, the path resource and
                // the parameter set.
                final String url0 = String.format(apiUrl0, NhWithApp.apiBaseUrl, apiUrlParam0, data);
                // Listener kinds come in pairs. Here 7 handles the response and 0 the error; the
                // other request branches use 1/2, 5/6 and 3/4.
                final PolicyCallback callback = new PolicyCallback(activity, 7);
                final PolicyCallback errorListener0 = new PolicyCallback(activity, 0);
                final JsonRequest request0 = new JsonRequest(0, url0, null, callback, errorListener0);
                // Every request branch uses the shared retry policy and the shared request queue
                // from NhWithApp.
                request0.setRetryPolicy(NhWithApp.retryPolicy);
                NhWithApp.requestQueue.add(request0);
                break;
            case 1:
                final RequestParams data1 = new RequestParams();
                data1.put("userId", NhWithApp.userId);
                data1.put("deviceId", NhWithApp.deviceId);
                data1.put("token", NhWithApp.instance.getStringSetting("token"));
                final String apiUrl = activity.getString(R.string.format_url_param);
                final String apiUrlParam = activity.getString(R.string.api_more_privacy);

                final String url = String.format(apiUrl, NhWithApp.apiBaseUrl, apiUrlParam, data1);
                final PolicyCallback callback1 = new PolicyCallback(activity, 1);
                final PolicyCallback errorListener = new PolicyCallback(activity, 2);
                final JsonRequest request = new JsonRequest(0, url, null, callback1, errorListener);
                request.setRetryPolicy(NhWithApp.retryPolicy);
                NhWithApp.requestQueue.add(request);
                break;
            case 2:
                final StringBuilder builder = new StringBuilder();
                // The inline style caps images at the page width and lets long links wrap, so the
                // content fits the WebView.
                builder.append("<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /><style>img{max-width:100%; height:auto !important;width:auto !important;};</style><style>a{word-wrap:break-word;}</style></head><body style='margin:10px;'>");
                builder.append(activity.getString(R.string.preparing_service));
                builder.append("</body></html>");
                ((WebView) activity.findViewById(R.id.wv_contents))
                        .loadDataWithBaseURL(null, builder.toString(), "text/html; charset=utf-8", "UTF-8", null);
                // Clearing the builder has no effect on the page, which was already handed over as
                // a built string.
                builder.delete(0, builder.length());
                break;
            case 3:
                final RequestParams data3 = new RequestParams();
                data3.put("userId", NhWithApp.userId);
                data3.put("deviceId", NhWithApp.deviceId);
                data3.put("token", NhWithApp.instance.getStringSetting("token"));
                final String apiUrl3 = activity.getString(R.string.format_url_param);
                final String apiUrlParam3 = activity.getString(R.string.api_more_help);

                final String url3 = String.format(apiUrl3, NhWithApp.apiBaseUrl, apiUrlParam3, data3);
                final PolicyCallback callback3 = new PolicyCallback(activity, 5);
                final PolicyCallback errorListener3 = new PolicyCallback(activity, 6);
                final JsonRequest request3 = new JsonRequest(0, url3, null, callback3, errorListener3);
                request3.setRetryPolicy(NhWithApp.retryPolicy);
                NhWithApp.requestQueue.add(request3);
                break;
            case 4:
                final WebView wbContents = (WebView) activity.findViewById(R.id.wv_contents);
                wbContents.loadUrl("file:///android_asset/open_license.html");
                wbContents.requestFocus();
                break;
            case 5:
                final RequestParams data5 = new RequestParams();
                data5.put("userId", NhWithApp.userId);
                data5.put("deviceId", NhWithApp.deviceId);
                data5.put("token", NhWithApp.instance.getStringSetting("token"));
                final String apiUrl5 = activity.getString(R.string.format_url_param);
                final String apiUrlParam5 = activity.getString(R.string.api_more_guide);

                final String url5 = String.format(apiUrl5, NhWithApp.apiBaseUrl, apiUrlParam5, data5);
                final PolicyCallback callback5 = new PolicyCallback(activity, 3);
                final PolicyCallback errorListener5 = new PolicyCallback(activity, 4);
                final JsonRequest request5 = new JsonRequest(0, url5, null, callback5, errorListener5);
                request5.setRetryPolicy(NhWithApp.retryPolicy);
                NhWithApp.requestQueue.add(request5);
                break;
            default:
                // Any kind outside 0 to 5 closes the screen as the back button would.
                activity.onBackPressed();
                break;
        }

    }
}
