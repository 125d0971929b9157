/*
 * Feeds a list view with rows of one of two item kinds, fixed at construction: recommended apps or
 * remote menus. Each row view is inflated once, its child views are cached in a holder on the
 * view's tag, and later bindings reuse that holder; row images load through Glide from a URL. A
 * position outside the list or a null list gives an empty row, a null item or a count of zero
 * instead of an error.
 */
package app.handlers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.callbacks.GlideRequests;

import com.bumptech.glide.Glide;
import com.brisabex.with.R;
import com.brisabex.with.data.MoreRemoteApp;
import com.brisabex.with.data.MoreRemoteMenu;

import java.util.ArrayList;

public final class MoreListAdapter extends BaseAdapter {

    // 0: recommended apps, otherwise remote menus
    public final int mode;

    public LayoutInflater inflater;
    /**
     * Raw list whose elements are cast per mode: MoreRemoteApp in mode 0, MoreRemoteMenu
     * otherwise; an element of the other type would fail the cast.
     */
    public ArrayList items;
    public FragmentActivity activity;

    /**
     * Both modes count the same way; a null list counts as 0 rows.
     */
    @Override
    public int getCount() {
        switch (this.mode) {
            case 0:
                if (this.items == null) {
                    return 0;
                }
                return this.items.size();
            default:
                if (this.items == null) {
                    return 0;
                }
                return this.items.size();
        }
    }

    /**
     * An index past the end is caught and logged, returning null rather than throwing.
     */
    @Override
    public Object getItem(int position) {
        switch (this.mode) {
            case 0:
                if (this.items == null) {
                    return null;
                }
                try {
                    return (MoreRemoteApp) this.items.get(position);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    return null;
                }
            default:
                if (this.items == null) {
                    return null;
                }
                try {
                    return (MoreRemoteMenu) this.items.get(position);
                } catch (IndexOutOfBoundsException e2) {
                    e2.printStackTrace();
                    return null;
                }
        }
    }

    /**
     * Every row has id 0 in either mode, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        switch (this.mode) {
            case 0:
                return 0;
            default:
                return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (this.mode) {
            case 0:
                MenuItemHolder holder;
                // attachToRoot is false because the list view adds the row itself.
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.item_recommendation, parent, false);
                    holder = new MenuItemHolder();
                    holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                    holder.label = (TextView) convertView.findViewById(R.id.tv_name);
                    convertView.setTag(holder);
                } else {
                    holder = (MenuItemHolder) convertView.getTag();
                }

                // The item is fetched again here rather than through getItem, with the same null
                // and range guards.
                MoreRemoteApp app = null;
                if (this.items != null) {
                    try {
                        app = (MoreRemoteApp) this.items.get(position);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }

                // A missing item blanks the row with a transparent background and an empty label,
                // so recycled content does not linger.
                if (app == null) {
                    holder.icon.setBackgroundColor(0);
                    holder.label.setText("");
                } else {
                    // With no URL no image request is made; a recycled icon's earlier image or
                    // pending load is cleared, and its background reset.
                    if (app.imageUrl == null) {
                        try {
                            Glide.with((Context) this.activity).clear(holder.icon);
                        } catch (IllegalArgumentException e2) {
                            e2.printStackTrace();
                        }
                        holder.icon.setBackgroundColor(0);
                    } else {
                        // Glide throws IllegalArgumentException when the activity is already
                        // destroyed; it is logged and the row is left as it is.
                        try {
                            ((GlideRequests) Glide.with((Context) this.activity)).load(app.imageUrl).into(holder.icon);
                        } catch (IllegalArgumentException e2) {
                            e2.printStackTrace();
                        }
                    }

                    if (app.name == null) {
                        holder.label.setText("");
                    } else {
                        holder.label.setText(app.name);
                    }
                }
                return convertView;
            default:
                MenuViewHolder menuHolder = null;
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.item_more_menu, parent, false);
                    menuHolder = new MenuViewHolder();
                    menuHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                    menuHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
                    convertView.setTag(menuHolder);
                } else {
                    menuHolder = (MenuViewHolder) convertView.getTag();
                }

                MoreRemoteMenu remoteMenu = null;
                if (this.items != null) {
                    try {
                        remoteMenu = (MoreRemoteMenu) this.items.get(position);
                    } catch (IndexOutOfBoundsException e3) {
                        e3.printStackTrace();
                    }
                }

                // Menu rows use -1, which is opaque white as an ARGB int, as the empty icon
                // background, unlike the transparent 0 of app rows.
                if (remoteMenu == null) {
                    menuHolder.nameView.setText("");
                    menuHolder.iconView.setBackgroundColor(-1);
                } else {
                    if (remoteMenu.imageUrl == null) {
                        menuHolder.iconView.setBackgroundColor(-1);
                    } else {
                        try {
                            ((GlideRequests) Glide.with((Context) this.activity)).load(remoteMenu.imageUrl).into(menuHolder.iconView);
                        } catch (IllegalArgumentException e4) {
                            e4.printStackTrace();
                        }
                    }

                    // A null name is set as an empty label, so a recycled row never keeps the
                    // previous name.
                    if (remoteMenu.name == null) {
                        menuHolder.nameView.setText("");
                    } else {
                        menuHolder.nameView.setText(remoteMenu.name);
                    }
                }
                return convertView;
        }
    }

    /**
     * Menu-mode constructor: gets the inflater from the activity's layout_inflater system service
     * and keeps the given list by reference, so later changes to that list show after a notify.
     */
    public MoreListAdapter(FragmentActivity activity, ArrayList items) {
        this.mode = 1;
        this.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        this.items = items;
        this.activity = activity;
    }

    /**
     * App-mode constructor sets only the mode; inflater, items and activity stay null, so the
     * count is 0 until those fields are filled in.
     */
    public MoreListAdapter() {
        this.mode = 0;
    }
}
