/*
 * Static helpers that wrap platform calls: animated progress and content-URI triggers for
 * scheduled jobs. These platform calls need API 24 or higher, so callers must check the version
 * first, as PollResultAdapter does.
 */
package app.callbacks2;

import android.app.job.JobInfo;
import android.net.Uri;
import android.widget.ProgressBar;

public abstract class JobTriggerHelper {
    /**
     * Does nothing.
     */
    public static void noOp() {
    }

    /**
     * Animated progress update; setProgress with a boolean flag exists only from API 24.
     */
    public static void setProgressAnimated(final ProgressBar progressBar,
                                    final int progress) {
        progressBar.setProgress(progress, true);
    }

    public static JobInfo.TriggerContentUri
    createTriggerContentUri(final Uri uri, final int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    public static void
    setContentMaxDelay(final JobInfo.Builder builder, final long delay) {
        builder.setTriggerContentMaxDelay(delay);
    }

    public static void
    setContentUpdateDelay(final JobInfo.Builder builder, final long delay) {
        builder.setTriggerContentUpdateDelay(delay);
    }

    public static void
    addContentUri(final JobInfo.Builder builder, final JobInfo.TriggerContentUri uri) {
        builder.addTriggerContentUri(uri);
    }
}
