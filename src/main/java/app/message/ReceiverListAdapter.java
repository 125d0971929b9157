package app.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.MessageReceiver;
import com.brisabex.with.message.MessageViewActivity;

import java.util.ArrayList;

/**
 * Receiver list of a sent message: name, organisation and the time each receiver read it. The
 * caller assigns activity, items and inflater before binding it.
 */
public final class ReceiverListAdapter extends BaseAdapter {

	/**
	 * kind is fixed at construction; nothing in this class reads it.
	 */
	public final int kind;
	public MessageViewActivity activity;
	public ArrayList<MessageReceiver> items;
	public LayoutInflater inflater;

	public ReceiverListAdapter(int kind) {
		this.kind = kind;
	}

	@Override
	public int getCount() {
		// Until items is assigned, the list reports no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an unassigned list or an out-of-range position, and getView then blanks
		// the row.
		if (items == null) return null;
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
		if (convertView == null) {
			// A recycled row keeps the texts of the receiver it showed before, so every path below
			// must set all three views.
			convertView = inflater.inflate(R.layout.item_receiver, parent, false);
		}
		TextView nameView = convertView.findViewById(R.id.tv_name);
		TextView orgView = convertView.findViewById(R.id.tv_org_name);
		TextView dateView = convertView.findViewById(R.id.tv_date);
		MessageReceiver receiver = (MessageReceiver) getItem(position);
		// A missing item still gets a blank row rather than an exception.
		if (receiver == null) {
			nameView.setText("");
			orgView.setText("");
			dateView.setText("");
			return convertView;
		}
		nameView.setText(receiver.receiver);
		orgView.setText(receiver.orgName);
		// A receiver who has not read the message has no confirm time and shows no date.
		dateView.setText(receiver.recvConfirmDttm == 0L ? "" : NhWithApp.formatDateTime(receiver.recvConfirmDttm));
		return convertView;
	}
}
