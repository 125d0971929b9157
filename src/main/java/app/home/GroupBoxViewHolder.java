/*
 * Caches one group row's name label and three buttons; GroupBoxAdapter keeps it as the row tag.
 */
package app.home;

import android.view.View;
import android.widget.TextView;

public final class GroupBoxViewHolder {

    public TextView nameText;
    public View deleteButton;
    public View editButton;
    public View changeButton;

    public GroupBoxViewHolder() {
        super();
    }

}
