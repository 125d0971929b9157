/*
 * Runs on the voice search screen when a result row is opened: a kind of 0 opens the row at that
 * position as a group, and any other kind opens it as a contact's details.
 */
package voicetask;

import com.brisabex.with.voice.VoiceSearchActivity;

/**
 * Opens the tapped search result: kind 0 a group row, kind 1 a contact row.
 */
public final class ItemSelectTask implements Runnable {

    public final int kind;
    public final VoiceSearchActivity activity;
    public final int position;

    public ItemSelectTask(VoiceSearchActivity activity, int position, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        // Only 0 is tested, so a kind of 2 or higher, or a negative one, also opens the contact
        // details.
        switch (kind) {
            case 0:
                activity.openGroupItem(position);
                break;
            default:
                activity.openContactDetail(position);
                break;
        }
    }
}
