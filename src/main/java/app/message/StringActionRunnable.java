/*
 * Turns a link tapped in a message view into an Intent and starts it from the MessageViewActivity
 * held as the web view client's target. Id 0 opens a PDF viewer page and posts the encoded link to
 * it as a file parameter. Id 1 strips the "@farm", "@info" and "@nv" markers and opens
 * FarmHouseActivity. Any other id reads "@nv", "@info" and "@infog" to choose between
 * FileWebViewActivity and WebLinkActivity and to decide how the user query is attached.
 */
package app.message;

import android.content.Intent;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.group.FarmHouseActivity;
import com.brisabex.with.message.MessageViewActivity;
import com.brisabex.with.more.WebLinkActivity;
import com.brisabex.with.posts.FileWebViewActivity;

import app.leave.MultiModeWebViewClient;
import util.JsonMapperProvider;

/**
 * Opens a URL from a message view in the matching screen, selected by {@code actionId}.
 * Markers such as "@farm", "@info", "@infog" and "@nv" in the URL choose the screen and options.
 */
public final class StringActionRunnable implements Runnable {
    public final int actionId;
    public final MultiModeWebViewClient holder;
    public final String url;

    public StringActionRunnable(MultiModeWebViewClient multiModeWebViewClient, String str, int i) {
        this.actionId = i;
        this.holder = multiModeWebViewClient;
        this.url = str;
    }

    @Override
    public final void run() {
        // Header flag sent to the opened screen; it is false only when the URL carried "@nv".
        boolean z;
        int i = this.actionId;
        String str = this.url;
        MultiModeWebViewClient multiModeWebViewClient = this.holder;
        switch (i) {
            case 0:
                MessageViewActivity messageViewActivity = (MessageViewActivity) multiModeWebViewClient.target;
                NhWithApp nhWithApp = NhWithApp.instance;
                StringBuilder sb = new StringBuilder();
                // The post body is the user query with no message id, followed by the encoded link
                // as the file parameter, so the viewer page receives the file address in the body.
                sb.append(nhWithApp.buildUserQuery(null));
                sb.append("&file=");
                sb.append(NhWithApp.urlEncode(str));
                Intent intent = new Intent(messageViewActivity, FileWebViewActivity.class);
                intent.putExtra(messageViewActivity.getString(R.string.recommend_url), messageViewActivity.getString(R.string.format_pdf_view_url));
                intent.putExtra(messageViewActivity.getString(R.string.recommend_url_post_data), sb.toString());
                messageViewActivity.startActivity(intent);
                sb.delete(0, sb.length());
                return;
            case 1:
                MessageViewActivity messageViewActivity2 = (MessageViewActivity) multiModeWebViewClient.target;
                messageViewActivity2.getClass();
                // Each marker is removed wherever it appears, and the contains checks only skip a
                // replace that would find nothing, so "x@farm@nv" becomes "x".
                String replace = str.replace("@farm", "");
                if (replace.contains("@info")) {
                    replace = replace.replace("@info", "");
                }
                if (replace.contains("@nv")) {
                    replace = replace.replace("@nv", "");
                }
                Intent intent2 = new Intent(messageViewActivity2, FarmHouseActivity.class);
                intent2.putExtra(messageViewActivity2.getString(R.string.recommend_url), replace);
                messageViewActivity2.startActivity(intent2);
                return;
            default:
                MessageViewActivity messageViewActivity3 = (MessageViewActivity) multiModeWebViewClient.target;
                messageViewActivity3.getClass();
                // "@nv" is removed before the "@info" tests so that, for example, "x@info@nv"
                // becomes "x@info" and still matches the ends-with-"@info" branch.
                if (str.contains("@nv")) {
                    str = str.replace("@nv", "");
                    z = false;
                } else {
                    z = true;
                }
                Intent intent3 = null;
                // Any "@info" form, "@infog" included, goes to FileWebViewActivity with a user
                // query built from the open message's id; links without it go to WebLinkActivity.
                if (str.contains("@info")) {
                    String buildUserQuery = NhWithApp.instance.buildUserQuery(messageViewActivity3.messageItem.messageId);
                    Intent intent4 = new Intent(messageViewActivity3, FileWebViewActivity.class);
                    if (str.endsWith("@info")) {
                        // trimEnd is passed 5, the length of "@info", and the user query travels
                        // as post data rather than in the URL.
                        String trimmedUrl = JsonMapperProvider.trimEnd(str, 5, 0);
                        intent4.putExtra(messageViewActivity3.getString(R.string.recommend_url), trimmedUrl);
                        intent4.putExtra(messageViewActivity3.getString(R.string.recommend_url_post_data), buildUserQuery);
                    } else if (str.endsWith("@infog")) {
                        // trimEnd is passed 6, the length of "@infog", and putJoinedExtra is
                        // handed the trimmed link, "?" and the user query to store under the URL
                        // key, so no post data is set.
                        JsonMapperProvider.putJoinedExtra(JsonMapperProvider.trimEnd(str, 6, 0), "?", buildUserQuery, intent4, messageViewActivity3.getString(R.string.recommend_url));
                    } else if (str.contains("@infog")) {
                        // A "@infog" in the middle splits the link around it: for "a/p@infog&k=1",
                        // the format_url_direct resource receives "a/p", the user query and
                        // "&k=1". This test must come before the last branch, whose replace of
                        // "@info" would leave a stray "g".
                        int indexOf = str.indexOf("@infog");
                        String substring = str.substring(0, indexOf);
                        String substring2 = str.substring(indexOf + 6);
                        intent4.putExtra(messageViewActivity3.getString(R.string.recommend_url), String.format(messageViewActivity3.getString(R.string.format_url_direct), substring, buildUserQuery, substring2));
                    } else {
                        // Here "@info" sits mid-link with no "g" after it, so it is removed and
                        // the user query is posted.
                        intent4.putExtra(messageViewActivity3.getString(R.string.recommend_url), str.replace("@info", ""));
                        intent4.putExtra(messageViewActivity3.getString(R.string.recommend_url_post_data), buildUserQuery);
                    }
                    intent3 = intent4;
                } else {
                    Intent intent5 = new Intent(messageViewActivity3, WebLinkActivity.class);
                    intent5.putExtra(messageViewActivity3.getString(R.string.recommend_url), str);
                    intent3 = intent5;
                }
                // Both target screens receive the banner_detail_view string under key_user_name
                // and the header flag worked out from "@nv".
                intent3.putExtra(messageViewActivity3.getString(R.string.key_user_name), messageViewActivity3.getString(R.string.banner_detail_view));
                intent3.putExtra(messageViewActivity3.getString(R.string.web_header_view), z);
                messageViewActivity3.startActivity(intent3);
                return;
        }
    }
}
