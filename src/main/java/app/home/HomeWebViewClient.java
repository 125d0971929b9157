/*
 * Drives page loading and link handling for the fragment's WebViews, with kind choosing the
 * target: kinds 0 and 1 act on fullscreenWebView, any other kind on bannerWebView. The fragment
 * field is used rather than the WebView passed in. Each view is GONE while a page loads and made
 * VISIBLE when it finishes, though the fullscreen view reappears only when NhWithApp.isFirstRun is
 * set. Links go to HomeFragment.handleUri only after the matching touch flag from
 * HomeTouchListener2 is true; until then the WebView loads the URL itself.
 */
package app.home;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brisabex.with.NhWithApp;

public final class HomeWebViewClient extends WebViewClient {
    
    /**
     * 0 and 1 select the fullscreen behaviour, every other value the banner behaviour.
     */
    public final int kind;
    public final HomeFragment fragment;
    
    public HomeWebViewClient(HomeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
    
    @Override
    public final void onPageFinished(WebView webView, String url) {
        switch (kind) {
            case 0: {
                // When isFirstRun is false the fullscreen view stays GONE after loading, as
                // onPageStarted left it.
                if (NhWithApp.isFirstRun) {
                    fragment.fullscreenWebView.setVisibility(0);
                    return;
                }
                return;
            }
            case 1: {
                if (NhWithApp.isFirstRun) {
                    fragment.fullscreenWebView.setVisibility(0);
                    return;
                }
                return;
            }
            case 2: {
                super.onPageFinished(webView, url);
                fragment.bannerWebView.setVisibility(0);
                return;
            }
            default: {
                super.onPageFinished(webView, url);
                fragment.bannerWebView.setVisibility(0);
                return;
            }
        }
    }
    
    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        switch (kind) {
            case 0: {
                // Hiding on start keeps a partly loaded page out of sight until onPageFinished
                // shows it again.
                fragment.fullscreenWebView.setVisibility(8);
                return;
            }
            case 1: {
                fragment.fullscreenWebView.setVisibility(8);
                return;
            }
            case 2: {
                super.onPageStarted(webView, url, bitmap);
                fragment.bannerWebView.setVisibility(8);
                return;
            }
            default: {
                super.onPageStarted(webView, url, bitmap);
                fragment.bannerWebView.setVisibility(8);
                return;
            }
        }
    }
    
    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        switch (kind) {
            case 0: {
                // Only bad URL (-12), unsupported scheme (-10), timeout (-8), connect (-6) and
                // host lookup (-2) errors replace the page with about:blank; other codes leave it
                // as is.
                if (errorCode == -12 || errorCode == -10 || errorCode == -8 || errorCode == -6 || errorCode == -2) {
                    fragment.fullscreenWebView.loadUrl("about:blank");
                    return;
                }
                return;
            }
            case 1: {
                // Kind 1 blanks the fullscreen view on every error code.
                fragment.fullscreenWebView.loadUrl("about:blank");
                return;
            }
            case 2: {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // The nested checks blank the banner view for the same five codes as kind 0.
                if (errorCode != -12) {
                    if (errorCode != -10) {
                        if (errorCode == -8 || errorCode == -6 || errorCode == -2) {
                            fragment.bannerWebView.loadUrl("about:blank");
                        }
                    } else {
                        fragment.bannerWebView.loadUrl("about:blank");
                    }
                } else {
                    fragment.bannerWebView.loadUrl("about:blank");
                }
                return;
            }
            default: {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                if (errorCode != -12) {
                    if (errorCode != -10) {
                        if (errorCode == -8 || errorCode == -6 || errorCode == -2) {
                            fragment.bannerWebView.loadUrl("about:blank");
                        }
                    } else {
                        fragment.bannerWebView.loadUrl("about:blank");
                    }
                } else {
                    fragment.bannerWebView.loadUrl("about:blank");
                }
                return;
            }
        }
    }
    
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (kind) {
            case 0: {
                Uri url = webResourceRequest.getUrl();
                HomeFragment homeFragment = fragment;
                // Returning false lets the WebView load the URL itself, so fullscreen links reach
                // handleUri only once resumeFlag is set, and its result decides whether loading is
                // cancelled.
                return !homeFragment.resumeFlag ? false : homeFragment.handleUri(webView, url);
            }
            case 1: {
                Uri url = webResourceRequest.getUrl();
                HomeFragment homeFragment = fragment;
                return !homeFragment.resumeFlag ? false : homeFragment.handleUri(webView, url);
            }
            case 2: {
                HomeFragment homeFragment = fragment;
                // Banner links reach handleUri only after a touch on the banner has set
                // bannerTouched.
                return !homeFragment.bannerTouched ? false : homeFragment.handleUri(webView, webResourceRequest.getUrl());
            }
            default: {
                HomeFragment homeFragment = fragment;
                return !homeFragment.bannerTouched ? false : homeFragment.handleUri(webView, webResourceRequest.getUrl());
            }
        }
    }
    
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        switch (kind) {
            case 0: {
                Uri uri = Uri.parse(url);
                HomeFragment homeFragment = fragment;
                return !homeFragment.resumeFlag ? false : homeFragment.handleUri(webView, uri);
            }
            case 1: {
                Uri uri = Uri.parse(url);
                HomeFragment homeFragment = fragment;
                return !homeFragment.resumeFlag ? false : homeFragment.handleUri(webView, uri);
            }
            case 2: {
                HomeFragment homeFragment = fragment;
                return !homeFragment.bannerTouched ? false : homeFragment.handleUri(webView, Uri.parse(url));
            }
            default: {
                HomeFragment homeFragment = fragment;
                return !homeFragment.bannerTouched ? false : homeFragment.handleUri(webView, Uri.parse(url));
            }
        }
    }
}
