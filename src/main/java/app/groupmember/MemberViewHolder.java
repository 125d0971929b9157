/*
 * Caches the views of one inflated item_group_member row, so MemberListAdapter looks each view up
 * only once and reuses them when the row is recycled.
 */
package app.groupmember;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class MemberViewHolder {
    public ImageView pictureView;
    public View memberMarkView;
    public ImageView pictureBgView;
    public TextView nameView;
    public TextView departView;
    public ImageView switchView;
    public View choiceLayout;
    public CheckBox choiceBox;
    public View noUseLayout;
}
