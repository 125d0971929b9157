/*
 * Plain holder for the views of one group list row: container, icon, three text fields and a
 * badge.
 */
package app.group.tasks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class GroupItemViewHolder {
    public View contentView;
    public ImageView icon;
    public TextView dateText, titleText, countText;
    public View badgeView;
}
