/*
 * Adapter that feeds category rows to a ListView from the categories list. Each row view is
 * inflated once and then reused through a CategoryViewHolder stored as the view's tag. The caller
 * sets inflater and categories directly: a null list counts as empty, and out-of-range positions
 * are logged and treated as having no item. A selected category gets its own text color and
 * tap-line background, and the last row hides its separator bar.
 */
package app.group.tasks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brisabex.with.R;
import com.brisabex.with.data.GroupCategory;

import java.util.ArrayList;

/**
 * 그룹 카테고리 목록을 표시하는 ListView 어댑터.
 * CategoryViewHolder 패턴을 사용해 findViewById 호출 최소화.
 */
public final class GroupCategoryAdapter extends BaseAdapter {

	public LayoutInflater inflater;
	public ArrayList<GroupCategory> categories;

	@Override
	public final int getCount() {
		// A list that has not been set reports zero rows instead of throwing.
		if (categories == null) {
			return 0;
		}
		return categories.size();
	}

	@Override
	public final Object getItem(int position) {
		if (categories == null) {
			return null;
		}
		// An out-of-range position logs the exception and returns null instead of propagating it.
		try {
			return categories.get(position);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public final long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		CategoryViewHolder viewHolder;
		// A recycled row already carries its holder as its tag, so only new rows are inflated and
		// have their views looked up.
		if (view == null) {
			view = inflater.inflate(R.layout.item_group_category, parent, false);
			viewHolder = new CategoryViewHolder();
			viewHolder.titleView = (TextView) view.findViewById(R.id.tv_name);
			viewHolder.tapView = view.findViewById(R.id.v_line_tap);
			viewHolder.barView = view.findViewById(R.id.v_line_bar);
			view.setTag(viewHolder);
		} else {
			viewHolder = (CategoryViewHolder) view.getTag();
		}

		GroupCategory category = null;
		if (categories != null) {
			try {
				category = categories.get(position);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}

		// With no category, only the title is cleared before returning, and the colors and bar
		// visibility are left untouched.
		if (category == null) {
			viewHolder.titleView.setText("");
			return view;
		}

		String title = category.categoryName;
		viewHolder.titleView.setText(title);

		if (category.selected) {
			viewHolder.titleView.setTextColor(-16777216);
			viewHolder.tapView.setBackgroundColor(-15110689);
		} else {
			viewHolder.titleView.setTextColor(-8947849);
			viewHolder.tapView.setBackgroundColor(0);
		}

		// 마지막 항목에는 구분선 표시 안 함
		if (position == categories.size() - 1) {
			viewHolder.barView.setVisibility(View.GONE);
		} else {
			viewHolder.barView.setVisibility(View.VISIBLE);
		}

		return view;
	}

}
