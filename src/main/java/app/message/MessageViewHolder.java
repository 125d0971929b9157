/*
 * Bundles the text views, checkbox and icon of one message row.
 */
package app.message;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class MessageViewHolder {
	
	public TextView titleView;
    public TextView countView;
    public TextView dateView;
	public TextView senderView;
	
	public CheckBox checkBox;

	public ImageView iconView;
}
