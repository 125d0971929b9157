/*
 * Runs a search-screen command: action 0 goes back, and any other action starts a search through
 * ETaskSearchActivity.startSearch.
 */
package app.ui2;

import com.brisabex.with.etask.ETaskSearchActivity;

public final class SearchActivityAction implements Runnable {
	
	public final ETaskSearchActivity activity;
	public final int action;
	
	public SearchActivityAction(ETaskSearchActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public void run() {
		switch (action) {
		case 0:
			activity.onBackPressed();
			break;
		default:
			ETaskSearchActivity.startSearch(activity);
		}
	}

}
