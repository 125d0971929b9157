/*
 * WebViewClient for a MoreFragment's web view. It hides the view while a page loads and shows it
 * when loading finishes. It replaces the page with about:blank on bad-URL, unsupported-scheme,
 * timeout, connection and host-lookup errors. It passes link loads to MoreFragment.handleUrl only
 * while the fragment's navigating flag is set. In every callback the kind 0 branch and the default
 * branch do the same thing, and all of them act on fragment.webView rather than on the WebView
 * passed in.
 */
package app.handlers;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class WebLinkViewClient extends WebViewClient {
    public final int kind;
    public final MoreFragment fragment;

    public WebLinkViewClient(MoreFragment fragment, int kind) {
        super();
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(final WebView web_view, final String web_url) {
        switch(kind) {
            case 0:
                super.onPageFinished(web_view, web_url);
                // Errors end in loading about:blank, and that load's finish also makes the view
                // visible again.
                fragment.webView.setVisibility(View.VISIBLE);
                break;
            default:
                super.onPageFinished(web_view, web_url);
                fragment.webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageStarted(final WebView web_view, final String web_url,
                              final Bitmap favicon_image) {
        switch(kind) {
            case 0:
                /* 로딩시 웹뷰를 보이지 않게 설정 */
                super.onPageStarted(web_view, web_url, favicon_image);
                // GONE rather than INVISIBLE, so the view takes no layout space while loading.
                fragment.webView.setVisibility(View.GONE);
                break;
            default:
                super.onPageStarted(web_view, web_url, favicon_image);
                fragment.webView.setVisibility(View.GONE);
        }
    }

    /**
     * This legacy overload is reached only for main-frame errors, so failed subresources do not
     * blank the page.
     */
    @Override
    public void onReceivedError(final WebView web_view, final int error_code,
                                final String description, final String failing_url) {
        switch(kind) {
            case 0:
                super.onReceivedError(web_view, error_code, description, failing_url);
                // Both case groups load about:blank; any other code leaves whatever the WebView
                // shows for the error.
                switch (error_code) {
                    case WebViewClient.ERROR_BAD_URL:
                    case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                        fragment.webView.loadUrl("about:blank");
                        break;
                    case WebViewClient.ERROR_TIMEOUT:
                    case WebViewClient.ERROR_CONNECT:
                    case WebViewClient.ERROR_HOST_LOOKUP:
                        fragment.webView.loadUrl("about:blank");
                        break;
                    default:
                }
                break;
            default:
                super.onReceivedError(web_view, error_code, description, failing_url);
                switch (error_code) {
                    case WebViewClient.ERROR_BAD_URL:
                    case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                        fragment.webView.loadUrl("about:blank");
                        break;
                    case WebViewClient.ERROR_TIMEOUT:
                    case WebViewClient.ERROR_CONNECT:
                    case WebViewClient.ERROR_HOST_LOOKUP:
                        fragment.webView.loadUrl("about:blank");
                        break;
                    default:
                }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView web_view, final WebResourceRequest request) {
        switch(kind) {
            case 0:
                // Returning false while navigating is off lets the WebView load the link itself.
                // When navigating is on, handleUrl's result decides whether the load is taken
                // over.
                return !fragment.navigating
                        ? false
                        : MoreFragment.handleUrl(fragment, web_view, request.getUrl());
            default:
                return !fragment.navigating
                        ? false
                        : MoreFragment.handleUrl(fragment, web_view, request.getUrl());
        }
    }

    /**
     * String overload used before API 24. The string is parsed to a Uri so both overloads reach
     * handleUrl the same way.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView web_view, final String web_url) {
        switch(kind) {
            case 0:
                return !fragment.navigating
                        ? false
                        : MoreFragment.handleUrl(fragment, web_view, Uri.parse(web_url));
            default:
                return !fragment.navigating
                        ? false
                        : MoreFragment.handleUrl(fragment, web_view,
                                Uri.parse(web_url));
        }
    }
}
