/*
 * Shows message items in rows built from item_message, keeping each row's views in a
 * MessageViewHolder stored as the view tag so recycled rows skip the lookups. getView reads the
 * item, picks sender or receiver text by message type, and shows the delete check box only while
 * removable is true. A change to removable reaches a row only when that row is next bound.
 */
package app.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.fragment.app.FragmentActivity;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.MessageItem;

import java.util.ArrayList;

/**
 * List adapter for received and sent messages; in removable (edit) mode every row shows a check
 * box that mirrors the item's delete mark.
 */
public final class MessageListAdapter extends BaseAdapter {

	public final LayoutInflater inflater;
	/**
	 * Each element is cast to MessageItem in getView, so the list must hold only MessageItem
	 * objects.
	 */
	public final ArrayList items;
	public boolean removable = false;

	public MessageListAdapter(FragmentActivity activity, ArrayList items) {
		this.items = items;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		if (items == null) return null;
		// A null list or a position out of range gives null, which getView turns into blank text.
		try {
			return items.get(position);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_message, parent, false);
			holder = new MessageViewHolder();
			holder.titleView = convertView.findViewById(R.id.tv_title);
			holder.countView = convertView.findViewById(R.id.tv_count);
			holder.dateView = convertView.findViewById(R.id.tv_date);
			holder.senderView = convertView.findViewById(R.id.tv_sender);
			holder.checkBox = convertView.findViewById(R.id.cb_choice);
			// The row click toggles the mark, so the box itself takes no touches.
			holder.checkBox.setClickable(false);
			holder.checkBox.setFocusable(false);
			holder.iconView = convertView.findViewById(R.id.iv_icon);
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}

		MessageItem item = (MessageItem) getItem(position);
		if (item == null) {
			// A recycled row is blanked so it does not show the text of the message it held
			// before; the icon and check box keep their last state.
			holder.titleView.setText("");
			holder.senderView.setText("");
			holder.dateView.setText("");
			holder.countView.setText("");
			return convertView;
		}

		holder.titleView.setText(item.title);
		holder.dateView.setText(NhWithApp.formatDateTime(item.chgDttm));
		// A sent message names its receiver and their count, a received one its sender; unread
		// received messages show the icon.
		if (item.type == MessageItem.MESSAGE_TYPE_SEND) {
			holder.senderView.setText(item.receiver);
			// A count of 1 or less leaves the field empty: 3 receivers show "3", a single receiver
			// shows nothing.
			holder.countView.setText(item.receiverCnt > 1 ? String.valueOf(item.receiverCnt) : "");
			holder.iconView.setVisibility(View.GONE);
		} else {
			holder.senderView.setText(item.sender);
			holder.countView.setText("");
			holder.iconView.setVisibility(item.isRead ? View.GONE : View.VISIBLE);
		}

		if (removable) {
			holder.checkBox.setVisibility(View.VISIBLE);
			// Each bound row sets the check state from bDel, so a recycled box never carries
			// another message's mark.
			holder.checkBox.setChecked(item.bDel);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		return convertView;
	}
}
