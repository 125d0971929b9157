/*
 * Holds the header and item type strings shared by group list adapters that also handle drag
 * events.
 */
package app.home;

import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;

public abstract class GroupListAdapter extends BaseAdapter implements View.OnDragListener {

  public static final String headerType;
  public static final String itemType;

  static {
    Color.rgb(66, 116, 175);
    Color.rgb(34, 34, 34);

    headerType = "1";
    itemType = "107";
  }
}
