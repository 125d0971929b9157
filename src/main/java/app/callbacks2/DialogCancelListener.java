/*
 * Sets the activity's timePickerDialog field to null when the dialog this listener is attached to
 * is cancelled; it changes nothing else.
 */
package app.callbacks2;

import android.content.DialogInterface;

import com.brisabex.with.posts.PostWriteActivity;

public final class DialogCancelListener implements DialogInterface.OnCancelListener
{
    public final PostWriteActivity activity;

    public DialogCancelListener(PostWriteActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        activity.timePickerDialog = null;
    }
}
