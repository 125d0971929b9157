/*
 * Feeds the group box list: each row shows a group's name and member count plus three buttons
 * whose clicks become GroupBoxActionTask runs. getView tags each button with its row's GroupItem
 * so the shared onClick can recover the item and, from the button's view id, pick action 0, 1 or
 * 2. A null list counts as empty, and an out-of-range position yields a null item instead of an
 * exception.
 */
package app.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brisabex.with.R;
import com.brisabex.with.data.GroupItem;

import java.util.ArrayList;
import java.util.Locale;

public final class GroupBoxAdapter extends BaseAdapter
        implements View.OnClickListener {

    /**
     * Raw list whose elements are cast to GroupItem when read; any other element type fails with
     * ClassCastException.
     */
    public ArrayList groupItems;

    public LayoutInflater inflater;

    public GroupBoxesListener listener;

    @Override
    public final int getCount() {
        return groupItems == null ? 0 : groupItems.size();
    }

    @Override
    public final Object getItem(int position) {
        if (groupItems == null) {
            return null;
        }
        try {
            return (GroupItem) groupItems.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        GroupBoxViewHolder holder;
        // Inflation and the view lookups happen only for a new row; a recycled convertView gets
        // its holder back from its tag, so the listeners are attached once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_box, parent, false);
            holder = new GroupBoxViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_group_name);
            holder.deleteButton = convertView.findViewById(R.id.iv_group_del);
            holder.editButton = convertView.findViewById(R.id.iv_group_name_edit);
            holder.changeButton = convertView.findViewById(R.id.iv_group_list_change);
            holder.deleteButton.setOnClickListener(this);
            holder.editButton.setOnClickListener(this);
            holder.changeButton.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (GroupBoxViewHolder) convertView.getTag();
        }
        GroupItem item;
        if (groupItems == null) {
            item = null;
        } else {
            try {
                item = (GroupItem) groupItems.get(position);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                item = null;
            }
        }
        // A missing item blanks the label and clears the button tags, which makes onClick ignore
        // presses on that row.
        if (item == null) {
            holder.nameText.setText("");
            holder.deleteButton.setTag(null);
            holder.editButton.setTag(null);
            holder.changeButton.setTag(null);
        } else {
            // Example: a group named Family with 1234 members shows as Family (1,234) in an
            // English locale, since %,d uses the default locale's grouping separator.
            holder.nameText.setText(String.format(Locale.getDefault(), "%s (%,d)", item.groupName, item.memberCount));
            holder.deleteButton.setTag(item);
            holder.editButton.setTag(item);
            holder.changeButton.setTag(item);
        }
        return convertView;
    }

    @Override
    public final void onClick(View v) {
        if (listener == null) {
            return;
        }
        GroupItem tag = (GroupItem) v.getTag();
        if (tag == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.iv_group_del) {
            // The task goes onto the clicked view's queue to run about 10 ms later instead of
            // inside the click callback.
            v.postDelayed(new GroupBoxActionTask(this, tag, 0), 10L);
        } else if (id == R.id.iv_group_name_edit) {
            v.postDelayed(new GroupBoxActionTask(this, tag, 1), 10L);
        } else if (id == R.id.iv_group_list_change) {
            v.postDelayed(new GroupBoxActionTask(this, tag, 2), 10L);
        }
    }

}
