/*
 * Shows a video page in a full-screen WebView that blocks screenshots, with a status bar strip in
 * the app's color. onCreate colors the status bar, reads a URL and optional post data from the
 * launching Intent, and configures the WebView. It then hands the URL to one of two loader tasks,
 * chosen by whether post data is present. The exit button posts an ActivityDispatchRunnable with
 * code 6 after 100 ms. onDestroy clears the WebView's cache, form data and history, then destroys
 * it.
 */
package com.brisabex.with.posts;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import g.BaseActivity;

import app.callbacks2.ActivityDispatchRunnable;

import compat.ColorCompat;

import com.brisabex.with.R;

import app.leave.MultiModeWebViewClient;

import app.work.constraints.WindowInsetsHelper;

import loading.LoadUrlTask;

import tasks.ActivityTask;

public class VideoViewActivity extends BaseActivity implements View.OnClickListener
{
    public static final int defaultValue = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);

        // Full-screen and secure flags are set before the status bar handling below.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        /* status bar 색상 변경 */
        Window w = getWindow();
        final int statusBarColor = ColorCompat.getColor(this, R.color.status_bar_color);
        // From API 35 (VANILLA_ICE_CREAM) setStatusBarColor is not used. Decor fitting is turned
        // off and a View filled with the color is added at the top of the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsHelper.disableDecorFitsSystemWindows(w);

            int androidStatusHeight;
            int imsiAndroid = getResources().getIdentifier("status_bar_height", "dimen", "android");
            // A missing status_bar_height dimen gives identifier 0 and a strip of height 0.
            if (imsiAndroid > 0) androidStatusHeight = getResources().getDimensionPixelSize(imsiAndroid);
            else androidStatusHeight = 0;

            View statusBarView = new View(this);
            statusBarView.setBackgroundColor(statusBarColor);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, androidStatusHeight);
            lp.gravity = Gravity.TOP;

            // The decor view is a FrameLayout on Android, which allows the
            // FrameLayout.LayoutParams with gravity TOP.
            FrameLayout decorView = (FrameLayout) w.getDecorView();
            decorView.addView(statusBarView, lp);
        }
        else w.setStatusBarColor(statusBarColor);

        Intent it = getIntent();
        String recommend_url = it.getStringExtra(getString(R.string.recommend_url));
        String recommend_url_pd = it.getStringExtra(getString(R.string.recommend_url_post_data));
        final WebView video = (WebView) findViewById(R.id.wv_video);
        video.setBackgroundColor(Color.TRANSPARENT);
        // Code 15 selects this screen's behavior in the shared MultiModeWebViewClient; the
        // portrait screen passes 14.
        video.setWebViewClient(new MultiModeWebViewClient(this, defaultValue + 15));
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
        // Pinch zoom works through the built-in controls, but no zoom buttons are drawn.
        videoSetting.setDisplayZoomControls(false);
        // Text zoom 100 keeps page text at its own size whatever the system font scale is.
        videoSetting.setTextZoom(100);
        video.clearHistory();
        video.clearFormData();
        // Every launch starts with empty history, form data and cache; true includes cached files
        // on disk.
        video.clearCache(true);
        video.setScrollbarFadingEnabled(true);
        video.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Example: a URL with no post data goes to ActivityTask with code 13. A URL with post data
        // goes to LoadUrlTask with code 18. A null URL loads nothing, even when post data is
        // present. These tasks run inline, since onCreate is already on the UI thread.
        if (recommend_url_pd == null) {
            if (recommend_url != null) runOnUiThread(new ActivityTask(this, recommend_url, defaultValue + 13, false));
        }
        else {
            if (recommend_url != null) runOnUiThread(new LoadUrlTask(this, recommend_url, recommend_url_pd, defaultValue + 18, false));
        }
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        // The view hierarchy is still reachable after super.onDestroy, and the null check covers a
        // layout without this id.
        final WebView video = (WebView) findViewById(R.id.wv_video);
        if (video != null) {
            video.clearCache(true);
            video.clearFormData();
            video.clearHistory();
            video.removeAllViews();
            // After destroy the WebView may not be touched again, so this call comes last.
            video.destroy();
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.iv_exit) {
            // Code 6 is this screen's exit code, where the portrait screen uses 5.
            v.postDelayed(new ActivityDispatchRunnable(this, defaultValue + 6), 100);
        }
    }
}
