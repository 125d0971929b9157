package app.callbacks2;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.posts.FileWebViewActivity;

import app.home.GroupInviteCallback;

/**
 * Kind 1 runs after a successful group join and closes the invite screen; kind 12 takes the
 * failure of the device password check sent from the file web view.
 */
public final class DeviceVerifyErrorListener implements Runnable, Response.ErrorListener {
    public final Object target;
    /**
     * run is used only with a GroupInviteCallback target, onErrorResponse only with a
     * FileWebViewActivity; any other target throws ClassCastException.
     */
    public final int kind;

    public DeviceVerifyErrorListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // The result is already RESULT_OK when this runs
        ((GroupInviteCallback) target).activity.closeScreen();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        FileWebViewActivity activity = (FileWebViewActivity) target;
        // Every failure shows the timeout message, whatever the cause.
        NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
    }
}
