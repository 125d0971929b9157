/*
 * Callback that receives the GridView and the index of a selected item.
 */
package app.ui;

import android.widget.GridView;

public interface GridItemListener {

    public void onGridItemSelected(GridView gv, int idx);
}
