/*
 * Supplies a list widget with one row per group, read from a list the caller owns. The constructor
 * stores the caller's list reference and a LayoutInflater. getCount and getItem read that list and
 * treat a null list as empty. getView inflates item_groups only when no recycled row is passed in,
 * caches the row's child views in a GroupItemViewHolder kept as the view's tag, and then fills
 * them from the item at that position. The list is not copied, so later changes to it reach the
 * rows the next time the widget asks.
 */
package app.group.tasks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.callbacks.GlideRequests;

import com.bumptech.glide.Glide;
import com.brisabex.with.R;
import com.brisabex.with.data.GroupItem;

import java.util.ArrayList;

public final class GroupListAdapter extends BaseAdapter {
    public final Context context;
    /**
     * Raw list whose elements are cast to GroupItem when read; it may be null, and then the
     * adapter reports no rows.
     */
    public final ArrayList groups;
    public final LayoutInflater inflater;

    public GroupListAdapter(Context context, ArrayList arrayList) {
        this.context = context;
        this.groups = arrayList;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE, so this yields the
        // context's LayoutInflater.
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        ArrayList arrayList = this.groups;
        if (arrayList == null) {
            return 0;
        }
        return arrayList.size();
    }

    @Override // android.widget.Adapter
    public final Object getItem(int i) {
        ArrayList arrayList = this.groups;
        if (arrayList == null) {
            return null;
        }
        try {
            // Only an out-of-range index is caught and turned into null; an element that is not a
            // GroupItem still throws ClassCastException to the caller.
            return (GroupItem) arrayList.get(i);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override // android.widget.Adapter
    public final long getItemId(int i) {
        // Every row reports id 0, so row ids carry no identity here.
        return 0L;
    }

    @Override // android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        GroupItemViewHolder groupItemViewHolder;
        // The findViewById lookups run once per inflated view. A recycled view is trusted to carry
        // the GroupItemViewHolder tag set below, so only views made by this adapter may come back
        // here.
        if (view == null) {
            view = this.inflater.inflate(R.layout.item_groups, viewGroup, false);
            groupItemViewHolder = new GroupItemViewHolder();
            groupItemViewHolder.icon = (ImageView) view.findViewById(R.id.iv_group);
            groupItemViewHolder.contentView = view.findViewById(R.id.iv_favorite);
            groupItemViewHolder.badgeView = view.findViewById(R.id.iv_store);
            groupItemViewHolder.titleText = (TextView) view.findViewById(R.id.tv_group_name);
            groupItemViewHolder.countText = (TextView) view.findViewById(R.id.tv_group_owner);
            groupItemViewHolder.dateText = (TextView) view.findViewById(R.id.tv_group_des);
            view.setTag(groupItemViewHolder);
        } else {
            groupItemViewHolder = (GroupItemViewHolder) view.getTag();
        }
        GroupItem groupItem = null;
        ArrayList arrayList = this.groups;
        if (arrayList != null) {
            try {
                groupItem = (GroupItem) arrayList.get(i);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        // A missing item, from a null list, an out-of-range index or a null element, blanks both
        // texts and hides the iv_favorite and tv_group_des views (8 is View.GONE).
        if (groupItem == null) {
            groupItemViewHolder.titleText.setText("");
            groupItemViewHolder.countText.setText("");
            groupItemViewHolder.contentView.setVisibility(8);
            groupItemViewHolder.dateText.setVisibility(8);
        } else {
            // A null thumbnailUrl hides the icon. Otherwise Glide loads the URL into it, and the
            // icon is shown (0 is View.VISIBLE) even when the Glide call throws.
            if (groupItem.thumbnailUrl == null) {
                groupItemViewHolder.icon.setVisibility(8);
            } else {
                try {
                    ((GlideRequests) Glide.with(this.context)).load(groupItem.thumbnailUrl).into(groupItemViewHolder.icon);
                } catch (IllegalArgumentException e2) {
                    e2.printStackTrace();
                }
                groupItemViewHolder.icon.setVisibility(0);
            }
            // Each flag sets the visibility both ways, because a recycled row may still show the
            // previous item's state.
            if (groupItem.favorite) {
                groupItemViewHolder.contentView.setVisibility(0);
            } else {
                groupItemViewHolder.contentView.setVisibility(8);
            }
            if (groupItem.useStore) {
                groupItemViewHolder.badgeView.setVisibility(0);
            } else {
                groupItemViewHolder.badgeView.setVisibility(8);
            }
            groupItemViewHolder.titleText.setText(groupItem.groupName);
            groupItemViewHolder.countText.setText(groupItem.groupOwner);
            // The tv_group_des view is shown, with the description as its text, only when a
            // description exists.
            if (groupItem.description == null) {
                groupItemViewHolder.dateText.setVisibility(8);
            } else {
                groupItemViewHolder.dateText.setVisibility(0);
                groupItemViewHolder.dateText.setText(groupItem.description);
            }
        }
        return view;
    }
}
