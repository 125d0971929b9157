/*
 * Feeds GroupTweetActivity's posts into a list view, one PostItem per row. getView reuses a
 * TweetViewHolder stored as the row view's tag. It shows either a link-preview card or text with
 * images, then fills in the writer, date, like and reply areas. Each clickable child is tagged
 * with its row index, and onClick posts a deferred selection task that carries that index. Profile
 * pictures come from the userBitmaps map keyed by user id, and other images load through Glide.
 */
package app.group.tasks;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.group.GroupTweetActivity;

import app.callbacks.GlideRequests;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.util.ArrayList;
import java.util.HashMap;

public final class TweetListAdapter extends BaseAdapter implements View.OnClickListener {

    public GroupTweetActivity activity;
    /**
     * Raw list of PostItem; null counts as an empty list.
     */
    public ArrayList items;
    /**
     * Click target; while it is null, all row clicks are ignored.
     */
    public GroupTweetActivity listener;
    public LayoutInflater inflater;
    /**
     * Binds the image grid for posts with several images.
     */
    public GroupTweetActivity gridHelper;
    /**
     * Profile bitmaps keyed by user id; a missing key or a null value shows the default picture.
     */
    public HashMap userBitmaps;

    @Override
    public final void onClick(View view) {
        if (listener == null)
            return;

        Object tag = view.getTag();

        if (tag != null) {
            // Tags hold the Integer row index set in getView, so the tag's string form parses back
            // to that index. Untagged views are ignored.
            int index = Integer.parseInt(tag.toString());

            // The selection runs 10 ms later from the view's message queue rather than inside the
            // click.
            view.postDelayed(new androidx.activity.DeferredSelectionTask(this, view, index, 6, false), 10L);
        }
    }

    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int index) {
        // A null list or an out-of-range index returns null; the index error is printed, not
        // thrown.
        if (items == null)
            return null;

        PostItem item = null;

        try {
            item = (PostItem)items.get(index);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }

        return item;
    }

    @Override
    public final long getItemId(int index) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }

    @Override
    public final View getView(int index, View contentView, ViewGroup parent) {
        GroupTweetActivity gridHelper = this.gridHelper;
        HashMap userBitmaps = this.userBitmaps;
        GroupTweetActivity activity = this.activity;
        TweetViewHolder viewHolder;

        // A fresh row inflates the layout, caches each child in a TweetViewHolder and registers
        // this adapter as the click listener. A recycled row reads the holder back from its tag,
        // so that tag must stay the holder.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.item_tweet, parent, false);
            viewHolder = new TweetViewHolder();

            viewHolder.profileImage = (ImageView)contentView.findViewById(R.id.iv_picture);
            viewHolder.profileImage.setOnClickListener(this);
            viewHolder.nameText = (TextView)contentView.findViewById(R.id.tv_writer_name);
            viewHolder.nameText.setOnClickListener(this);
            viewHolder.dateText = (TextView)contentView.findViewById(R.id.tv_date);
            viewHolder.dateText.setOnClickListener(this);
            // Holder field names do not follow the view ids. contentLayout is the more-menu icon,
            // countText the post text, likeLayout the image area, and shareLayout the like area.
            viewHolder.contentLayout = contentView.findViewById(R.id.iv_more_menu);
            viewHolder.contentLayout.setOnClickListener(this);
            viewHolder.footerLayout = contentView.findViewById(R.id.layout_content);
            viewHolder.countText = (TextView)contentView.findViewById(R.id.tv_contents);
            viewHolder.countText.setOnClickListener(this);
            viewHolder.likeLayout = contentView.findViewById(R.id.layout_images);
            viewHolder.commentLayout = contentView.findViewById(R.id.layout_scroll_image);
            viewHolder.likeGrid = (GridView)contentView.findViewById(R.id.grid_images);
            viewHolder.commentGrid = (GridView)contentView.findViewById(R.id.grid_vertical_images);
            viewHolder.mediaLayout = contentView.findViewById(R.id.layout_single_image);
            viewHolder.mediaLayout.setOnClickListener(this);
            viewHolder.mediaImage = (ImageView)contentView.findViewById(R.id.iv_content);
            viewHolder.attachLayout = contentView.findViewById(R.id.layout_og);
            viewHolder.attachLayout.setOnClickListener(this);
            viewHolder.attachImage = (ImageView)contentView.findViewById(R.id.iv_og);
            viewHolder.moreLayout = contentView.findViewById(R.id.v_og_contents);
            viewHolder.moreText = (TextView)contentView.findViewById(R.id.tv_og_title);
            viewHolder.likeCountText = (TextView)contentView.findViewById(R.id.tv_og_des);
            viewHolder.commentCountText = (TextView)contentView.findViewById(R.id.tv_og_url);
            viewHolder.shareLayout = contentView.findViewById(R.id.layout_like);
            viewHolder.shareLayout.setOnClickListener(this);
            viewHolder.shareImage = (ImageView)contentView.findViewById(R.id.iv_like);
            viewHolder.shareText = (TextView)contentView.findViewById(R.id.tv_like_count);
            viewHolder.replyLayout = contentView.findViewById(R.id.layout_reply);
            viewHolder.replyLayout.setOnClickListener(this);
            viewHolder.replyText = (TextView)contentView.findViewById(R.id.tv_reply_count);
            viewHolder.footerDivider = contentView.findViewById(R.id.layout_tweet_share);
            viewHolder.footerDivider.setOnClickListener(this);

            contentView.setTag(viewHolder);
        } else {
            viewHolder = (TweetViewHolder)contentView.getTag();
        }

        PostItem item = null;

        if (items != null)
            try {
                item = (PostItem)items.get(index);
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }

        // A missing item blanks the text, hides the main optional areas and returns early without
        // binding anything else.
        if (item == null) {
            viewHolder.profileImage.setImageResource(R.drawable.profile_person);

            viewHolder.nameText.setText("");
            viewHolder.dateText.setText("");
            viewHolder.footerLayout.setVisibility(View.GONE);
            viewHolder.countText.setText("");
            viewHolder.likeLayout.setVisibility(View.GONE);
            viewHolder.attachLayout.setVisibility(View.GONE);
            viewHolder.shareLayout.setVisibility(View.GONE);
            viewHolder.replyText.setText("");
            viewHolder.shareText.setText("");

            return contentView;
        }

        Bitmap bitmap = null;

        if (userBitmaps.containsKey(item.userId)) {
            bitmap = (Bitmap)userBitmaps.get(item.userId);
        }

        if (bitmap == null) {
            viewHolder.profileImage.setImageResource(R.drawable.profile_person);
        } else {
            Resources resources = activity.getResources();
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
            drawable.setCircular(true);
            drawable.setAntiAlias(true);
            viewHolder.profileImage.setImageDrawable(drawable);
        }

        viewHolder.profileImage.setTag(index);

        // only the writer gets the more menu
        if (NhWithApp.userId.equals(item.userId)) {

            // For a link post, the writer gets the menu only while it has no replies: replyCnt 0
            // shows it and replyCnt 2 hides it. The writer sees it on every other post.
            if (item.isOg) {
                if (item.replyCnt == 0) {
                    viewHolder.contentLayout.setVisibility(View.VISIBLE);
                    viewHolder.contentLayout.setTag(index);
                } else {
                    viewHolder.contentLayout.setVisibility(View.GONE);
                }
            } else {
                viewHolder.contentLayout.setVisibility(View.VISIBLE);
                viewHolder.contentLayout.setTag(index);
            }
        } else {
            viewHolder.contentLayout.setVisibility(View.GONE);
        }

        if (item.isOg) {

            viewHolder.attachLayout.setVisibility(View.VISIBLE);
            viewHolder.attachLayout.setTag(index);
            viewHolder.footerLayout.setVisibility(View.GONE);

            // The preview picture falls back from ogImage to the first attached image, then to
            // thumbnailUrl. For example, ogImage null with images [a, b] uses a.
            String ogImage = item.ogImage;

            if (ogImage == null) {
                if (item.images == null || item.images.isEmpty()) {
                    ogImage = item.thumbnailUrl;
                } else {
                    ogImage = item.images.get(0);
                }
            }

            // With no picture the rounded background goes on the whole card; with a picture it
            // goes on the text block below the picture.
            if (ogImage == null) {
                viewHolder.attachImage.setVisibility(View.GONE);
                viewHolder.attachLayout.setBackgroundResource(R.drawable.tweet_og_round_bg);
                viewHolder.moreLayout.setBackgroundColor(0);
            } else {
                viewHolder.attachLayout.setBackgroundColor(0);
                viewHolder.moreLayout.setBackgroundResource(R.drawable.tweet_og_bg);
                viewHolder.attachImage.setVisibility(View.VISIBLE);

                try {
                    ((GlideRequests)Glide.with((Context)activity))
                            .loadString(ogImage)
                            .into(viewHolder.attachImage);
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // A null title, or one equal to the fixed placeholder literal, hides the title view.
            if (item.ogTitle == null) {
                viewHolder.moreText.setVisibility(View.GONE);
            } else if (item.ogTitle.equals("제목없음")) {
                viewHolder.moreText.setVisibility(View.GONE);
            } else {
                viewHolder.moreText.setText(item.ogTitle);
                viewHolder.moreText.setVisibility(View.VISIBLE);
            }

            if (item.ogDescription == null) {
                viewHolder.likeCountText.setVisibility(View.GONE);
            } else {
                viewHolder.likeCountText.setVisibility(View.VISIBLE);
                viewHolder.likeCountText.setText(item.ogDescription);
            }

            viewHolder.commentCountText.setText(item.ogUrl);

        } else {
            viewHolder.attachLayout.setVisibility(View.GONE);
            viewHolder.footerLayout.setVisibility(View.VISIBLE);

            if (item.images == null || item.images.isEmpty()) {
                viewHolder.likeLayout.setVisibility(View.GONE);
            } else {
                viewHolder.likeLayout.setVisibility(View.VISIBLE);

                // One image shows the single-image view, and more images use a grid. API 21 and 22
                // use grid_vertical_images, while other versions use the grid inside
                // layout_scroll_image.
                if (item.images.size() == 1) {

                    int version = Build.VERSION.SDK_INT;

                    if (version == 21 || version == 22) {
                        viewHolder.commentGrid.setVisibility(View.GONE);
                    } else {
                        viewHolder.commentLayout.setVisibility(View.GONE);
                    }

                    viewHolder.mediaLayout.setVisibility(View.VISIBLE);
                    String url = item.images.get(0);

                    // A URL whose lower-cased form ends with the GIF extension loads as a GIF
                    // request. Glide errors are printed, not thrown.
                    if (url.toLowerCase().endsWith(activity.getString(R.string.file_ext_gif))) {
                        try {
                            ((GlideRequests)Glide.with((Context)activity))
                                    .asGifRequest()
                                    .load(url)
                                    .into(viewHolder.mediaImage);
                        } catch (IllegalArgumentException ex) {
                            ex.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        try {
                            ((GlideRequests)Glide.with((Context)activity))
                                    .loadString(url)
                                    .into(viewHolder.mediaImage);
                        } catch (IllegalArgumentException ex) {
                            ex.printStackTrace();
                        }
                    }

                    viewHolder.mediaLayout.setTag(index);
                } else {
                    viewHolder.mediaLayout.setVisibility(View.GONE);

                    int version = Build.VERSION.SDK_INT;

                    if (version == 21 || version == 22) {
                        viewHolder.commentGrid.setVisibility(View.VISIBLE);
                        gridHelper.bindImageGrid(viewHolder.commentGrid, index);
                    } else {
                        viewHolder.commentLayout.setVisibility(View.VISIBLE);
                        gridHelper.bindImageGrid(viewHolder.likeGrid, index);
                    }
                }
            }

            // Text is trimmed first, so content made only of whitespace hides the text view, as
            // null or empty content does.
            if (item.content == null || item.content.isEmpty()) {
                viewHolder.countText.setVisibility(View.GONE);
            } else {
                String text = item.content.trim();

                if (text.isEmpty()) {
                    viewHolder.countText.setVisibility(View.GONE);
                } else {
                    viewHolder.countText.setVisibility(View.VISIBLE);
                    viewHolder.countText.setText(text);
                    viewHolder.countText.setTag(index);
                }
            }
        }

        // Users of type "E" see the full writer string. Others see it cut at its last space unless
        // it contains the fixed admin-name literal, so "Alpha Beta" shows "Alpha" and a writer
        // with no space is shown whole.
        if (NhWithApp.userType.equals("E")) {
            viewHolder.nameText.setText(item.writer);
        } else {
            if (item.writer.contains("위드 관리자")) {
                viewHolder.nameText.setText(item.writer);
            } else {
                int pos = item.writer.lastIndexOf(' ');

                if (pos == -1)
                    viewHolder.nameText.setText(item.writer);
                else
                    viewHolder.nameText.setText(item.writer.substring(0, pos));
            }
        }

        viewHolder.nameText.setTag(index);

        viewHolder.dateText.setText(NhWithApp.formatDateTime(item.regDttm));
        viewHolder.dateText.setTag(index);

        // The like area appears only for the "LIKE" eval type. Before API 23 the colour comes from
        // resources, and from API 23 on it comes from PermissionCheck.
        if ("LIKE".equals(item.evalType)) {
            if (item.evaluated) {

                viewHolder.shareImage.setImageResource(R.drawable.ic_tweet_like_on);

                if (Build.VERSION.SDK_INT < 23)
                    viewHolder.shareText.setTextColor(activity.getResources().getColor(R.color.t_39afed));
                else
                    viewHolder.shareText.setTextColor(PermissionCheck.getBlueColor(activity));

            } else {

                viewHolder.shareImage.setImageResource(R.drawable.ic_tweet_like_off);

                if (Build.VERSION.SDK_INT < 23)
                    viewHolder.shareText.setTextColor(activity.getResources().getColor(R.color.message_date_off));
                else
                    viewHolder.shareText.setTextColor(PermissionCheck.getMessageDateOffColor(activity));
            }

            viewHolder.shareLayout.setTag(index);
            viewHolder.shareLayout.setVisibility(View.VISIBLE);

            // The count uses the default locale's grouping separator, so 1234 becomes "1,234" in
            // an English locale.
            viewHolder.shareText.setText(String.format("%,d", item.likeCnt));
        } else {
            viewHolder.shareLayout.setVisibility(View.GONE);
        }

        // The reply and share targets are tagged on every bound row, whatever the post type.
        viewHolder.replyLayout.setTag(index);
        viewHolder.replyText.setText(String.format("%,d", item.replyCnt));
        viewHolder.replyText.setTag(index);

        viewHolder.footerDivider.setTag(index);

        return contentView;
    }

}
