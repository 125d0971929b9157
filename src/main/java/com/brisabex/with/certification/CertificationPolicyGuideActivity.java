/*
 * Shows an HTML guide page in a WebView under a loading overlay that swallows touches while it is
 * up. onCreate styles the window, shows the overlay and schedules PolicyGuideRunnable with mode 0.
 * The step-one agree button schedules the same runnable with mode 1. setPrivacyGuide wraps an HTML
 * fragment into a full page and loads it into that WebView. Back navigation does nothing here.
 */
package com.brisabex.with.certification;

import app.work.constraints.WindowInsetsHelper;

import app.leave.LongClickBlocker;
import app.leave.MultiModeWebViewClient;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.callbacks.GlideRequests;
import app.certification.PolicyGuideRunnable;
import app.ui.FontScaleActivity;

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.R;

public class CertificationPolicyGuideActivity extends FontScaleActivity implements CompoundButton.OnCheckedChangeListener {

    public static final int defaultIndex = 0;

    /**
     * Wraps the fragment in a UTF-8 page whose CSS shrinks images to the view width and lets long
     * links break. It loads with a null base URL, so relative references in the fragment have no
     * base to resolve against.
     */
    public final void setPrivacyGuide(String html) {
        StringBuilder sb = new StringBuilder();
        sb.append("<html><head>");
        sb.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
        sb.append("<style>img{max-width:100%; height:auto !important;width:auto !important;};</style>");
        sb.append("<style>a{word-wrap:break-word;}</style>");
        sb.append("</head><body style='margin:10px;'>");
        sb.append(html);
        sb.append("</body></html>");
        WebView wv = findViewById(R.id.wv_contents);
        wv.loadDataWithBaseURL(null, sb.toString(), "text/html; charset=utf-8", "UTF-8", null);
        sb.delete(0, sb.length());
    }

    @Override
    public final void onBackPressed() {
        // back navigation is disabled on this screen
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();

        if (vid == R.id.bt_agree_step1) {
            // The agree step runs on the button's message queue about 10 ms later, not inside the
            // click callback.
            v.postDelayed(new PolicyGuideRunnable(this, 1), 10L);

        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_certification_policy_guide);
        // FLAG_SECURE keeps this screen out of screenshots and screen recordings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        Window window = getWindow();
        // From API 35 the window draws edge to edge, so a strip as tall as the status bar, in the
        // status bar colour, is laid over the top of the decor view. Older versions colour the
        // status bar directly. If the status_bar_height dimension is not found, its id is 0 and
        // the strip gets height 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsHelper.disableDecorFitsSystemWindows(window);
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusHeight = (resourceId > 0) ? getResources().getDimensionPixelSize(resourceId) : 0;
            View statusBarView = new View(this);
            statusBarView.setBackgroundColor(
                    ColorCompat.getColor(this, R.color.status_bar_color)
            );
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
            lp.gravity = Gravity.TOP;
            FrameLayout decorView = (FrameLayout) window.getDecorView();
            decorView.addView(statusBarView, lp);
        } else {
            window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color)
            );
        }

        View v = findViewById(R.id.layout_loading_view);
        overlay = v;
        // Touches on the overlay go to onTouch, which consumes them.
        v.setOnTouchListener(this);

        ImageView iv = findViewById(R.id.iv_loading);
        // A failed Glide load is only logged; the overlay is still shown, just without its image.
        try {
            ((GlideRequests) Glide.with(this)).loadLoadingPlaceholder()
                    .into(new DrawableImageViewTarget(iv));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        showOverlay();
        overlay.postDelayed(new PolicyGuideRunnable(this, 0), 20L);

        findViewById(R.id.bt_agree_step1).setOnClickListener(this);

        WebView wv = findViewById(R.id.wv_contents);
        // Colour 0 is fully transparent, so the activity background shows behind the page.
        wv.setBackgroundColor(0);
        wv.setWebViewClient(new MultiModeWebViewClient(this, 3));

        wv.setOnLongClickListener(new LongClickBlocker(4));

        WebSettings wvs = wv.getSettings();
        wvs.setDefaultTextEncodingName("UTF-8");
        wvs.setDefaultFontSize(14);
        // LOAD_NO_CACHE fetches content from the network instead of the WebView cache.
        wvs.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true swallows the event, so nothing beneath the loading overlay reacts; other
        // views fall back to the activity's onTouchEvent.
        if (view.getId() == R.id.layout_loading_view) {
            return true;
        }
        return super.onTouchEvent(motionEvent);
    }

}
