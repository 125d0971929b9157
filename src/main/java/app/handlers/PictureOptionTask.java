package app.handlers;

import android.app.AlertDialog;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.more.ProfileActivity;

/**
 * Runs the profile picture option picked in the dialog: 0 takes a photo, 1 picks one from the
 * album (request type 11), and 2 asks before the picture goes back to the default image.
 */
public final class PictureOptionTask implements Runnable {
    public final int option;
    /**
     * The dialog listener that posted this task; only its activity is read.
     */
    public final PictureOptionListener listener;

    public PictureOptionTask(PictureOptionListener listener, int option) {
        this.option = option;
        this.listener = listener;
    }

    @Override
    public final void run() {
        ProfileActivity activity = this.listener.activity;
        switch (this.option) {
            case 0:
                // The capture file's Uri is kept so the result of request 1018 can read it.
                activity.photoUri = NhWithApp.instance.requestCamera(activity);
                break;
            case 1:
                // Overwrites any Uri kept from an earlier camera option.
                activity.photoUri = NhWithApp.instance.pickMedia(activity, 11, true, null);
                break;
            default:
                // Option 2 only asks here. The reset runs from PictureOptionListener kind 0 on
                // "yes". The message is entry 2 of profile_picture_option.
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.profile_picture_change))
                        .setMessage(activity.getResources().getTextArray(R.array.profile_picture_option)[2])
                        .setPositiveButton(activity.getString(R.string.dialog_yes), new PictureOptionListener(activity, 0))
                        .setNegativeButton(activity.getString(R.string.dialog_no), null)
                        .show();
                break;
        }
    }
}
