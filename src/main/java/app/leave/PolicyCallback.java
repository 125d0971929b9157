/*
 * Receives the result of a policy-page request for a PolicyViewActivity. onResponse parses the
 * JSON into ResponseArticleContent with the shared Gson mapper. A parse failure or an unsuccessful
 * result hides the overlay and shows a toast; success stores any new token in the settings and
 * hands the article to PolicyViewActivity.loadArticleHtml. onError hides the overlay and shows the
 * timeout text. The kind only picks a switch branch: every onResponse branch does the same work,
 * as does every onError branch, so kinds differ only in which request they were created for.
 */
package app.leave;

import com.google.gson.Gson;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponseArticleContent;
import com.brisabex.with.setting.PolicyViewActivity;

import org.json.JSONObject;

import com.google.gson.JsonParseException;
import util.JsonMapperProvider;
import network.ErrorListener;
import network.ResponseListener;

public final class PolicyCallback implements ErrorListener, ResponseListener {

    /**
     * PolicyMenuTask gives odd kinds (1, 3, 5, 7) to response listeners and even kinds (0, 2, 4,
     * 6) to error listeners. Kind 7 reaches the onResponse default branch and kind 6 the onError
     * default branch.
     */
    public final int kind;

    public final PolicyViewActivity activity;

    public PolicyCallback(final PolicyViewActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onResponse(final JSONObject response) {
        switch (kind) {
            case 1:
                final Gson mapper1 = JsonMapperProvider.getMapper();
                ResponseArticleContent article1 = null;

                try {
                    // A JsonParseException is caught and logged, leaving article1 null so the data
                    // error branch below runs.
                    article1 = (ResponseArticleContent) mapper1.fromJson(response.toString(), ResponseArticleContent.class);
                } catch (final JsonParseException e) {
                    e.printStackTrace();
                }

                if (article1 == null) {
                    // This branch is reached when parsing threw. The generic data_error string is
                    // shown because there is no server message.
                    activity.hideOverlay();
                    NhWithApp.showToast(activity.getString(R.string.data_error));
                } else if (!article1.success) {
                    activity.hideOverlay();
                    if (article1.message != null) {
                        NhWithApp.showToast(article1.message);
                    }
                } else {
                    // The token is only overwritten when the server sent one; a missing token
                    // keeps the stored value.
                    if (null != article1.token) {
                        NhWithApp.instance.putStringSetting("token", article1.token);
                    }
                    // Unlike the two failure branches, this one does not call hideOverlay itself.
                    PolicyViewActivity.loadArticleHtml(activity, article1);
                }
                break;

            case 3:
                final Gson mapper3 = JsonMapperProvider.getMapper();
                ResponseArticleContent article3 = null;

                try {
                    article3 = (ResponseArticleContent) mapper3.fromJson(response.toString(), ResponseArticleContent.class);
                } catch (final JsonParseException e) {
                    e.printStackTrace();
                }

                if (article3 == null) {
                    activity.hideOverlay();
                    NhWithApp.showToast(activity.getString(R.string.data_error));
                } else if (!article3.success) {
                    activity.hideOverlay();
                    if (article3.message != null) {
                        NhWithApp.showToast(article3.message);
                    }
                } else {
                    if (null != article3.token) {
                        NhWithApp.instance.putStringSetting("token", article3.token);
                    }
                    PolicyViewActivity.loadArticleHtml(activity, article3);
                }
                break;

            case 5:
                final Gson mapper5 = JsonMapperProvider.getMapper();
                ResponseArticleContent article5 = null;

                try {
                    article5 = (ResponseArticleContent) mapper5.fromJson(response.toString(), ResponseArticleContent.class);
                } catch (final JsonParseException e) {
                    e.printStackTrace();
                }

                if (article5 == null) {
                    activity.hideOverlay();
                    NhWithApp.showToast(activity.getString(R.string.data_error));
                } else if (!article5.success) {
                    activity.hideOverlay();
                    if (article5.message != null) {
                        NhWithApp.showToast(article5.message);
                    }
                } else {
                    if (null != article5.token) {
                        NhWithApp.instance.putStringSetting("token", article5.token);
                    }
                    PolicyViewActivity.loadArticleHtml(activity, article5);
                }
                break;
            // Kind 7 lands here; it is the response listener for the request built from
            // api_more_use_terms.
            default:
                final Gson mapper = JsonMapperProvider.getMapper();
                ResponseArticleContent article = null;

                try {
                    article = (ResponseArticleContent) mapper.fromJson(response.toString(), ResponseArticleContent.class);
                } catch (final JsonParseException e) {
                    e.printStackTrace();
                }

                if (article == null) {
                    activity.hideOverlay();
                    NhWithApp.showToast(activity.getString(R.string.data_error));
                } else if (!article.success) {
                    activity.hideOverlay();
                    if (article.message != null) {
                        NhWithApp.showToast(article.message);
                    }
                } else {
                    if (null != article.token) {
                        NhWithApp.instance.putStringSetting("token", article.token);
                    }
                    PolicyViewActivity.loadArticleHtml(activity, article);
                }

                break;
        }
    }

    @Override
    public void onError() {
        switch (kind) {
            case 0:
                activity.hideOverlay();
                // The toast is the http_timeout_error string followed by a space and "1". It is
                // the same in every branch.
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error) + " " + "1");
                break;

            case 2:
                activity.hideOverlay();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error) + " " + "1");
                break;

            case 4:
                activity.hideOverlay();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error) + " " + "1");
                break;
            default:
                activity.hideOverlay();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error) + " " + "1");
                break;
        }
    }
}
