package listeners;

import android.view.MotionEvent;
import android.view.View;

import app.handlers.MoreFragment;

/**
 * Touch listener of the more tab's web block (kind 1): a touch marks that the user is now
 * navigating, so the links loaded from then on go through MoreFragment.handleUrl. The touch itself
 * is left to the WebView.
 */
public final class WebTouchListener implements View.OnTouchListener {
	public final int kind;
	public final MoreFragment fragment;

	public WebTouchListener(MoreFragment fragment, int kind) {
		this.kind = kind;
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN sets the flag, and nothing here clears it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			fragment.navigating = true;
		}
		// Returning false leaves the event to the WebView, so taps and scrolls still work.
		return false;
	}
}
