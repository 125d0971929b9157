/*
 * Caches the views of an org chart row, found again through the row's tag; the user and
 * organization layouts take turns being shown.
 */
package app.handlers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class OrgItemViewHolder {
    public View userLayout;
    public View orgLayout;
    public ImageView orgIcon;
    public TextView orgName;
    public ImageView userPicture;
    public TextView userName;
    public TextView department;
    public View notInstalledIcon;
}
