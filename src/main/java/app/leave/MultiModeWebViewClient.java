/*
 * Routes every WebView callback through a switch on kind, so one client class serves many screens;
 * kinds 0 to 15 appear in the switches, and each kind casts target to the type that screen uses,
 * usually an activity and, for kind 9, a FullscreenChromeClient. Navigation requests for kinds 5,
 * 7, 10 and 12 reach handleUri, which sorts the URI by scheme, host and path. It then either
 * returns false so the WebView loads the URI itself, or returns true after launching an activity
 * or posting a short-delayed task that receives this client. Load errors for kinds 5, 6, 10, 14
 * and 15 go to showErrorPage, and SSL errors for kinds 0 to 15 except 9 open the application's SSL
 * dialog.
 */
package app.leave;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.certification.CertificationActivity;
import com.brisabex.with.certification.CertificationPolicyGuideActivity;
import com.brisabex.with.etask.ETaskItemViewActivity;
import com.brisabex.with.group.FarmHouseActivity;
import com.brisabex.with.group.GroupActivity;
import com.brisabex.with.message.MessageViewActivity;
import com.brisabex.with.message.MessageWriteActivity;
import com.brisabex.with.more.WebLinkActivity;
import com.brisabex.with.posts.BannerViewActivity;
import com.brisabex.with.posts.FileWebViewActivity;
import com.brisabex.with.posts.PostViewActivity;
import com.brisabex.with.posts.PostWriteActivity;
import com.brisabex.with.posts.VideoPortraitViewActivity;
import com.brisabex.with.posts.VideoViewActivity;
import com.brisabex.with.setting.PolicyViewActivity;
import com.brisabex.with.setting.ServiceLeaveActivity;

import app.ui.FontScaleActivity;

import app.group.tasks.FarmHouseLinkRunnable;
import app.group.tasks.FarmHouseUriRunnable;
import app.group.tasks.GroupActivityDeferredAction;

import app.message.StringActionRunnable;
import app.message.UiActionRunnable;
import app.message.UriActionRunnable;

import app.handlers.FullscreenChromeClient;
import app.handlers.WebLinkActionTask;
import app.handlers.WebLinkLoadTask;

import app.callbacks.DelayedTask;

import app.callbacks2.ActivityDispatchRunnable;
import app.callbacks2.ErrorReporter;
import app.callbacks2.UrlActionTask;
import app.callbacks2.WebViewActionTask;

import util.JsonMapperProvider;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Objects;

/**
 * One WebViewClient shared by several screens: {@code kind} selects the screen and
 * {@code target} is the object that screen's handling works on.
 */
public final class MultiModeWebViewClient extends WebViewClient {
    /**
     * The object each kind works on, cast per kind: 0 to PolicyViewActivity, 5 to
     * FarmHouseActivity, 9 to FullscreenChromeClient, 10 to WebLinkActivity, 12 to
     * FileWebViewActivity, and so on. It must be non-null and of the matching type for any kind
     * whose callbacks cast it, or that callback throws.
     */
    public final Object target;
    /**
     * Selects the branch in every callback and is fixed at construction, so an instance keeps one
     * screen's behaviour for its whole life. Values outside 0 to 15 fall to the default branches,
     * which mostly defer to WebViewClient, but in handleUri and showErrorPage the default casts
     * target to FileWebViewActivity and VideoViewActivity.
     */
    public final int kind;

    /**
     * Stores both values as given with no check that target suits kind; a mismatch only surfaces
     * later as a ClassCastException inside whichever callback first casts target.
     */
    public MultiModeWebViewClient(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * Request-based error callback. Kind 0 ignores errors, kinds 5, 6, 10, 14 and 15 pass the
     * description text to showErrorPage, and kind 12 builds its own page. Every other kind gets
     * the WebViewClient behaviour. A null error or a null description makes the showErrorPage
     * kinds return without changing the page.
     */
    @Override public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        switch (kind) {
            case 0: return;
            case 5: { if (webResourceError == null || webResourceError.getDescription() == null) return; showErrorPage(webResourceError.getDescription().toString()); return; }
            case 6: { if (webResourceError == null || webResourceError.getDescription() == null) return; showErrorPage(webResourceError.getDescription().toString()); return; }
            case 10: { if (webResourceError == null || webResourceError.getDescription() == null) return; showErrorPage(webResourceError.getDescription().toString()); return; }
            // FileWebViewActivity reports the error first, before any null check on it. A
            // description containing the web_address_unreachable resource text then gets the
            // page-not-found notice. Any other non-null description gets a page whose heading and
            // paragraph hold only spaces, so the WebView shows an almost blank page in place of
            // the platform error screen.
            case 12: {
                int flaga = FileWebViewActivity.FLAG_NONE;
                ErrorReporter.report(webResourceError);
                Objects.toString(webResourceError.getDescription());
                String baseUrl = NhWithApp.apiBaseUrl;
                if (webResourceError.getDescription() != null) {
                    String s = webResourceError.getDescription().toString();
                    FileWebViewActivity act = (FileWebViewActivity) this.target;
                    if (s != null) {
                        // The match is a substring test against a localized resource text, so it
                        // only fires when the WebView's error description contains that exact
                        // wording. The page, loaded with a null base URL, says the page cannot be
                        // opened and asks the user to check the web address.
                        if (s.contains(act.getString(R.string.web_address_unreachable))) {
                            ((WebView) act.findViewById(R.id.wv_contents)).loadDataWithBaseURL(null, "<html><head> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body>  <h1> 페이지를 열 수 없습니다.</h1><br><p>웹 주소를 확인 하십시오.</p></body></html>", "text/html; charset=utf-8", "UTF-8", null);
                        } else {
                            ((WebView) act.findViewById(R.id.wv_contents)).loadData("<html><head> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body>  <h1> </h1><br><p> </p></body></html>", "text/html; charset=utf-8", "UTF-8");
                        }
                    }
                }
                return;
            }
            case 14: { if (webResourceError == null || webResourceError.getDescription() == null) return; showErrorPage(webResourceError.getDescription().toString()); return; }
            case 15: { if (webResourceError == null || webResourceError.getDescription() == null) return; showErrorPage(webResourceError.getDescription().toString()); return; }
            // Kinds 1 to 4, 7 to 9, 11, 13 and any unknown value reach the WebViewClient default
            // here.
            default: super.onReceivedError(webView, webResourceRequest, webResourceError); return;
        }
    }

    /**
     * Returning true cancels the WebView's own load, and false lets it go ahead. Kinds 0, 1, 6, 8,
     * 14 and 15 let every URL load in place. Kinds 2, 3, 4, 11 and 13 refuse every navigation the
     * page starts. Kinds 5, 7, 10 and 12 delegate the decision to handleUri.
     */
    @Override public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (kind) {
            case 0: return false;
            case 1: return false;
            case 2: return true;
            case 3: return true;
            case 4: return true;
            case 5: return handleUri(webView, webResourceRequest.getUrl());
            case 6: return false;
            case 7: return handleUri(webView, webResourceRequest.getUrl());
            case 8: return false;
            // Only kind 10 checks for a null request here; kinds 5, 7 and 12 read the URL
            // directly, and handleUri itself returns false for a null URI in kind 10.
            case 10: return (webResourceRequest == null ? false : handleUri(webView, webResourceRequest.getUrl()));
            case 11: return true;
            case 12: return handleUri(webView, webResourceRequest.getUrl());
            case 13: return true;
            case 14: return false;
            case 15: return false;
            // Kind 9 and unknown kinds use the WebViewClient default, which forwards the URL
            // string to the overload below, where kind 9 has its own branch.
            default: return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }

    /**
     * String-based overload. It mirrors the request-based table for kinds 0 to 14, except that
     * kind 9 gets its own branch. Kind 15 and every unknown kind answer false, so the URL loads in
     * place rather than through the WebViewClient default.
     */
    @Override public final boolean shouldOverrideUrlLoading(WebView webView, String s) {
        switch (kind) {
            case 0: return false;
            case 1: return false;
            case 2: return true;
            case 3: return true;
            case 4: return true;
            case 5: return handleUri(webView, Uri.parse(s));
            case 6: return false;
            case 7: return handleUri(webView, Uri.parse(s));
            case 8: return false;
            case 9: {
                // Here the target is the chrome client that opened the new window.
                WebLinkActivity activity = ((FullscreenChromeClient) this.target).webActivity;
                // Every URL is handed to an external app through ACTION_VIEW, and the method
                // returns true so this WebView never loads it. When no app can handle the URL, the
                // exception is printed and the code carries on.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(s));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Runs even when startActivity failed. It notifies the application and marks the
                // WebLinkActivity as waiting for the user to come back from an external app.
                NhWithApp.onExternalAppOpened();
                activity.awaitingExternalResult = true;
                return true;
            }
            case 10: return handleUri(webView, Uri.parse(s));
            case 11: return true;
            case 12: return handleUri(webView, Uri.parse(s));
            case 13: return true;
            case 14: return false;
            default: return false;
        }
    }

    /**
     * Legacy error callback taking the error code, description and failing URL. The same kinds as
     * the request-based overload route the description to showErrorPage, which ignores a null one.
     * Kind 12 has no branch here and gets the WebViewClient default.
     */
    @Override public void onReceivedError(WebView webView, int i, String s, String s1) {
        switch (kind) {
            case 0: return;
            case 5: { showErrorPage(s); return; }
            case 6: { showErrorPage(s); return; }
            case 10: { showErrorPage(s); return; }
            case 14: { showErrorPage(s); return; }
            case 15: { showErrorPage(s); return; }
            default: super.onReceivedError(webView, i, s, s1); return;
        }
    }

    /**
     * Kinds 0 to 3, 6 to 8, 10, 11 and 13 ignore page starts. Kinds 4, 5, 9, 12, 14, 15 and
     * unknown values defer to WebViewClient.
     */
    @Override public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        switch (kind) {
            case 0: return;
            case 1: return;
            case 2: return;
            case 3: return;
            case 6: return;
            case 7: return;
            case 8: return;
            case 10: return;
            case 11: return;
            case 13: return;
            default: super.onPageStarted(webView, s, bitmap); return;
        }
    }

    /**
     * Runs screen-specific work after a page finishes, mostly by posting a task that receives this
     * client after 100 or 200 ms. Cases that break instead of returning also end the method, since
     * nothing follows the switch, so kinds 1 to 4 never reach the WebViewClient default. Kinds 6,
     * 10 and 11 return with nothing done.
     */
    @Override public void onPageFinished(WebView webView, String s) {
        switch (kind) {
            case 0: {
                // Queues ActionRunnable code 2 on the WebView's message queue, to run 100 ms after
                // the page finishes.
                webView.postDelayed(new ActionRunnable(this, 2), 100L);
                return;
            }
            case 1: break;
            case 2: break;
            case 3: break;
            // Posts DelayedTask code 16 on the activity's overlay view rather than on the WebView,
            // so that overlay field must already be set when the first page finishes.
            case 4: {
                FontScaleActivity activity = (ETaskItemViewActivity) this.target;
                int flaga = ETaskItemViewActivity.INITIAL_STATE;
                activity.overlay.postDelayed(new DelayedTask(this, 16), 100L);
                break;
            }
            // Runs the default first, then allows third-party cookies for this WebView; the
            // setting is re-applied after every finished page, not once at setup.
            case 5: {
                super.onPageFinished(webView, s);
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                return;
            }
            // Uses the overlay view like kind 4 but waits 200 ms before UiActionRunnable code 0
            // runs.
            case 7: {
                FontScaleActivity activity = (MessageViewActivity) this.target;
                int flaga = MessageViewActivity.DEFAULT_FLAG;
                activity.overlay.postDelayed(new UiActionRunnable(this, 0), 200L);
                return;
            }
            case 6: return;
            // Posts UiActionRunnable code 2 on the WebView itself, 100 ms after the page finishes.
            case 8: {
                webView.postDelayed(new UiActionRunnable(this, 2), 100L);
                return;
            }
            // Posts ActivityDispatchRunnable code 1 on the WebView, 200 ms after the page
            // finishes.
            case 13: {
                webView.postDelayed(new ActivityDispatchRunnable(this, 1), 200L);
                return;
            }
            case 10: return;
            case 11: return;
            // Kinds 9, 12, 14, 15 and unknown values take the WebViewClient behaviour.
            default: super.onPageFinished(webView, s); return;
        }
    }

    /**
     * Every kind from 0 to 13 except 9 ignores resource loads, each through a break that simply
     * ends the method. Kinds 9, 14, 15 and unknown values defer to WebViewClient.
     */
    @Override public void onLoadResource(WebView webView, String s) {
        switch (kind) {
            case 0: break;
            case 1: break;
            case 2: break;
            case 3: break;
            case 4: break;
            case 5: break;
            case 6: break;
            case 7: break;
            case 8: break;
            case 10: break;
            case 11: break;
            case 12: break;
            case 13: break;
            default: super.onLoadResource(webView, s); return;
        }
    }

    /**
     * Every kind from 0 to 15 except 9 passes its activity and the SslErrorHandler to the
     * application's SSL dialog, so the proceed or cancel decision is left to that dialog; the
     * SslError itself is not passed on. Kinds whose activity is typed as FontScaleActivity (0, 1,
     * 4, 7, 8 and 13) hide their overlay before the dialog appears. Kind 9 and unknown kinds take
     * the WebViewClient default.
     */
    @Override public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        switch (kind) {
            case 0: {
                FontScaleActivity activity = (PolicyViewActivity) this.target;
                int flaga = PolicyViewActivity.defaultMode;
                activity.hideOverlay();
                NhWithApp.instance.showSslErrorDialog(activity, sslErrorHandler);
                return;
            }
            case 1: {
                FontScaleActivity activity = (ServiceLeaveActivity) this.target;
                int flaga = ServiceLeaveActivity.NO_PRESS;
                activity.hideOverlay();
                NhWithApp.instance.showSslErrorDialog(activity, sslErrorHandler);
                return;
            }
            case 2: {
                CertificationActivity activity = (CertificationActivity) this.target;
                int flaga = CertificationActivity.unsetValue;
                NhWithApp.instance.showSslErrorDialog(activity, sslErrorHandler);
                return;
            }
            case 3: {
                CertificationPolicyGuideActivity activity = (CertificationPolicyGuideActivity) this.target;
                int flaga = CertificationPolicyGuideActivity.defaultIndex;
                NhWithApp.instance.showSslErrorDialog(activity, sslErrorHandler);
                return;
            }
            case 4: {
                FontScaleActivity activity = (ETaskItemViewActivity) this.target;
                int flaga = ETaskItemViewActivity.INITIAL_STATE;
                activity.hideOverlay();
                NhWithApp.instance.showSslErrorDialog(activity, sslErrorHandler);
                return;
            }
            case 5: {
                FarmHouseActivity activity = (FarmHouseActivity) this.target;
                int flaga = FarmHouseActivity.DEFAULT_STATE;
                NhWithApp.instance.showSslErrorDialog(activity, sslErrorHandler);
                return;
            }
            case 6: {
                GroupActivity activity = (GroupActivity) this.target;
                int flaga = GroupActivity.DEFAULT_STATE;
                NhWithApp.instance.showSslErrorDialog(activity, sslErrorHandler);
                return;
            }
            case 7: {
                FontScaleActivity activity = (MessageViewActivity) this.target;
                int flaga = MessageViewActivity.DEFAULT_FLAG;
                activity.hideOverlay();
                NhWithApp.instance.showSslErrorDialog(activity, sslErrorHandler);
                return;
            }
            case 8: {
                FontScaleActivity activity = (MessageWriteActivity) this.target;
                int flaga = MessageWriteActivity.UNSET;
                activity.hideOverlay();
                NhWithApp.instance.showSslErrorDialog(activity, sslErrorHandler);
                return;
            }
            case 10: {
                WebLinkActivity activity = (WebLinkActivity) this.target;
                int flaga = WebLinkActivity.DEFAULT_REQUEST;
                NhWithApp.instance.showSslErrorDialog(activity, sslErrorHandler);
                return;
            }
            case 11: {
                BannerViewActivity activity = (BannerViewActivity) this.target;
                int flaga = BannerViewActivity.defaultValue;
                NhWithApp.instance.showSslErrorDialog(activity, sslErrorHandler);
                return;
            }
            case 12: {
                FileWebViewActivity activity = (FileWebViewActivity) this.target;
                int flaga = FileWebViewActivity.FLAG_NONE;
                NhWithApp.instance.showSslErrorDialog(activity, sslErrorHandler);
                return;
            }
            case 13: {
                FontScaleActivity activity = (PostWriteActivity) this.target;
                String[] extensions = PostWriteActivity.ALLOWED_FILE_EXTENSIONS;
                activity.hideOverlay();
                NhWithApp.instance.showSslErrorDialog(activity, sslErrorHandler);
                return;
            }
            case 14: {
                VideoPortraitViewActivity activity = (VideoPortraitViewActivity) this.target;
                int flaga = VideoPortraitViewActivity.defaultValue;
                NhWithApp.instance.showSslErrorDialog(activity, sslErrorHandler);
                return;
            }
            case 15: {
                VideoViewActivity activity = (VideoViewActivity) this.target;
                int flaga = VideoViewActivity.defaultValue;
                NhWithApp.instance.showSslErrorDialog(activity, sslErrorHandler);
                return;
            }
            default: super.onReceivedSslError(webView, sslErrorHandler, sslError); return;
        }
    }

    /**
     * Replaces the page after a load error by testing msg with substring matches against two
     * localized resource strings. The internet-disconnected text yields an empty HTML page, the
     * address-unreachable text yields the page-not-found notice, and any other message leaves the
     * WebView untouched. A null msg does nothing. Kinds 6 and 10 hand the work to a task through
     * runOnUiThread instead of loading directly.
     */
    public void showErrorPage(String msg) {
        if (msg != null) {
            switch (kind) {
                // The disconnected test runs first, so a message containing both texts gets the
                // empty page. Both pages load into wv_contents with a null base URL and UTF-8
                // text.
                case 5: {
                    if (msg.contains(((FarmHouseActivity)this.target).getString(R.string.web_internet_disconnected))) {
                        int flagsa = FarmHouseActivity.DEFAULT_STATE;
                        ((WebView)((FarmHouseActivity)this.target).findViewById(R.id.wv_contents)).loadDataWithBaseURL(null, "<html><head> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body></body></html>", "text/html; charset=utf-8", "UTF-8", null);
                    } else if (msg.contains(((FarmHouseActivity)this.target).getString(R.string.web_address_unreachable))) {
                        int flagsa = FarmHouseActivity.DEFAULT_STATE;
                        ((WebView)((FarmHouseActivity)this.target).findViewById(R.id.wv_contents)).loadDataWithBaseURL(null, "<html><head> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body>  <h1> 페이지를 열 수 없습니다.</h1><br><p>웹 주소를 확인 하십시오.</p></body></html>", "text/html; charset=utf-8", "UTF-8", null);
                    }
                    return;
                }
                // GroupActivity runs the same deferred action, code 14, for both messages, so this
                // code does not tell the group screen which of the two errors happened.
                case 6: {
                    if (msg.contains(((GroupActivity)this.target).getString(R.string.web_internet_disconnected))) {
                        int flagsa = GroupActivity.DEFAULT_STATE;
                        ((GroupActivity)this.target).runOnUiThread(new GroupActivityDeferredAction((GroupActivity)this.target, 14));
                    } else if (msg.contains(((GroupActivity)this.target).getString(R.string.web_address_unreachable))) {
                        int flagsa = GroupActivity.DEFAULT_STATE;
                        ((GroupActivity)this.target).runOnUiThread(new GroupActivityDeferredAction((GroupActivity)this.target, 14));
                    }
                    return;
                }
                // WebLinkActivity passes the HTML to WebLinkLoadTask with code 1, and that task
                // runs through runOnUiThread. The two messages differ only in the HTML handed
                // over.
                case 10: {
                    if (msg.contains(((WebLinkActivity)this.target).getString(R.string.web_internet_disconnected))) {
                        int flagsa = WebLinkActivity.DEFAULT_REQUEST;
                        ((WebLinkActivity)this.target).runOnUiThread(new WebLinkLoadTask((WebLinkActivity)this.target, "<html><head> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body></body></html>", 1));
                    } else if (msg.contains(((WebLinkActivity)this.target).getString(R.string.web_address_unreachable))) {
                        int flagsa = WebLinkActivity.DEFAULT_REQUEST;
                        ((WebLinkActivity)this.target).runOnUiThread(new WebLinkLoadTask((WebLinkActivity)this.target, "<html><head> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body>  <h1> 페이지를 열 수 없습니다.</h1><br><p>웹 주소를 확인 하십시오.</p></body></html>", 1));
                    }
                    return;
                }
                // The portrait video screen loads its error pages into wv_video rather than
                // wv_contents.
                case 14: {
                    if (msg.contains(((VideoPortraitViewActivity)this.target).getString(R.string.web_internet_disconnected))) {
                        int flagsa = VideoPortraitViewActivity.defaultValue;
                        ((WebView)((VideoPortraitViewActivity)this.target).findViewById(R.id.wv_video)).loadDataWithBaseURL(null, "<html><head> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body></body></html>", "text/html; charset=utf-8", "UTF-8", null);
                    } else if (msg.contains(((VideoPortraitViewActivity)this.target).getString(R.string.web_address_unreachable))) {
                        int flagsa = VideoPortraitViewActivity.defaultValue;
                        ((WebView)((VideoPortraitViewActivity)this.target).findViewById(R.id.wv_video)).loadDataWithBaseURL(null, "<html><head> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body>  <h1> 페이지를 열 수 없습니다.</h1><br><p>웹 주소를 확인 하십시오.</p></body></html>", "text/html; charset=utf-8", "UTF-8", null);
                    }
                    return;
                }
                // Reached by kind 15, and by any kind other than 5, 6, 10 and 14 that calls this
                // method; target is cast to VideoViewActivity and the page goes into its wv_video
                // view.
                default: {
                    if (msg.contains(((VideoViewActivity)this.target).getString(R.string.web_internet_disconnected))) {
                        int flagsa = VideoViewActivity.defaultValue;
                        ((WebView)((VideoViewActivity)this.target).findViewById(R.id.wv_video)).loadDataWithBaseURL(null, "<html><head> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body></body></html>", "text/html; charset=utf-8", "UTF-8", null);
                    } else if (msg.contains(((VideoViewActivity)this.target).getString(R.string.web_address_unreachable))) {
                        int flagsa = VideoViewActivity.defaultValue;
                        ((WebView)((VideoViewActivity)this.target).findViewById(R.id.wv_video)).loadDataWithBaseURL(null, "<html><head> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body>  <h1> 페이지를 열 수 없습니다.</h1><br><p>웹 주소를 확인 하십시오.</p></body></html>", "text/html; charset=utf-8", "UTF-8", null);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Decides whether this client takes over a navigation. False lets the WebView load the URI.
     * True means the URI was consumed, often by posting a task that receives this client and
     * usually the URI after 10 ms, or 100 ms for close actions, so the work runs after this
     * callback returns. Most schemes are compared against string resources; the only literal ones
     * are safari, http, https and the opens and open prefixes. Kinds 5, 7 and 10 have their own
     * branches, and every other kind, 12 included, runs against a FileWebViewActivity.
     */
    public boolean handleUri(WebView webView, Uri uri) {
        switch (kind) {
            // FarmHouseActivity: a URI without a scheme returns false and loads in the WebView.
            case 5: {
                Context context = (FarmHouseActivity) this.target;
                String scheme = uri.getScheme();
                if (scheme != null) {
                    String urlHost;
                    String urlPath;
                    // The JavaScript-call scheme acts only on the host close; a missing host or
                    // any other host returns false, leaving the URI to the WebView.
                    if (scheme.equals(context.getString(R.string.url_scheme_js_call))) {
                        urlHost = uri.getHost();
                        if (urlHost == null || !urlHost.equals("close")) {
                            return false;
                        }
                        // An id that is present and not the literal text undefined goes to
                        // FarmHouseLinkRunnable mode 0 after 10 ms. Otherwise DelayedTask code 21
                        // runs after 100 ms. Either way the URI is consumed.
                        String articleId = uri.getQueryParameter(context.getString(R.string.farm_with_id));
                        if (articleId != null && !articleId.equals("undefined")) {
                            webView.postDelayed(new FarmHouseLinkRunnable(this, articleId, 0), 10L);
                        } else {
                            webView.postDelayed(new DelayedTask(this, 21), 100L);
                        }
                    } else if (scheme.equals("safari")) {
                        String legacyUrl = uri.toString().replace("safari", "https");
                        webView.postDelayed(new FarmHouseLinkRunnable(this, legacyUrl, 1), 10L);
                    } else if (scheme.equals(context.getString(R.string.url_scheme_market))
                            || scheme.equals(context.getString(R.string.url_scheme_mail))
                            || scheme.equals(context.getString(R.string.url_scheme_sms))) {
                        // Store, mail and SMS schemes share FarmHouseUriRunnable mode 0, while the
                        // tel scheme below uses mode 1.
                        webView.postDelayed(new FarmHouseUriRunnable(this, uri, 0), 10L);
                    } else if (scheme.equals(context.getString(R.string.url_scheme_tel))) {
                        webView.postDelayed(new FarmHouseUriRunnable(this, uri, 1), 10L);
                    } else {
                        // Any other scheme, http and https included, is consumed only when the
                        // host is play.google.com and the path equals store/apps/details exactly;
                        // that URI goes to mode 2. A URI with no host or no path, and every other
                        // URI, returns false and loads in the WebView.
                        urlHost = uri.getHost();
                        if (urlHost == null) {
                            return false;
                        }
                        urlPath = uri.getPath();
                        if (urlPath != null && urlHost.equals("play.google.com") && urlPath.equals("store/apps/details")) {
                            webView.postDelayed(new FarmHouseUriRunnable(this, uri, 2), 10L);
                        } else {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }
            // MessageViewActivity: this branch calls equals on the scheme directly, so it requires
            // every URI it receives to carry a scheme.
            case 7: {
                Context context = (MessageViewActivity) this.target;
                String scheme = uri.getScheme();
                // Every http or https link is consumed and routed to a task, so this screen never
                // navigates its own WebView to a web page. The tests run in order: a YouTube link
                // that also ends in the PDF suffix is treated as a YouTube link.
                if (scheme.equals("http") || scheme.equals("https")) {
                    String urlString = uri.toString();
                    // The join-API test needs both conditions: the URL must start with
                    // NhWithApp.apiBaseUrl and also contain the api_join text. A YouTube address
                    // of either resource form qualifies on its own.
                    if ((urlString.startsWith(NhWithApp.apiBaseUrl) && (urlString.contains(context.getString(R.string.api_join))))
                            || urlString.contains(context.getString(R.string.url_youtube))
                            || urlString.contains(context.getString(R.string.url_youtube_2))) {
                        webView.postDelayed(new UriActionRunnable(this, uri, 0), 10L);
                    } else if (urlString.endsWith(context.getString(R.string.attach_file_pdf))
                            || urlString.endsWith(context.getString(R.string.attach_file_pdf_upcase))) {
                        // Links ending in the PDF suffix, lower or upper case, go to
                        // StringActionRunnable mode 0, links containing @farm to mode 1, and all
                        // remaining web links to mode 2.
                        webView.postDelayed(new StringActionRunnable(this, urlString, 0), 10L);
                    } else if (urlString.contains("@farm")) {
                        webView.postDelayed(new StringActionRunnable(this, urlString, 1), 10L);
                    } else {
                        webView.postDelayed(new StringActionRunnable(this, urlString, 2), 10L);
                    }
                    return true;
                } else if (scheme.equals(context.getString(R.string.url_scheme_tel))) {
                    // The tel scheme goes to UriActionRunnable mode 1 with the whole URI.
                    webView.postDelayed(new UriActionRunnable(this, uri, 1), 10L);
                    return true;
                } else if (scheme.equals(context.getString(R.string.url_scheme_js_call))) {
                    // JavaScript-call hosts car and group post UriActionRunnable modes 2 and 3.
                    // Any other non-null host is consumed with nothing done, while a missing host
                    // returns false. Other schemes return false.
                    String urlHost = uri.getHost();
                    if (urlHost != null) {
                        if (urlHost.equals("car")) {
                            webView.postDelayed(new UriActionRunnable(this, uri, 2), 10L);
                        } else if (urlHost.equals("group")) {
                            webView.postDelayed(new UriActionRunnable(this, uri, 3), 10L);
                        }
                        return true;
                    }
                    return false;
                } else {
                    return false;
                }
            }
            // WebLinkActivity: a null URI or a URI without a scheme returns false.
            case 10: {
                WebLinkActivity activity = (WebLinkActivity) this.target;
                if (uri == null) {
                    return false;
                } else {
                    String scheme = uri.getScheme();
                    if (scheme == null) {
                        return false;
                    } else if (scheme.equals(activity.getString(R.string.url_scheme_intent))) {
                        Intent intentScheme;
                        try {
                            // Parses with flag 1, Intent.URI_INTENT_SCHEME, which reads the
                            // intent: URI format. A malformed URI is printed and returns false, so
                            // the WebView receives it unchanged.
                            intentScheme = Intent.parseUri(uri.toString(), 1);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                            return false;
                        }
                        // Marking the intent browsable and clearing its component and selector
                        // leaves no explicit target taken from the page, so only activities that
                        // accept browsable intents can receive it.
                        intentScheme.addCategory(Intent.CATEGORY_BROWSABLE);
                        intentScheme.setComponent(null);
                        intentScheme.setSelector(null);
                        // The package named in the URI decides the route. If that package has a
                        // launcher intent, the parsed intent itself is started, not the launcher
                        // intent. Otherwise the market URL resource followed by the package name
                        // is opened. Failures of either start are only printed.
                        String launchAction = intentScheme.getPackage();
                        Intent query = launchAction == null ? null : activity.getPackageManager().getLaunchIntentForPackage(launchAction);
                        if (query == null) {
                            query = new Intent(Intent.ACTION_VIEW);
                            query.setData(Uri.parse(activity.getString(R.string.url_market_suffix) + launchAction));
                            try {
                                activity.startActivity(query);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                activity.startActivity(intentScheme);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        // Both routes then mark the activity as waiting for an external app,
                        // whether or not a start succeeded, and execution falls through to the
                        // final return true.
                        NhWithApp.onExternalAppOpened();
                        activity.awaitingExternalResult = true;
                    } else if (scheme.equals(activity.getString(R.string.url_scheme_market))
                            || scheme.equals(activity.getString(R.string.url_scheme_mail))
                            || scheme.equals(activity.getString(R.string.url_scheme_sms))
                            || scheme.equals(activity.getString(R.string.url_scheme_tel))) {
                        // Store, mail, SMS and tel schemes all share WebLinkActionTask mode 0
                        // here, unlike the other kinds, which give tel its own mode.
                        webView.postDelayed(new WebLinkActionTask(this, uri, 0), 10L);
                    } else if (scheme.startsWith("opens")) {
                        String link = uri.toString().replaceFirst("opens", "https");
                        int flaga = WebLinkActivity.DEFAULT_REQUEST;
                        activity.openExternalLink(link);
                    } else if (scheme.startsWith("open")) {
                        String link = uri.toString().replaceFirst("open", "http");
                        int flaga = WebLinkActivity.DEFAULT_REQUEST;
                        activity.openExternalLink(link);
                    } else if (scheme.equals(activity.getString(R.string.url_scheme_js_call))) {
                        // JavaScript-call hosts close, closewith, store, openArticle and openGroup
                        // each have a branch. Any other host, or no host, is consumed with nothing
                        // done.
                        String host = uri.getHost();
                        if (host != null) {
                            // close queues UiActionRunnable code 27 on the WebView after 100 ms.
                            if (host.equals("close")) {
                                webView.postDelayed(new UiActionRunnable(this, 27), 100L);
                            } else if (host.equals("closewith")) {
                                // closewith moves the task to the back, finishes and removes it,
                                // and System.exit(0) then ends the whole process, so nothing after
                                // it in this call runs.
                                activity.moveTaskToBack(true);
                                activity.finishAndRemoveTask();
                                System.exit(0);
                            } else if (host.equals("store")) {
                                // store reads the parameter named by the param_gid resource.
                                // Opaque URIs make getQueryParameter throw
                                // UnsupportedOperationException, which is caught and leaves the id
                                // null, so nothing is launched.
                                String activeId = null;
                                try {
                                    activeId = uri.getQueryParameter(activity.getString(R.string.param_gid));
                                } catch (UnsupportedOperationException e1) {
                                    e1.printStackTrace();
                                } catch (NullPointerException e1) {
                                    e1.printStackTrace();
                                }
                                if (activeId != null) {
                                    int flaga = WebLinkActivity.DEFAULT_REQUEST;
                                    activity.runOnUiThread(new WebLinkLoadTask(activity, activeId, 2));
                                }
                            } else if (host.equals("openArticle")) {
                                // Missing parameters leave the article and user ids null and the
                                // three flags false. getBooleanQueryParameter gives false for a
                                // value of false or 0 in any case and true for any other value
                                // present. The extras use different names from the parameters:
                                // hidden becomes hidden_writer and hiddenReplyWriter becomes
                                // hidden_reply_writer.
                                String article = null;
                                String user = null;
                                Boolean hideWriter = false;
                                Boolean hideReply = false;
                                Boolean canEdit = false;
                                try {
                                    article = uri.getQueryParameter("articleId");
                                } catch (UnsupportedOperationException e2) {
                                    e2.printStackTrace();
                                }
                                try {
                                    user = uri.getQueryParameter("userId");
                                } catch (UnsupportedOperationException e2) {
                                    e2.printStackTrace();
                                }
                                try {
                                    hideWriter = uri.getBooleanQueryParameter("hidden", false);
                                } catch (UnsupportedOperationException e2) {
                                    e2.printStackTrace();
                                }
                                try {
                                    hideReply = uri.getBooleanQueryParameter("hiddenReplyWriter", false);
                                } catch (UnsupportedOperationException e2) {
                                    e2.printStackTrace();
                                }
                                try {
                                    canEdit = uri.getBooleanQueryParameter("canModify", false);
                                } catch (UnsupportedOperationException e2) {
                                    e2.printStackTrace();
                                }
                                Intent openArticle = new Intent(webView.getContext(), PostViewActivity.class);
                                openArticle.putExtra("articleId", article);
                                openArticle.putExtra("userId", user);
                                openArticle.putExtra("hidden_writer", hideWriter);
                                openArticle.putExtra("hidden_reply_writer", hideReply);
                                openArticle.putExtra("canModify", canEdit);
                                try {
                                    // Started for a result with request code 2001, so the result
                                    // comes back to WebLinkActivity's own result handling; a
                                    // launch failure is only printed.
                                    activity.startActivityForResult(openArticle, 2001);
                                } catch (ActivityNotFoundException e3) {
                                    e3.printStackTrace();
                                } catch (IllegalArgumentException e3) {
                                    e3.printStackTrace();
                                }
                            } else if (host.equals("openGroup")) {
                                // A non-empty url parameter takes priority over groupId. If both
                                // are empty or missing, nothing is launched, but the method still
                                // returns true.
                                String targetUrl = uri.getQueryParameter("url");
                                String targetGroup = uri.getQueryParameter("groupId");
                                if (targetUrl != null && !targetUrl.equals("")) {
                                    try {
                                        // getQueryParameter has already percent-decoded the value
                                        // once, and this decodes it again, which also turns + into
                                        // a space; if the decoding throws, the once-decoded text
                                        // is kept.
                                        targetUrl = URLDecoder.decode(targetUrl, "UTF-8");
                                    } catch (UnsupportedEncodingException e4) {
                                        e4.printStackTrace();
                                    }
                                    int flaga = WebLinkActivity.DEFAULT_REQUEST;
                                    boolean headerEnabled;
                                    if (targetUrl.contains("@nv")) {
                                        targetUrl = targetUrl.replace("@nv", "");
                                        headerEnabled = false;
                                    } else {
                                        headerEnabled = true;
                                    }
                                    // Non-PDF targets: opens and open prefixes go out through
                                    // openExternalLink with the same rewriting as above, and the
                                    // rest open an in-app screen.
                                    if (!targetUrl.endsWith(activity.getString(R.string.attach_file_pdf))
                                            && !targetUrl.endsWith(activity.getString(R.string.attach_file_pdf_upcase))) {
                                        if (targetUrl.startsWith("opens")) {
                                            activity.openExternalLink(targetUrl.replaceFirst("opens", "https"));
                                        } else if (targetUrl.startsWith("open")) {
                                            activity.openExternalLink(targetUrl.replaceFirst("open", "http"));
                                        } else {
                                            Intent viewIntent;
                                            if (targetUrl.contains("@info")) {
                                                // An @info marker opens FileWebViewActivity with the
                                                // user query from buildUserQuery, and the position
                                                // of the marker decides how that query is sent.
                                                String postData = NhWithApp.instance.buildUserQuery(null);
                                                viewIntent = new Intent(activity, FileWebViewActivity.class);
                                                if (targetUrl.endsWith("@info")) {
                                                    viewIntent.putExtra(activity.getString(R.string.recommend_url), targetUrl.substring(0, targetUrl.length() - 5));
                                                    viewIntent.putExtra(activity.getString(R.string.recommend_url_post_data), postData);
                                                } else if (targetUrl.endsWith("@infog")) {
                                                    // For a URL ending in @infog, the URL, the marker
                                                    // length 6 and a ? separator go with the user query
                                                    // to JsonMapperProvider helpers that fill the URL
                                                    // extra; no post-data extra is set in this case.
                                                    JsonMapperProvider.putJoinedExtra(JsonMapperProvider.trimEnd(targetUrl, 6, 0), "?", postData, viewIntent,
                                                            activity.getString(R.string.recommend_url));
                                                } else if (targetUrl.contains("@infog")) {
                                                    int indexgroup = targetUrl.indexOf("@infog");
                                                    String buildUrl = String.format(activity.getString(R.string.format_url_direct),
                                                            targetUrl.substring(0, indexgroup), postData, targetUrl.substring(indexgroup + 6));
                                                    viewIntent.putExtra(activity.getString(R.string.recommend_url), buildUrl);
                                                } else {
                                                    // @info elsewhere in the URL: every occurrence is
                                                    // removed, and the query travels as post data.
                                                    viewIntent.putExtra(activity.getString(R.string.recommend_url), targetUrl.replace("@info", ""));
                                                    viewIntent.putExtra(activity.getString(R.string.recommend_url_post_data), postData);
                                                }
                                            } else {
                                                // URLs without any @info marker open in another
                                                // WebLinkActivity with the URL as given.
                                                viewIntent = new Intent(activity, WebLinkActivity.class);
                                                viewIntent.putExtra(activity.getString(R.string.recommend_url), targetUrl);
                                            }
                                            // Every in-app target gets the banner_detail_view
                                            // title under the key_user_name extra and the header
                                            // flag worked out above; launch failures are only
                                            // printed.
                                            viewIntent.putExtra(activity.getString(R.string.key_user_name), activity.getString(R.string.banner_detail_view));
                                            viewIntent.putExtra(activity.getString(R.string.web_header_view), headerEnabled);
                                            try {
                                                activity.startActivity(viewIntent);
                                            } catch (IllegalStateException e5) {
                                                e5.printStackTrace();
                                            } catch (ActivityNotFoundException e5) {
                                                e5.printStackTrace();
                                            }
                                        }
                                    } else {
                                        // PDF targets open the format_pdf_view_url resource in
                                        // FileWebViewActivity. The post body is the user query,
                                        // then &file=, then the URL-encoded PDF address.
                                        NhWithApp app = NhWithApp.instance;
                                        StringBuilder builder = new StringBuilder();
                                        builder.append(app.buildUserQuery(null));
                                        builder.append("&file=");
                                        builder.append(NhWithApp.urlEncode(targetUrl));
                                        Intent pdfIntent = new Intent(activity, FileWebViewActivity.class);
                                        pdfIntent.putExtra(activity.getString(R.string.recommend_url), activity.getString(R.string.format_pdf_view_url));
                                        pdfIntent.putExtra(activity.getString(R.string.recommend_url_post_data), builder.toString());
                                        pdfIntent.putExtra(activity.getString(R.string.web_header_view), headerEnabled);
                                        try {
                                            activity.startActivity(pdfIntent);
                                        } catch (IllegalStateException e5) {
                                            e5.printStackTrace();
                                        } catch (ActivityNotFoundException e5) {
                                            e5.printStackTrace();
                                        }
                                        // Empties the builder once its text has been copied into
                                        // the intent extra.
                                        builder.delete(0, builder.length());
                                    }
                                } else if (targetGroup != null && !targetGroup.equals("")) {
                                    // Opens GroupActivity for the given group id for a result with
                                    // request code 8001; launch failures are only printed.
                                    Intent groupIntent = new Intent(webView.getContext(), GroupActivity.class);
                                    groupIntent.putExtra("groupId", targetGroup);
                                    try {
                                        activity.startActivityForResult(groupIntent, 8001);
                                    } catch (ActivityNotFoundException e6) {
                                        e6.printStackTrace();
                                    } catch (IllegalArgumentException e6) {
                                        e6.printStackTrace();
                                    }
                                }
                            }
                        }
                    } else {
                        // All other schemes, http and https included: a URI with no host or no
                        // path returns false and loads in the WebView.
                        String urlHost = uri.getHost();
                        if (urlHost == null) {
                            return false;
                        } else {
                            String urlPath = uri.getPath();
                            if (urlPath == null) {
                                return false;
                            } else if (urlHost.equals("play.google.com") && urlPath.equals("store/apps/details")) {
                                // A play.google.com URI whose path equals store/apps/details
                                // exactly goes to WebLinkActionTask mode 1.
                                webView.postDelayed(new WebLinkActionTask(this, uri, 1), 10L);
                            } else {
                                String linkUrl = uri.toString();
                                // Links ending in the PDF suffix in either case go to mode 2. In
                                // the next test && binds tighter than ||, so it matches either
                                // YouTube resource anywhere in the URL, or a URL that both
                                // contains the google_download_uc text and ends with the
                                // e_download text; those go to mode 3.
                                if (linkUrl.endsWith(activity.getString(R.string.attach_file_pdf))
                                        || linkUrl.endsWith(activity.getString(R.string.attach_file_pdf_upcase))) {
                                    webView.postDelayed(new WebLinkActionTask(this, uri, 2), 10L);
                                } else if (linkUrl.contains(activity.getString(R.string.url_youtube))
                                        || linkUrl.contains(activity.getString(R.string.url_youtube_2))
                                        || linkUrl.contains(activity.getString(R.string.google_download_uc))
                                        && linkUrl.endsWith(activity.getString(R.string.e_download))) {
                                    webView.postDelayed(new WebLinkActionTask(this, uri, 3), 10L);
                                } else if (!linkUrl.contains(activity.getString(R.string.url_scheme_naversearchapp))) {
                                    // URLs without the naversearchapp resource text load normally
                                    // in the WebView. URLs with it are consumed only when their
                                    // url parameter is non-empty and contains the https or http
                                    // resource text; otherwise false is returned.
                                    return false;
                                } else {
                                    String searchResult = uri.getQueryParameter("url");
                                    if (searchResult != null && !searchResult.equals("")) {
                                        if (searchResult.contains(activity.getString(R.string.url_https))
                                                || searchResult.contains(activity.getString(R.string.url_http))) {
                                            // Started without a try block, so an
                                            // ActivityNotFoundException here propagates out of the
                                            // WebView callback.
                                            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(searchResult)));
                                        } else {
                                            return false;
                                        }
                                    } else {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                    // Every kind-10 branch that did not return false ends here, consuming the URI.
                    return true;
                }
            }
            default: {
                // Kind 12, and any kind without its own case, runs against a FileWebViewActivity;
                // a null URI or a URI without a scheme returns false.
                FileWebViewActivity activity = (FileWebViewActivity) this.target;
                if (uri == null) {
                    return false;
                }
                String scheme = uri.getScheme();
                if (scheme == null) {
                    return false;
                } else if (scheme.equals(activity.getString(R.string.url_scheme_intent))) {
                    // intent: URIs follow the same parse, browsable and package routing as kind
                    // 10, but return true at once and set pendingExternalReturn instead.
                    Intent intentScheme;
                    try {
                        intentScheme = Intent.parseUri(uri.toString(), 1);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        return false;
                    }
                    intentScheme.addCategory(Intent.CATEGORY_BROWSABLE);
                    intentScheme.setComponent(null);
                    intentScheme.setSelector(null);
                    String launchAction = intentScheme.getPackage();
                    Intent query = launchAction == null ? null : activity.getPackageManager().getLaunchIntentForPackage(launchAction);
                    if (query == null) {
                        query = new Intent(Intent.ACTION_VIEW);
                        query.setData(Uri.parse(activity.getString(R.string.url_market_suffix) + launchAction));
                        try {
                            activity.startActivity(query);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            activity.startActivity(intentScheme);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs whether or not either start succeeded.
                    NhWithApp.onExternalAppOpened();
                    activity.pendingExternalReturn = true;
                    return true;
                } else if (scheme.equals(activity.getString(R.string.url_scheme_market))
                        || scheme.equals(activity.getString(R.string.url_scheme_mail))
                        || scheme.equals(activity.getString(R.string.url_scheme_sms))) {
                    // Store, mail and SMS schemes go to UrlActionTask mode 7 with the whole URI,
                    // and tel gets mode 9 below.
                    webView.postDelayed(new UrlActionTask(this, uri, 7), 10L);
                    return true;
                } else if (scheme.equals(activity.getString(R.string.url_scheme_tel))) {
                    webView.postDelayed(new UrlActionTask(this, uri, 9), 10L);
                    return true;
                } else if (scheme.equals(activity.getString(R.string.url_scheme_js_call))) {
                    // Every JavaScript-call URI is consumed in this kind. Unknown hosts return
                    // true from the default case, and a missing host returns true after the
                    // switch, so the WebView never loads one of these URIs.
                    String host = uri.getHost();
                    if (host != null) {
                        switch (host) {
                            case "memberFind": {
                                // memberFind queues WebViewActionTask mode 1 only when
                                // NhWithApp.userType equals E, yet returns true either way;
                                // userType must be non-null for this test.
                                if (NhWithApp.userType.equals("E")) {
                                    webView.postDelayed(new WebViewActionTask(this, 1), 10L);
                                }
                                return true;
                            }
                            // qrcode and grwith break out of the switch after their own task, so
                            // each also queues UrlActionTask mode 4 after the switch. Both posts
                            // use 10 ms, and the mode 4 task is posted second, so it runs after
                            // the first task.
                            case "qrcode": {
                                webView.postDelayed(new UrlActionTask(this, uri, 3), 10L);
                                break;
                            }
                            case "grwith": {
                                webView.postDelayed(new WebViewActionTask(this, 2), 10L);
                                break;
                            }
                            case "member": {
                                webView.postDelayed(new WebViewActionTask(this, 5), 10L);
                                return true;
                            }
                            case "openArticle": {
                                webView.postDelayed(new UrlActionTask(this, uri, 5), 10L);
                                return true;
                            }
                            // writeReply queues no task of its own, only the mode 4 task after the
                            // switch.
                            case "writeReply":
                                break;
                            case "continue": {
                                webView.postDelayed(new WebViewActionTask(this, 3), 10L);
                                return true;
                            }
                            case "closewith": {
                                // Same process exit as in kind 10: the task is removed and
                                // System.exit(0) ends the process before the return is reached.
                                activity.moveTaskToBack(true);
                                activity.finishAndRemoveTask();
                                System.exit(0);
                                return true;
                            }
                            case "info": {
                                webView.postDelayed(new WebViewActionTask(this, 6), 10L);
                                return true;
                            }
                            case "navi": {
                                webView.postDelayed(new UrlActionTask(this, uri, 10), 10L);
                                return true;
                            }
                            // sett stores the tk parameter under the token setting when it is
                            // present. An opaque URI throws UnsupportedOperationException, which
                            // is caught, and nothing is stored; no task is queued.
                            case "sett": {
                                String userToken = null;
                                try {
                                    userToken = uri.getQueryParameter("tk");
                                } catch (UnsupportedOperationException e1) {
                                    e1.printStackTrace();
                                }
                                if (userToken != null) {
                                    NhWithApp.instance.putStringSetting("token", userToken);
                                }
                                return true;
                            }
                            // close waits 100 ms rather than the 10 ms the other hosts use.
                            case "close": {
                                webView.postDelayed(new WebViewActionTask(this, 4), 100L);
                                return true;
                            }
                            case "group": {
                                webView.postDelayed(new UrlActionTask(this, uri, 13), 10L);
                                return true;
                            }
                            case "store": {
                                webView.postDelayed(new UrlActionTask(this, uri, 12), 10L);
                                return true;
                            }
                            case "video": {
                                webView.postDelayed(new UrlActionTask(this, uri, 0), 10L);
                                return true;
                            }
                            case "evaluate": {
                                webView.postDelayed(new UrlActionTask(this, uri, 2), 10L);
                                return true;
                            }
                            // openSpeech copies the title parameter into the activity's
                            // voiceSearchDesc before queuing WebViewActionTask mode 0. If the read
                            // throws, the field keeps whatever value it held before.
                            case "openSpeech": {
                                try {
                                    activity.voiceSearchDesc = uri.getQueryParameter("title");
                                } catch (UnsupportedOperationException e) {
                                    e.printStackTrace();
                                }
                                webView.postDelayed(new WebViewActionTask(this, 0), 10L);
                                return true;
                            }
                            // message shows the activity's overlay immediately, before
                            // UrlActionTask mode 11 runs 10 ms later.
                            case "message": {
                                int flaga = FileWebViewActivity.FLAG_NONE;
                                activity.showOverlay();
                                webView.postDelayed(new UrlActionTask(this, uri, 11), 10L);
                                return true;
                            }
                            case "openGroup": {
                                webView.postDelayed(new UrlActionTask(this, uri, 6), 10L);
                                return true;
                            }
                            case "writeArticle": {
                                webView.postDelayed(new UrlActionTask(this, uri, 1), 10L);
                                return true;
                            }
                            // Unknown hosts are consumed silently.
                            default:
                                return true;
                        }
                        // Reached from "qrcode", "grwith" and "writeReply".
                        webView.postDelayed(new UrlActionTask(this, uri, 4), 10L);
                    }
                    return true;
                } else if (scheme.startsWith("opens")) {
                    FileWebViewActivity.openUriExternally(activity, Uri.parse(uri.toString().replaceFirst("opens", "https")));
                    return true;
                } else if (scheme.startsWith("open")) {
                    FileWebViewActivity.openUriExternally(activity, Uri.parse(uri.toString().replaceFirst("open", "http")));
                    return true;
                } else {
                    // Remaining schemes: only a play.google.com URI whose path equals
                    // store/apps/details exactly is consumed, through UrlActionTask mode 8.
                    // Everything else, including ordinary http and https pages, returns false and
                    // loads in the WebView.
                    String host = uri.getHost();
                    if (host != null) {
                        String segment = uri.getPath();
                        if (segment != null && host.equals("play.google.com") && segment.equals("store/apps/details")) {
                            webView.postDelayed(new UrlActionTask(this, uri, 8), 10L);
                            return true;
                        }
                    }
                    return false;
                }
            }
        }
    }
}
