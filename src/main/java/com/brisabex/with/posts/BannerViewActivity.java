/*
 * Shows a banner article in a content WebView and lets the user open an image from it in a second,
 * zoomable picture WebView. Taps and long presses on an image in the content store its address in
 * imageUrl and post a BannerActionRunnable with a numeric action code and a short delay;
 * showImage, hideImage and the back key open and close the picture layer. onTouch uses touchActive
 * and touchedId so that only one of the exit buttons or the content view owns a touch at a time.
 * Loading starts from onCreate only when the launching intent carries an articleId; otherwise the
 * loading overlay is hidden at once.
 */
package com.brisabex.with.posts;

import app.work.constraints.WindowInsetsHelper;

import app.leave.MultiModeWebViewClient;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.BoardArticleContents;

import app.ui.FontScaleActivity;

import strings.HtmlBuilder;

import app.callbacks2.BannerActionRunnable;

import app.callbacks.GlideRequests;

public class BannerViewActivity extends FontScaleActivity {
    /**
     * Value touchedId holds while no view owns a touch; it is compared against view ids in
     * onTouch.
     */
    public static final int defaultValue = 0;
    
    /**
     * Read from the "articleId" intent extra in onCreate; null means there is nothing to load.
     */
    public String articleId = null;
    public BoardArticleContents contents = null;
    public Animation slideInAnimation = null;
    /**
     * Address of the image last hit in the content view, set by onTouch or onCreateContextMenu and
     * read by showImage and by the save path in onRequestPermissionsResult.
     */
    public String imageUrl = null;
    /**
     * True from the ACTION_DOWN that claims a touch until the owning view's ACTION_UP or
     * ACTION_CANCEL; touchedId names the owner.
     */
    public boolean touchActive = false;
    public int touchedId = defaultValue;
    
    // Shows the selected image full-size in the zoomable picture view.
    public static void showImage(BannerViewActivity activity) {
        // Page that stretches a box to the full view and lets the image fill its width with
        // automatic height, so pinch zoom starts from a fitted picture.
        StringBuilder sb = HtmlBuilder.newBuilder("<html><head>"
                + "    <meta charset=\"utf-8\"/>"
                + "    <style type=\"text/css\">"
                + "        html, body {width:100%; height:100%; margin:0; padding:0;}"
                + "        div.box { position:relative; width:100%; height:100%; }"
                + "        div.box > img { position:relative; max-width:100%;"
                + "        width:100%; height:auto; margin:auto; top:0; bottom:0; left:0; right:0;}"
                + "    </style>"
                + "</head><body>"
                + "        <div class=\"box\">"
                + "            <img src=\"");
        // imageUrl is placed inside the src attribute as it stands, so it must be set before this
        // is called.
        sb.append(activity.imageUrl);
        sb.append("\" />        </div></body></html>");
        
        WebView wvPicture = (WebView) activity.findViewById(R.id.wv_picture);
        String contentType = "text/html; charset=utf-8";
        String encoding = "UTF-8";
        String html = sb.toString();
        // A null base URL means the page has no origin of its own; the image loads from the
        // absolute address in imageUrl.
        wvPicture.loadDataWithBaseURL(null, html, contentType, encoding, null);
        
        View layoutImageView = activity.findViewById(R.id.layout_image_view);
        layoutImageView.setVisibility(View.VISIBLE);
        // The picture layout becomes visible before the slide-in starts, so the animation is seen.
        layoutImageView.startAnimation(activity.slideInAnimation);
        sb.delete(0, sb.length());
    }
    
    /**
     * Reverses showImage: hides the layer, forgets imageUrl, stops the slide-in and loads an empty
     * page so the old picture is not shown the next time the layer opens.
     */
    public final void hideImage() {
        this.findViewById(R.id.layout_image_view).setVisibility(View.GONE);
        imageUrl = null;
        slideInAnimation.cancel();
        
        WebView wvPicture = (WebView) this.findViewById(R.id.wv_picture);
        String contentType = "text/html; charset=utf-8";
        String encoding = "UTF-8";
        wvPicture.loadDataWithBaseURL(null, "", contentType, encoding, null);
    }
    
    @Override
    public final void onBackPressed() {
        // While the picture layer is open, back closes it and keeps the activity; a second back
        // leaves.
        if ((this.findViewById(R.id.layout_image_view).getVisibility() == View.VISIBLE)) {
            hideImage();
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_exit) {
            // The exit button posts action 1 after 100 ms and the close icon action 2 after 10 ms;
            // both run later on the UI thread through the view's message queue.
            v.postDelayed(new BannerActionRunnable(this, 1), 100);
        } else if (id == R.id.iv_exit_image) {
            v.postDelayed(new BannerActionRunnable(this, 2), 10);
        }
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_banner_view);
        
        Window window = this.getWindow();
        // FLAG_SECURE blocks screenshots and screen recording of this window.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        
        // From API 35 the window is laid out edge to edge, so instead of setStatusBarColor a
        // coloured view sized to the status bar height is added at the top of the decor view.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)) {
            WindowInsetsHelper.disableDecorFitsSystemWindows(window);
            
            // Draws the status bar background as a view on top of the decor view
            int resId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // If the platform dimension is not found, the height is 0 and the added bar is
            // invisible.
            int statusBarSize = (resId > 0) ? this.getResources().getDimensionPixelSize(resId) : 0;
            int color = ColorCompat.getColor(this, R.color.status_bar_color);
            FrameLayout decorView = (FrameLayout) window.getDecorView();
            View statusBar = new View(this);
            statusBar.setBackgroundColor(color);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarSize
            );
            params.gravity = Gravity.TOP;
            decorView.addView(statusBar, params);
        } else {
            int color = ColorCompat.getColor(this, R.color.status_bar_color);
            //noinspection deprecation
            window.setStatusBarColor(color);
        }
        
        overlay = this.findViewById(R.id.layout_loading_view);
        // Every touch on the loading overlay reaches onTouch, which consumes it, so the screen
        // ignores input while loading.
        overlay.setOnTouchListener(this);
        
        ImageView ivLoading = (ImageView) this.findViewById(R.id.iv_loading);
        // Glide.with throws IllegalArgumentException for an activity that is already destroyed;
        // the error is printed and the activity goes on without the loading image.
        try { ((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(new DrawableImageViewTarget(ivLoading)); }
        catch (IllegalArgumentException e) { e.printStackTrace(); }
        
        View btnExit = this.findViewById(R.id.btn_exit);
        btnExit.setOnClickListener(this);
        btnExit.setOnTouchListener(this);
        
        WebView wvContents = (WebView) this.findViewById(R.id.wv_contents);
        wvContents.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        wvContents.setWebViewClient(new MultiModeWebViewClient(this, 11));
        wvContents.setOnTouchListener(this);
        // Registering the content view lets a long press reach onCreateContextMenu.
        this.registerForContextMenu(wvContents);
        
        WebView wvPicture = (WebView) findViewById(R.id.wv_picture);
        wvPicture.setBackgroundColor(android.graphics.Color.BLACK);
        WebSettings settings = wvPicture.getSettings();
        // Pinch zoom is on, but the on-screen zoom buttons are hidden.
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        
        View ivExit = findViewById(R.id.iv_exit_image);
        ivExit.setOnClickListener(this);
        ivExit.setOnTouchListener(this);
        
        slideInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        
        Intent intent = this.getIntent();
        articleId = intent.getStringExtra("articleId");
        
        // Without an article id the overlay is hidden immediately; otherwise loading runs as
        // action 0 about 20 ms later, after onCreate has returned.
        if ((articleId == null)) {
            hideOverlay();
        } else {
            wvContents.postDelayed(new BannerActionRunnable(this, 0), 20L);
        }
    }
    
    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // No menu items are ever added; a long press on an image in the content view only records
        // its address and posts action 4.
        if (!(v instanceof WebView)) return;
        
        boolean result = (v.getId() == R.id.wv_contents);
        if (result) {
            WebView wvContents = this.findViewById(R.id.wv_contents);
            WebView.HitTestResult hitTestResult = wvContents.getHitTestResult();
            if ((hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE)) {
                imageUrl = hitTestResult.getExtra();
                v.postDelayed(new BannerActionRunnable(this, 4), 10L);
            }
        }
    }
    
    @Override
    public final void onDestroy() {
        // References are dropped and the reply and file lists emptied before super.onDestroy.
        imageUrl = null;
        WebView wvContents = this.findViewById(R.id.wv_contents);
        this.unregisterForContextMenu(wvContents);
        
        if ((contents != null)) {
            if ((contents.replies != null)) {
                contents.replies.clear();
                contents.replies = null;
            }
            if ((contents.files != null)) {
                contents.files.clear();
                contents.files = null;
            }
            contents.article = null;
            contents = null;
        }
        super.onDestroy();
    }
    
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the image-save permission. An empty grantResults, as when the request
        // is cancelled, counts as a refusal.
        if (requestCode == 1) {
            boolean result = ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED));
            if (!result) {
                String message = this.getString(R.string.permission_image_save_refusal);
                NhWithApp.showToast(message);
            } else if (imageUrl != null) {
                // The overlay blocks touches while saveBase64Image runs; action 5 is posted 300 ms
                // later whether the save succeeded or not, and only success closes the picture
                // layer.
                showOverlay();
                NhWithApp app = NhWithApp.instance;
                boolean saved = app.saveBase64Image(imageUrl);
                if (saved) {
                    String message = this.getString(R.string.save_image_ok);
                    NhWithApp.showAppToast(message);
                    hideImage();
                } else {
                    String message = this.getString(R.string.save_image_fail);
                    NhWithApp.showAppToast(message);
                }
                overlay.postDelayed(new BannerActionRunnable(this, 5), 300L);
            }
        }
    }
    
    // Only one view tracks a touch at a time; the loading overlay swallows all touches.
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        int vId = v.getId();
        // Touches on the overlay are always consumed.
        if ((vId == R.id.layout_loading_view)) {
            return true;
        } else if ((vId == R.id.btn_exit) || (vId == R.id.iv_exit_image)) {
            // ACTION_DOWN claims the touch if nobody owns it and returns false so the button can
            // go on to a click. A release by the owner frees the touch. Any other event, or a DOWN
            // while another view owns the touch, returns true and is swallowed. For example, with
            // a finger on btn_exit, a DOWN on iv_exit_image is consumed, so that icon gets no
            // click.
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    if (!touchActive) {
                        touchActive = true;
                        touchedId = vId;
                        return false;
                    }
                } break;
                
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if ((touchedId == vId)) {
                        touchActive = false;
                        touchedId = defaultValue;
                        return false;
                    }
                } break;
            }
            return true;
        } else if ((vId == R.id.wv_contents)) {
            // The content view follows the same ownership rule, but it returns false for its own
            // events so the WebView still scrolls and handles links.
            boolean result = false;
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    if (touchActive) {
                        return true;
                    } else {
                        touchActive = true;
                        touchedId = vId;
                        return false;
                    }
                }
                
                case MotionEvent.ACTION_UP: {
                    // Only the owner's release runs the hit test; a tap whose hit type is
                    // IMAGE_TYPE stores the address and posts action 3 after 10 ms.
                    result = (touchedId == vId);
                    if (result) {
                        touchActive = false;
                        touchedId = defaultValue;
                        
                        WebView wvContents = this.findViewById(R.id.wv_contents);
                        WebView.HitTestResult hr = wvContents.getHitTestResult();
                        
                        result = ((hr != null) && (hr.getType() == WebView.HitTestResult.IMAGE_TYPE));
                        if (result) {
                            imageUrl = hr.getExtra();
                            v.postDelayed(new BannerActionRunnable(this, 3), 10L);
                        }
                        return false;
                    }
                } break;
                
                // A cancel on the content view releases ownership whoever holds it, then falls
                // through to the activity's onTouchEvent.
                case MotionEvent.ACTION_CANCEL: {
                    touchActive = false;
                    touchedId = defaultValue;
                } break;
            }
        }
        // Events not handled above, such as ACTION_MOVE on the content view, return the activity's
        // onTouchEvent result.
        return super.onTouchEvent(event);
    }

}
