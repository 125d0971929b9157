/*
 * Backs a ListView of groups. getView inflates or recycles a row and fills its GroupViewHolder2.
 * It picks an icon bitmap from the session map or from the per-group map and sets the new-article
 * and tweet badges. Items are read from the list passed in each time a row is drawn. Badge age is
 * measured from createdAt, which is fixed when the adapter is built.
 */
package app.home;

import android.content.Context;
import android.content.res.Resources;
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

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.util.ArrayList;
import java.util.HashMap;

/*
그룹 목록 어댑터
 */
public final class GroupAdapter extends BaseAdapter {
	public final LayoutInflater inflater;
	public final HashMap bitmapsByKey;
	public final ArrayList items;
	/**
	 * Taken once in the constructor and used as "now" for badge age, so that age does not advance
	 * while this adapter lives.
	 */
	public final long createdAt;
	public final Context context;
	/**
	 * Read only when a row is first inflated; recycled rows keep the tv_next visibility they were
	 * created with.
	 */
	public boolean showNext = true;

	public GroupAdapter(Context context, ArrayList items, HashMap bitmapsByKey) {
		this.context = context;
		this.items = items;
		this.bitmapsByKey = bitmapsByKey;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.createdAt = System.currentTimeMillis();
	}

	/**
	 * Wraps the bitmap in an anti-aliased rounded drawable whose corner radius grows with bitmap
	 * width. A null bitmap returns early, leaving whatever image the view already shows.
	 */
	public final void loadRoundedBitmap(ImageView imageView, Bitmap bitmap) {
		if (bitmap == null) return;

		Resources res = context.getResources();
		RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(res, bitmap);
		// Below API 26 the radii are larger for small bitmaps: a 250 px wide bitmap gets 40 there
		// and 30 from API 26 on.
		if (Build.VERSION.SDK_INT < 26) {
			int width = bitmap.getWidth();
			if (width < 200) {
				drawable.setCornerRadius(30.0f);
			} else if (width < 300) {
				drawable.setCornerRadius(40.0f);
			} else {
				drawable.setCornerRadius(50.0f);
			}
		} else {
			int width2 = bitmap.getWidth();
			if (width2 < 200) {
				drawable.setCornerRadius(25.0f);
			} else if (width2 < 300) {
				drawable.setCornerRadius(30.0f);
			} else if (width2 < 400) {
				drawable.setCornerRadius(40.0f);
			} else {
				drawable.setCornerRadius(50.0f);
			}
		}
		drawable.setAntiAlias(true);
		imageView.setImageDrawable(drawable);
	}

	@Override
	public final int getCount() {
		if (this.items == null) return 0;
		return this.items.size();
	}

	@Override
	public final Object getItem(int pos) {
		if (this.items == null) return null;

		// Out-of-range positions are logged and yield null instead of throwing.
		try {
			return (GroupItem) this.items.get(pos);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public final long getItemId(int pos) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public final View getView(int pos, View convertView, ViewGroup parent) {
		GroupViewHolder2 holder;
		View view;

		// Child views are looked up only for fresh rows; the holder travels in the view tag so
		// recycled rows reuse it.
		if (convertView == null) {
			view = this.inflater.inflate(R.layout.item_group, parent, false);
			holder = new GroupViewHolder2();
			holder.groupIcon = (ImageView) view.findViewById(R.id.iv_group);
			holder.tweetIcon = view.findViewById(R.id.iv_tweet);
			holder.newArticleIcon = (ImageView) view.findViewById(R.id.iv_article_new);
			holder.groupName = (TextView) view.findViewById(R.id.tv_group_name);
			View next = view.findViewById(R.id.tv_next);
			if (!this.showNext) {
				next.setVisibility(View.GONE);
			}
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (GroupViewHolder2) convertView.getTag();
		}

		GroupItem item = null;

		if (this.items != null) {
			try {
				item = (GroupItem) this.items.get(pos);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}

		// A missing item still yields a row: a blank name, both badges hidden and the headerType
		// icon.
		if (item == null) {
			holder.groupName.setText("");
			holder.newArticleIcon.setVisibility(View.GONE);
			holder.tweetIcon.setVisibility(View.GONE);

			Bitmap bitmap = (Bitmap) NhWithApp.sessionMap.get(GroupListAdapter.headerType);
			this.loadRoundedBitmap(holder.groupIcon, bitmap);
			return view;
		}

		holder.groupName.setText(item.groupName);

		Bitmap bitmap = null;
		// A non-empty template selects a session-map bitmap; otherwise the per-group bitmap is
		// looked up by groupId.
		if (item.template != null && !item.template.isEmpty()) {
			bitmap = (Bitmap) NhWithApp.sessionMap.get(item.template);
		} else {
			bitmap = (Bitmap) this.bitmapsByKey.get(item.groupId);
		}
		// Fallback when neither map had a bitmap: non-public groups whose memberType is not
		// "PUBLIC" get the headerType icon, and all others get the itemType icon.
		if (bitmap == null) {
			if (!item.publicGroup) {
				if (item.memberType == null || !item.memberType.equals("PUBLIC")) {
					bitmap = (Bitmap) NhWithApp.sessionMap.get(GroupListAdapter.headerType);
				} else {
					bitmap = (Bitmap) NhWithApp.sessionMap.get(GroupListAdapter.itemType);
				}
			} else {
				bitmap = (Bitmap) NhWithApp.sessionMap.get(GroupListAdapter.itemType);
			}
		}
		// FUNCTION rows show the bitmap square; all others go through loadRoundedBitmap.
		if ("FUNCTION".equals(item.memberType)) {
			holder.groupIcon.setImageBitmap(bitmap);
		} else {
			this.loadRoundedBitmap(holder.groupIcon, bitmap);
		}

		long now = this.createdAt;
		// The badge shows only if the last article is newer than viewDttm and its whole-day age
		// against createdAt is 0 or 1; both inner branches run that same age test. An article 30
		// hours old gives 108000000 / 86400000 = 1, so the badge shows; one 50 hours old gives 2,
		// so it is hidden.
		if (item.lastArticleDttm != 0) {
			if (item.lastArticleDttm > item.viewDttm) {
				String tag = NhWithApp.logTag;
				if ((item.lastArticleDttm - item.viewDttm) / 86400000 != 0 && (item.lastArticleDttm - item.viewDttm) / 86400000 != 1) {
					if ((now - item.lastArticleDttm) / 86400000 == 0 || (now - item.lastArticleDttm) / 86400000 == 1) {
						holder.newArticleIcon.setVisibility(View.VISIBLE);
					} else {
						holder.newArticleIcon.setVisibility(View.GONE);
					}
				} else {
					if ((now - item.lastArticleDttm) / 86400000 == 0 || (now - item.lastArticleDttm) / 86400000 == 1) {
						holder.newArticleIcon.setVisibility(View.VISIBLE);
					} else {
						holder.newArticleIcon.setVisibility(View.GONE);
					}
				}
			} else {
				holder.newArticleIcon.setVisibility(View.GONE);
			}
		} else {
			holder.newArticleIcon.setVisibility(View.GONE);
		}

		// Only WLOG boards show the tweet icon.
		if (item.boardType.equals("WLOG")) {
			holder.tweetIcon.setVisibility(View.VISIBLE);
		} else {
			holder.tweetIcon.setVisibility(View.GONE);
		}
		return view;
	}
}
