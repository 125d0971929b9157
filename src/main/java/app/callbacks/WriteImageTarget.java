/*
 * Receives Glide bitmap loads for images in a write or share list, and refreshes the list once the
 * last expected image has arrived. Each instance stores its bitmap into its item and raises the
 * activity's completed-load counter. Kind 0 expects a ShareActivity, kind 1 a MessageWriteActivity
 * and any other kind a PostWriteActivity, so the activity must match kind or the cast throws.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brisabex.with.R;
import com.brisabex.with.ShareActivity;
import com.brisabex.with.data.WriteItem;
import com.brisabex.with.message.MessageWriteActivity;
import com.brisabex.with.posts.PostWriteActivity;
import com.brisabex.with.view.HeightResizeListView;

import app.callbacks2.WriteItemAdapter;
import app.ui.FontScaleActivity;

public final class WriteImageTarget extends SimpleTarget<Bitmap> {
    /**
     * Must be set before the load finishes, because every branch writes item.bmp.
     */
    public WriteItem item = null;
	public final int kind;
    public final FontScaleActivity activity;
	
	public WriteImageTarget(final FontScaleActivity a, final int type) {
        kind = type;
        activity = a;
	}

	@Override
	public final void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
		switch (kind) {
			case 0:
							item.bmp = resource;
							final ShareActivity shareActivity = (ShareActivity)activity;
							shareActivity.failCount = shareActivity.failCount + 1;
							// The adapter is notified only when the counter equals the expected
							// total exactly: with sendCount 3, the third finished load refreshes
							// the list, and a fourth would not.
							if (shareActivity.sendCount == shareActivity.failCount) {
								shareActivity.messageAdapter.notifyDataSetChanged();
								shareActivity.messageAdapter.notifyDataSetInvalidated();
							}
							break;
			case 1:
							item.bmp = resource;
							final MessageWriteActivity messageWriteActivity = (MessageWriteActivity)activity;
							messageWriteActivity.reservedIndex = messageWriteActivity.reservedIndex + 1;
							// The message-write list follows the same rule, comparing
							// reservedIndex with reservedCount.
							if (messageWriteActivity.reservedCount == messageWriteActivity.reservedIndex) {
								messageWriteActivity.listAdapter.notifyDataSetChanged();
								messageWriteActivity.listAdapter.notifyDataSetInvalidated();
							}
							break;
			default:
							item.bmp = resource;
							final PostWriteActivity postWriteActivity = (PostWriteActivity)activity;
							postWriteActivity.pendingCount = postWriteActivity.pendingCount + 1;
							// Here the adapter is looked up from the list_message view and cast to
							// WriteItemAdapter, not held as a field.
							if (postWriteActivity.imageItemCount == postWriteActivity.pendingCount) {
								final HeightResizeListView listView = (HeightResizeListView) postWriteActivity.findViewById(R.id.list_message);
								final WriteItemAdapter adapter = (WriteItemAdapter)listView.getAdapter();
								adapter.notifyDataSetChanged();
								adapter.notifyDataSetInvalidated();
							}
		}
	}

	@Override
	public final void onLoadFailed(final Drawable errorDrawable) {
		super.onLoadFailed(errorDrawable);
		// A failed load counts as finished (item.bmp stays null), so the list still refreshes.
		onResourceReady(null, null);
	}
};
