/*
 * Shows web content in a WebView on a secured window, under a loading overlay, with an exit button
 * and a leave button. onCreate colors the status bar area, registers this activity as click and
 * touch listener on the overlay and both buttons, sets up the WebView, and posts a delayed
 * ActionRunnable. A click posts a ServiceLeaveTask with mode 0 (exit) or 1 (leave). onTouch lets
 * only one of the two buttons be pressed at a time by keeping touchLocked and pressedViewId in
 * step. onDestroy clears and destroys the WebView.
 */
package com.brisabex.with.setting;

import app.leave.ActionRunnable;
import app.leave.LongClickBlocker;
import app.leave.MultiModeWebViewClient;
import app.leave.ServiceLeaveTask;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.R;

import compat.ColorCompat;

import app.callbacks.GlideRequests;

import app.work.constraints.WindowInsetsHelper;

import app.ui.FontScaleActivity;

public class ServiceLeaveActivity extends FontScaleActivity {
    /**
     * pressedViewId equals NO_PRESS exactly when touchLocked is false, because the two fields are
     * always set and reset together in onTouch.
     */
    public static final int NO_PRESS = 0;
    public boolean touchLocked = false;
    public int pressedViewId = NO_PRESS;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_leave);

        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_SECURE);      //  Hide content from recents and screenshots

        // From API 35 windows are laid out edge to edge and setStatusBarColor no longer takes
        // effect, so a plain view of the status bar's height is painted in that color at the top
        // of the decor view instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsHelper.disableDecorFitsSystemWindows(w);
            // The platform dimen is looked up by name; if it is not found the id is 0, the strip
            // gets height 0 and stays invisible.
            int res = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = res > 0 ? getResources().getDimensionPixelSize(res) : 0;

            View statusBarView = new View(this);
            statusBarView.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            lp.gravity = Gravity.TOP;
            ((FrameLayout) w.getDecorView()).addView(statusBarView, lp);
        }
        else {
            w.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
        }

        overlay = findViewById(R.id.layout_loading_view);
        // The overlay's touches are all consumed in onTouch, so while it is shown nothing beneath
        // it can be pressed.
        overlay.setOnTouchListener(this);
        ImageView iv_loading = (ImageView) findViewById(R.id.iv_loading);
        DrawableImageViewTarget loadingImageTarget = new DrawableImageViewTarget(iv_loading);
        // Glide.with can throw IllegalArgumentException, for example for a destroyed activity; it
        // is only logged, so the screen still opens without the loading image.
        try {
            ((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(loadingImageTarget);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        View v = findViewById(R.id.btn_exit);
        // Each button gets both listeners: onTouch runs first and applies the single-press lock,
        // and a consumed press never reaches onClick.
        v.setOnClickListener(this);
        v.setOnTouchListener(this);

        v = findViewById(R.id.bt_leave);
        v.setOnClickListener(this);
        v.setOnTouchListener(this);

        WebView wvContents = (WebView) findViewById(R.id.wv_contents);
        // A transparent background lets the layout behind show through until the page paints.
        wvContents.setBackgroundColor(Color.TRANSPARENT);
        wvContents.setWebViewClient(new MultiModeWebViewClient(this, 1));
        wvContents.setOnLongClickListener(new LongClickBlocker(1));
        wvContents.clearCache(true);

        // Posting with a short delay runs the action on a later pass of the main loop, after
        // onCreate has returned.
        wvContents.postDelayed(new ActionRunnable(this, 5), 10);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        WebView wvContents = (WebView) findViewById(R.id.wv_contents);
        if (wvContents != null) {
            wvContents.clearCache(true);
            wvContents.clearFormData();
            wvContents.clearHistory();
            // The WebView is emptied before destroy(), since no WebView method may be called after
            // destroy().
            wvContents.removeAllViews();
            wvContents.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Exit waits 100 ms before its task runs and leave waits 10 ms; the mode argument is what
        // tells the two apart.
        if (id == R.id.btn_exit) {
            v.postDelayed(new ServiceLeaveTask(this, 0), 100);
        }
        else if (id == R.id.bt_leave) {
            v.postDelayed(new ServiceLeaveTask(this, 1), 10);
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        int action = e.getAction();
        int id = v.getId();

        if (id == R.id.layout_loading_view) {
            return true;
        }
        else if (id == R.id.btn_exit || id == R.id.bt_leave) {
            // The first ACTION_DOWN on either button takes the lock and records that button. A
            // later DOWN while the lock is held returns true, so that touch is consumed and gets
            // no click. Example: a finger on exit locks it, and a second finger on leave is
            // swallowed.
            if (action == MotionEvent.ACTION_DOWN) {
                if (!touchLocked) {
                    touchLocked = true;
                    pressedViewId = id;
                }
                else return true;
            }
            else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Only the button that took the lock can release it. An UP on the other button
                // leaves the lock as it is.
                if (pressedViewId == id) {
                    touchLocked = false;
                    pressedViewId = NO_PRESS;
                }
            }
            // Returning false lets the button handle the event itself, so its normal press and
            // click still happen.
            return false;
        }
        return super.onTouchEvent(e);
    }
}
