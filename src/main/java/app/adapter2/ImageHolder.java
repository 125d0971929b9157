/*
 * Caches the emoticon row's ImageView so recycled rows skip findViewById.
 */
package app.adapter2;

import android.widget.ImageView;

public final class ImageHolder {
    public ImageView icon;
}
