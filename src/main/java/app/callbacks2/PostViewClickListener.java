/*
 * Handles taps on the post view screen's dialogs: mode picks the dialog and which picks the
 * button. Most branches show the loading overlay, then post the real work on the overlay view with
 * a 10 ms delay, so the overlay can draw before the work starts. The posted tasks receive this
 * listener and reach the activity through it.
 */
package app.callbacks2;

import android.content.DialogInterface;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.posts.PostViewActivity;

public final class PostViewClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final PostViewActivity activity;

    public PostViewClickListener(PostViewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PostViewActivity a;
        switch (mode) {
            case 0:
                // STORAGE PERMISSION REQUEST
                a = activity;
                // Request code 1 identifies this request when the permission result comes back.
                androidx.core.app.ActivityCompat.requestPermissions(a,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
                    1);
                break;
            case 1:
                // PERMISSION REFUSED NOTICE
                a = activity;
                // The type records which feature asked; any value other than 0 or 1 gives no
                // toast.
                if (a.permissionRequestType == 0)
                    NhWithApp.showToast(a.getString(R.string.permission_storage_refusal));
                else if (a.permissionRequestType == 1)
                    NhWithApp.showToast(a.getString(R.string.permission_image_save_refusal));
                break;
            case 2:
                // SHARE OPTION BUTTON CLICKED
                a = activity;
                // Buttons 0 and 2 show the overlay before their share task, button 1, which opens
                // the write screen, does not, and any other button does nothing.
                switch (which) {
                    case 0:
                        a.showOverlay();
                        a.overlay.postDelayed(new ShareArticleRunnable(this, 0), 10L);
                        break;
                    case 1:
                        a.overlay.postDelayed(new ShareArticleRunnable(this, 1), 10L);
                        break;
                    case 2:
                        a.showOverlay();
                        a.overlay.postDelayed(new ShareArticleRunnable(this, 2), 10L);
                        break;
                }
                break;
            case 3:
                // Only the first five buttons do anything, and the button index is passed on to
                // the task along with 1.
                if (which == 0 || which == 1 || which == 2 || which == 3 || which == 4) {
                    a = activity;
                    a.showOverlay();
                    a.overlay.postDelayed(new ActionRunnable(this, which, 1), 10L);
                }
                break;
            case 4:
                a = activity;
                a.showOverlay();
                a.overlay.postDelayed(new DeferredAction(this, 10), 10L);
                break;
            case 5:
                // IMAGE SELECT DIALOG BUTTON CLICKED
                a = activity;
                // Button 0 starts camera capture and button 1 starts media picking; neither shows
                // the overlay.
                if (which == 0)
                    a.overlay.postDelayed(new PostViewLoadRunnable(this, 0), 10L);
                else if (which == 1)
                    a.overlay.postDelayed(new PostViewLoadRunnable(this, 1), 10L);
                break;
            // Any mode not listed above runs deferred action 11.
            default:
                a = activity;
                a.showOverlay();
                a.overlay.postDelayed(new DeferredAction(this, 11), 10L);
        }
    }
}
