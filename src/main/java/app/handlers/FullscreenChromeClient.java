/*
 * Chrome client that shows HTML5 custom views such as fullscreen video over the whole window,
 * opens popup windows in a new WebView, and routes file-chooser requests into a WebLinkActivity.
 * onShowCustomView wraps the page's view in a black TouchBlockingLayout, adds it to the decor view
 * and sets the fullscreen window flag. onHideCustomView undoes this and notifies the stored
 * callback, so customView, fullscreenContainer and customViewCallback are set and cleared
 * together. When webActivity is null, popups and file choosers are refused, while custom views
 * still work through hostActivity.
 */
package app.handlers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import app.callbacks.ActionClickListener;
import app.leave.MultiModeWebViewClient;
import app.message.PermissionHelper;
import com.brisabex.with.R;
import com.brisabex.with.more.WebLinkActivity;

public final class FullscreenChromeClient extends WebChromeClient {
    /**
     * May be null; onCreateWindow and onShowFileChooser both check it before use.
     */
    public final WebLinkActivity webActivity;
    /**
     * Window owner whose decor view receives the fullscreen container and whose window flags are
     * toggled.
     */
    public final Activity hostActivity;
    /**
     * Non-null exactly while a custom view is showing. A second show request is rejected while it
     * is set.
     */
    public View customView = null;
    public TouchBlockingLayout fullscreenContainer;
    public CustomViewCallback customViewCallback = null;
    /**
     * One instance serves both the inner view and the container, so each fills its parent and is
     * centred.
     */
    public final FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

    public FullscreenChromeClient(WebLinkActivity activity, Activity owner) {
        this.webActivity = activity;
        this.hostActivity = owner;
    }

    /**
     * Sets or clears FLAG_FULLSCREEN on the host window. Clearing also resets system UI
     * visibility, on the custom view or on the container when no custom view is set.
     */
    public void setFullScreen(final boolean enabled) {
        final Window window = this.hostActivity.getWindow();
        final WindowManager.LayoutParams attrs = window.getAttributes();
        if (enabled) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (this.customView == null) {
                this.fullscreenContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            } else {
                this.customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
        // Changes to the attributes take effect only once they are written back with
        // setAttributes.
        window.setAttributes(attrs);
    }

    @Override
    public void onCloseWindow(WebView window) {
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean is_dialog, boolean is_user, final Message result_message) {
        // A host that is not a WebLinkActivity (the message view) opens no popup windows.
        if (this.webActivity == null) return false;
        final WebView popup_webview = new WebView(this.webActivity);
        // The WebView passed back through the transport becomes the popup. Sending the message
        // hands it to the WebView that asked for the new window.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) result_message.obj;
        transport.setWebView(popup_webview);
        result_message.sendToTarget();
        /* 새 창의 페이지 이동 처리 */
        popup_webview.setWebViewClient(new MultiModeWebViewClient(this, 9));
        // Returning true tells the WebView a window was created; the false returned without
        // webActivity cancels the popup.
        return true;
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        // A hide with no custom view showing, such as a repeated hide, returns here and leaves the
        // state untouched.
        if (this.customView == null) {
            return;
        }
        this.setFullScreen(false); // Hide the "fullscreen" browser UI
        final FrameLayout decor = (FrameLayout) this.hostActivity.getWindow().getDecorView();
        // Removing the container takes the page's view off the window. The fields are cleared
        // before onCustomViewHidden, so the client already counts as idle when the WebView reacts
        // to it.
        decor.removeView(this.fullscreenContainer);
        decor.requestLayout();
        decor.invalidate();
        this.fullscreenContainer = null;
        this.customView = null;
        this.customViewCallback.onCustomViewHidden(); // Notify the custom View callback that we are done
        this.customViewCallback = null;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        if (this.customView != null) { // Don't allow for Multiple Video Streams
            callback.onCustomViewHidden();
            return;
        }
        final Activity activity = this.hostActivity;
        final FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        // Kind 0 consumes every touch that reaches the container, so views underneath in the decor
        // view get no taps while the custom view is shown.
        this.fullscreenContainer = new TouchBlockingLayout(activity, 0);
        this.fullscreenContainer.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.black));
        this.fullscreenContainer.addView(view, this.containerParams);
        // The decor view spans the whole window, so the container covers all of the activity's
        // content.
        decor.addView(this.fullscreenContainer, this.containerParams);
        this.customView = view;
        this.setFullScreen(true);
        this.customViewCallback = callback;
        this.fullscreenContainer.requestLayout();
        this.fullscreenContainer.invalidate();
    }

    @Override
    public void onShowCustomView(View view, int requested_orientation, CustomViewCallback callback) {
        // The requested orientation is ignored, and the two-argument overload does the work.
        this.onShowCustomView(view, callback);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // Without a WebLinkActivity there is no chooser to open.
        if (this.webActivity == null) return false;
        /* 파일 선택기 호출 */
        this.webActivity.filePathCallback = callback;
        // Only the first entry decides. An array like {"", "image/png"} counts as empty and is
        // replaced by the default.
        final String[] accept_types = params.getAcceptTypes();
        if (accept_types.length > 0 && !accept_types[0].isEmpty()) {
            this.webActivity.pendingMimeTypes = accept_types;
        } else {
            // With no accept type given, the image type is used as the single default.
            this.webActivity.pendingMimeTypes = new String[1];
            this.webActivity.pendingMimeTypes[0] = this.webActivity.getString(R.string.image_type);
        }
        if (params.isCaptureEnabled()) {
            // Below Android 6.0, permissions are granted at install time, so the chooser opens
            // directly with the first type.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                this.webActivity.openFileChooser(this.webActivity.pendingMimeTypes[0]);
                return true;
            }
            final String mime_type = this.webActivity.pendingMimeTypes[0];
            // With camera permission the chooser opens at once with the first MIME type. Otherwise
            // the permission flow runs, and no chooser opens during this call.
            if (PermissionHelper.checkCameraPermission(this.webActivity) == PackageManager.PERMISSION_GRANTED) {
                this.webActivity.openFileChooser(mime_type);
            } else {
                // 카메라 사용을 위한 권한 요청
                final String camera_permission = Manifest.permission.CAMERA;
                // When a rationale is due, a dialog explains the need. Yes goes to
                // ActionClickListener kind 6 and No to WebLinkDialogClickListener kind 1.
                if (PermissionHelper.shouldShowCameraRationale(this.webActivity)) {
                    // 권한 요청 이유 설명
                    final String camera_describe = this.webActivity.getString(R.string.permission_camera);
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(this.webActivity);
                    dialog.setTitle(this.webActivity.getString(R.string.permission_title));
                    dialog.setMessage(camera_describe);
                    dialog.setPositiveButton(this.webActivity.getString(R.string.dialog_yes),
                                             new ActionClickListener(this.webActivity, this.webActivity,
                                                                     6));
                    dialog.setNegativeButton(this.webActivity.getString(R.string.dialog_no),
                                             new WebLinkDialogClickListener(this.webActivity,
                                                                            1));
                    dialog.show();
                } else {
                    PermissionHelper.requestPermissions(this.webActivity,
                            new String[]{camera_permission});
                }
            }
        } else {
            // Without capture, every accepted type is passed to the chooser, not only the first.
            this.webActivity.openChooserWithMimeTypes(this.webActivity.pendingMimeTypes);
        }
        // Under the WebChromeClient contract, returning true means the stored callback must
        // eventually be invoked, with null to cancel.
        return true;
    }
}
