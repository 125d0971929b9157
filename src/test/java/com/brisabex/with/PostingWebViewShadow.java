package com.brisabex.with;

import android.webkit.WebView;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's web view, which also keeps the address and form data of a postUrl. */
@Implements(WebView.class)
public class PostingWebViewShadow extends ShadowWebView {
    public String postedUrl;
    public String postedData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        // The body is decoded as UTF-8 so a test can compare it as text. Each call replaces the
        // values of the call before.
        postedData = new String(postData, StandardCharsets.UTF_8);
    }
}
