/*
 * Carries one status code from ImageDownloadTask to the UI thread, where run either refreshes the
 * download dialog or shows a toast. The task posts each instance with runOnUiThread. So run reads
 * the task's shared byte counters when it executes, not when the notifier was created, and a
 * progress update can show a later count than the one at posting.
 */
package app.ui;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;

public final class DownloadNotifier implements Runnable {

    /**
     * Codes 0, 1, 8, 9 and 10 come from the MediaStore path of ImageDownloadTask, and codes 2 to 7
     * come from the plain-file path.
     */
    public final int action;
    public final ImageDownloadTask task;

    public DownloadNotifier(ImageDownloadTask task, int action) {
        this.action = action;
        this.task = task;
    }

    // 0 and 6 report download progress, the other codes show an error message
    @Override
    public final void run() {
        // Codes 1 and 7 map to the download error and code 5 to the file creation failure. Codes
        // 2, 3, 4, 8, 9 and any other value, such as 10 through the default branch, all map to the
        // timeout message.
        switch (action) {
            case 0:
                DownloadActivity.updateProgress(task.activity, task.downloadedBytes, task.totalBytes);
                return;
            case 1:
                NhWithApp.showToast(task.activity.getString(R.string.file_download_error));
                return;
            case 2:
                NhWithApp.showToast(task.activity.getString(R.string.http_timeout_error));
                return;
            case 3:
                NhWithApp.showToast(task.activity.getString(R.string.http_timeout_error));
                return;
            case 4:
                NhWithApp.showToast(task.activity.getString(R.string.http_timeout_error));
                return;
            case 5:
                NhWithApp.showToast(task.activity.getString(R.string.download_file_creation_fail));
                return;
            case 6:
                DownloadActivity.updateProgress(task.activity, task.downloadedBytes, task.totalBytes);
                return;
            case 7:
                NhWithApp.showToast(task.activity.getString(R.string.file_download_error));
                return;
            case 8:
                NhWithApp.showToast(task.activity.getString(R.string.http_timeout_error));
                return;
            case 9:
                NhWithApp.showToast(task.activity.getString(R.string.http_timeout_error));
                return;
            default:
                NhWithApp.showToast(task.activity.getString(R.string.http_timeout_error));
                return;
        }
    }
}
