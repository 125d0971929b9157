/*
 * Plain holder for one row's root view, checkbox, title text and thumbnail image, with no behavior
 * of its own.
 */
package app.callbacks2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder {

  public CheckBox checkBox;
  public View rootView;
  public TextView titleText;
  public ImageView thumbImage;
}
