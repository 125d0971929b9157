package app.group.tasks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 게시물 이미지 뷰 관리 수납통
 */
public final class ImageHolder {
    /**
     * Holds the views of one image row, stored as the convertView tag so that recycled rows skip
     * the findViewById calls.
     */
    public View clickArea;
    public ImageView image;
    public TextView moreText;
}
