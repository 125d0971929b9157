/*
 * Handles the reply to an article fetch on the item view screen. The JSON is parsed into a
 * ResponseArticleContent, and the method stops early if parsing fails or the reply reports no
 * success. Otherwise it stores any new token, sets the title view and renders the article body in
 * a WebView. Failures and timeouts both hide the activity's progress indicator.
 */
package app.ui2;

import com.google.gson.Gson;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonParseException;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponseArticleContent;
import com.brisabex.with.etask.ETaskItemViewActivity;

import util.JsonMapperProvider;

import network.ErrorListener;
import network.ResponseListener;

import org.json.JSONObject;

public final class ArticleContentListener implements ResponseListener, ErrorListener {

    public final ETaskItemViewActivity activity;

    public ArticleContentListener(ETaskItemViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {

        ETaskItemViewActivity activity = this.activity;
        Gson mapper = JsonMapperProvider.getMapper();
        // Stays null when either catch block runs, which sends both error cases to the early
        // return below.
        ResponseArticleContent items = null;
        try {
            String str = response.toString();
            items = mapper.fromJson(str, ResponseArticleContent.class);
        } catch (JsonParseException e) {
            NhWithApp.showToast(activity.getString(R.string.data_error));
            e.printStackTrace();
        } catch (java.lang.OutOfMemoryError error) {
            NhWithApp.showToast(activity.getString(R.string.out_of_memory));
            error.printStackTrace();
        }
        // When parsing fails, a catch block has already shown a toast, so this path only hides
        // progress.
        if (items == null) {
            activity.hideProgress();
            return;
        } else {
            if (!items.success) {
                activity.hideProgress();
                if (items.message != null) {
                    NhWithApp.showToast(items.message);
                }
                return;
            }
        }

        // A returned token replaces the stored "token" setting, which ETaskMenuAction reads back
        // when it builds the article request.
        if (items.token != null) {
            NhWithApp.instance.putStringSetting("token", items.token);
        }

        // show title
        TextView titleView = (TextView) activity.findViewById(R.id.tv_board_title);
        titleView.setText(items.record.article.title);
        // show content
        StringBuilder contentBuilder = new StringBuilder();
        // Wraps the article HTML in a page that declares UTF-8, limits images to the view width
        // and breaks long link text.
        contentBuilder.append("<html><head>");
        contentBuilder.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
        contentBuilder.append("<style>img{max-width:100%; height:auto !important;width:auto !important;};</style>");
        contentBuilder.append("<style>a{word-wrap:break-word;}</style>");
        contentBuilder.append("</head><body style='margin:10px;'>");
        contentBuilder.append(items.record.article.content);
        contentBuilder.append("</body></html>");

        ((WebView) activity.findViewById(R.id.wv_contents)).loadDataWithBaseURL(null,
                contentBuilder.toString(), "text/html; charset=utf-8", "UTF-8", null);
        contentBuilder.delete(0, contentBuilder.length());
    }


    /**
     * On a timeout or network error, progress is hidden and the timeout message is shown.
     */
    @Override
    public void onError() {
        activity.hideProgress();
        NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
    }
}
