package app.task;

import com.brisabex.with.voice.VoiceSearchActivity;

/**
 * Closes the voice search screen once it has done its job: after a single group (6) or contact (0,
 * 1) was opened, on the exit button (2), or after the spoken text was handed back to the caller
 * (3).
 */
public final class VoiceSearchAction implements Runnable {

    public final int kind;
    public final VoiceSearchActivity activity;

    public VoiceSearchAction(VoiceSearchActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only code 2 goes through onBackPressed, so the screen's own back handling runs. Every
        // other code finishes directly.
        switch (kind) {
            case 2:
                activity.onBackPressed();
                break;
            default:
                activity.finish();
                break;
        }
    }
}
