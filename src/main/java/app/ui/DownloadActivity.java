/*
 * Base class for activities that host a file download dialog. ImageDownloadTask fills in the three
 * public widgets, and updateProgress refreshes them from the UI thread.
 */
package app.ui;

import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brisabex.with.NhWithApp;

import java.util.Locale;

public abstract class DownloadActivity extends FontScaleActivity {

    public ProgressBar progressBar;
    public Dialog downloadDialog;
    public TextView progressText;

    /**
     * Must run on the UI thread after the widgets are set. For example, 512 of 2048 shows as 25%,
     * and the label is Korean when NhWithApp.language is "ko".
     */
    public static void updateProgress(DownloadActivity activity, int downloadedBytes, int totalBytes) {
        activity.progressBar.setProgress(downloadedBytes);
        float percentage = (float)downloadedBytes / (float)totalBytes * 100f;
        if ("ko".equals(NhWithApp.language)) {
            activity.progressText.setText(String.format(Locale.getDefault(), "다운로드 %,dKB/%,dKB (%d%%)", downloadedBytes, totalBytes, (int)percentage));
        }
        else {
            activity.progressText.setText(String.format(Locale.getDefault(), "Download %,dKB/%,dKB (%d%%)", downloadedBytes, totalBytes, (int)percentage));
        }
    }
}
