/*
 * Carries out the message screen's menu and button actions as Runnables, with the code passed in
 * choosing the action. Some codes act directly on the activity: refresh, back, font size and
 * hiding the image view. Others open another screen with extras taken from activity.messageItem.
 * The rest build confirmation dialogs whose MessageViewDialogListener codes carry the user's
 * choice on to the next step. Saving an image (code 10) first checks the runtime permissions that
 * apply at the device's API level.
 */
package app.message;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import app.group.tasks.PermissionCheck;
import app.leave.DismissClickListener;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.contact.ContactDetailActivity;
import com.brisabex.with.message.MessageViewActivity;
import com.brisabex.with.message.MessageWriteActivity;
import com.brisabex.with.posts.PostWriteActivity;

public final class MessageViewTask implements Runnable {
    public final int code;
    public final MessageViewActivity activity;

    public MessageViewTask(MessageViewActivity activity, int code) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.code) {
            case 0:
                activity.refreshView();
                break;
            case 1:
                activity.onBackPressed();
                break;
            case 2: {
                // Mode 8 opens PostWriteActivity with the message title as an extra. The content
                // goes through the static NhWithApp.pendingPostContent field instead of the
                // intent. If the launch fails, the error is logged and the screen stays as it was.
                Intent intent = new Intent(activity, PostWriteActivity.class);
                intent.putExtra(activity.getString(R.string.key_mode), 8);
                intent.putExtra(activity.getString(R.string.board_item_title), activity.messageItem.title);
                NhWithApp.pendingPostContent = activity.messageItem.content;
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 3: {
                // The contact detail screen opens only for users whose userType contains "E"; for
                // anyone else the tap has no effect.
                if (NhWithApp.userType.contains("E")) {
                    Intent intent = new Intent(activity, ContactDetailActivity.class);
                    intent.putExtra("userId", activity.messageItem.userId);
                    activity.startActivity(intent);
                }
                break;
            }
            case 4: {
                // Mode 1 with msgType 0 opens the writer for this messageId. The viewer closes
                // itself right after starting it.
                Intent intent = new Intent(activity, MessageWriteActivity.class);
                intent.putExtra(activity.getString(R.string.key_mode), 1);
                intent.putExtra("messageId", activity.messageItem.messageId);
                intent.putExtra("msgType", 0);
                activity.startActivity(intent);
                activity.onBackPressed();
                break;
            }
            case 5:
                // The list items come from R.array.msg_fwd_option, and MessageViewDialogListener
                // code 0 maps the first two picks to MessageViewToggleTask.
                new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.msg_fwd_option_title)).setCancelable(true)
                        .setItems(activity.getResources().getTextArray(R.array.msg_fwd_option), new MessageViewDialogListener(activity, 0))
                        .setNegativeButton("", null).show();
                break;
            case 6:
                // Zoom changes only within 60 to 200: at 200 a further increase is ignored, and at
                // 60 a further decrease is ignored.
                if (activity.textZoom < 200) {
                    activity.changeFontSize(true);
                }
                break;
            case 7:
                if (activity.textZoom > 60) {
                    activity.changeFontSize(false);
                }
                break;
            case 8:
                // loadState holds the number of receivers with a confirmation time, counted when
                // the receiver list loaded. If all of them have confirmed (say 3 of 3), cancelling
                // is refused. If some have confirmed (1 of 3), a warning toast comes before the
                // confirm dialog; if none have, the dialog shows directly. When receivers is still
                // null, the refusal check is skipped.
                if (activity.receivers != null && activity.loadState == activity.receivers.size()) {
                    NhWithApp.showAppToast(activity.getString(R.string.msg_send_cancel_fail));
                } else {
                    if (activity.loadState > 0) {
                        NhWithApp.showAppToast(activity.getString(R.string.msg_send_cancel_part));
                    }
                    AlertDialog.Builder b = new AlertDialog.Builder(activity);
                    b.setTitle(activity.getString(R.string.msg_send_cancel));
                    b.setMessage(activity.getString(R.string.msg_send_cancel_confirm));
                    // Yes passes code 1 to MessageViewDialogListener, which shows progress and
                    // posts the cancel step.
                    b.setPositiveButton(activity.getString(R.string.dialog_yes), new MessageViewDialogListener(activity, 1));
                    b.setNegativeButton(activity.getString(R.string.dialog_no), new DismissClickListener(16));
                    b.show();
                }
                break;
            case 9:
                activity.hideImageView();
                break;
            case 10:
                // Below API 23 permissions are granted at install time, so the image is saved
                // without a runtime check.
                if (Build.VERSION.SDK_INT < 23) {
                    activity.saveImage();
                } else if (Build.VERSION.SDK_INT < 33) {
                    // API 23 to 32 need both external-storage read and write before saving.
                    if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            PermissionHelper.checkStorageWrite(activity) == PackageManager.PERMISSION_GRANTED) {
                        activity.saveImage();
                    } else {
                        boolean shouldShowWRat = PermissionHelper.shouldShowStorageRationale(activity);
                        // When a rationale should be shown, an explanation dialog comes first; Yes
                        // maps to listener code 3, and No to code 4, which toasts the refusal.
                        // Otherwise the system permission request is made directly.
                        if (shouldShowWRat) {
                            AlertDialog.Builder b = new AlertDialog.Builder(activity);
                            b.setTitle(activity.getString(R.string.permission_title));
                            b.setMessage(activity.getString(R.string.permission_storage));
                            b.setPositiveButton(activity.getString(R.string.dialog_yes), new MessageViewDialogListener(activity, 3));
                            b.setNegativeButton(activity.getString(R.string.dialog_no), new MessageViewDialogListener(activity, 4));
                            b.show();
                        } else {
                            PermissionHelper.requestStoragePermissions(activity, new String[]
                                    {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                        }
                    }
                } else {
                    // From API 33 the audio, image and video media permissions take the place of
                    // the storage permissions, and all three must be granted. Any one rationale
                    // flag is enough to show the explanation dialog, whose No (code 6) falls
                    // through to the listener's refusal toast.
                    if (PermissionHelper.checkAudioPermission(activity) == PackageManager.PERMISSION_GRANTED &&
                            PermissionHelper.checkImagesPermission(activity) == PackageManager.PERMISSION_GRANTED &&
                            PermissionHelper.checkVideoPermission(activity) == PackageManager.PERMISSION_GRANTED) {
                        activity.saveImage();
                    } else {
                        boolean shouldShowRat = PermissionHelper.shouldShowAudioRationale(activity) ||
                                PermissionHelper.shouldShowImagesRationale(activity) ||
                                activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_VIDEO);
                        if (shouldShowRat) {
                            AlertDialog.Builder b = new AlertDialog.Builder(activity);
                            b.setTitle(activity.getString(R.string.permission_title));
                            b.setMessage(activity.getString(R.string.permission_storage));
                            b.setPositiveButton(activity.getString(R.string.dialog_yes), new MessageViewDialogListener(activity, 5));
                            b.setNegativeButton(activity.getString(R.string.dialog_no), new MessageViewDialogListener(activity, 6));
                            b.show();
                        } else {
                            PermissionHelper.requestMediaPermissions(activity, new String[]
                                    {Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO});
                        }
                    }
                }
                break;
            default:
                // Any other code asks to delete the message; Yes passes code 2 to
                // MessageViewDialogListener, which shows progress and posts the delete step.
                AlertDialog.Builder b = new AlertDialog.Builder(activity);
                b.setTitle(activity.getString(R.string.msg_delete));
                b.setMessage(activity.getString(R.string.msg_delete_confirm));
                b.setPositiveButton(activity.getString(R.string.dialog_yes), new MessageViewDialogListener(activity, 2));
                b.setNegativeButton(activity.getString(R.string.dialog_no), new DismissClickListener(17));
                b.show();
        }
    }
}
