/*
 * Backs the editor list of WriteItem rows, each a text block, an image or a video, by binding
 * item_write rows through a view holder. Text rows turn a key-down with actionId 0 into a delayed
 * UploadProgressRunnable carrying the row position and caret. Taps on a media row's iv_del view
 * become a delayed DeferredSelectionTask. Both read the row position from the tag that getView
 * sets. focusedPosition and cursorPosition let getView restore focus and caret on the text row it
 * rebuilds.
 */
package app.callbacks2;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brisabex.with.R;
import com.brisabex.with.data.WriteItem;
import com.brisabex.with.view.InputEditText;

import app.callbacks.GlideRequests;
import app.ui.ItemClickListener;
import app.ui.Refreshable;

import java.util.ArrayList;

/**
 * The listeners are public fields that the constructor leaves null. pasteListener must be set
 * before rows are first inflated, because it is attached only then.
 */
public final class WriteItemAdapter extends BaseAdapter implements TextView.OnEditorActionListener, View.OnClickListener {
    public final Context context;
    public final LayoutInflater inflater;
    /**
     * Raw list whose elements getView casts to WriteItem; a null list counts as empty.
     */
    public final ArrayList items;
    public IntPairListener editorActionListener;
    public ItemClickListener itemClickListener;
    /**
     * -1 means no row focus or caret position to restore.
     */
    public int focusedPosition;
    public int cursorPosition;
    public Refreshable pasteListener;

    public WriteItemAdapter(Context context, ArrayList items) {
        this.editorActionListener = null;
        this.itemClickListener = null;
        this.pasteListener = null;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.focusedPosition = -1;
        this.cursorPosition = -1;
    }

    @Override
    public final int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    /**
     * 키보드 입력 처리
     */
    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only a key-down with actionId 0 (IME_NULL) is handled, and only once
        // editorActionListener is set. The task runs 10 ms later rather than inside this callback.
        // Returning false leaves the key to default handling.
        if (null != this.editorActionListener) {
            final KeyEvent keyEvent = event;
            if(keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && actionId == 0) {
                // The row position comes from the tag set in getView; the caret is read now,
                // before the delay.
                int position = Integer.parseInt(v.getTag().toString());
                int cursor = v.getSelectionStart();
                // 지연 처리
                UploadProgressRunnable task = new UploadProgressRunnable(this, v, position, cursor);
                v.postDelayed(task, 10);
            }
        }
        return false;
    }

    @Override
    public final Object getItem(int position) {
        // A null list or an out-of-range position returns null instead of throwing.
        if(this.items == null) {
            return null;
        }
        try {
            return this.items.get(position);
        }
        catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, final ViewGroup parent) {
        InputFormHolder holder;
        // New rows are inflated and wired once; recycled rows get their holder back from the tag,
        // so listeners are not attached again.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_write, parent, false);

            holder = new InputFormHolder();
            holder.editText = (InputEditText)convertView.findViewById(R.id.ed_message);
            // Raw input type 1 is plain single-line text and IME_NULL requests no action key, so
            // Enter reaches onEditorAction with actionId 0.
            holder.editText.setRawInputType(1);
            holder.editText.setImeOptions(EditorInfo.IME_NULL);
            holder.editText.setOnEditorActionListener(this);
            holder.editText.setOnPasteListener(this.pasteListener);
            holder.attachIcon = (ImageView)convertView.findViewById(R.id.iv_bmp);
            holder.clearIcon = (ImageView)convertView.findViewById(R.id.iv_url_thumb);
            holder.divider = convertView.findViewById(R.id.iv_del);
            holder.container = convertView.findViewById(R.id.layout_image);
            holder.sendIcon = (ImageView)convertView.findViewById(R.id.iv_video_thumb);
            holder.separator = convertView.findViewById(R.id.iv_video);
            // Only the iv_del view gets this adapter as its click listener.
            holder.divider.setOnClickListener(this);

            convertView.setTag(holder);
        }
        else {
            holder = (InputFormHolder)convertView.getTag();
        }
        WriteItem item = null;
        if(this.items != null) {
            try {
                item = (WriteItem) this.items.get(position);
            }
            catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        // A missing item (null list, bad index or null element) shows an empty, visible text box
        // and hides the media container.
        if (null == item) {
            holder.editText.setText("");
            holder.editText.setVisibility(View.VISIBLE);
            holder.container.setVisibility(View.GONE);
            return convertView;
        }
        int type = item.type;
        switch (type) {
            case 0: // 텍스트
                holder.editText.setVisibility(View.VISIBLE);
                holder.container.setVisibility(View.GONE);
                holder.editText.setText(item.data);
                // The position stored here is what onEditorAction parses back from the tag.
                holder.editText.setTag(position);

                // Focus is restored only on the row at focusedPosition and only when its text is
                // non-empty. A cursor before the end moves one past it, so cursor 3 in 10
                // characters selects 4; otherwise the caret goes to length - 1.
                if (this.focusedPosition == position) {
                    int length = item.data.length();
                    if (length > 0) {
                        if(this.cursorPosition < length) {
                            // 커서 이동
                            holder.editText.setSelection(this.cursorPosition + 1);
                        }
                        else {
                            holder.editText.setSelection(length - 1);
                        }
                        holder.editText.requestFocus();
                    }
                }
                break;
            case 1: // 이미지
                holder.editText.setVisibility(View.GONE);
                holder.container.setVisibility(View.VISIBLE);
                // Image rows hide the video-only views and tag iv_del with the position for
                // onClick.
                holder.separator.setVisibility(View.GONE);
                holder.sendIcon.setVisibility(View.GONE);
                holder.divider.setTag(position);
                // A bitmap in memory is shown directly. Otherwise Glide loads imageUrl, or uriGif
                // as an animated GIF, and with neither the thumbnail is only made transparent.
                if (null == item.bmp) {
                    holder.clearIcon.setVisibility(View.VISIBLE);
                    holder.attachIcon.setVisibility(View.GONE);
                    try {
                        if(null == item.imageUrl) {
                            if(null == item.uriGif) {
                                holder.clearIcon.setBackgroundColor(Color.TRANSPARENT);
                            }
                            else {
                                ((GlideRequests) Glide.with(this.context)).asGif().load(item.uriGif).into(holder.clearIcon);
                            }
                        }
                        else {
                            ((GlideRequests) Glide.with(this.context)).load(item.imageUrl).into(holder.clearIcon);
                        }
                    }
                    catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    holder.clearIcon.setVisibility(View.GONE);
                    holder.attachIcon.setVisibility(View.VISIBLE);
                    holder.attachIcon.setImageBitmap(item.bmp);
                }
                break;
            case 2: // 동영상
                holder.editText.setVisibility(View.GONE);
                holder.container.setVisibility(View.VISIBLE);
                holder.clearIcon.setVisibility(View.GONE);
                holder.attachIcon.setVisibility(View.GONE);
                holder.sendIcon.setVisibility(View.VISIBLE);
                holder.separator.setVisibility(View.VISIBLE);
                holder.divider.setTag(position);
                // The video thumbnail loads from videoThumbUrl when set. Otherwise Glide takes the
                // frame at 1000 microseconds from uriGif.
                if(null != item.videoThumbUrl) {
                    try {
                        ((GlideRequests) Glide.with(this.context)).load(item.videoThumbUrl).into(holder.sendIcon);
                    }
                    catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    RequestOptions options = new RequestOptions().frame(1000);
                    try {
                        ((GlideRequests) Glide.with(this.context)).load(item.uriGif).apply(options).into(holder.sendIcon);
                    }
                    catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                // An unknown type is shown like a missing item: an empty text box with media
                // hidden.
                holder.editText.setText("");
                holder.editText.setVisibility(View.VISIBLE);
                holder.container.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 삭제 버튼 클릭 처리
     */
    @Override
    public final void onClick(View view) {
        // Taps are ignored until itemClickListener is set. The task gets the adapter, the view,
        // the tagged position and the fixed values 12 and false, and runs 10 ms later.
        if (null == this.itemClickListener) {
            return;
        }
        int position = Integer.parseInt(view.getTag().toString());
        view.postDelayed(new androidx.activity.DeferredSelectionTask(this, view, position, 12, false), 10);
    }
}
