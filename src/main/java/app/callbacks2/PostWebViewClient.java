/*
 * Controls navigation inside the post viewer's WebView and turns links into native actions. In
 * mode 0 every navigation goes through handleUrl, which sorts the URL by scheme, host and prefix
 * and posts a UrlAction, BoardItemAction or ActivityTask with its own code. Other modes block all
 * navigation. A finished page and an SSL error both end by hiding the activity's overlay, and an
 * SSL error is also passed to the app's SSL dialog.
 */
package app.callbacks2;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.posts.PostViewActivity;

import tasks.ActivityTask;

public class PostWebViewClient extends WebViewClient {

	public final int mode;
    public final PostViewActivity activity;

	public PostWebViewClient(PostViewActivity activity, int mode) {
		this.mode = mode;
        this.activity = activity;
	}

    private void onPageEvent(WebView webView, String url) {
        
    }

    private void onPageError(WebView webView, String url) {
    }
    
    @Override
    public void onLoadResource(WebView view, String url) {
        switch (mode)
        {
            case 0:
                
                break;
            default:
                
                break;
        }
    }
    
    /**
     * Returning true cancels the WebView's own load; returning false lets it load the URL.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri;
        switch (mode)
        {
            case 0:
                uri = request.getUrl();
                return handleUrl(view, uri);
            default:
                return true;
        }
    }
    

    /**
     * The WebView calls this older overload below API 24, where the request-based one does not
     * exist; it routes the same way.
     */
    @Override
    @SuppressWarnings("deprecation")
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri;
        switch (mode)
        {
            case 0:
                uri = Uri.parse(url);
                return handleUrl(view, uri);
            default:   
                return true;
        }
    }

    @Override
    public void onPageFinished(WebView wv, String url) {
        switch (mode)
        {
            case 0:
                // Mode 0 waits 200 ms before hiding the overlay and other modes wait 50 ms,
                // through DeferredAction 23 or 24.
                wv.postDelayed(new DeferredAction(this, 23), 200);
                break;
            default:
                wv.postDelayed(new DeferredAction(this, 24), 50);
                break;
        }
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        switch (mode)
        {
            case 0:
                // Both modes hide the overlay and pass the handler to the shared SSL dialog, which
                // decides whether to proceed or cancel.
                activity.hideOverlay();
                NhWithApp.instance.showSslErrorDialog(activity, handler);
                break;
            default:
                activity.hideOverlay();
                NhWithApp.instance.showSslErrorDialog(activity, handler);
                break;
        }
    }

    public boolean handleUrl(WebView view, final Uri uri) {
        final String scheme = uri.getScheme();
        String url = uri.toString();
        // A URI without a scheme is left to the WebView.
        if (scheme == null) return false;
        if (scheme.equals("https") || scheme.equals("http")) {
            // Checks run in order and the first match wins, so an embed link gets code 0 even if
            // it also matches a later test.
            if (uri.toString().startsWith("https://www.youtube.com/embed/")) {
                view.postDelayed(new UrlAction(this, uri, 0), 10); return true;
            }
            // Because && binds tighter than ||, the base-URL prefix only limits the join test; the
            // YouTube and forms strings match anywhere in the URL.
            if (uri.toString().startsWith(NhWithApp.apiBaseUrl) && uri.toString().contains(activity.getString(R.string.api_join)) ||
                    uri.toString().contains(activity.getString(R.string.url_youtube)) ||
                    uri.toString().contains(activity.getString(R.string.url_youtube_2)) ||
                    uri.toString().contains(activity.getString(R.string.url_forms_gle))) {
                view.postDelayed(new UrlAction(this, uri, 1), 10); return true;
            }
            // Links ending in either case of the PDF suffix get code 2.
            if (uri.toString().endsWith(activity.getString(R.string.attach_file_pdf)) ||
                    uri.toString().endsWith(activity.getString(R.string.attach_file_pdf_upcase))) {
                view.postDelayed(new UrlAction(this, uri, 2), 10); return true;
            }
            String host = uri.getHost();
            if (host != null) {
                String path = uri.getPath();
                if (path != null && host.equals("play.google.com") && path.equals("store/apps/details")) {
                    view.postDelayed(new UrlAction(this, uri, 3), 10); return true;
                }
            }
            // Every other web link is intercepted too, with code 4, so in mode 0 the WebView never
            // loads an http or https page itself.
            view.postDelayed(new UrlAction(this, uri, 4), 10); return true;
        } else {
            if (uri.toString().startsWith("opens")) {
                url = url.replaceFirst("opens", "https");
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                // The link opens in another app; the shared counter is raised and needsRefresh is
                // set on the activity.
                NhWithApp.incrementActivityCount();
                activity.needsRefresh = true;
                return true;
            }
            if (uri.toString().startsWith("open")) {
                url = url.replaceFirst("open", "http");
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                NhWithApp.incrementActivityCount();
                activity.needsRefresh = true;
                return true;
            }

            if (scheme.equals(activity.getString(R.string.url_scheme_tel))) {
                view.postDelayed(new UrlAction(this, uri, 5), 10); return true;
            }
            if (scheme.equals(activity.getString(R.string.url_scheme_js_call))) {
                String host = uri.getHost();
                String val = null;
                // A js-call link without a host is left to the WebView.
                if (host == null) return false;
                if (host.equals("store")) {
                    try {
                        val = uri.getQueryParameter(activity.getString(R.string.param_gid));
                    } catch (UnsupportedOperationException e) { e.printStackTrace(); }
                    // The store link is consumed even when the gid parameter is missing; only with
                    // a value is the overlay shown and ActivityTask code 7 posted on the activity
                    // handler.
                    if (val != null) {
                        activity.showOverlay();
                        ActivityTask actionRunnable = new ActivityTask(activity, val, 7, false);
                        activity.handler.postDelayed(actionRunnable, 10);
                    }
                    return true;
                }
                if (host.equals("video")) {
                    view.postDelayed(new UrlAction(this, uri, 6), 10); return true;
                }
                // js-call hosts other than store and video are left to the WebView.
                return false;
            }
            if (url.startsWith("board://delete")) {
                int start = url.indexOf("?") + 1;
                String val = null;
                try {
                    val = url.substring(start);
                } catch (IndexOutOfBoundsException e) { e.printStackTrace(); }
                if (val != null) {
                    // A non-numeric value throws NumberFormatException, and the link is then ignored.
                    try {
                        int articleId = Integer.parseInt(val.trim());
                        view.postDelayed(new BoardItemAction(this, articleId, 1), 10);
                    } catch (NumberFormatException e) { e.printStackTrace(); }
                }
                // The delete link is consumed whether or not its id parsed.
                return true;
            }

            // Parsed the same way as delete, but posts BoardItemAction code 0; the link is always
            // consumed.
            if (url.startsWith("board://edit")) {
                int start = url.indexOf("?") + 1;
                String val = null;
                try {
                    val = url.substring(start);
                } catch (IndexOutOfBoundsException e) { e.printStackTrace(); }
                if (val != null) {
                    try {
                        int articleId = Integer.parseInt(val.trim());
                        view.postDelayed(new BoardItemAction(this, articleId, 0), 10);
                    } catch (NumberFormatException e) { e.printStackTrace(); }
                }
                return true;
            }
            if (url.startsWith("contact://view")) {
                int start = url.indexOf("?") + 1;
                // The id is passed as a string without parsing; when there is no "?", it is the
                // whole URL.
                String id = url.substring(start);
                // Unlike the store case, this ActivityTask gets the client itself rather than the
                // activity, with code 8.
                ActivityTask run = new ActivityTask(this, id, 8, false);
                view.postDelayed(run, 10); return true;
            }
        }

        // Any other scheme returns false, leaving the URL to the WebView.
        return false;
    }
}
