/*
 * Receives the banner article reply, maps it to a typed response with Gson, and either shows the
 * article HTML in the screen's WebView or reports the failure in a toast. The success, failure,
 * parse-error and network-error paths each hide the loading overlay.
 */
package app.callbacks2;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.webkit.WebView;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponseArticleContent;
import com.brisabex.with.posts.BannerViewActivity;

import org.json.JSONObject;
import util.JsonMapperProvider;

public final class BannerArticleListener implements Response.Listener<JSONObject>, Response.ErrorListener {
    public final BannerViewActivity activity;

    public BannerArticleListener(BannerViewActivity activity) {
        this.activity = activity;
    }

    // Response received from the server
    @Override
    public void onResponse(JSONObject response) {
        ResponseArticleContent res = null;
        Gson mapper = JsonMapperProvider.getMapper();
        try {
            // Malformed JSON leaves res null, which leads to the generic data-error toast.
            res = (ResponseArticleContent) mapper.fromJson(response.toString(), ResponseArticleContent.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        BannerViewActivity a;
        if (res == null) {
            a = activity;
            a.hideOverlay();
            NhWithApp.showToast(a.getString(R.string.data_error));
        } else if (!res.success) {
            a = activity;
            a.hideOverlay();
            // A failure without a server message hides the overlay and shows nothing else.
            if (res.message != null)
                NhWithApp.showToast(res.message);
        } else {
            // A returned token replaces the stored one, so later requests send it.
            if (res.token != null)
                NhWithApp.instance.putStringSetting("token", res.token);
            a = activity;
            // The record is stored on the activity first; the page below reads the article content
            // from it.
            a.contents = res.record;

            // Wraps the article body in a page whose styles scale images to the view width and
            // wrap long links.
            StringBuilder message = new StringBuilder("<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /><style>img{max-width:100%; height:auto !important;width:auto !important;};</style><style>a{word-wrap:break-word;}</style></head><body style='margin:10px;'><p style='word-spacing:2px;line-height:140%'>");
            message.append(a.contents.article.content);
            message.append(" </p></body></html>");
            WebView contentView = (WebView) a.findViewById(R.id.wv_contents);
            // Loads the string directly as UTF-8 HTML, with no base URL set.
            contentView.loadDataWithBaseURL(null, message.toString(), "text/html; charset=utf-8", "UTF-8", null);
            message.delete(0, message.length());
            a.hideOverlay();
        }
    }

    // Network error occurred
    @Override
    public void onErrorResponse(VolleyError error) {
        // Every Volley error, not just a timeout, is reported with the timeout message.
        BannerViewActivity a = activity;
        a.hideOverlay();
        NhWithApp.showToast(a.getString(R.string.http_timeout_error));
    }
}
