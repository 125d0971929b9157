/*
 * Turns one tapped web-view link into a screen of the app or a launch of another app. The
 * constructor stores the client, the parsed URI and the kind, and run reads the client's
 * PostViewActivity and switches on kind. Screens inside the app are started directly, with the
 * link or a value taken from it under the recommend_url extra key. Links that leave the app go
 * through openExternal, which ignores a missing handler and otherwise counts the launch and flags
 * the post screen.
 */
package app.callbacks2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.more.WebLinkActivity;
import com.brisabex.with.posts.FileWebViewActivity;
import com.brisabex.with.posts.PostViewActivity;
import com.brisabex.with.posts.VideoPortraitViewActivity;
import com.brisabex.with.posts.VideoViewActivity;

/**
 * Opens a link tapped in the post's web view, chosen by the kind PostWebViewClient.handleUrl gives:
 * 0 YouTube embed, 1 join/YouTube/Forms link, 2 PDF, 3 Play Store page, 4 other web link, 5 tel,
 * 6 jscall video.
 */
public final class UrlAction implements Runnable {
    /**
     * Kind 1, and any value without its own case, reaches the default branch and opens the URI
     * with ACTION_VIEW.
     */
    public final int kind;
    public final PostWebViewClient client;
    public final Uri uri;

    public UrlAction(PostWebViewClient client, Uri uri, int kind) {
        this.kind = kind;
        this.client = client;
        this.uri = uri;
    }

    @Override
    public final void run() {
        // The activity is read from the client when run executes, not when the action is built, so
        // the client must hold its activity by then.
        PostViewActivity activity = client.activity;
        String url = uri.toString();
        Intent intent;
        switch (kind) {
            case 0:
                // 임베드 동영상은 세로 플레이어로 재생
                intent = new Intent(activity, VideoPortraitViewActivity.class);
                intent.putExtra(activity.getString(R.string.recommend_url), url);
                activity.startActivity(intent);
                break;
            case 2:
                // PDF 는 PDF 뷰어 페이지로 전달
                intent = new Intent(activity, FileWebViewActivity.class);
                // The viewer address comes from a resource, and the tapped PDF link travels inside
                // the post data as the file parameter, after the user query.
                intent.putExtra(activity.getString(R.string.recommend_url), activity.getString(R.string.format_pdf_view_url));
                intent.putExtra(activity.getString(R.string.recommend_url_post_data),
                        NhWithApp.instance.buildUserQuery(null) + "&file=" + NhWithApp.urlEncode(url));
                activity.startActivity(intent);
                break;
            case 3: {
                // 스토어 상세 페이지는 마켓 앱으로 연결
                String id = uri.getQueryParameter(activity.getString(R.string.param_id));
                // A Play Store link without an id query parameter opens nothing; with one, the
                // market prefix resource and the id are joined, so id "abc" gives the prefix
                // followed by "abc".
                if (id != null) openExternal(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.url_market_suffix) + id)));
                break;
            }
            case 4:
                intent = new Intent(activity, WebLinkActivity.class);
                intent.putExtra(activity.getString(R.string.recommend_url), url);
                intent.putExtra(activity.getString(R.string.key_user_name), activity.getString(R.string.banner_detail_view));
                activity.startActivity(intent);
                break;
            case 5:
                // ACTION_DIAL only puts the tel number into the dialer; it does not place the
                // call.
                openExternal(activity, new Intent(Intent.ACTION_DIAL, uri));
                break;
            case 6: {
                // Only the content query value reaches the video screen, not the whole link, and a
                // link without it does nothing.
                String content = uri.getQueryParameter("content");
                if (content != null) {
                    intent = new Intent(activity, VideoViewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra(activity.getString(R.string.recommend_url), content);
                    activity.startActivity(intent);
                }
                break;
            }
            default:
                // Any app that handles the URI may answer, so this path also depends on
                // openExternal catching ActivityNotFoundException.
                openExternal(activity, new Intent(Intent.ACTION_VIEW, uri));
                break;
        }
    }

    /**
     * Starts another app; like the "open" links in handleUrl it is counted, and needsRefresh marks
     * the return.
     */
    private static void openExternal(PostViewActivity activity, Intent intent) {
        // The count and the refresh flag are set only after startActivity returns. When no app can
        // handle the intent, the early return skips both.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return;
        }
        NhWithApp.incrementActivityCount();
        activity.needsRefresh = true;
    }
}
