/*
 * Shows poll items in a list, one inflated item_poll row per entry, with each row's look set by
 * the readOnly, showCheckBox and showRemove flags. Click listeners are attached only when a row is
 * first inflated, while tags and visibility are refreshed on every bind, so the flags should be
 * set before the list is first drawn. A click becomes a deferred selection task keyed by the row
 * position stored in the view tag.
 */
package app.callbacks2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.ItemClickListener;

import com.brisabex.with.R;
import com.brisabex.with.data.PollItem;

import java.util.ArrayList;

public final class PollItemAdapter extends BaseAdapter implements View.OnClickListener {
	public final LayoutInflater inflater;
	public final ArrayList items;
	public ItemClickListener listener;
	public boolean readOnly;
	public boolean showCheckBox;
	public boolean showRemove;

	public PollItemAdapter(Context context, ArrayList list) {
		showRemove = true;
		showCheckBox = false;
		readOnly = false;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = list;
		listener = null;
	}

	@Override
	public final int getCount() {
		// A null list counts as empty instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public final Object getItem(int pos){
		if (items == null) return null;
		try {
			return items.get(pos);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public final long getItemId(int i) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_poll, parent, false);
			holder = new ItemViewHolder();
			// rootView holds the evaluated marker, which takes the check box's place in some
			// read-only rows.
			holder.rootView = convertView.findViewById(R.id.iv_evaluated);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_poll);
			// The check box gets this adapter as its listener only in read-only mode.
			if (readOnly) {
				holder.checkBox.setOnClickListener(this);
				holder.checkBox.setFocusable(true);
			}
			holder.titleText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.thumbImage = (ImageView) convertView.findViewById(R.id.iv_remove);
			if (showRemove) {
				holder.titleText.setOnClickListener(this);
				holder.thumbImage.setOnClickListener(this);
			} else {
				holder.thumbImage.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		PollItem item = null;
		if (items != null) {
			try {
				item = (PollItem) items.get(position);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		// An out-of-range position or a null list leaves item null. The row then shows empty text
		// and keeps whatever tags and visibility it had from recycling.
		if (item == null) {
			holder.titleText.setText("");
		} else {
			holder.titleText.setText(item.itemValue);
			if (showRemove) {
				holder.thumbImage.setTag(position);
				holder.titleText.setTag(position);
			}
			if (readOnly) {
				holder.checkBox.setTag(position);
				// With showCheckBox set, evaluated items show the marker instead of the check box,
				// and the others show the check box with the disabled drawable. Without it, the
				// check box is shown and ticked when the item is evaluated.
				if (showCheckBox) {
					if (item.evaluated) {
						holder.checkBox.setVisibility(View.GONE);
						holder.rootView.setVisibility(View.VISIBLE);
					} else {
						holder.rootView.setVisibility(View.GONE);
						holder.checkBox.setVisibility(View.VISIBLE);
						holder.checkBox.setButtonDrawable(R.drawable.check_box_disable);
					}
				} else {
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.rootView.setVisibility(View.GONE);
					holder.checkBox.setChecked(item.evaluated);
					holder.checkBox.setTag(position);
				}
			}
		}
		return convertView;
	}

	@Override
	public final void onClick(View v) {
		if (listener == null) return;
		// The clicked view's tag must hold the row position as text, or parseInt throws. The
		// selection is posted 10 ms later with this adapter, the view and the position.
		if (!showCheckBox) {
			int position = Integer.parseInt(v.getTag().toString());
			v.postDelayed(new androidx.activity.DeferredSelectionTask(this, v, position, 10, false), 10);
		} else {
			// With showCheckBox set, a tapped check box is unticked again, so a tap leaves it
			// unchecked.
			if (v instanceof CheckBox) {
				((CheckBox) v).setChecked(false);
			}
		}
	}
}
