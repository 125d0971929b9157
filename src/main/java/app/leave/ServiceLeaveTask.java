/*
 * Kind 0 closes the service-leave screen as the back button would; any other kind asks for
 * confirmation in an AlertDialog. The dialog's yes button uses DialogClickListener kind 0, which
 * shows the overlay and posts the next step. Its no button uses DismissClickListener kind 1.
 */
package app.leave;

import android.app.AlertDialog;

import com.brisabex.with.R;
import com.brisabex.with.setting.ServiceLeaveActivity;

public final class ServiceLeaveTask implements Runnable {

    public final int kind;

    public final ServiceLeaveActivity activity;

    public ServiceLeaveTask(final ServiceLeaveActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                activity.onBackPressed();
                break;
            default:
                final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setTitle(activity.getString(R.string.setting_service_leave));
                dialog.setMessage(activity.getString(R.string.service_leave_confirm));
                dialog.setPositiveButton(activity.getString(R.string.dialog_yes), new DialogClickListener(activity, 0));
                dialog.setNegativeButton(activity.getString(R.string.dialog_no), new DismissClickListener(1));
                dialog.show();
                break;
        }
    }
}
