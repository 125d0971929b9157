/*
 * Performs one action on a WebLinkActivity, picked by kind, and reads the url field differently
 * for each. Kind 0 loads it as a URL into the wv_contents WebView, and kind 1 loads it as an HTML
 * document. Any other kind treats it as a group id and requests that group's info, which
 * StoreInfoCallback handles.
 */
package app.handlers;

import android.webkit.WebView;

import network.JsonRequest;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.more.WebLinkActivity;

public final class WebLinkLoadTask implements Runnable {
    public final int kind;
    public final WebLinkActivity activity;
    /**
     * Holds a URL, raw HTML or a group id, depending on kind.
     */
    public final String url;

    public WebLinkLoadTask(WebLinkActivity activity, String url, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        switch(this.kind) {
            case 0:
                // 웹 페이지 경로 로딩
                ((WebView) this.activity.findViewById(R.id.wv_contents)).loadUrl(this.url);
                break;
            // A null base URL gives the document an about:blank origin, so relative links in the
            // HTML do not resolve.
            case 1:
                // 웹 페이지 HTML 로딩
                ((WebView) this.activity.findViewById(R.id.wv_contents)).loadDataWithBaseURL(null, this.url,
                                                                                             "text/html; charset=utf-8",
                                                                                             "UTF-8", null);
                break;
            default:
                // 그룹 정보 요청
                final RequestParams params = new RequestParams();
                params.put("userId", NhWithApp.userId);
                params.put("deviceId", NhWithApp.deviceId);
                params.put("token", NhWithApp.instance.getStringSetting("token"));
                params.put("groupId", this.url);
                final String query_string = this.activity.getString(R.string.format_url_param);
                final String query_url = this.activity.getString(R.string.api_group);
                // The argument order must match the placeholders in the format_url_param resource.
                final String join_url = String.format(query_string, NhWithApp.apiBaseUrl, query_url, params);
                // Separate StoreInfoCallback instances take the response and the error. The tag
                // "group" differs from the resource-based tags used by the other requests.
                final JsonRequest post_request = new JsonRequest(0,
                        join_url, null,
                        new StoreInfoCallback(this.activity),
                        new StoreInfoCallback(this.activity));
                post_request.setRetryPolicy(NhWithApp.retryPolicy);
                post_request.setTag("group");
                NhWithApp.requestQueue.add(post_request);
        }
    }
}
