/*
 * Holds references to the views of one tweet list row, so they can be found once and then reused.
 * The constructor sets nothing, so every field stays null until the code that builds the row
 * assigns it.
 */
package app.group.tasks;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

public final class TweetViewHolder {
    public View contentLayout;
    public ImageView profileImage;
    public TextView nameText;
    public TextView dateText;
    public GridView likeGrid;
    public GridView commentGrid;
    public View replyLayout;
    public View commentLayout;
    public TextView commentCountText;
    public TextView replyText;
    public View shareLayout;
    public ImageView shareImage;
    public TextView shareText;
    public View likeLayout;
    public TextView likeCountText;
    public View footerDivider;
    public View footerLayout;
    public View mediaLayout;
    public ImageView mediaImage;
    public View attachLayout;
    public ImageView attachImage;
    public View moreLayout;
    public TextView moreText;
    public TextView countText;

    public TweetViewHolder() {

    }

}
