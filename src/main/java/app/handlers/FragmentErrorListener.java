/*
 * Error callback for requests started from a MoreFragment. It shows a timeout toast, and for any
 * kind other than 0 it first hides the host's loading view.
 */
package app.handlers;

import network.ErrorListener;
import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;

public final class FragmentErrorListener implements ErrorListener {
    public final int kind;
    public final MoreFragment fragment;

    public FragmentErrorListener(MoreFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onError() {
        // Both branches require the fragment to be added, not detached and still holding an
        // activity, because getString needs an attached fragment; an error that arrives after
        // leaving the screen is ignored.
        switch(kind) {
            case 0:
                // 요청 시간 초과 안내
                if(fragment.isAdded() && !fragment.isDetached() &&
                   fragment.getActivity() != null)
                    NhWithApp.showToast(fragment.getString(R.string.http_timeout_error));
                break;
            default:
                // 로딩 화면을 닫고 요청 시간 초과 안내
                if(!fragment.isAdded() || fragment.isDetached() ||
                   fragment.getActivity() == null) return;
                // The host may be null, and then only the toast is shown.
                final NhWithActivity host = fragment.host;
                if(host != null)
                    host.hideLoadingView();
                // getString throws IllegalStateException if the fragment loses its context between
                // the check above and this call; the toast is then skipped.
                try {
                    NhWithApp.showToast(fragment.getString(R.string.http_timeout_error));
                } catch(final IllegalStateException ex) {
                    ex.printStackTrace();
                }
        }
    }
}
