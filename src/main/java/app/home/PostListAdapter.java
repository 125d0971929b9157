/*
 * Renders PostItem rows for a list. Each row shows group name, title, writer, date and read count,
 * plus, when present, reply, like or vote and file counts, a thumbnail, a pinned marker and a new
 * badge. getView inflates one of two layouts depending on NhWithApp.userType and caches view
 * lookups in a PopupViewHolder stored as the row's tag, so recycled rows skip findViewById. The
 * new badge compares each item's regDttm with currentTime, which callers can change, and with
 * createTime, which is fixed at construction. Setting showNewMark to false turns the badge off
 * entirely.
 */
package app.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.callbacks.GlideRequests;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.PostItem;

import java.util.ArrayList;

public final class PostListAdapter extends BaseAdapter {

    public final Context context;
    public final LayoutInflater inflater;
    /**
     * Both times start as the construction time. currentTime is public and may be changed later,
     * while createTime never changes.
     */
    public final long createTime;
    public boolean showNewMark = true;
    public long currentTime;
    /**
     * The list of PostItem objects is kept by reference; a null list makes the adapter show zero
     * rows.
     */
    public final ArrayList items;

    /**
     * BaseAdapter 를 상속한 게시글 어댑터 생성자
     * @param _context Context
     * @param _items PostItem 객체 list
     */
    public PostListAdapter(Context _context, ArrayList _items) {
        context = _context;
        items = _items;
        inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentTime = System.currentTimeMillis();
        createTime = currentTime;
    }

    @Override
    public final int getCount() {
        return (items == null) ? 0 : items.size();
    }

    /**
     * Out-of-range positions are logged and return null instead of throwing.
     */
    @Override
    public final Object getItem(int position) {
        if(items == null)
            return null;
        try {
            return items.get(position);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public final long  getItemId(int position) {
        // Every row reports id 0, so positions, not ids, tell rows apart.
        return 0;
    }

    @Override
    public final View getView(int position, View itemView, ViewGroup parent) {

        PopupViewHolder viewHolder = null;

        // The layout is chosen by userType only when a new row is inflated; a recycled row keeps
        // the layout it was built with.
        if (itemView == null) {
            if(NhWithApp.userType.equals("E")) {
                itemView = inflater.inflate(R.layout.item_post_e, parent, false);
            } else {
                itemView = inflater.inflate(R.layout.item_post, parent, false);
            }
            // Holder field names do not match their views. imageBanner (iv_thumbnail_right) gets
            // the thumbnail image, thumbnail (iv_poll) gets the poll icon, dateText (tv_name) gets
            // the writer and countText (tv_notice_date) gets the date.
            viewHolder = new PopupViewHolder();
            viewHolder.thumbnail = itemView.findViewById(R.id.iv_poll);
            viewHolder.container = itemView.findViewById(R.id.iv_notice);
            viewHolder.titleText = itemView.findViewById(R.id.tv_group_name);
            viewHolder.subtitleText = itemView.findViewById(R.id.tv_notice_title);
            viewHolder.badgeView = itemView.findViewById(R.id.iv_new);
            viewHolder.dateText = itemView.findViewById(R.id.tv_name);
            viewHolder.countText = itemView.findViewById(R.id.tv_notice_date);
            viewHolder.summaryText = itemView.findViewById(R.id.tv_notice_read_count);
            viewHolder.divider = itemView.findViewById(R.id.layout_reply);
            viewHolder.linkText = itemView.findViewById(R.id.tv_reply_count);
            viewHolder.arrowView = itemView.findViewById(R.id.layout_like);
            viewHolder.closeView = itemView.findViewById(R.id.iv_like);
            viewHolder.indexText = itemView.findViewById(R.id.tv_like_count);
            viewHolder.pageView = itemView.findViewById(R.id.layout_file);
            viewHolder.buttonText = itemView.findViewById(R.id.tv_file_count);
            viewHolder.imageBanner = itemView.findViewById(R.id.iv_thumbnail_right);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (PopupViewHolder) itemView.getTag();
        }
        PostItem item = null;
        if (items != null) {
            try {
                item = (PostItem) items.get(position);
            }
            catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
        }

        // A missing item clears the text fields and hides the badge.
        if(item == null) {
            viewHolder.subtitleText.setText("");
            viewHolder.dateText.setText("");
            viewHolder.countText.setText("");
            viewHolder.summaryText.setText("");
            viewHolder.linkText.setText("");
            viewHolder.buttonText.setText("");
            viewHolder.badgeView.setVisibility(View.GONE);
        } else {
            // Poll posts never show the thumbnail, even when thumbnailUrl is set.
            if(item.thumbnailUrl == null) {
                viewHolder.imageBanner.setVisibility(View.GONE);
            } else if("POLL".equals(item.evalType)) {
                viewHolder.imageBanner.setVisibility(View.GONE);
            } else {
                try {
                    ((GlideRequests) Glide.with(context))
                            .loadString(item.thumbnailUrl).centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(viewHolder.imageBanner);
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Errors while setting up the load are logged, and the thumbnail view is still
                // made visible.
                viewHolder.imageBanner.setVisibility(View.VISIBLE);
            }

            if (item.pinned) {
                viewHolder.container.setVisibility(View.VISIBLE);
            } else {
                viewHolder.container.setVisibility(View.GONE);
            }

            if (item.groupName == null) {
                viewHolder.titleText.setVisibility(View.GONE);
            } else {
                // The group name is wrapped in brackets; for example, "Team" shows as "[Team]".
                viewHolder.titleText.setText("[" + item.groupName + "]");
                viewHolder.titleText.setVisibility(View.VISIBLE);
            }
            if (item.title == null) {
                viewHolder.subtitleText.setVisibility(View.GONE);
            } else {
                viewHolder.subtitleText.setText(item.title);
                viewHolder.subtitleText.setVisibility(View.VISIBLE);
            }

            // 등록 후 이틀이 지나지 않았고 읽지 않은 글에 new 표시
            if(showNewMark) {
                // Only items whose regDttm is not earlier than currentTime reach the day checks.
                // Example with day = 86,400,000: currentTime = createTime = T and regDttm = T +
                // 3,600,000 give cc / day = 0. If the item is unread, newCount = -3,600,000 / day
                // = 0, because Java division truncates toward zero, so the badge shows.
                if(currentTime > item.regDttm) {
                    viewHolder.badgeView.setVisibility(View.GONE);
                } else {
                    long dayMillis = 86400000;
                    long cc = item.regDttm - currentTime;
                    if (cc / dayMillis == 0 || cc / dayMillis == 1) {
                        if (item.read) {
                            viewHolder.badgeView.setVisibility(View.GONE);
                        } else {
                            long newCount = (createTime - item.regDttm) / dayMillis;
                            if (newCount == 0 || newCount == 1) {
                                viewHolder.badgeView.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.badgeView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Items two or more days ahead of currentTime still show the badge when
                        // unread and (createTime − regDttm) / day is 0 or 1, that is, when the
                        // difference is above minus one day and below two days.
                        long newCount = (createTime - item.regDttm) / dayMillis;
                        if (newCount == 0 || newCount == 1) {
                            if (item.read) {
                                viewHolder.badgeView.setVisibility(View.GONE);
                            } else {
                                viewHolder.badgeView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            viewHolder.badgeView.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                viewHolder.badgeView.setVisibility(View.GONE);
            }

            // For userType E the writer is shown whole. Otherwise, names containing the fixed
            // label string are shown whole and the rest lose the part after the last space; for
            // example, "ab cd" shows as "ab".
            if(NhWithApp.userType.equals("E")) {
                viewHolder.dateText.setText(item.writer);
            } else {
                if(item.writer == null) {
                    viewHolder.dateText.setText("");
                } else {
                    if(item.writer.contains("위드 관리자")) {
                        viewHolder.dateText.setText(item.writer);
                    } else {

                        int spi = item.writer.lastIndexOf(' ');
                        if(spi == -1) {
                            viewHolder.dateText.setText(item.writer);
                        } else {
                            viewHolder.dateText.setText(item.writer.substring(0, spi));
                        }
                    }
                }
            }

            viewHolder.countText.setText(NhWithApp.formatDateTime(item.regDttm));
            // %,d uses the default locale's grouping; for example, 12345 becomes "12,345" in
            // locales that group with commas.
            viewHolder.summaryText.setText(String.format("%,d", item.readCnt));

            // The reply block is shown only for a non-zero reply count, and its text is set only
            // when it is shown.
            if (item.replyCnt == 0) {
                viewHolder.divider.setVisibility(View.GONE);
            }
            else {
                viewHolder.divider.setVisibility(View.VISIBLE);
                viewHolder.linkText.setText(String.format("%,d", item.replyCnt));
            }

            // With no evaluation type, both the like block and the poll icon are hidden. Otherwise
            // the like block shows only for a non-zero likeCnt.
            if(item.evalType == null || item.evalType.isEmpty()) {
                viewHolder.arrowView.setVisibility(View.GONE);
                viewHolder.thumbnail.setVisibility(View.GONE);
            } else {
                if(item.likeCnt == 0) {
                    viewHolder.arrowView.setVisibility(View.GONE);
                } else {
                    viewHolder.arrowView.setVisibility(View.VISIBLE);
                }

                switch (item.evalType) {
                    case "POLL":
                        // Counts 0 and 1 use format_vote_count; counts of 2 and above use
                        // format_vote_counts.
                        if(item.likeCnt < 2) {
                            viewHolder.indexText.setText(String.format(context.getString(R.string.format_vote_count), item.likeCnt));
                        } else {
                            viewHolder.indexText.setText(String.format(context.getString(R.string.format_vote_counts), item.likeCnt));
                        }
                        viewHolder.closeView.setVisibility(View.GONE);
                        viewHolder.thumbnail.setVisibility(View.VISIBLE);
                        // For a known status, the poll icon uses on or off images depending on
                        // whether the viewer evaluated, and PREPARING has a single image. A null
                        // or unknown status hides the icon.
                        if(item.status == null) {
                            viewHolder.thumbnail.setVisibility(View.GONE);
                        } else {
                            switch (item.status) {
                                case "PROCEEDING":
                                    if (item.evaluated) {
                                        viewHolder.thumbnail.setImageResource(R.drawable.ic_poll_on);
                                    } else {
                                        viewHolder.thumbnail.setImageResource(R.drawable.ic_poll_off);
                                    }
                                    break;
                                case "PREPARING":
                                    viewHolder.thumbnail.setImageResource(R.drawable.ic_poll_preparing);
                                    break;
                                case "CLOSED":
                                    if (item.evaluated) {
                                        viewHolder.thumbnail.setImageResource(R.drawable.ic_poll_closed_on);
                                    } else {
                                        viewHolder.thumbnail.setImageResource(R.drawable.ic_poll_closed_off);
                                    }
                                    break;
                                default:
                                    viewHolder.thumbnail.setVisibility(View.GONE);
                                    break;
                            }
                        }
                        break;
                    // LIKE and VOTE show the count with grouping and make closeView visible. Any
                    // other evalType value changes neither indexText nor these icons.
                    case "LIKE":
                    case "VOTE":
                        viewHolder.indexText.setText(String.format("%,d", item.likeCnt));
                        viewHolder.closeView.setVisibility(View.VISIBLE);
                        viewHolder.thumbnail.setVisibility(View.GONE);
                        break;
                }
            }

            // The file block follows the same rule as replies: it is hidden at zero, and its count
            // text is set only when it is shown.
            if (item.fileCnt == 0) {
                viewHolder.pageView.setVisibility(View.GONE);
            }
            else {
                viewHolder.buttonText.setText(String.format("%,d", item.fileCnt));
                viewHolder.pageView.setVisibility(View.VISIBLE);
            }
        }

        return itemView;
    }
}
