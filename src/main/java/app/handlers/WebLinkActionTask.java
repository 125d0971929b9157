/*
 * Runs a link action for a MultiModeWebViewClient whose target is a WebLinkActivity. Kind 1 opens
 * a market URI built from the link's id parameter. Kind 2 opens a PDF viewer page in
 * FileWebViewActivity, with the link posted as a file parameter. Kind 0 or any other kind opens
 * the URI externally. Every branch casts popupClient.target to WebLinkActivity, so the client must
 * target that activity.
 */
package app.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.leave.MultiModeWebViewClient;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.more.WebLinkActivity;
import com.brisabex.with.posts.FileWebViewActivity;

public final class WebLinkActionTask implements Runnable {
    public final int kind;
    public final MultiModeWebViewClient popupClient;
    public final Uri uri;

    public WebLinkActionTask(MultiModeWebViewClient client, Uri uri, int kind) {
        this.kind = kind;
        this.popupClient = client;
        this.uri = uri;
    }

    @Override
    public void run() {
        switch(this.kind) {
            case 1:
                // 마켓 주소로 열기
                try {
                    final String action_head = ((WebLinkActivity) this.popupClient.target).getString(R.string.url_market_suffix);
                    final String param_name = ((WebLinkActivity) this.popupClient.target).getString(R.string.param_id);
                    // Uri.getQueryParameter throws UnsupportedOperationException for opaque URIs
                    // such as mailto: ones, and the catch below turns that into no action.
                    final String param_value = this.uri.getQueryParameter(param_name);
                    final Uri action_uri = Uri.parse(action_head + param_value);
                    WebLinkActivity.openUriExternally((WebLinkActivity) this.popupClient.target, action_uri);
                } catch(final UnsupportedOperationException ex) {
                    ex.printStackTrace();
                }
                break;
            case 2:
                // PDF 보기 화면으로 파일 열기
                final Context context = (WebLinkActivity) this.popupClient.target;
                final String path_value = this.uri.toString();
                final int i_status = WebLinkActivity.DEFAULT_REQUEST;
                // The link is not the page URL; it travels inside the POST body as the file
                // parameter appended to the user query, while the page URL is the fixed
                // format_pdf_view_url string.
                final String post_value = NhWithApp.instance.buildUserQuery(null) + "&file=" + NhWithApp.urlEncode(path_value);
                final String path_key = context.getString(R.string.recommend_url);
                final String path_value_default = context.getString(R.string.format_pdf_view_url);
                final String post_key = context.getString(R.string.recommend_url_post_data);
                final Intent pdf_intent = new Intent(context, FileWebViewActivity.class);
                pdf_intent.putExtra(path_key, path_value_default);
                pdf_intent.putExtra(post_key, post_value);
                context.startActivity(pdf_intent);
                break;
            case 0:
            default:
                WebLinkActivity.openUriExternally((WebLinkActivity) this.popupClient.target, this.uri);
        }
    }
}
