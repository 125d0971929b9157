/*
 * Caches a file row's remove icon and name text between binds.
 */
package app.callbacks2;

import android.widget.ImageView;
import android.widget.TextView;

public final class AttachFileViewHolder {
    public ImageView removeIcon;
    public TextView nameSizeText;
}
