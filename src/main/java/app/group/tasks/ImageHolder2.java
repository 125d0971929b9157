/*
 * Plain holder for one mutable ImageView reference, set and read by callers.
 */
package app.group.tasks;

import android.widget.ImageView;

public final class ImageHolder2 {
    public ImageView image;
}
