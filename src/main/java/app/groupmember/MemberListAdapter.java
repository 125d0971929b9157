/*
 * Binds ContactItem rows to item_group_member views for the group-member lists, reusing row views
 * through MemberViewHolder. Flags set on the adapter choose the row style: editMode shows a
 * member-type switch, choiceMode shows a checkbox, and otherwise the row is read-only.
 * useThumbnail chooses between loading a thumbnail through Glide and taking a bitmap from the
 * app's caches. The displayed name and department line depend on the global user type. Switch taps
 * are forwarded as a delayed DispatchTask, and only when clickListener is set.
 */
package app.groupmember;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;

import java.util.ArrayList;

import util.JsonMapperProvider;
import app.callbacks.GlideRequests;
import app.task2.DispatchTask;
import util.UrlBuilder;

/**
 * Holds the caller's list itself, so changes made to it show after the list view is refreshed.
 */
public final class MemberListAdapter extends BaseAdapter implements View.OnClickListener {

    public final ArrayList items;
    public final LayoutInflater inflater;
    public boolean useThumbnail = false;
    public boolean showInstalledState;
    public boolean choiceMode;
    public boolean showDepart = false;
    public boolean editMode = false;
    public GroupMemberResponseHandler clickListener = null;
    public final Context context;

    /**
     * Sets up a choice list that draws cached bitmaps and shows checkboxes.
     */
    public MemberListAdapter(Context context, ArrayList items) {
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        showInstalledState = false;
        choiceMode = true;
        this.context = context;
    }

    /**
     * The type argument is not read. This form gives a read-only list that loads thumbnails
     * through Glide.
     */
    public MemberListAdapter(Context context, ArrayList items, int type) {
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        showInstalledState = false;
        choiceMode = false;
        useThumbnail = true;
        this.context = context;
    }

    /**
     * Joins the non-empty department levels, starting from level1, with " > " and stops at the
     * first null or empty level. The line is hidden when level1 is missing. For example, "Sales",
     * "East" and an empty level3 give "Sales > East".
     */
    public static void bindDepart(final ContactItem data, final MemberViewHolder viewHolder) {
        String level1;
        if ((level1 = data.level1) == null) {
            viewHolder.departView.setText("");
            viewHolder.departView.setVisibility(View.GONE);
        } else if (level1.isEmpty()) {
            viewHolder.departView.setText("");
            viewHolder.departView.setVisibility(View.GONE);
        } else {
            viewHolder.departView.setVisibility(View.VISIBLE);
            if ((level1 = data.level2) == null) {
                viewHolder.departView.setText(data.level1);
            } else if (level1.isEmpty()) {
                viewHolder.departView.setText(data.level1);
            } else if ((level1 = data.level3) == null) {
                JsonMapperProvider.setJoinedText(data.level1, " > ", data.level2, viewHolder.departView);
            } else if (level1.isEmpty()) {
                JsonMapperProvider.setJoinedText(data.level1, " > ", data.level2, viewHolder.departView);
            } else if ((level1 = data.level4) == null || level1.isEmpty() || ((level1 = data.level5) == null || level1.isEmpty())) {
                if (data.level4 == null) {
                    viewHolder.departView.setText(data.level1 + " > " + data.level2 + " > " + data.level3);
                } else if (data.level4.isEmpty()) {
                    viewHolder.departView.setText(data.level1 + " > " + data.level2 + " > " + data.level3);
                } else {
                    viewHolder.departView.setText(JsonMapperProvider.builder(data.level1, " > ", data.level2, " > ", data.level3).append(" > ").append(data.level4).toString());
                }
            } else {
                // All five levels are present, so the full five-part path is shown.
                viewHolder.departView.setText(UrlBuilder.appendAllAndJoin(JsonMapperProvider.builder(data.level1, " > ", data.level2, " > ", data.level3), " > ", data.level4, " > ", data.level5));
            }
        }
    }

    /**
     * Returns null instead of throwing when the list is null or the position is out of range, and
     * getView relies on that to blank the row.
     */
    @Override
    public final ContactItem getItem(int position) {
        if (items == null) {
            return null;
        } else {
            try {
                return (ContactItem) items.get(position);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Matches by userId rather than identity. It clears selected on the first match and returns
     * true, or returns false when no item matches.
     */
    public final boolean deselectItem(final ContactItem item2) {
        for (final Object o : items) {
            final ContactItem item = (ContactItem) o;
            if (item.userId.equals(item2.userId)) {
                item.selected = false;
                return true;
            }
        }
        return false;
    }

    @Override
    public final int getCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final MemberViewHolder viewHolder;
        // The layout flags are applied only when a row is first inflated, so changing editMode or
        // choiceMode later affects only newly inflated rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_member, parent, false);
            viewHolder = new MemberViewHolder();
            viewHolder.pictureView = convertView.findViewById(R.id.iv_picture);
            viewHolder.memberMarkView = convertView.findViewById(R.id.iv_member_mark);
            viewHolder.pictureBgView = convertView.findViewById(R.id.iv_picture_bg);
            viewHolder.nameView = convertView.findViewById(R.id.tv_name);
            viewHolder.departView = convertView.findViewById(R.id.tv_depart);
            viewHolder.switchView = convertView.findViewById(R.id.iv_member_switch);
            viewHolder.choiceLayout = convertView.findViewById(R.id.layout_choice);
            viewHolder.choiceBox = convertView.findViewById(R.id.cb_choice);
            viewHolder.noUseLayout = convertView.findViewById(R.id.layout_no_use);
            if (editMode) {
                viewHolder.choiceLayout.setVisibility(View.GONE);
                viewHolder.switchView.setVisibility(View.VISIBLE);
                // The adapter itself handles switch taps, and the row's item is read back from the
                // switch's tag.
                viewHolder.switchView.setOnClickListener(this);
            } else if (choiceMode) {
                viewHolder.choiceBox.setClickable(false);
            } else {
                viewHolder.choiceBox.setVisibility(View.GONE);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MemberViewHolder) convertView.getTag();
        }
        final ContactItem data = getItem(position);
        // A missing item blanks the text but leaves the rest of the recycled row as it was.
        if (data == null) {
            viewHolder.nameView.setText("");
            viewHolder.departView.setText("");
            return convertView;
        }
        if (editMode) {
            // The item is stored on the switch so that onClick can find which member was tapped.
            viewHolder.switchView.setTag(data);
            // Members of type "M" show the member mark with the off switch drawable, and all other
            // types show the on drawable.
            if ("M".equals(data.memberType)) {
                viewHolder.memberMarkView.setVisibility(View.VISIBLE);
                viewHolder.switchView.setBackgroundResource(R.drawable.group_member_off);
            } else {
                viewHolder.memberMarkView.setVisibility(View.GONE);
                viewHolder.switchView.setBackgroundResource(R.drawable.group_member_on);
            }
        } else if (choiceMode) {
            // When installed state is shown, contacts that are not installed get the no-use layout
            // instead of a checkbox.
            if (showInstalledState) {
                if (data.installed) {
                    viewHolder.choiceBox.setVisibility(View.VISIBLE);
                    if (choiceMode) viewHolder.choiceBox.setChecked(data.selected);
                    viewHolder.noUseLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.choiceBox.setVisibility(View.GONE);
                    viewHolder.noUseLayout.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.choiceBox.setVisibility(View.VISIBLE);
                if (choiceMode) viewHolder.choiceBox.setChecked(data.selected);
            }
        } else {
            if (showInstalledState) {
                if (data.installed) {
                    viewHolder.noUseLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.noUseLayout.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.noUseLayout.setVisibility(View.GONE);
            }
            viewHolder.choiceBox.setVisibility(View.GONE);
        }
        // The name layout depends on the app's user type. "E" shows the job title, the vacation
        // type and the department. "R" shows these only when showDepart is set. Any other type
        // shows the name alone.
        switch (NhWithApp.userType) {
            case "E":
                // The vacation type is added in parentheses unless it is null, empty or the
                // excluded literal. For example, "Ann" with no job title and vacation type "Leave"
                // gives "Ann  (Leave)", with two spaces.
                viewHolder.nameView.setText(data.name + " " + (data.jobTitle == null ? "" : data.jobTitle) + " " + (data.vacationType != null && !data.vacationType.equals("") && !data.vacationType.equals("출근") ? '(' + data.vacationType + ')' : ""));
                bindDepart(data, viewHolder);
                break;
            case "R":
                if (showDepart) {
                    JsonMapperProvider.setJoinedText(data.name, " ", data.jobTitle == null ? "" : data.jobTitle, viewHolder.nameView);
                    bindDepart(data, viewHolder);
                } else {
                    viewHolder.nameView.setText(data.name);
                    viewHolder.departView.setText("");
                    viewHolder.departView.setVisibility(View.GONE);
                }
                break;
            default:
                viewHolder.nameView.setText(data.name);
                viewHolder.departView.setText("");
                viewHolder.departView.setVisibility(View.GONE);
                break;
        }
        if (useThumbnail) {
            try {
                // Clears any pending Glide load on the reused view, so the picture from an earlier
                // row is not shown in this one.
                Glide.with(context).clear(viewHolder.pictureView);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // The default picture is set first and stays when there is no thumbnail or the load
            // fails.
            viewHolder.pictureView.setImageResource(R.drawable.profile_person);
            if (data.thumbnail != null) {
                viewHolder.pictureBgView.setBackgroundResource(R.drawable.contact_mask);
                try {
                    ((GlideRequests) Glide.with(context)).load(data.thumbnail).into(viewHolder.pictureView);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Looks in thumbnailCache first and falls back to previewCache only for remote
            // contacts. With neither, the default picture is shown.
            Bitmap bitmap = (Bitmap) NhWithApp.thumbnailCache.get(data.userId);
            if (bitmap == null && data.isRemote) bitmap = (Bitmap) NhWithApp.previewCache.get(data.userId);
            if (bitmap == null) {
                viewHolder.pictureView.setImageResource(R.drawable.profile_person);
            } else {
                // Wraps the cached bitmap in a circular drawable without changing the cached
                // bitmap.
                androidx.core.graphics.drawable.RoundedBitmapDrawable roundedBitmap = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                roundedBitmap.setCircular(true);
                roundedBitmap.setAntiAlias(true);
                viewHolder.pictureView.setImageDrawable(roundedBitmap);
            }
        }
        return convertView;
    }

    @Override
    public final void onClick(final View view) {
        ContactItem data;
        // Taps do nothing unless clickListener is set. Otherwise task 18 with the tagged item is
        // posted 20 ms later.
        if (clickListener != null) {
            data = (ContactItem) view.getTag();
            if (data != null) {
                view.postDelayed(new DispatchTask(this, 18, data), 20L);
            }
        }
    }

}
