/*
 * Caches one poll result row's child views so getView can skip findViewById on recycled rows.
 */
package app.callbacks2;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class PollResultViewHolder {
    public TextView nameView;
    public TextView countView;
    public ProgressBar progressBar;
    public ImageView membersIcon;
}
