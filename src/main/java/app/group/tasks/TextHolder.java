package app.group.tasks;

import android.widget.TextView;

/**
 * Mutable holder for a single TextView that starts out null.
 */
public final class TextHolder {
    public TextView label;
}
