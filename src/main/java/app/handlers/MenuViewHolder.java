/*
 * Holds a menu row's name and icon views, reused through the row view's tag.
 */
package app.handlers;

import android.widget.ImageView;
import android.widget.TextView;

public final class MenuViewHolder {
    public TextView nameView;
    public ImageView iconView;
}
