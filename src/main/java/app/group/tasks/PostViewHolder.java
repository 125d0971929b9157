/*
 * Plain holder of public, mutable references to one post row's views: text fields, three image
 * views, two grids, and the layout sections and menu around them. It has no logic, so whoever
 * fills it decides what each field points to.
 */
package app.group.tasks;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 게시글 목록 항목의 뷰를 보관하는 ViewHolder.
 */
public final class PostViewHolder {
	public TextView regDttm;
	public TextView recipientName;
	public TextView contents;
	public TextView recipientOrg;
	public TextView likeCount;
	public TextView writer;
	public TextView replyCount;
	public ImageView contentImage;
	public ImageView picture;
	public ImageView likeIcon;
	public GridView verticalImagesGrid;
	public GridView imagesGrid;
	public View header;
	public View singleImageLayout;
	public View likeLayout;
	public View replyLayout;
	public View imagesLayout;
	public View scrollImageLayout;
	public View moreMenu;
}
