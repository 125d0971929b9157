/*
 * Handles a tap in a profile picture dialog by scheduling work on the profile screen's overlay
 * view. With option 0 it shows the overlay and queues a UiActionRunnable; with any other option
 * the tapped item's index picks one of three PictureOptionTask actions.
 */
package app.handlers;

import android.content.DialogInterface;

import app.message.UiActionRunnable;
import com.brisabex.with.more.ProfileActivity;

public final class PictureOptionListener implements DialogInterface.OnClickListener {
    public final int option;
    public final ProfileActivity activity;

    public PictureOptionListener(ProfileActivity activity, int option) {
        this.option = option;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // option is fixed at construction; ProfileRunnable action 6 builds this listener with
        // option 1 for an item list, so there the id argument is the tapped item's index.
        switch (this.option) {
            case 0:
                // 오버레이 표시 후 지연 실행
                this.activity.showOverlay();

                this.activity.overlay.postDelayed(new UiActionRunnable(this, 13), 10L);
                break;
            default:
                // 선택된 사진 옵션 항목 처리
                switch (id) {
                    // Item indices 0 to 2 each post a PictureOptionTask with the same index after
                    // 10 ms; any other index matches no case and nothing is scheduled.
                    case 0:
                        this.activity.overlay.postDelayed(new PictureOptionTask(this, 0), 10L);
                        break;
                    case 1:
                        this.activity.overlay.postDelayed(new PictureOptionTask(this, 1), 10L);
                        break;
                    case 2:
                        this.activity.overlay.postDelayed(new PictureOptionTask(this, 2), 10L);
                        break;
                }
        }
    }
}
