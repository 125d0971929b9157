/*
 * Reacts to a failed or timed-out message request for the list fragment. Every kind hides the
 * loading view and shows the timeout toast only while the fragment is attached.
 */
package app.message;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;

public final class TimeoutCallback implements network.ErrorListener {
    public final int kind;
    public final MessageListFragment fragment;

    public TimeoutCallback(MessageListFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onError() {
        MessageListFragment fragment = this.fragment;
        switch(this.kind) {
            case 0:
                if (fragment.isAdded() && !fragment.isDetached()) {
                    // Only kind 0 reloads, and only when the fragment's tabIndex is 1.
                    if (1 == fragment.tabIndex) {
                        fragment.loadMessages();
                    }
                    if (null != fragment.listener) {
                        fragment.listener.hideLoadingView();
                    }
                    NhWithApp.showToast(fragment.getString(R.string.http_timeout_error));
                } else if (null != fragment.listener) {
                    fragment.listener.hideLoadingView();
                }
                break;
            case 1:
                if (null != fragment.listener) {
                    fragment.listener.hideLoadingView();
                }
                // Like kind 0, this path calls getString only while the fragment is
                // still attached.
                if (fragment.isAdded() && !fragment.isDetached()) {
                    NhWithApp.showToast(fragment.getString(R.string.http_timeout_error));
                }
                break;
            // Any other kind does the same as kind 1.
            default:
                if (null != fragment.listener) {
                    fragment.listener.hideLoadingView();
                }
                if (fragment.isAdded() && !fragment.isDetached()) {
                    NhWithApp.showToast(fragment.getString(R.string.http_timeout_error));
                }
                break;
        }
    }
}
