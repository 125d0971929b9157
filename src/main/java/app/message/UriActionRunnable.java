/*
 * Acts on a URI tapped in a message view, and every case takes holder.target as the
 * MessageViewActivity. Id 0 opens the URI with ACTION_VIEW and id 1 with ACTION_DIAL, and both
 * then raise the app's activity count and mark the view to refresh. Id 2 and any other id read the
 * gid query parameter to open a car reservation or GroupActivity.
 */
package app.message;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.group.GroupActivity;
import com.brisabex.with.message.MessageViewActivity;

import app.leave.MultiModeWebViewClient;

/**
 * Handles a link tapped in a message view, selected by {@code actionId}, for the given URI.
 */
public final class UriActionRunnable implements Runnable {
    public final int actionId;
    public final MultiModeWebViewClient holder;
    public final Uri uri;

    public UriActionRunnable(MultiModeWebViewClient multiModeWebViewClient, Uri uri, int i) {
        this.actionId = i;
        this.holder = multiModeWebViewClient;
        this.uri = uri;
    }

    @Override
    public final void run() {
        int i = this.actionId;
        Uri uri = this.uri;
        MultiModeWebViewClient multiModeWebViewClient = this.holder;
        switch (i) {
            case 0:
                MessageViewActivity messageViewActivity = (MessageViewActivity) multiModeWebViewClient.target;
                messageViewActivity.startActivity(new Intent("android.intent.action.VIEW", uri));
                // The count and the refresh flag are set only after startActivity returns.
                NhWithApp.incrementActivityCount();
                messageViewActivity.needsRefresh = true;
                return;
            case 1:
                MessageViewActivity messageViewActivity2 = (MessageViewActivity) multiModeWebViewClient.target;
                Intent intent = new Intent("android.intent.action.DIAL");
                intent.setData(uri);
                try {
                    messageViewActivity2.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
                NhWithApp.incrementActivityCount();
                messageViewActivity2.needsRefresh = true;
                return;
            case 2:
                try {
                    MessageViewActivity messageViewActivity3 = (MessageViewActivity) multiModeWebViewClient.target;
                    // getQueryParameter throws UnsupportedOperationException for an opaque URI
                    // such as "tel:123"; that is logged and nothing opens. A missing gid is passed
                    // on as null.
                    MessageViewActivity.openCarReservation(messageViewActivity3, uri.getQueryParameter(messageViewActivity3.getString(R.string.param_gid)));
                    return;
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                    return;
                }
            default:
                MessageViewActivity messageViewActivity4 = (MessageViewActivity) multiModeWebViewClient.target;
                messageViewActivity4.getClass();
                String str = null;
                try {
                    str = uri.getQueryParameter(messageViewActivity4.getString(R.string.param_gid));
                } catch (UnsupportedOperationException e2) {
                    e2.printStackTrace();
                }
                // A missing parameter or an opaque URI leaves str null, and then no screen opens.
                if (str != null) {
                    Intent intent2 = new Intent(messageViewActivity4, GroupActivity.class);
                    intent2.putExtra("groupId", str);
                    messageViewActivity4.startActivity(intent2);
                    return;
                }
                return;
        }
    }
}
