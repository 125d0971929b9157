package handlers;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;

import app.message.MessageListFragment;

/**
 * Timeout of the received-messages request (kind 11). mode is the tab the request was made for;
 * when that tab is still shown, the list is reloaded from the local data.
 */
public final class ErrorListener implements network.ErrorListener {
	public final MessageListFragment fragment;
	public final int mode;
	public final int kind;

	public ErrorListener(MessageListFragment fragment, int mode, int kind) {
		this.fragment = fragment;
		this.mode = mode;
		this.kind = kind;
	}

	@Override
	public final void onError() {
		// getString needs an attached fragment; a detached one only hides the loading view.
		if (fragment.isAdded() && !fragment.isDetached()) {
			// Reload only when the tab this request was made for is still shown.
			if (mode == fragment.tabIndex) {
				fragment.loadMessages();
			}
			NhWithApp.showToast(fragment.getString(R.string.http_timeout_error));
		}
		// The loading view is hidden in every case, even for a detached fragment.
		if (fragment.listener != null) {
			fragment.listener.hideLoadingView();
		}
	}
}
