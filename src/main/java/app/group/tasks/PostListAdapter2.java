/*
 * Binds PostItem rows for a ListView from an untyped list, casting each element to PostItem.
 * getView inflates one of two row layouts depending on whether NhWithApp.userType is "E", caches
 * the row's views in a PostItemViewHolder kept in the view tag, then sets text and visibility
 * field by field from the post. A new-post marker compares the post's regDttm with creationTime
 * and readReferenceTime, and several count bars are shown or hidden by the reply, like and file
 * counts, with later steps overriding earlier ones.
 */
package app.group.tasks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.callbacks.GlideRequests;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.PostItem;

import java.util.ArrayList;

final public class PostListAdapter2 extends BaseAdapter {
    final public Context context;
    /**
     * Kept by reference, not copied; may be null, which makes the list empty. Any element that is
     * not a PostItem throws ClassCastException in getItem and getView.
     */
    final public ArrayList items;
    final public LayoutInflater inflater;
    /**
     * When false, the new-post marker is hidden on every row.
     */
    public boolean showNewBadge = true;

    final public long creationTime;
    /**
     * Public and mutable, unlike creationTime; a post registered before this time never gets the
     * new marker.
     */
    public long readReferenceTime = 0l;

    public PostListAdapter2(Context context, ArrayList items) {
        this.context = context;
        this.items = items;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The chained assignment gives both times the same instant, so readReferenceTime starts
        // equal to creationTime.
        this.creationTime = this.readReferenceTime = System.currentTimeMillis();
    }

    @Override
    final public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    final public Object getItem(int position) {
        if (this.items == null) {
            return null;
        }

        // An out-of-range position is logged and yields null instead of an exception.
        try {
            return (PostItem) this.items.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    final public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0l;
    }

    @Override
    final public View getView(int position, View convertView, ViewGroup parent) {
        PostItemViewHolder viewHolder;
        View view;

        // The layout is chosen only when a row is inflated; a recycled view keeps the layout it
        // was built with. userType must not be null.
        if (convertView == null) {
            if (NhWithApp.userType.equals("E")) {
                view = this.inflater.inflate(R.layout.item_group_post_e, parent, false);
            } else {
                view = this.inflater.inflate(R.layout.item_group_post, parent, false);
            }

            // Holder fields are used by the view they hold rather than by their names: writer is
            // the new marker, date shows the writer, readCount the date, likeCount the read count,
            // subtitle the reply count, statusText the like or vote count and footerText the file
            // count.
            viewHolder = new PostItemViewHolder();
            viewHolder.icon = view.findViewById(R.id.iv_thumbnail);
            viewHolder.thumbnail = view.findViewById(R.id.iv_poll);
            viewHolder.newBadge = view.findViewById(R.id.iv_notice);
            viewHolder.title = view.findViewById(R.id.tv_board_name);
            viewHolder.content = view.findViewById(R.id.tv_notice_title);
            viewHolder.writer = view.findViewById(R.id.iv_new);
            viewHolder.date = view.findViewById(R.id.tv_name);
            viewHolder.readCount = view.findViewById(R.id.tv_notice_date);
            viewHolder.likeLayout = view.findViewById(R.id.layout_read_count);
            viewHolder.likeCount = view.findViewById(R.id.tv_notice_read_count);
            viewHolder.replyLayout = view.findViewById(R.id.layout_group_notice_bar1);
            viewHolder.replyCount = view.findViewById(R.id.layout_reply);
            viewHolder.subtitle = view.findViewById(R.id.tv_reply_count);
            viewHolder.bottomDivider = view.findViewById(R.id.layout_group_notice_bar2);
            viewHolder.actionLayout = view.findViewById(R.id.layout_like);
            viewHolder.statusLayout = view.findViewById(R.id.iv_like);
            viewHolder.statusText = view.findViewById(R.id.tv_like_count);
            viewHolder.badgeLayout = view.findViewById(R.id.layout_group_notice_bar3);
            viewHolder.imageFrame = view.findViewById(R.id.layout_file);
            viewHolder.footerText = view.findViewById(R.id.tv_file_count);

            // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (PostItemViewHolder) view.getTag();
        }

        PostItem postItem;

        if (this.items == null) {
            postItem = null;
        } else {
            try {
                postItem = (PostItem) this.items.get(position);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                postItem = null;
            }
        }

        // A missing item blanks the text views and hides the marker; views not reset here keep
        // what an earlier row left on them.
        if (postItem == null) {
            viewHolder.content.setText("");
            viewHolder.date.setText("");
            viewHolder.readCount.setText("");
            viewHolder.likeCount.setText("");
            viewHolder.subtitle.setText("");
            viewHolder.footerText.setText("");

            viewHolder.writer.setVisibility(View.GONE);

            return view;
        }

        // Polls and posts without a thumbnail URL hide the icon; otherwise Glide loads it
        // center-cropped with all disk caching, and a load error is only logged while the icon is
        // still made visible.
        if (postItem.thumbnailUrl == null) {
            viewHolder.icon.setVisibility(View.GONE);
        } else if ("POLL".equals(postItem.evalType)) {
            viewHolder.icon.setVisibility(View.GONE);
        } else {
            try {
                ((GlideRequests) Glide.with(context)).load(postItem.thumbnailUrl).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.icon);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            viewHolder.icon.setVisibility(View.VISIBLE);
        }

        if (postItem.pinned) {
            viewHolder.newBadge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.newBadge.setVisibility(View.GONE);
        }

        if (postItem.boardName == null) {
            viewHolder.title.setText("");
        } else {
            // For example, board name Notice is shown as [Notice].
            viewHolder.title.setText("["+postItem.boardName+"]");
        }

        // A null title hides the view but leaves its previous text in place.
        if (postItem.title == null) {
            viewHolder.content.setVisibility(View.GONE);
        } else {
            viewHolder.content.setText(postItem.title);
            viewHolder.content.setVisibility(View.VISIBLE);
        }

        long mills, days1, days2;

        // The new badge is shown only for unread posts registered within about a day
        if (this.showNewBadge) {
            if (this.readReferenceTime > postItem.regDttm) {
                viewHolder.writer.setVisibility(View.GONE);
            } else {
                // One day is 86,400,000 ms and long division truncates toward zero. Both inner
                // branches end alike, so only days2 decides: the marker shows when the post is
                // unread, not older than readReferenceTime, and creationTime minus regDttm is
                // under 48 hours and above minus 24 hours. Example: with readReferenceTime =
                // creationTime - 72 h, an unread post at creationTime - 30 h gives days2 = 1 and
                // shows; at creationTime - 50 h days2 = 2 and it hides.
                mills = 1000 * 60 * 60 * 24;
                days1 = (postItem.regDttm - this.readReferenceTime) / mills;
                days2 = (this.creationTime - postItem.regDttm) / mills;

                if ((days1 == 0l) || (days1 == 1l)) {
                    if (postItem.read) {
                        viewHolder.writer.setVisibility(View.GONE);
                    } else if ((days2 == 0l) || (days2 == 1l)) {
                        viewHolder.writer.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.writer.setVisibility(View.GONE);
                    }
                } else if ((days2 == 0l) || (days2 == 1l)) {
                    if (postItem.read) {
                        viewHolder.writer.setVisibility(View.GONE);
                    } else {
                        viewHolder.writer.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.writer.setVisibility(View.GONE);
                }
            }
        } else {
            viewHolder.writer.setVisibility(View.GONE);
        }

        // Role E sees the writer text as stored, and so does any writer containing the fixed label
        // checked here; writer must not be null.
        if (NhWithApp.userType.equals("E")) {
            viewHolder.date.setText(postItem.writer);
        } else if (postItem.writer.contains("위드 관리자")) {
            viewHolder.date.setText(postItem.writer);
        } else {
            // Otherwise the part from the last space on is dropped, e.g. "A B C" shows as "A B"; a
            // writer with no space is shown whole. mills is reused to hold that index.
            mills = postItem.writer.lastIndexOf(' ');

            if (mills == -1) {
                viewHolder.date.setText(postItem.writer);
            } else {
                String str;

                try {
                    str = postItem.writer.substring(0, (int) mills);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    str = null;
                }

                if (str == null) {
                    viewHolder.date.setText(postItem.writer);
                } else {
                    viewHolder.date.setText(str);
                }
            }
        }

        viewHolder.readCount.setText(NhWithApp.formatDateTime(postItem.regDttm));

        // %,d groups digits with the default locale's separator, e.g. 12345 becomes 12,345 in an
        // English locale.
        if (postItem.readCntHidden) {
            viewHolder.likeLayout.setVisibility(View.GONE);
        } else {
            viewHolder.likeLayout.setVisibility(View.VISIBLE);
            viewHolder.likeCount.setText(String.format("%,d", postItem.readCnt));
        }

        // replyLayout and bottomDivider are set again by the evaluation and file blocks below, so
        // the last block that runs decides their visibility.
        if (postItem.replyCnt == 0) {
            viewHolder.replyCount.setVisibility(View.GONE);
            viewHolder.replyLayout.setVisibility(View.GONE);
        } else {
            if (postItem.readCntHidden) {
                viewHolder.replyLayout.setVisibility(View.GONE);
            } else {
                viewHolder.replyLayout.setVisibility(View.VISIBLE);
            }

            viewHolder.replyCount.setVisibility(View.VISIBLE);

            viewHolder.subtitle.setText(String.format("%,d", postItem.replyCnt));
        }

        // No evaluation type hides the like layout, the poll icon and bars 1 and 2.
        if ((postItem.evalType == null) || postItem.evalType.isEmpty()) {
            viewHolder.actionLayout.setVisibility(View.GONE);
            viewHolder.thumbnail.setVisibility(View.GONE);
            viewHolder.replyLayout.setVisibility(View.GONE);
            viewHolder.bottomDivider.setVisibility(View.GONE);
        } else {
            if (postItem.likeCnt == 0) {
                viewHolder.actionLayout.setVisibility(View.GONE);
                viewHolder.replyLayout.setVisibility(View.GONE);
                viewHolder.bottomDivider.setVisibility(View.GONE);
            } else {
                if (postItem.readCntHidden) {
                    viewHolder.replyLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.replyLayout.setVisibility(View.VISIBLE);
                }

                if (postItem.replyCnt == 0) {
                    viewHolder.bottomDivider.setVisibility(View.GONE);
                } else {
                    viewHolder.bottomDivider.setVisibility(View.VISIBLE);
                }

                viewHolder.actionLayout.setVisibility(View.VISIBLE);
            }

            // Only POLL, LIKE and VOTE set statusText and the icons; any other type leaves them as
            // they were.
            switch (postItem.evalType) {
                case "POLL":
                    // A count of 0 or 1 uses the singular format resource, 2 or more the plural
                    // one.
                    if (postItem.likeCnt < 2) {
                        viewHolder.statusText.setText(String.format(this.context.getString(R.string.format_vote_count), postItem.likeCnt));
                    } else {
                        viewHolder.statusText.setText(String.format(this.context.getString(R.string.format_vote_counts), postItem.likeCnt));
                    }

                    viewHolder.statusLayout.setVisibility(View.GONE);
                    // The poll icon is shown here, then hidden again when status is null or not
                    // one of the three known values.
                    viewHolder.thumbnail.setVisibility(View.VISIBLE);

                    if (postItem.status == null) {
                        viewHolder.thumbnail.setVisibility(View.GONE);

                        break;
                    }

                    switch (postItem.status) {
                        case "PREPARING":
                            viewHolder.thumbnail.setImageResource(R.drawable.ic_poll_preparing);

                            break;
                        case "PROCEEDING":
                            // evaluated picks the on or off variant of the icon for proceeding and
                            // closed polls.
                            if (postItem.evaluated) {
                                viewHolder.thumbnail.setImageResource(R.drawable.ic_poll_on);
                            } else {
                                viewHolder.thumbnail.setImageResource(R.drawable.ic_poll_off);
                            }

                            break;
                        case "CLOSED":
                            if (postItem.evaluated) {
                                viewHolder.thumbnail.setImageResource(R.drawable.ic_poll_closed_on);
                            } else {
                                viewHolder.thumbnail.setImageResource(R.drawable.ic_poll_closed_off);
                            }

                            break;
                        default:
                            viewHolder.thumbnail.setVisibility(View.GONE);

                            break;
                    }

                    break;
                case "LIKE":
                case "VOTE":
                    viewHolder.statusText.setText(String.format("%,d", postItem.likeCnt));

                    viewHolder.statusLayout.setVisibility(View.VISIBLE);
                    viewHolder.thumbnail.setVisibility(View.GONE);

                    break;
            }
        }

        // No files hides the file layout and bar 3; with files, bars 1 and 2 are recomputed as
        // above, bar 3 shows only when likeCnt is non-zero, and the file count is shown.
        if (postItem.fileCnt == 0) {
            viewHolder.imageFrame.setVisibility(View.GONE);
            viewHolder.badgeLayout.setVisibility(View.GONE);
        } else {
            if (postItem.readCntHidden) {
                viewHolder.replyLayout.setVisibility(View.GONE);
            } else {
                viewHolder.replyLayout.setVisibility(View.VISIBLE);
            }

            if (postItem.replyCnt == 0) {
                viewHolder.bottomDivider.setVisibility(View.GONE);
            } else {
                viewHolder.bottomDivider.setVisibility(View.VISIBLE);
            }

            if (postItem.likeCnt == 0) {
                viewHolder.badgeLayout.setVisibility(View.GONE);
            } else {
                viewHolder.badgeLayout.setVisibility(View.VISIBLE);
            }

            viewHolder.footerText.setText(String.format("%,d", postItem.fileCnt));
            viewHolder.imageFrame.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
