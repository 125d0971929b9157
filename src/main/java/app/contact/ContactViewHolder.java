/*
 * Caches the six views of one contact row so recycled rows skip repeated lookups.
 */
package app.contact;

import android.widget.ImageView;
import android.widget.TextView;

public final class ContactViewHolder {
    public ImageView picture;
    public TextView name;
    public TextView depart;
    public ImageView remove;
    public ImageView favorite;
    public ImageView notInstalled;
}
