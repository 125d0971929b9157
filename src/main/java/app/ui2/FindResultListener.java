/*
 * Reports the result of a WebView find-in-page on the article view. Once the count is final, it
 * hides progress and shows a dialog with the number of matches and an OK button.
 */
package app.ui2;

import android.app.AlertDialog;
import android.webkit.WebView;

import app.leave.DismissClickListener;

import com.brisabex.with.R;
import com.brisabex.with.etask.ETaskItemViewActivity;

public final class FindResultListener implements WebView.FindListener {
	
	public final ETaskItemViewActivity activity;
	
	public FindResultListener(ETaskItemViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches,
			boolean isDoneCounting) {
		// Callbacks with isDoneCounting false are skipped, so the dialog waits for the final match
		// count.
		if (isDoneCounting) {
			activity.hideProgress();
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setTitle(activity.getString(R.string.search_result));
			alert.setMessage(String.format(activity.getString(R.string.e_task_search_count), numberOfMatches));
			alert.setPositiveButton(activity.getString(R.string.dialog_ok), new DismissClickListener(3));
			alert.show();
		}

	}

}
