package app.group.tasks;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 게시글 목록 항목의 뷰를 보관하는 ViewHolder.
 */
public final class PostViewHolder {
	/**
	 * Views for one post row, cached in the row's tag so findViewById runs once per inflated row.
	 */
	public TextView dateText;
	public TextView nameText;
	public TextView contentText;
	public TextView badgeText;
	public TextView likeCountText;
	public TextView statusText;
	public TextView moreText;
	public ImageView badgeImage;
	public ImageView profileImage;
	public ImageView statusIcon;
	public GridView thumbGrid;
	public GridView photoGrid;
	public View rootView;
	public View footerLayout;
	public View likeLayout;
	public View commentLayout;
	public View shareLayout;
	public View statusLayout;
	public View moreLayout;
}
