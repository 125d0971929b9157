/*
 * Feeds poll result rows to a list, one row per PollItem, showing its label, a vote count and a
 * progress bar holding its share of totalCount as a percentage. When clickable, taps on a row's
 * count or icon read the row index from the tapped view's tag and pass it on to a deferred task
 * after a 10 ms delay. Rows are recycled through a PollResultViewHolder kept in each view's tag.
 */
package app.callbacks2;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brisabex.with.R;
import com.brisabex.with.data.PollItem;

import java.util.ArrayList;


public final class PollResultAdapter
extends BaseAdapter
implements View.OnClickListener {
    public final Context context;
    public final LayoutInflater inflater;
    /**
     * May be null; every read checks for that and treats it as empty.
     */
    public final ArrayList items;
    public PollEvaluationListener listener = null;
    /**
     * Read only when a row view is first inflated, so changing it later does not rewire recycled
     * rows.
     */
    public boolean clickable = true;
    /**
     * Starts at 1, so before the caller sets the real total, each percentage is count times 100.
     */
    public int totalCount = 1;

    public PollResultAdapter(final Context context,
                             final ArrayList items) {
        final Object service = context.getSystemService("layout_inflater");
        this.inflater = (LayoutInflater)service;
        this.items = items;
        this.context = context;
    }

    @Override public final int getCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    @Override public final Object getItem(final int i) {
        if (this.items == null) {
            return null;
        }
        try {
            return (PollItem)this.items.get(i);
        } catch (final IndexOutOfBoundsException e) { // ArrayList#get
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every row reports id 0.
     */
    @Override public final long getItemId(final int i) {
        return 0;
    }

    @Override public final View getView(final int position, final View convertView, final ViewGroup parent) {
        final PollResultViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = this.inflater.inflate(R.layout.item_poll_result, parent, false);
            holder = new PollResultViewHolder();
            holder.nameView = view.findViewById(R.id.tv_name);
            holder.countView = view.findViewById(R.id.tv_count);
            holder.progressBar = view.findViewById(R.id.pb_result);
            holder.membersIcon = view.findViewById(R.id.iv_members);
            // Clickable rows get tap listeners on the count and icon; otherwise the icon is
            // removed from layout.
            if (this.clickable) {
                holder.countView.setOnClickListener(this);
                holder.membersIcon.setOnClickListener(this);
            } else {
                holder.membersIcon.setVisibility(8); // GONE
            }
            view.setTag(holder);
        } else {
            holder = (PollResultViewHolder)view.getTag();
        }
        PollItem item = null;
        if (this.items != null) {
            try {
                item = (PollItem)this.items.get(position);
            } catch (final IndexOutOfBoundsException e) { // ArrayList#get
                e.printStackTrace();
            }
        }
        // A missing item at this position blanks the recycled row, so stale text and progress from
        // an earlier item are not shown.
        if (item == null) {
            holder.nameView.setText("");
            holder.countView.setText("");
            if (Build.VERSION.SDK_INT < 24) {
                holder.progressBar.setProgress(0);
            } else {
                holder.progressBar.setProgress(0, true);
            }
            return view;
        }
        holder.nameView.setText(item.itemValue);
        final int percent;
        if (this.totalCount == 0) {
            percent = 0;
        } else {
            // The percentage is truncated, not rounded: a count of 3 with a total of 8 gives 0.375
            // × 100 = 37.5, stored as 37.
            percent = (int)(item.count * 1.0 / this.totalCount * 100.0);
        }
        final Context context = this.context;
        final String str;
        // Counts of 0 and 1 both use the singular format.
        if (item.count < 2) {
            str = context.getString(R.string.format_count);
        } else {
            str = context.getString(R.string.format_counts);
        }
        holder.countView.setText(String.format(str, item.count));
        if (this.clickable) {
            // The position tag is what onClick parses, so it must be refreshed on every bind of a
            // recycled row.
            holder.membersIcon.setTag(position);
            holder.countView.setTag(position);
        }
        if (Build.VERSION.SDK_INT < 24) {
            holder.progressBar.setProgress(percent);
        } else {
            JobTriggerHelper.setProgressAnimated(holder.progressBar, percent);
        }
        return view;
    }

    @Override
    public final void onClick(final View view) {
        if (this.listener == null) {
            return;
        }
        // Relies on the tag set in getView; a tag that is missing or not a number throws here.
        final int position = Integer.parseInt(view.getTag().toString());
        view.postDelayed(new androidx.activity.DeferredSelectionTask(this, view, position, 11, false), 10L);
    }
}
