package app.home;

import android.content.DialogInterface;

import app.callbacks2.DeferredAction;

import com.android.volley.toolbox.JsonObjectRequest;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.posts.FileWebViewActivity;
import com.loopj.android.http.RequestParams;

/**
 * "Yes" of the delete-reply question asked from a web page: kind 0 on the home screen sends the
 * delete at once, kind 1 on the file web view hands it to DeferredAction 4.
 */
public final class DeleteReplyHolder implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    public final String articleId;
    /**
     * Sent as the replyNo parameter together with articleId.
     */
    public final int replyNo;

    public DeleteReplyHolder(Object target, String articleId, int replyNo, int kind) {
        this.kind = kind;
        this.target = target;
        this.articleId = articleId;
        this.replyNo = replyNo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Kind 0 needs a HomeFragment target, and any other kind a FileWebViewActivity; a mismatch
        // fails the cast.
        if (kind == 0) {
            HomeFragment fragment = (HomeFragment) target;
            RequestParams params = new RequestParams();
            params.put("userId", NhWithApp.userId);
            params.put("deviceId", NhWithApp.deviceId);
            params.put("token", NhWithApp.instance.getStringSetting("token"));
            params.put("articleId", articleId);
            params.put("replyNo", replyNo);
            // RequestParams becomes its encoded key=value query string. That string is joined to
            // the base URL and the reply path by the format string.
            String url = String.format(fragment.getString(R.string.format_url_param), NhWithApp.apiBaseUrl,
                    fragment.getString(R.string.api_post_reply), params);
            // Method 3 is DELETE; kinds 4 and 5 report the result back to the page.
            JsonObjectRequest request = new JsonObjectRequest(3, url, null,
                    new ApiResponseHandler(fragment, 4), new ApiResponseHandler(fragment, 5));
            request.setRetryPolicy(NhWithApp.retryPolicy);
            NhWithApp.requestQueue.add(request);
            return;
        }
        FileWebViewActivity activity = (FileWebViewActivity) target;
        activity.showOverlay();
        // The overlay is shown before the deferred delete is posted 10 ms later.
        activity.overlay.postDelayed(new DeferredAction(this, 4), 10L);
    }
}
