package app.callbacks;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.brisabex.with.NhWithApp;

/**
 * With the app given, the "yes" of the voice permission notice, which asks for the microphone
 * (request 3); with the activity alone, the close button of the app lock notice, which closes the
 * screen.
 */
public final class ActivityDialogListener implements DialogInterface.OnClickListener {
    public final NhWithApp app;
    public final Activity activity;

    public ActivityDialogListener(NhWithApp app, Activity activity) {
        this.app = app;
        this.activity = activity;
    }

    public ActivityDialogListener(Activity activity) {
        this(null, activity);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A null app marks the lock-notice use, which closes the screen instead of asking.
        if (app == null) {
            dialog.dismiss();
            activity.finish();
            return;
        }
        // The answer arrives in onRequestPermissionsResult with request code 3.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 3);
    }
}
