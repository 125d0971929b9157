/*
 * ListView adapter that shows GroupItem rows from a raw ArrayList, each with a name, an icon and
 * one of two move buttons. getView inflates item_group_box_edit only when no recycled view is
 * given, and it keeps the subviews in a GroupViewHolder stored as the view's tag. editMode decides
 * which button, iv_box_out or iv_box_in, is visible and wired to this adapter. The visible button
 * is tagged with the row's item. onClick reads that tag and posts a GroupBoxMoveRunnable with
 * direction 0 or 1, but only while clickListener is set.
 */
package app.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.GroupItem;

import java.util.ArrayList;

public final class GroupItemAdapter extends BaseAdapter implements View.OnClickListener {
    public final Context context;
    public final ArrayList items;
    public final LayoutInflater inflater;

    /**
     * Must be set for the move buttons to do anything, because onClick returns early while it is
     * null.
     */
    public GroupClickListener clickListener = null;
    /**
     * Read when a row view is first inflated to choose the visible button. Views reused through
     * convertView keep the button setup they were inflated with.
     */
    public boolean editMode = false;

    public GroupItemAdapter(Context context, ArrayList items) {
        this.items = items;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        return null == items ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        if (null == items) {
            return null;
        }
        try {
            // An index out of range is logged and gives null instead of throwing.
            return (GroupItem) items.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder gvh;

        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_group_box_edit, parent, false);

            gvh = new GroupViewHolder();
            gvh.groupIcon = (ImageView) convertView.findViewById(R.id.iv_group);
            gvh.newArticleBadge = convertView.findViewById(R.id.iv_tweet);
            gvh.groupName = (TextView) convertView.findViewById(R.id.tv_group_name);
            gvh.groupIcon3 = (ImageView) convertView.findViewById(R.id.iv_box_out);
            gvh.groupIcon2 = (ImageView) convertView.findViewById(R.id.iv_box_in);

            if (editMode) {
                gvh.groupIcon3.setOnClickListener(this);
                gvh.groupIcon3.setVisibility(View.VISIBLE);
                gvh.groupIcon2.setVisibility(View.GONE);
            } else {
                gvh.groupIcon2.setOnClickListener(this);
                gvh.groupIcon2.setVisibility(View.VISIBLE);
                gvh.groupIcon3.setVisibility(View.GONE);
            }

            convertView.setTag(gvh);
        } else {
            gvh = (GroupViewHolder) convertView.getTag();
        }

        GroupItem groupItem = null;

        if (null != items) {
            try {
                groupItem = (GroupItem) items.get(position);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        // With no item, only the name is blanked; the icon, badge and button tag of a recycled
        // view keep their previous values.
        if (null == groupItem) {
            gvh.groupName.setText("");
            return convertView;
        }

        gvh.groupName.setText(groupItem.groupName);

        Bitmap b;

        // A non-empty template key is looked up in sessionMap; otherwise the groupId is looked up
        // in cacheMap.
        if (null != groupItem.template && !groupItem.template.isEmpty()) {
            b = (Bitmap) NhWithApp.sessionMap.get(groupItem.template);
        } else {
            b = (Bitmap) NhWithApp.cacheMap.get(groupItem.groupId);
        }

        // If neither lookup finds a bitmap, a fallback comes from sessionMap: key "1" for public
        // groups or a PUBLIC member type, and key "107" for all others. If that key is also
        // missing, b stays null.
        if (b == null) {
            if (!groupItem.publicGroup) {
                if (null != groupItem.memberType && groupItem.memberType.equals("PUBLIC")) {
                    b = (Bitmap) NhWithApp.sessionMap.get("1");
                } else {
                    b = (Bitmap) NhWithApp.sessionMap.get("107");
                }
            } else {
                b = (Bitmap) NhWithApp.sessionMap.get("1");
            }
        }

        // "FUNCTION" items are drawn square, and a missing bitmap clears the icon; every other
        // case gets the rounded drawable.
        if ("FUNCTION".equals(groupItem.memberType) || b == null) {
            gvh.groupIcon.setImageBitmap(b);
        } else {
            androidx.core.graphics.drawable.RoundedBitmapDrawable roundedBitmapDrawable
                    = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), b);

            // corner radius grows with the bitmap width
            int sdkVersion = Build.VERSION.SDK_INT;
            // For example, a 250-pixel-wide bitmap gets radius 40 below API 26 and 30 from API 26
            // on. From 26 on, each band is one step smaller, and a 300–399 band at 40 is added.
            if (sdkVersion < 26) {
                if (b.getWidth() < 200) {
                    roundedBitmapDrawable.setCornerRadius(30);
                } else if (b.getWidth() < 300) {
                    roundedBitmapDrawable.setCornerRadius(40);
                } else {
                    roundedBitmapDrawable.setCornerRadius(50);
                }
            } else {
                if (b.getWidth() < 200) {
                    roundedBitmapDrawable.setCornerRadius(25);
                } else if (b.getWidth() < 300) {
                    roundedBitmapDrawable.setCornerRadius(30);
                } else if (b.getWidth() < 400) {
                    roundedBitmapDrawable.setCornerRadius(40);
                } else {
                    roundedBitmapDrawable.setCornerRadius(50);
                }
            }

            // Anti-aliasing smooths the rounded edges before the drawable replaces whatever icon
            // the recycled view held.
            roundedBitmapDrawable.setAntiAlias(true);
            gvh.groupIcon.setImageDrawable(roundedBitmapDrawable);
        }

        // boardType is compared without a null check, so each item must have a non-null boardType.
        // Only WLOG shows the badge.
        if (groupItem.boardType.equals("WLOG")) {
            gvh.newArticleBadge.setVisibility(View.VISIBLE);
        } else {
            gvh.newArticleBadge.setVisibility(View.GONE);
        }

        // The item is stored on whichever button is active, so onClick can get the group back from
        // the clicked view.
        if (editMode) {
            gvh.groupIcon3.setTag(groupItem);
        } else {
            gvh.groupIcon2.setTag(groupItem);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (null == clickListener) {
            return;
        }

        GroupItem groupBox = (GroupItem) v.getTag();
        if (null == groupBox) {
            return;
        }

        int id = v.getId();

        // iv_box_in maps to direction 0 and iv_box_out to direction 1. The runnable is posted to
        // run 10 ms later through the view, not run inside the click callback.
        if (id == R.id.iv_box_in) {
            v.postDelayed(new GroupBoxMoveRunnable(this, groupBox, 0), 10L);
        } else if (id == R.id.iv_box_out) {
            v.postDelayed(new GroupBoxMoveRunnable(this, groupBox, 1), 10L);
        }
    }
}
