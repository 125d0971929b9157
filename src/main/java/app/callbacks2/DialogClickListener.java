/*
 * Click handler for a dialog on the post-writing screen. The mode given at construction picks what
 * happens; the index of the pressed button is not read.
 */
package app.callbacks2;

import android.content.DialogInterface;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.posts.PostWriteActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener
{
    public final int mode;
    public final PostWriteActivity activity;

    public DialogClickListener(PostWriteActivity activity, int mode)
    {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        switch (mode)
        {
            case 0:
                // Instead of working inside the click callback, posts a DeferredAction that wraps
                // this listener with code 26 to the activity's handler, to run 10 ms later.
                activity.handler.postDelayed(new DeferredAction(this, 26), 10);
                break;

            // Any mode other than 0 shows the cancel toast and sets isSubmitting back to false.
            default:
                NhWithApp.showToast(activity.getString(R.string.board_write_video_cancel));
                activity.isSubmitting = false;
                break;
        }
    }
}
