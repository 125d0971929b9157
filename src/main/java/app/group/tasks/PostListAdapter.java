/*
 * Feeds a list of PostItem rows to a list widget, inflating item_market rows and reusing them
 * through PostItemViewHolder tags. getView binds the thumbnail, title, trimmed content, writer,
 * formatted date and counts. It decides the "new" badge from the post time, lastVisitTime and a
 * clock reading taken once at construction. A null list, or a position outside it, gives zero rows
 * or a blanked row instead of an exception.
 */
package app.group.tasks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import app.callbacks.GlideRequests;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.PostItem;

import java.util.ArrayList;

public final class PostListAdapter extends BaseAdapter {
   public final Context context;
   public final LayoutInflater inflater;
   public final ArrayList items;
   /**
    * Posts registered at or before this time never get the new badge; 0 lets every post qualify.
    */
   public long lastVisitTime;
   /**
    * Taken once, so post age is measured from when the adapter was created, not from each redraw.
    */
   public final long nowMillis;
   /**
    * When false, the new badge is off for all rows.
    */
   public boolean showNewMarks;

   public PostListAdapter(Context ctx, ArrayList dataList) {
      this.showNewMarks = true;
      this.lastVisitTime = 0L;
      this.context = ctx;
      this.items = dataList;
      this.inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.nowMillis = System.currentTimeMillis();
   }

   @Override
   public final int getCount() {
      ArrayList list = this.items;
      return list == null ? 0 : list.size();
   }

   @Override
   public final Object getItem(int idx) {
      ArrayList list = this.items;
      // A missing list gives null, and an out-of-range index is logged and also gives null.
      if (list == null) {
         return null;
      } else {
         PostItem item = null;

         try {
            item = (PostItem)list.get(idx);
         } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
         }

         return item;
      }
   }

   @Override
   public final long getItemId(int position) {
      // Every row reports id 0, so ids cannot tell rows apart.
      return 0L;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      PostItemViewHolder holder;
      // A fresh row is inflated and its views are cached in the tag; a recycled row gets its
      // holder back from the tag instead of new lookups.
      if (convertView == null) {
         holder = new PostItemViewHolder();
         convertView = this.inflater.inflate(R.layout.item_market, parent, false);
         holder.thumbnail = (ImageView)convertView.findViewById(R.id.iv_market);
         holder.newBadge = convertView.findViewById(R.id.iv_new);
         holder.title = (TextView)convertView.findViewById(R.id.tv_title);
         holder.content = (TextView)convertView.findViewById(R.id.tv_contents);
         holder.writer = (TextView)convertView.findViewById(R.id.tv_name);
         holder.date = (TextView)convertView.findViewById(R.id.tv_date);
         holder.readCount = (TextView)convertView.findViewById(R.id.tv_read_count);
         holder.likeLayout = convertView.findViewById(R.id.layout_like);
         holder.likeCount = (TextView)convertView.findViewById(R.id.tv_like_count);
         holder.replyLayout = convertView.findViewById(R.id.layout_reply);
         holder.replyCount = (TextView)convertView.findViewById(R.id.tv_reply_count);
         convertView.setTag(holder);
      } else {
         holder = (PostItemViewHolder)convertView.getTag();
      }

      ArrayList list = this.items;
      PostItem item = null;
      if (list != null) {
         try {
            item = (PostItem)list.get(position);
         } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
         }
      }

      // A missing item blanks the text and hides the optional parts; -1 as a color int is opaque
      // white.
      if (item == null) {
         holder.thumbnail.setBackgroundColor(-1);
         holder.newBadge.setVisibility(View.GONE);
         holder.title.setText("");
         holder.content.setVisibility(View.GONE);
         holder.writer.setText("");
         holder.date.setText("");
         holder.readCount.setText("");
         holder.likeLayout.setVisibility(View.GONE);
         holder.replyLayout.setVisibility(View.GONE);
         return convertView;
      } else {
         // A null URL hides the image; a failed Glide load is logged, and the image view is still
         // made visible.
         if (item.thumbnailUrl == null) {
            holder.thumbnail.setVisibility(View.GONE);
         } else {
            try {
               ((GlideRequests)Glide.with(this.context)).load(item.thumbnailUrl).into(holder.thumbnail);
            } catch (IllegalArgumentException e) {
               e.printStackTrace();
            }

            holder.thumbnail.setVisibility(View.VISIBLE);
         }

         holder.title.setText(item.title);
         // Content that is null, empty or only whitespace hides the content line.
         if (item.content != null && !item.content.isEmpty()) {
            String contents = item.content.trim();
            if (contents.isEmpty()) {
               holder.content.setVisibility(View.GONE);
            } else {
               holder.content.setVisibility(View.VISIBLE);
               holder.content.setText(contents);
            }
         } else {
            holder.content.setVisibility(View.GONE);
         }

         // Example: a post registered 30 hours before nowMillis gives 108,000,000 / 86,400,000 = 1
         // day, so it shows the badge if unread; at 50 hours the result is 2 and the badge stays
         // hidden. Division truncates toward zero, so a post less than a day ahead of nowMillis
         // also counts as day 0.
         if (this.showNewMarks && this.lastVisitTime < item.regDttm) {
            // age of the post in whole days
            long days = (this.nowMillis - item.regDttm) / 86400000L;
            if (days >= 0L && days < 2L) {
               if (item.read) {
                  holder.newBadge.setVisibility(View.GONE);
               } else {
                  holder.newBadge.setVisibility(View.VISIBLE);
               }
            } else {
               holder.newBadge.setVisibility(View.GONE);
            }
         } else {
            holder.newBadge.setVisibility(View.GONE);
         }

         holder.writer.setText(item.writer);
         TextView dateView = holder.date;
         // The shared Date is set just before formatting, so this code must not run on two threads
         // at once.
         NhWithApp.sharedDate.setTime(item.regDttm);
         dateView.setText(NhWithApp.dateFormat.format(NhWithApp.sharedDate));
         // "%,d" groups digits with the default locale's separator; for example, 12345 becomes
         // "12,345" in an English locale.
         holder.readCount.setText(String.format("%,d", item.readCnt));
         // Likes are shown only when evalType is exactly "LIKE"; null, empty or any other value
         // hides them.
         if (item.evalType != null && !item.evalType.isEmpty()) {
            if (item.evalType.equals("LIKE")) {
               holder.likeCount.setText(String.format("%,d", item.likeCnt));
               holder.likeLayout.setVisibility(View.VISIBLE);
            } else {
               holder.likeLayout.setVisibility(View.GONE);
            }
         } else {
            holder.likeLayout.setVisibility(View.GONE);
         }

         // A reply count of 0 hides the reply area.
         if (item.replyCnt == 0) {
            holder.replyLayout.setVisibility(View.GONE);
         } else {
            holder.replyCount.setText(String.format("%,d", item.replyCnt));
            holder.replyLayout.setVisibility(View.VISIBLE);
         }

         return convertView;
      }
   }
}
