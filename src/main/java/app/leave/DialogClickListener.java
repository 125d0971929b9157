/*
 * Handles a dialog button press by switching on kind and treating target as the screen that kind
 * expects. Kinds 0 to 2 show that screen's overlay, then post a follow-up runnable a few
 * milliseconds later on one of its views. Kind 3 opens the app update through the application
 * object. Kind 4 and any other kind show the camera permission refusal toast from two different QR
 * screens.
 */
package app.leave;

import android.content.DialogInterface;

import app.group.tasks.TaskRunnable;
import app.handlers.MoreFragment;
import app.home.ActionRunner;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.group.NewNoticeBoardActivity;
import com.brisabex.with.member.GroupNewMembersActivity;
import com.brisabex.with.more.QRCodeActivity;
import com.brisabex.with.posts.QRCodeReadActivity;
import com.brisabex.with.setting.ServiceLeaveActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Selects the branch in onClick. It must agree with the runtime type of target, or the cast in
     * that branch throws ClassCastException.
     */
    public final int kind;

    public final Object target;

    public DialogClickListener(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (kind) {
            case 0:
                final ServiceLeaveActivity activity = (ServiceLeaveActivity) target;
                activity.showOverlay();
                // The follow-up runs on the main thread after this click handler returns, 10 ms
                // later, not inside it.
                activity.overlay.postDelayed(new ActionRunnable(DialogClickListener.this, 6), 10);
                break;

            case 1:
                final NewNoticeBoardActivity activity1 = (NewNoticeBoardActivity) target;
                activity1.showOverlay();
                activity1.overlay.postDelayed(new TaskRunnable(DialogClickListener.this, 13), 10);
                break;

            case 2:
                final GroupNewMembersActivity activity2 = (GroupNewMembersActivity) target;
                activity2.showOverlay();
                activity2.memberListView.postDelayed(new ActionRunner(DialogClickListener.this, 20), 20);
                break;
            case 3:
                NhWithApp.instance.openAppUpdate(((MoreFragment) target).getActivity());
                break;

            case 4:
                final QRCodeActivity activity3 = (QRCodeActivity) target;
                NhWithApp.showToast(activity3.getString(R.string.permission_qr_code_camera_refusal));
                break;

            default:
                final QRCodeReadActivity activity4 = (QRCodeReadActivity) target;
                NhWithApp.showToast(activity4.getString(R.string.permission_qr_code_camera_refusal));
                break;
        }

    }
}
