/*
 * Backs a list of image URLs taken from one post's images. Rows are inflated once and reused
 * through an ImageHolder stored in the view's tag. Each image is loaded by Glide, and the click
 * area is tagged with its row position. A click is handed to DeferredTapTask 10 ms later, but only
 * when clickListener is set. On Android 5.0 and 5.1 (API 21 and 22), a post with more than two
 * images shows a "+ N" count on the second row.
 */
package app.group.tasks;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.emoji2.text.DeferredTapTask;

import com.bumptech.glide.Glide;
import com.brisabex.with.R;
import com.brisabex.with.data.PostItem;

import app.callbacks.GlideRequests;
import app.ui.DownloadActivity;

/**
 * 게시물 글 첨부 이미지 목록 어댑터 클래스
 */
public final class PostImageAdapter extends BaseAdapter implements View.OnClickListener {
    // 이미지 클릭 이벤트 처리 대상
    public DownloadActivity clickListener = null;
    // 부모 객체
    public final DownloadActivity context;
    // 이미지 목록 표시 레이아웃 팽창관리자
    public final LayoutInflater inflater;
    // 그려질 이미지의 크기 타입
    public final int size;
    // 이미지 목록이 설정된 게시물 아이템
    public final PostItem post;

    public PostImageAdapter(DownloadActivity context, int size, PostItem post) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.size = size;
        this.post = post;
    }

    @Override
    public final int getCount() {
        // A missing post or image list counts as zero rows.
        return ((post != null && post.images != null) ? post.images.size() : 0);
    }

    @Override
    public final Object getItem(int position) {
        String image = null;
        try {
            if (post != null && post.images != null) {
                image = post.images.get(position);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return image;
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // 뷰 수납통
        final ImageHolder holder;
        // The holder and the click listener are set up only when a row is first inflated; recycled
        // rows get them back from the tag.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_tweet_image, parent, false);
            holder = new ImageHolder();
            holder.image = (ImageView)convertView.findViewById(R.id.iv_image);
            holder.moreText = (TextView)convertView.findViewById(R.id.tv_image_more);
            holder.clickArea = convertView.findViewById(R.id.v_image_click);

            holder.clickArea.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }

        // 현재 이미지 데이터 묶음
        String current = null;
        try {
            if (post != null && post.images != null) {
                current = post.images.get(position);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // A position with no image hides the image view and returns before the click tag and count
        // label are touched.
        if (current == null) {
            // 이미지 데이터 없을 경우
            holder.image.setVisibility(View.GONE);
            return convertView;
        }

        // 이미지 데이터 설정
        if (current.toLowerCase().endsWith(context.getString(R.string.file_ext_gif))) {
            try {
                GlideRequests request = (GlideRequests) Glide.with((Context) context);
                request.loadString(current).into(holder.image);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                GlideRequests request = (GlideRequests) Glide.with((Context) context);
                request.loadString(current).into(holder.image);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        holder.image.setVisibility(View.VISIBLE);
        // The position stored here is what onClick later parses back into a number.
        holder.clickArea.setTag(position);

        // With five images, row 1 shows "+ 3", which is five minus the two rows shown. On other
        // API levels the count label is left as it is.
        if ((Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) && post.images.size() > 2) {
            // 3개 이상의 이미지 첨부일 경우, 오버 이미지 수 추가 표시
            if (position == 1) {
                holder.moreText.setVisibility(View.VISIBLE);
                holder.moreText.setText(String.format("+ %d", post.images.size() - 2));
            } else {
                holder.moreText.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    @Override
    public final void onClick(View v) {
        // Clicks are ignored until a clickListener is assigned.
        if(clickListener == null) return;

        int position = Integer.parseInt(v.getTag().toString());
        v.postDelayed(new DeferredTapTask(this, position, 14), 10L);
    }
}
