/*
 * Plain holder for the text, icon, divider and row views of one list row; all fields are public
 * and start null.
 */
package app.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder {

    public TextView nameText;
    public ImageView icon;
    public ImageView arrowIcon;
    public ImageView lockIcon;
    public ImageView editIcon;
    public ImageView deleteIcon;
    public View divider;
    public View row;

    public ItemViewHolder() {

    }
}
