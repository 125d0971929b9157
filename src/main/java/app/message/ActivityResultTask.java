/*
 * Applies an image-picker result to the MessageWriteActivity compose screen as a postable
 * Runnable. Action 0 adds the single returned URI; any other action also handles a cancelled pick
 * and multi-select results, adding each image in order before focusing the last row.
 */
package app.message;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.brisabex.with.message.MessageWriteActivity;

public final class ActivityResultTask implements Runnable {
    public final MessageWriteActivity activity;
    public final Intent data;
    /**
     * 0 selects the single-image path; every other value takes the default path with null and
     * ClipData handling.
     */
    public final int action;

    public ActivityResultTask(MessageWriteActivity activity, Intent intent, int action) {
        this.action = action;
        this.activity = activity;
        this.data = intent;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> activity.addImageFromUri(data.getData());
            default -> {
                if (data == null) {
                    activity.hideOverlay();
                } else {
                    Uri imgUri;
                    int count;
                    final ClipData clipData = data.getClipData();
                    // Without ClipData the picker returned one item, read from getData().
                    if (clipData == null) {
                        activity.addImageFromUri(data.getData());
                    } else {
                        count = clipData.getItemCount();
                        for (int i = 0; i < count; i++) {
                            imgUri = clipData.getItemAt(i).getUri();
                            // Stops at the first image the activity refuses, so the remaining
                            // picks are dropped.
                            if (activity.addImageFromUri(imgUri) == false) break;
                        }
                    }
                    // Focuses the newest last row and clears the cursor so the redraw shows the
                    // added image.
                    activity.listAdapter.focusedPosition = activity.writeItems.size() - 1;
                    activity.listAdapter.cursorPosition = ListView.INVALID_POSITION;
                    activity.listAdapter.notifyDataSetChanged();
                    activity.listAdapter.notifyDataSetInvalidated();
                    activity.hideOverlay();
                }
            }
        }
    }
}
