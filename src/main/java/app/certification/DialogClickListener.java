package app.certification;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;

import app.permission.PermissionRequester;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.certification.CertificationActivity;

/**
 * Dialog buttons of the certification screen. Kinds 0 and 1 go on to the phone permission check
 * that fills in the number (1, the yes to the consent notice, first shows step 1's agree button,
 * which the screen hides until then), 2 leaves the screen, 3 and 5 ask for the phone and
 * notification permissions, and 4 and 6 report that they were refused.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;

    public final CertificationActivity activity;

    public DialogClickListener(CertificationActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only kind 1 runs two steps: it shows the button, then falls into the same check as kind
        // 0.
        switch (kind) {
            case 1:
                activity.findViewById(R.id.bt_agree_step1).setVisibility(View.VISIBLE);
                // falls through
            case 0:
                activity.checkPhonePermission();
                break;
            case 2:
                activity.finish();
                break;
            case 3:
                activity.requestPhonePermission();
                break;
            case 4:
                NhWithApp.showToast(activity.getString(R.string.permission_phone_refusal));
                break;
            case 5:
                // The answer to this notification request comes back with request code 2.
                PermissionRequester.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 2);
                break;
            // Kind 6 and any other unlisted kind show the notification refusal.
            default:
                NhWithApp.showToast(activity.getString(R.string.permission_notification_refusal));
                break;
        }
    }
}
