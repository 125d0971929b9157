/*
 * Binds a group's menu list to grid cells: getCount and getItem read menus, and getView inflates
 * item_more_menu with the caller's inflater, sets the name and loads the icon with Glide tied to
 * activity. A missing item or image URL clears any pending Glide load, so a recycled cell does not
 * keep the icon of the menu it showed before.
 */
package app.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brisabex.with.R;
import com.brisabex.with.data.Menu;
import com.brisabex.with.group.GroupActivity;

import java.util.ArrayList;

/**
 * Grid of a group's menus, icon and name per cell. The caller assigns activity, menus and inflater
 * before binding it; an empty Menu used as padding shows a blank cell.
 */
public final class MenuListAdapter extends BaseAdapter {

	public final int kind;
	public GroupActivity activity;
	public ArrayList<Menu> menus;
	public LayoutInflater inflater;

	public MenuListAdapter(int kind) {
		this.kind = kind;
	}

	@Override
	public int getCount() {
		return menus == null ? 0 : menus.size();
	}

	@Override
	public Object getItem(int position) {
		if (menus == null) return null;
		// An out-of-range position gives null instead of throwing, and getView then draws an empty
		// cell.
		try {
			return menus.get(position);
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
			convertView = inflater.inflate(R.layout.item_more_menu, parent, false);
		}
		TextView nameView = convertView.findViewById(R.id.tv_name);
		ImageView iconView = convertView.findViewById(R.id.iv_icon);
		Menu menu = (Menu) getItem(position);
		nameView.setText(menu == null || menu.name == null ? "" : menu.name);
		if (menu == null || menu.imageUrl == null) {
			// Clearing cancels a load started for this cell's earlier menu, which could otherwise
			// finish later and overwrite the blank icon.
			try {
				Glide.with(activity).clear(iconView);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			iconView.setImageDrawable(null);
		} else {
			try {
				Glide.with(activity).load(menu.imageUrl).into(iconView);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}
}
