/*
 * Runs one banner-screen action, chosen by the mode fixed at construction. Mode 0 builds a GET
 * request for the banner's article from the user id, device id, stored token and article id, then
 * queues it with a listener that renders the reply. The other modes go back, hide or show the
 * image, or hide the overlay.
 */
package app.callbacks2;

import com.android.volley.toolbox.JsonObjectRequest;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.posts.BannerViewActivity;

public final class BannerActionRunnable implements Runnable {
    public final int mode;
    public final BannerViewActivity activity;

    public BannerActionRunnable(BannerViewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        BannerViewActivity a;
        switch (mode) {
            case 0:
                a = activity;

                // Service URL + Params
                RequestParams params = new RequestParams();
                params.put("userId", NhWithApp.userId);
                params.put("deviceId", NhWithApp.deviceId);
                params.put("token", NhWithApp.instance.getStringSetting("token"));
                params.put("articleId", a.articleId);

                // 요청 생성
                String url = a.getString(R.string.format_url_param);
                String apiUrl = a.getString(R.string.api_post_item);
                // Builds the full URL by filling a resource format string with the API base, the
                // endpoint path and the parameter set.
                apiUrl = String.format(url, NhWithApp.apiBaseUrl, apiUrl, params);
                // Method 0 is a GET with no body; one listener instance handles the reply and
                // another handles errors.
                JsonObjectRequest request = new JsonObjectRequest(0, apiUrl, null, new BannerArticleListener(a), new BannerArticleListener(a));
                // Uses the app-wide retry policy and request queue.
                request.setRetryPolicy(NhWithApp.retryPolicy);
                NhWithApp.requestQueue.add(request);
                break;
            case 1:
                activity.onBackPressed();
                break;
            case 2:
                activity.hideImage();
                break;
            case 3:
                BannerViewActivity.showImage(activity);
                break;
            case 4:
                BannerViewActivity.showImage(activity);
                break;
            // Any mode outside 0 through 4 only hides the overlay.
            default:
                a = activity;
                a.hideOverlay();
        }
    }
}
