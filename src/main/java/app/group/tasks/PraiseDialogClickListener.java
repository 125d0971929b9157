/*
 * Handles button clicks on the permission rationale dialogs that PraiseActionTask builds, ignoring
 * the button index passed in. Actions 0 and 2 only show the image-save refusal toast. Action 1
 * requests the three READ_MEDIA permissions with request code 7. Every other action, used as 3,
 * requests write storage with request code 1. The permission results therefore reach the
 * activity's onRequestPermissionsResult under those codes.
 */
package app.group.tasks;

import android.content.DialogInterface;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.group.PraiseActivity;

public final class PraiseDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final PraiseActivity owner;

    public PraiseDialogClickListener(PraiseActivity praiseActivity, int i) {
        this.action = i;
        this.owner = praiseActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int action = this.action;
        PraiseActivity praiseActivity = this.owner;
        switch (action) {
            case 0:
                NhWithApp.showToast(praiseActivity.getString(R.string.permission_image_save_refusal));
                return;
            case 1:
                praiseActivity.getClass();
                androidx.core.app.ActivityCompat.requestPermissions(praiseActivity,
                        new String[]{"android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_IMAGES",
                        "android.permission.READ_MEDIA_VIDEO"}, 7);
                return;
            case 2:
                NhWithApp.showToast(praiseActivity.getString(R.string.permission_image_save_refusal));
                return;
            default:
                praiseActivity.getClass();
                androidx.core.app.ActivityCompat.requestPermissions(praiseActivity,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                return;
        }
    }
}
