/*
 * Pairs a label TextView with an icon ImageView for one item view.
 */
package app.handlers;

import android.widget.ImageView;
import android.widget.TextView;

public final class MenuItemHolder
{
	public TextView	label;
	public ImageView	icon;
}
