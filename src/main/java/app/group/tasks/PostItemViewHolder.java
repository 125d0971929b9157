/*
 * Caches the child views of one post list row so that PostListAdapter can rebind a recycled row
 * without repeating findViewById lookups; that adapter fills eleven of these fields from the
 * item_market layout.
 */
package app.group.tasks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class PostItemViewHolder {
   public ImageView thumbnail;
   public View newBadge;
   public TextView title;
   public TextView content;
   public View actionLayout;
   public TextView writer;
   public TextView date;
   public View likeLayout;
   public TextView likeCount;
   public View replyLayout;
   public View statusLayout;
   public TextView replyCount;
   public TextView subtitle;
   public View bottomDivider;
   public View badgeLayout;
   public TextView statusText;
   public ImageView icon;
   public View imageFrame;
   public View footerLayout;
   public TextView readCount;
   public TextView footerText;
}
