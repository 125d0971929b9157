/*
 * Applies images delivered in a result Intent to ShareActivity. Kind 0 inserts the intent's single
 * data Uri, while other kinds insert every ClipData item or fall back to the data Uri, then point
 * the message adapter at the last item and refresh it. For the non-zero kinds the overlay is
 * hidden on each path, including a null intent or a missing message list.
 */
package app.callbacks;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.brisabex.with.ShareActivity;

import app.callbacks2.WriteItemAdapter;

public final class ShareIntentHandler implements Runnable {
	public final int kind;
	public final Intent intent;
	public final ShareActivity activity;

	public ShareIntentHandler(ShareActivity shareActivity, Intent _intent, int _kind) {
		kind = _kind;
		activity = shareActivity;
		intent = _intent;
	}

	public final void run() {
		switch (kind) {
			case 0:
				// Kind 0 reads the intent without a null check, so it must be given a non-null
				// Intent.
				activity.insertImageUri( intent.getData() );
				return;
			default:
				if (intent != null) {
					// Without a message list nothing is inserted; only the overlay is hidden.
					if (activity.messageItems != null) {
						ClipData clipData = intent.getClipData();
						if (clipData == null) {
							activity.insertImageUri( intent.getData() );
						} else {
							// stops at the first Uri that could not be added
							for (int i = 0; i < clipData.getItemCount() && activity.insertImageUri( clipData.getItemAt( i ).getUri() ); i++) {
							}
						}
						WriteItemAdapter adapter = activity.messageAdapter;
						// Focus moves to the last item, for example index 2 when the list holds 3
						// items, or -1 for an empty list.
						adapter.focusedPosition = activity.messageItems.size() - 1;
						// -1 leaves no cursor position set for the focused item.
						adapter.cursorPosition = -1;
						// The adapter is told both that its data changed and that it is
						// invalidated, after all inserts are done.
						activity.messageAdapter.notifyDataSetChanged();
						activity.messageAdapter.notifyDataSetInvalidated();
						activity.hideOverlay();
						return;
					} else {
						activity.hideOverlay();
						return;
					}
				} else {
					activity.hideOverlay();
					return;
				}
		}
	}
}
