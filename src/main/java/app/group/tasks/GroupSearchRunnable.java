/*
 * Maps an actionType to one GroupSearchActivity operation: 0 goes back, 1 and 3 both start a
 * search, 2 starts voice search through the application with request code 3, and any other value
 * clears Glide's disk cache.
 */
package app.group.tasks;

import com.bumptech.glide.Glide;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.group.GroupSearchActivity;

final public class GroupSearchRunnable implements Runnable {
    final public int actionType;
    final public GroupSearchActivity activity;

    public GroupSearchRunnable(GroupSearchActivity activity, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    final public void run() {
        switch (this.actionType) {
            case 0:
                this.activity.onBackPressed();

                break;
            case 1:
                GroupSearchActivity.startSearch(this.activity);

                break;
            case 2:
                GroupSearchActivity activity = this.activity;

                NhWithApp.instance.startVoiceSearch(activity, 3);

                break;
            case 3:
                GroupSearchActivity.startSearch(this.activity);

                break;
            default:
                // Glide requires clearDiskCache to run off the main thread and throws otherwise,
                // so this action has to be run on a background thread.
                Glide.get(this.activity).clearDiskCache();

                break;
        }
    }
}
