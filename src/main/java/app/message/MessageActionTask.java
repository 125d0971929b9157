/*
 * Runs one of several actions on a MessageListFragment when run() is called, picked by the integer
 * action code fixed at construction. Codes 0 to 4 set the edit-menu label, show the loading view,
 * or reset the search and edit state. Code 5 builds a delete confirmation from the rows flagged
 * for deletion, and any other code refreshes the list. The task reads and writes the fragment's
 * fields directly, such as searchResults and tabIndex.
 */
package app.message;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.MessageItem;

import dialog.TimePickerCancelListener;

import java.util.ArrayList;

import app.leave.DismissClickListener;

import org.json.JSONArray;

public final class MessageActionTask implements Runnable {

	public final int action;
	public final MessageListFragment fragment;

	public MessageActionTask(MessageListFragment fragment, int action) {
		this.action = action;
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		switch (action) {
			case 0:
				MessageListFragment msgListFragment = fragment;

				// A null host activity means there is no menu label to update, so the step is
				// skipped.
				NhWithActivity fragmentActivity = msgListFragment.hostActivity;

				if (fragmentActivity != null) {
					((TextView) fragmentActivity.findViewById(R.id.tv_menu_edit)).setText(fragmentActivity.getString(R.string.menu_edit));
				}

				break;
			case 1:
				NhWithActivity fragmentActivity2 = fragment.listener;

				if (fragmentActivity2 != null) {
					fragmentActivity2.showLoadingView();
				}

				break;
			case 2:
				// Codes 2 and 3 run the same reset: leave edit mode, clear the search text, drop
				// cached search results, then reload, so the list shows the unfiltered set again.
				MessageListFragment msgListFragment2 = fragment;

				msgListFragment2.exitEditMode();

				msgListFragment2.clearSearchText();

				ArrayList<MessageItem> searchResults = msgListFragment2.searchResults;

				// The list is emptied before the field is nulled, so any other holder of the same
				// reference also sees it empty; null means no search results are kept.
				if (searchResults != null) {
					searchResults.clear();
					msgListFragment2.searchResults = null;
				}

				msgListFragment2.loadMessages();

				break;
			case 3:
				MessageListFragment msgListFragment3 = fragment;

				msgListFragment3.exitEditMode();

				msgListFragment3.clearSearchText();

				ArrayList<MessageItem> searchResults2 = msgListFragment3.searchResults;

				if (searchResults2 != null) {
					searchResults2.clear();
					msgListFragment3.searchResults = null;
				}

				msgListFragment3.loadMessages();

				break;
			case 4:
				fragment.clearSearchText();
				break;
			case 5:
				MessageListFragment msgListFragment4 = fragment;

				FragmentActivity activity = msgListFragment4.getActivity();

				if (activity != null) {
					final View view = msgListFragment4.getView();

					if (view != null) {
						final ListView lv = view.findViewById(R.id.list_message);

						JSONArray jsonMessageIds = new JSONArray();

						MessageItem m;

						// getCount() is read once, and every item is cast to MessageItem, so a
						// list holding any other type throws ClassCastException.
						for (int idx = 0, cnt = lv.getCount(); idx < cnt; idx++) {
							m = (MessageItem) lv.getItemAtPosition(idx);

							if (m.bDel) {
								jsonMessageIds.put(m.messageId);
							}
						}

						final int selectedCount = jsonMessageIds.length();

						// With no rows flagged, only a toast is shown and no dialog opens.
						if (selectedCount == 0) {
							NhWithApp.showToast(msgListFragment4.getString(R.string.msg_delete_error));
						} else {
							final String dialogText;

							// Tab 0 takes the received-message strings and any other tab the sent
							// ones; a count of 1 uses the singular format and 2 or more the
							// plural, e.g. 3 flagged rows on tab 0 format
							// format_receive_msgs_delete with 3.
							if (msgListFragment4.tabIndex == 0) {
								if (selectedCount < 2) {
									dialogText = String.format(msgListFragment4.getString(R.string.format_receive_msg_delete), selectedCount);
								} else {
									dialogText = String.format(msgListFragment4.getString(R.string.format_receive_msgs_delete), selectedCount);
								}
							} else {
								if (selectedCount < 2) {
									dialogText = String.format(msgListFragment4.getString(R.string.format_send_msg_delete), selectedCount);
								} else {
									dialogText = String.format(msgListFragment4.getString(R.string.format_send_msgs_delete), selectedCount);
								}
							}

							final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setTitle(msgListFragment4.getString(R.string.msg_delete));
							builder.setMessage(dialogText);
							// The confirm listener gets the fragment, view, collected ids and
							// activity; the cancel listener is built with 15.
							builder.setPositiveButton(msgListFragment4.getString(R.string.dialog_yes), new TimePickerCancelListener(msgListFragment4, view, jsonMessageIds, activity));
							builder.setNegativeButton(msgListFragment4.getString(R.string.dialog_no), new DismissClickListener(15));
							builder.show();
						}
					}
				}

				break;
			default:
				fragment.refreshList();
				break;
		}
	}
}
