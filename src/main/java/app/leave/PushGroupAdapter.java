/*
 * Adapter that shows one row per group push setting from pushes, each with the group name, a
 * checkbox and an on/off label. Rows are reused through a PushItemHolder kept in the view tag.
 * Each checkbox carries its Push in its own tag, so a click can find the setting it belongs to.
 */
package app.leave;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brisabex.with.R;
import com.brisabex.with.data.Push;

import java.util.ArrayList;

public final class PushGroupAdapter extends BaseAdapter implements View.OnClickListener {

    public LayoutInflater inflater;

    /**
     * Raw list of Push items. When it is null, getCount reports 0 and getItem returns null.
     */
    public ArrayList pushes;

    public PushGroupAdapterListener listener;

    @Override
    public final int getCount() {
        return pushes == null ? 0 : pushes.size();
    }

    @Override
    public final Object getItem(final int position) {
        return pushes == null ? null : (Push) pushes.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }

    @Override
    public final View getView(final int position, final View returnedView, final ViewGroup parent) {
        final View view;
        final PushItemHolder itemHolder;
        if (returnedView == null) {
            view = inflater.inflate(R.layout.item_push, parent, false);
            itemHolder = new PushItemHolder();
            itemHolder.groupName = (TextView) view.findViewById(R.id.tv_group_name);
            itemHolder.pushCheckBox = (CheckBox) view.findViewById(R.id.cb_push);
            // The adapter itself listens to each checkbox. The listener is set once, when the row
            // is created, and kept when the row is reused.
            itemHolder.pushCheckBox.setOnClickListener(this);
            itemHolder.pushStatus = (TextView) view.findViewById(R.id.tv_push);
            view.setTag(itemHolder);
        } else {
            view = returnedView;
            itemHolder = (PushItemHolder) returnedView.getTag();
        }

        final Push push = pushes == null ? null : (Push) pushes.get(position);

        if (push == null) {
            itemHolder.groupName.setText("");
            itemHolder.pushCheckBox.setChecked(false);
            itemHolder.pushStatus.setText("");
        } else {
            itemHolder.groupName.setText(push.from);
            // The tag is updated on every bind, so a reused checkbox points at the Push now shown
            // in that row.
            itemHolder.pushCheckBox.setTag(push);
            itemHolder.pushCheckBox.setChecked(push.allowed);

            if (push.allowed) {
                itemHolder.pushStatus.setText(R.string.push_on);
            } else {
                itemHolder.pushStatus.setText(R.string.push_off);
            }
        }

        return view;
    }

    @Override
    public final void onClick(final View view) {
        // With no listener assigned, a click only toggles the checkbox and nothing is posted.
        if (listener != null) {
            if (view instanceof CheckBox) {
                final Push push = (Push) view.getTag();
                view.postDelayed(new TaskRunnable(PushGroupAdapter.this, 1, push), 10);
            }
        }
    }
}
