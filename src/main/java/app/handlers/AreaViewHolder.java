package app.handlers;

import android.widget.TextView;

/**
 * Caches the name view of one area list row.
 */
public final class AreaViewHolder {
    /**
     * Null until assigned; the holder does no lookup itself.
     */
    public TextView nameView;
}
