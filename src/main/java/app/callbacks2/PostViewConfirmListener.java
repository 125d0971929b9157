/*
 * Handles a confirmation dialog's tap the same way for every button: it shows the overlay, then
 * runs deferred action 12 after 10 ms.
 */
package app.callbacks2;

import android.content.DialogInterface;

import com.brisabex.with.posts.PostViewActivity;

public final class PostViewConfirmListener implements DialogInterface.OnClickListener {
    public final PostViewActivity activity;
    public final int mode;

    public PostViewConfirmListener(PostViewActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PostViewActivity a = activity;
        a.showOverlay();
        a.overlay.postDelayed(new DeferredAction(this, 12), 10L);
    }
}
