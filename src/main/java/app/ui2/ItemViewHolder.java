/*
 * Keeps a list row's root view and its title text view together in one object.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

public final class ItemViewHolder {
	
	public View rootView;
	public TextView titleView;
}
