/*
 * Plain holder for one ImageView reference, with no behavior of its own.
 */
package app.home;

import android.widget.ImageView;

public final class IconHolder {

    public ImageView icon;

    public IconHolder() {
        super();
    }

}
