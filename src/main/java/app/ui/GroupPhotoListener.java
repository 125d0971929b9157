/*
 * Glide callback that stores a loaded group photo on GroupActivity. It falls back to a bundled
 * thumbnail when the bitmap is null, then posts deferred action 18 on the activity's overlay 10 ms
 * later. A failed load shows a toast instead. The activity field must be set before the request
 * starts, otherwise both callbacks do nothing beyond returning.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.group.tasks.GroupActivityDeferredAction;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.group.GroupActivity;

public final class GroupPhotoListener implements RequestListener {

    public GroupActivity activity;

    @Override
    public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        // The request must deliver a Bitmap, because any other resource type fails this cast.
        Bitmap receivedBitmap = (Bitmap)resource;
        if (activity != null) {
            if (receivedBitmap == null) {    
                activity.thumbnailBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.main_thumb_107);
            }
            else {
                activity.thumbnailBitmap = receivedBitmap;
            }
            activity.overlay.postDelayed(new GroupActivityDeferredAction(activity, 18), 10L);
        }
        // Returning true tells Glide the listener handled the resource, so the target itself is
        // not given it.
        return true;
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        if (activity != null) {
            NhWithApp.showToast(activity.getString(R.string.loading_photo_fail));
        }
        // Returning false lets Glide go on to notify the target of the failure.
        return false;
    }
}
