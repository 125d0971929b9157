package voicetask;

import app.task.LoadTask;

import com.brisabex.with.voice.VoiceSearchActivity;

/**
 * Kind 0 treats text typed into the search box like spoken text; kind 1 runs the search for the
 * text in the background, keeping the task so it can be cancelled.
 */
public final class SearchTask implements Runnable {

    public final int kind;
    public final VoiceSearchActivity activity;
    public final String text;

    public SearchTask(VoiceSearchActivity activity, String text, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Typed text takes the same path as a recognition result.
                activity.showVoiceResult(text);
                break;
            default:
                // This replaces the stored task, so a cancel reaches only the latest search.
                activity.searchTask = new LoadTask(activity, 0);
                // The query goes in as a String array, which is what the background step reads.
                activity.searchTask.execute(new String[]{text});
                break;
        }
    }
}
