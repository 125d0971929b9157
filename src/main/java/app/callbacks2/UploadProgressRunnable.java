/*
 * Reports read or upload progress, with the constructor used deciding the mode. With a
 * PostWriteCallback (mode 0), it moves the activity's progress bar and writes the KB counts and
 * percentage into the dialog title, in Korean when the app language is ko. With a WriteItemAdapter
 * (mode 1), it hands the two numbers to the adapter's editorActionListener.
 */
package app.callbacks2;

import android.widget.TextView;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.posts.PostWriteActivity;

import java.util.Locale;

public final class UploadProgressRunnable implements Runnable {
	public final int mode;
	public final Object target;
	public final int progress;
	public final int total;
	public UploadProgressRunnable(WriteItemAdapter adapter, TextView view, int current, int all) {
		mode = 1;
		target = adapter;
		progress = current;
		total = all;
	}
	public UploadProgressRunnable(PostWriteCallback callback, int current, int all) {
		mode = 0;
		target = callback;
		progress = current;
		total = all;
	}

	@Override
	public void run() {
		if (mode == 0) {
			PostWriteActivity activity = ((PostWriteCallback) target).activity;
			activity.progressBar.setProgress(progress);
			// Float division keeps the fraction, so 512 of 2048 gives 25.0 and the title shows
			// 25%. A total of 0 gives NaN or infinity before the int cast.
			float progressInPercent = ((float) progress / (float) total) * 100.0f;
			if ("ko".equals(NhWithApp.language)) {
				activity.dialogTitleView.setText(String.format(Locale.getDefault(),
						"파일 읽기: %,dKB/%,dKB (%d%%)", progress, total, (int) progressInPercent));
			} else {
				activity.dialogTitleView.setText(String.format(Locale.getDefault(),
						"File Read: %,dKB/%,dKB (%d%%)", progress, total, (int) progressInPercent));
			}
		} else {
			((WriteItemAdapter) target).editorActionListener.onValues(progress, total);
		}
	}
}
