/*
 * Holds a single label TextView reference for a list row.
 */
package app.contact;

import android.widget.TextView;

public final class LabelHolder {
    public TextView label;
}
