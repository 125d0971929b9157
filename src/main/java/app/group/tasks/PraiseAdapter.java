/*
 * Binds praise posts to list rows: the praised recipient's round photo, name and organisation, the
 * post text, its images, the recommender line, and the reply and like counts. Each row's views are
 * looked up once and kept in a PostViewHolder stored as the row's tag. Clickable parts carry their
 * list position as a tag, and one shared click handler posts a delayed task with that position.
 * The public fields are filled from outside. getView uses the inflater, userId, recipientBitmaps
 * and context without null checks, so these must be set before the list draws.
 */
package app.group.tasks;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import app.callbacks.GlideRequests;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.PostItem;

import app.ui.GridItemListener;
import app.ui.ItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public final class PraiseAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Recipient id to photo; a missing key or a null value falls back to the default profile
	 * image.
	 */
	public HashMap recipientBitmaps;
	public LayoutInflater inflater;
	/**
	 * List of PostItem; null is treated as an empty list.
	 */
	public ArrayList items;
	/**
	 * Compared with one fixed id to hide the recommender line.
	 */
	public String userId;
	public ItemClickListener listener;
	public GridItemListener gridImageHelper;
	public Context context;

	@Override
	public final int getCount() {
		if(null==items){
			return 0;
		}
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		if(null==items){
			return null;
		}
		PostItem item = null;
		try {
			item = (PostItem) items.get(position);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		PostViewHolder viewHolder;
		View resultView = convertView;
		String uid = this.userId;

		// A new row has its views looked up and its click handlers attached. A recycled row reuses
		// the holder from its tag, so handlers are attached only once per view.
		if (convertView == null) {
			resultView = this.inflater.inflate(R.layout.item_praise, parent, false);
			viewHolder = new PostViewHolder();

			viewHolder.header = resultView.findViewById(R.id.layout_header);
			viewHolder.header.setOnClickListener(this);
			viewHolder.picture = (ImageView) resultView.findViewById(R.id.iv_picture);
			viewHolder.recipientName = (TextView) resultView.findViewById(R.id.tv_recipient_name);
			viewHolder.recipientOrg = (TextView) resultView.findViewById(R.id.tv_recipient_org);
			viewHolder.regDttm = (TextView) resultView.findViewById(R.id.tv_reg_dttm);
			viewHolder.moreMenu = resultView.findViewById(R.id.iv_more_menu);
			viewHolder.moreMenu.setOnClickListener(this);
			viewHolder.contents = (TextView) resultView.findViewById(R.id.tv_contents);
			viewHolder.contents.setOnClickListener(this);
			viewHolder.imagesLayout = resultView.findViewById(R.id.layout_images);
			viewHolder.scrollImageLayout = resultView.findViewById(R.id.layout_scroll_image);
			viewHolder.imagesGrid = (GridView) resultView.findViewById(R.id.grid_images);
			viewHolder.verticalImagesGrid = (GridView) resultView.findViewById(R.id.grid_vertical_images);
			viewHolder.singleImageLayout = resultView.findViewById(R.id.layout_single_image);
			viewHolder.singleImageLayout.setOnClickListener(this);
			viewHolder.contentImage = (ImageView) resultView.findViewById(R.id.iv_content);
			viewHolder.writer = (TextView) resultView.findViewById(R.id.tv_writer);
			viewHolder.writer.setOnClickListener(this);
			// For one fixed user id the recommender line is hidden, both here at inflation and
			// again when text is bound below.
			if(uid.equals("23e93400-2247-40a7-815c-3f63dd28f79c")) {
				viewHolder.writer.setVisibility(View.GONE);
			}else{
				viewHolder.writer.setVisibility(View.VISIBLE);
			}
			viewHolder.replyLayout = resultView.findViewById(R.id.layout_reply);
			viewHolder.replyLayout.setOnClickListener(this);
			viewHolder.replyCount = (TextView) resultView.findViewById(R.id.tv_reply_count);
			viewHolder.likeLayout = resultView.findViewById(R.id.layout_like);
			viewHolder.likeLayout.setOnClickListener(this);
			viewHolder.likeIcon = (ImageView) resultView.findViewById(R.id.iv_like);
			viewHolder.likeCount = (TextView) resultView.findViewById(R.id.tv_like_count);
			resultView.setTag(viewHolder);
		} else {
			viewHolder = (PostViewHolder) resultView.getTag();
		}

		PostItem item = null;
		if (null != this.items) {
			try {
				item = (PostItem) this.items.get(position);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}

		// A missing item clears the texts, resets the photo and hides the images, so a recycled
		// row shows no stale post.
		if (item == null) {
			viewHolder.picture.setImageResource(R.drawable.profile_person);
			viewHolder.recipientName.setText("");
			viewHolder.recipientOrg.setText("");
			viewHolder.regDttm.setText("");
			viewHolder.contents.setText("");
			viewHolder.imagesLayout.setVisibility(View.GONE);
			viewHolder.writer.setText("");
			viewHolder.replyCount.setText("");
			viewHolder.likeCount.setText("");
			return resultView;
		}else{
			GridItemListener gridHelper = this.gridImageHelper;
			Context con = this.context;
			Bitmap myBm = null;
			if(this.recipientBitmaps.containsKey(item.recipientId)) {
				myBm = (Bitmap) this.recipientBitmaps.get(item.recipientId);
			}

			// A stored photo is drawn as an anti-aliased circle; otherwise the default person
			// image is used.
			if (null == myBm){
				viewHolder.picture.setImageResource(R.drawable.profile_person);
			}else {
				Resources res = con.getResources();
				androidx.core.graphics.drawable.RoundedBitmapDrawable roundedDrawable = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(res, myBm);
				roundedDrawable.setCircular(true);
				roundedDrawable.setAntiAlias(true);
				viewHolder.picture.setImageDrawable(roundedDrawable);
			}

			// Only the recipient name is bold. The HTML is parsed in legacy mode from API 24 on.
			String msg = "<strong>"+item.recipientName+"</strong>님을 칭찬합니다!";
			if(Build.VERSION.SDK_INT < 24){
				viewHolder.recipientName.setText(Html.fromHtml(msg));
			}else{
				viewHolder.recipientName.setText(android.text.Html.fromHtml(msg, android.text.Html.FROM_HTML_MODE_LEGACY));
			}
			viewHolder.recipientOrg.setText("["+item.recipientOrg +"]");
			viewHolder.regDttm.setText(NhWithApp.formatDateTime(item.regDttm));
			viewHolder.header.setTag(Integer.valueOf(position));

			// The more menu appears only on posts whose userId matches the signed-in
			// NhWithApp.userId.
			if(NhWithApp.userId.equals(item.userId)) {
				viewHolder.moreMenu.setVisibility(View.VISIBLE);
				viewHolder.moreMenu.setTag(Integer.valueOf(position));
			}else{
				viewHolder.moreMenu.setVisibility(View.GONE);
			}

			viewHolder.contents.setText(item.content);
			viewHolder.contents.setTag(Integer.valueOf(position));

			// 포스트 이미지 그리드
			if(null==item.images || item.images.isEmpty()){
				viewHolder.imagesLayout.setVisibility(View.GONE);
			}else{
				viewHolder.imagesLayout.setVisibility(View.VISIBLE);
				// With one image, the grid container for this API level is hidden (the vertical
				// grid below 23, the scrolling layout from 23) and the single image view is shown.
				// With several images, the single view is hidden and the matching grid goes to
				// gridImageHelper with the row position.
				if(item.images.size()==1){
					if(android.os.Build.VERSION.SDK_INT < 23) {
						viewHolder.verticalImagesGrid.setVisibility(View.GONE);
					}else{
						viewHolder.scrollImageLayout.setVisibility(View.GONE);
					}
					viewHolder.singleImageLayout.setVisibility(View.VISIBLE);
					String src = item.images.get(0);
					// Lower-casing makes the extension check case-insensitive, so "A.GIF" is
					// loaded as a GIF.
					if(src.toLowerCase().endsWith(con.getString(R.string.file_ext_gif))) {
						try {
							((GlideRequests) Glide.with(con))
									.asGif()
									.load(src)
									.into(viewHolder.contentImage);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						try {
							((GlideRequests) Glide.with(con))
									.load(src)
									.into(viewHolder.contentImage);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
					viewHolder.singleImageLayout.setTag(Integer.valueOf(position));
				}else{
					viewHolder.singleImageLayout.setVisibility(View.GONE);
					if(android.os.Build.VERSION.SDK_INT < 23) {
						viewHolder.verticalImagesGrid.setVisibility(View.VISIBLE);
						gridHelper.onGridItemSelected(viewHolder.verticalImagesGrid, position);
					}else{
						viewHolder.scrollImageLayout.setVisibility(View.VISIBLE);
						gridHelper.onGridItemSelected(viewHolder.imagesGrid, position);
					}
				}

			}
			// Same fixed id as at inflation: the recommender line stays empty and gets no position
			// tag.
			if (uid.equals("23e93400-2247-40a7-815c-3f63dd28f79c")) {
				viewHolder.writer.setText("");
			} else {
				String text = "<font color='#5D8BD4'>추천자 </font><font color='#333333'>: "+item.writer+" " + NhWithApp.formatDateTime(item.regDttm)+"</font>";
				if(Build.VERSION.SDK_INT < 24){
					viewHolder.writer.setText(Html.fromHtml(text));
				}else{
					viewHolder.writer.setText(android.text.Html.fromHtml(text, android.text.Html.FROM_HTML_MODE_LEGACY));
				}
				viewHolder.writer.setTag(Integer.valueOf(position));
			}
			viewHolder.replyLayout.setTag(Integer.valueOf(position));
			// Uses the default locale, so 1234 replies show as "1,234" there.
			viewHolder.replyCount.setText(String.format("%,d", item.replyCnt));
			viewHolder.replyCount.setTag(Integer.valueOf(position));
			// Like controls appear only when evalType is "LIKE". The icon shows whether the
			// current user has already evaluated the post.
			if("LIKE".equals(item.evalType)){
				if(item.evaluated){
					viewHolder.likeIcon.setImageResource(R.drawable.ic_tweet_like_on);
				}else{
					viewHolder.likeIcon.setImageResource(R.drawable.ic_tweet_like_off);
				}
				viewHolder.likeLayout.setTag(Integer.valueOf(position));
				viewHolder.likeLayout.setVisibility(View.VISIBLE);
				viewHolder.likeCount.setText(String.format("%,d", item.likeCnt));
			}else{
				viewHolder.likeLayout.setVisibility(View.GONE);
			}
		}
		return resultView;
	}

	@Override
	public final void onClick(View v) {
		// Clicks are ignored when no listener is set or the view has no position tag. The Integer
		// tag is turned back into an int through its string form.
		if ((this.listener != null) && (v.getTag() != null)) {
			int position = Integer.parseInt(v.getTag().toString());
			// Defers the selection by 10 ms on the view's message queue, passing this adapter, the
			// view, the position, 5 and false.
			v.postDelayed(new androidx.activity.DeferredSelectionTask(this, v, position, 5, false), 10L);
		}
	}
}
