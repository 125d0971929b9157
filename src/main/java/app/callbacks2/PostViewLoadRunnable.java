/*
 * Starts image capture in mode 0 or media picking in any other mode for the post view, and stores
 * the returned URI on the activity. Both paths first set the permission request type to 2, a value
 * the refusal notice answers with no toast.
 */
package app.callbacks2;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.posts.PostViewActivity;

public final class PostViewLoadRunnable implements Runnable {
    public final int mode;
    public final PostViewClickListener parent;

    public PostViewLoadRunnable(PostViewClickListener parent, int mode) {
        this.mode = mode;
        this.parent = parent;
    }

    @Override
    public final void run() {
        PostViewActivity a;
        switch (mode) {
            case 0:
                a = parent.activity;
                a.permissionRequestType = 2;
                a.captureUri = NhWithApp.instance.requestCamera(a);
                break;
            default:
                a = parent.activity;
                a.permissionRequestType = 2;
                // Request code 11, with true, goes to the picker.
                a.captureUri = NhWithApp.instance.pickMedia(a, 11, true, null);
        }
    }
}
