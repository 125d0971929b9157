/*
 * Shows a portrait video page in a full-screen WebView that blocks screenshots. onCreate reads a
 * URL and optional post data from the Intent, configures the WebView, and starts one of two loader
 * tasks. The exit button posts an ActivityDispatchRunnable with code 5. onDestroy clears and
 * destroys the WebView.
 */
package com.brisabex.with.posts;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import g.BaseActivity;

import app.callbacks2.ActivityDispatchRunnable;

import com.brisabex.with.R;

import app.leave.MultiModeWebViewClient;

import loading.LoadUrlTask;

import tasks.ActivityTask;

public class VideoPortraitViewActivity extends BaseActivity implements View.OnClickListener
{
    public static final int defaultValue = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_portrait_view);

        // FLAG_FULLSCREEN hides the status bar while this window is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        Intent it = getIntent();
        String recommend_url = it.getStringExtra(getString(R.string.recommend_url));
        String recommend_url_pd = it.getStringExtra(getString(R.string.recommend_url_post_data));
        final WebView video = (WebView) findViewById(R.id.wv_video);
        video.setBackgroundColor(Color.TRANSPARENT);
        // Code 14 selects this screen's behavior in the shared MultiModeWebViewClient.
        video.setWebViewClient(new MultiModeWebViewClient(this, defaultValue + 14));
        video.setNestedScrollingEnabled(false);
        findViewById(R.id.iv_exit).setOnClickListener(this);

        final WebSettings videoSetting = video.getSettings();
        videoSetting.setDomStorageEnabled(true);
        videoSetting.setJavaScriptEnabled(true);
        videoSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        videoSetting.setSupportMultipleWindows(true);
        videoSetting.setLoadWithOverviewMode(true);
        videoSetting.setAllowFileAccess(true);
        videoSetting.setAllowContentAccess(true);
        videoSetting.setSupportZoom(true);
        videoSetting.setBuiltInZoomControls(true);
        videoSetting.setPluginState(WebSettings.PluginState.ON);
        videoSetting.setUseWideViewPort(true);
        // Built-in pinch zoom stays on, but the on-screen zoom buttons are hidden.
        videoSetting.setDisplayZoomControls(false);
        // Fixing text zoom at 100 keeps page text from following the system font size.
        videoSetting.setTextZoom(100);
        video.clearHistory();
        video.clearFormData();
        // Each time the screen opens, history, form data and the cache are cleared; true also
        // removes cached files on disk.
        video.clearCache(true);
        video.setScrollbarFadingEnabled(true);
        video.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Without post data an ActivityTask (code 12) loads the URL, and with post data a
        // LoadUrlTask (code 17) gets both. When the URL is null nothing is loaded either way.
        // onCreate runs on the UI thread, so runOnUiThread runs the task at once.
        if (recommend_url_pd == null) {
            if (recommend_url != null) runOnUiThread(new ActivityTask(this, recommend_url, defaultValue + 12, false));
        }
        else {
            if (recommend_url != null) runOnUiThread(new LoadUrlTask(this, recommend_url, recommend_url_pd, defaultValue + 17, false));
        }
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        // The content view is still attached after super.onDestroy, so the WebView is found again
        // here instead of being kept in a field.
        final WebView video = (WebView) findViewById(R.id.wv_video);
        if (video != null) {
            video.clearCache(true);
            video.clearFormData();
            video.clearHistory();
            video.removeAllViews();
            // destroy comes last, after the clears and removeAllViews; the WebView must not be
            // used afterwards.
            video.destroy();
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.iv_exit) {
            v.postDelayed(new ActivityDispatchRunnable(this, defaultValue + 5), 100);
        }
    }
}
