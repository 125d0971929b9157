package androidx.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.callbacks2.PollItemAdapter;
import app.callbacks2.PollResultAdapter;
import app.callbacks2.WriteItemAdapter;
import app.group.tasks.PraiseAdapter;
import app.group.tasks.TweetListAdapter;

import com.brisabex.with.home.NewGroupActivity;
import com.brisabex.with.more.ProfileActivity;

/**
 * Work posted a few milliseconds after a row tap or a picked picture. owner posted it, arg is the
 * tapped view or the picked data, position the row or request code, and kind picks the job.
 */
public final class DeferredSelectionTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object arg;
    public final int position;

    /** The last flag is not used by any of the jobs below. */
    public DeferredSelectionTask(Object owner, Object arg, int position, int kind, boolean unused) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
        this.position = position;
    }

    @Override
    public final void run() {
        // Each kind casts owner and arg to fixed types. Any kind not listed runs as kind 12, so
        // owner must then be a WriteItemAdapter or the cast throws.
        switch (kind) {
            // For the adapter kinds arg is the tapped view and position the row, both passed on to
            // the adapter's listener unchanged.
            case 5:
                ((PraiseAdapter) owner).listener.onItemClick((View) arg, position);
                return;
            case 6:
                ((TweetListAdapter) owner).listener.onItemClick((View) arg, position);
                return;
            // Here position carries the request code, not a row.
            case 7:
                // A picture chosen in the gallery (request 1007) goes on to cropping.
                NewGroupActivity.crop((NewGroupActivity) owner, ((Intent) arg).getData(), position);
                return;
            case 8:
                // Here arg is already the picture's Uri rather than an Intent, and position is the
                // request code.
                ProfileActivity.processPickedImage((ProfileActivity) owner, (Uri) arg, position);
                return;
            case 10:
                ((PollItemAdapter) owner).listener.onItemClick((View) arg, position);
                return;
            case 11:
                ((PollResultAdapter) owner).listener.onItemClick((View) arg, position);
                return;
            default:
                // kind 12: the delete control of a write row
                ((WriteItemAdapter) owner).itemClickListener.onItemClick((View) arg, position);
                return;
        }
    }
}
