package loading;

import android.app.Activity;
import android.webkit.WebView;

import com.brisabex.with.R;

/**
 * Opens a page in a screen's web view with a POST body, on the UI thread. kind picks the screen
 * and which argument is the URL: 3 the farm house page and 16 the file web view get (body, url),
 * 17 and 18 the two video screens get (url, body).
 */
public final class LoadUrlTask implements Runnable {
    public final Activity activity;
    public final String first;
    public final String second;
    public final int kind;

    /**
     * The boolean is ignored.
     */
    public LoadUrlTask(Activity activity, String first, String second, int kind, boolean unused) {
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
            case 16:
                ((WebView) activity.findViewById(R.id.wv_contents)).postUrl(second, first.getBytes());
                return;
            // Kinds 17, 18 and any other kind use wv_video, with the URL as the first argument.
            default:
                ((WebView) activity.findViewById(R.id.wv_video)).postUrl(first, second.getBytes());
                return;
        }
    }
}
