package dialog;

import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;

import app.message.MessageListFragment;
import app.message.MessageRequestTask;

/**
 * "Yes" of the message delete dialog: keeps the list fragment, its view, the ids to delete and the
 * activity for MessageRequestTask, which sends the delete for the tab shown (0 received, 1 sent).
 */
public final class TimePickerCancelListener implements DialogInterface.OnClickListener {

	/**
	 * Stored as Object. onClick casts fragment back, so it must stay a MessageListFragment.
	 */
	public final Object fragment;
	public final View view;
	public final Object messageIds;
	public final Object activity;

	public TimePickerCancelListener(MessageListFragment fragment, View view, JSONArray messageIds, FragmentActivity activity) {
		this.fragment = fragment;
		this.view = view;
		this.messageIds = messageIds;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MessageListFragment msgListFragment = (MessageListFragment) fragment;
		// The delete callbacks hide the loading view again.
		if (msgListFragment.listener != null) {
			msgListFragment.listener.showLoadingView();
		}
		// The delete runs 10 ms later on the view's thread, after the loading view is shown. The
		// tab index is read at click time, not when the dialog opened.
		view.postDelayed(new MessageRequestTask(this, msgListFragment.tabIndex), 10L);
	}
}
