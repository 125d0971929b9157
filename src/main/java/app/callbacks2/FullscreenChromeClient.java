/*
 * Shows a WebView's fullscreen custom view, such as video, by placing it in a black touch-blocking
 * container on top of the activity's decor view and toggling the window's fullscreen flag.
 * onShowCustomView saves the view, container and callback, and onHideCustomView undoes these steps
 * in reverse and clears them. Only one custom view is shown at a time; a second request is refused
 * at once.
 */
package app.callbacks2;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import app.handlers.TouchBlockingLayout;
import app.ui.FontScaleActivity;

import androidx.core.content.ContextCompat;

public final class FullscreenChromeClient
extends WebChromeClient {
    /**
     * A single shared MATCH_PARENT by MATCH_PARENT instance with centre gravity, reused for both
     * the inner view and the container.
     */
    public static final FrameLayout.LayoutParams FULLSCREEN_PARAMS = new FrameLayout.LayoutParams(-1, -1, 17);
    public final FontScaleActivity activity;
    /**
     * Non-null exactly while a custom view is on screen; both show and hide check it to decide
     * whether to act.
     */
    public View fullscreenView = null;
    public TouchBlockingLayout customView;
    public CustomViewCallback customViewCallback = null;

    public FullscreenChromeClient(final FontScaleActivity activity) {
        this.activity = activity;
    }

    public final void setFullscreen(final boolean fullscreen) {
        final Window window = this.activity.getWindow();
        final WindowManager.LayoutParams attributes = window.getAttributes();
        if (fullscreen) {
            // Sets bit 0x400; the else branch clears the same bit, since 0xFFFFFBFF is its
            // complement.
            attributes.flags |= 0x400;
        } else {
            attributes.flags &= 0xFFFFFBFF;
            final View view = this.fullscreenView;
            if (view == null) {
                // On leaving fullscreen, system UI visibility is reset on the shown view, or on
                // the container if no view is recorded.
                this.customView.setSystemUiVisibility(0);
            } else {
                view.setSystemUiVisibility(0);
            }
        }
        window.setAttributes(attributes);
    }

    @Override
    public final void onHideCustomView() {
        super.onHideCustomView();
        if (this.fullscreenView == null) {
            return;
        }
        // The window flags are restored before the fields are cleared, because setFullscreen reads
        // fullscreenView.
        this.setFullscreen(false);
        final FrameLayout layout = (FrameLayout)this.activity.getWindow().getDecorView();
        layout.removeView((View)this.customView);
        layout.requestLayout();
        layout.invalidate();
        this.customView = null;
        this.fullscreenView = null;
        // The WebView is notified only after the container is removed and every reference is
        // dropped.
        this.customViewCallback.onCustomViewHidden();
        this.customViewCallback = null;
    }

    @Override
    public final void onShowCustomView(final View view,
                                       final CustomViewCallback callback) {
        // While a view is already shown, the new request is refused by telling its callback at
        // once that it is hidden.
        if (this.fullscreenView != null) {
            callback.onCustomViewHidden();
            return;
        }
        final Activity activity = this.activity;
        final FrameLayout layout = (FrameLayout)activity.getWindow().getDecorView();
        final TouchBlockingLayout container = new TouchBlockingLayout(activity, 1);
        container.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.black));
        this.customView = container;
        container.addView(view, FULLSCREEN_PARAMS);
        layout.addView((View)this.customView, FULLSCREEN_PARAMS);
        this.fullscreenView = view;
        this.setFullscreen(true);
        this.customViewCallback = callback;
        this.customView.requestLayout();
        this.customView.invalidate();
        super.onShowCustomView(view, callback);
    }

    @Override
    public final void onShowCustomView(final View view,
                                       final int requestedOrientation,
                                       final CustomViewCallback callback) {
        // The requested orientation is ignored; this delegates to the two-argument overload.
        this.onShowCustomView(view, callback);
    }
}
