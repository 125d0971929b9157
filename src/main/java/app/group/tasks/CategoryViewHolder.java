/*
 * Holds one category row's title, tap and bar views so GroupCategoryAdapter can reuse them.
 */
package app.group.tasks;

import android.view.View;
import android.widget.TextView;

/**
 * GroupCategoryAdapter용 ViewHolder.
 */
public final class CategoryViewHolder {
	public TextView titleView;
	public View tapView;
	public View barView;
}
