/*
 * Holds a push row's name, checkbox and status views for reuse.
 */
package app.leave;

import android.widget.CheckBox;
import android.widget.TextView;

public final class PushItemHolder {

    public TextView groupName;
    public CheckBox pushCheckBox;
    public TextView pushStatus;
}
