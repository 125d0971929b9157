/*
 * Handles taps in the app's dialogs: kind 0 walks a file chooser and hands a chosen file to the
 * post editor, kind 1 asks for storage or media access and any other kind asks for the camera.
 * Folder navigation lives in the app object (currentDir, tempList of the folder names entered,
 * atRoot), which onClick updates before the app reloads and shows the chooser again.
 */
package app.callbacks;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.posts.PostWriteActivity;

import java.io.File;

/**
 * Dialog buttons of NhWithApp. Kind 0 is a row of the file chooser, kind 1 the "yes" of the storage
 * permission notice and kind 2 the "yes" of the camera permission notice.
 */
public final class ActivityActionListener implements DialogInterface.OnClickListener {
    /**
     * Only 0 and 1 are matched exactly; every other value, not just 2, ends in the camera request.
     */
    public final int kind;
    public final NhWithApp app;
    public final Activity activity;

    public ActivityActionListener(NhWithApp app, Activity activity, int kind) {
        this.kind = kind;
        this.app = app;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                String name = app.fileItems[which].name;
                File chosen = new File(app.currentDir, name);
                if (chosen.isDirectory()) {
                    // Into a folder: remember it so "Up" can come back.
                    app.atRoot = false;
                    app.tempList.add(name);
                    app.currentDir = chosen;
                } else if (!app.atRoot && which == 0 && "Up".equals(name) && !chosen.exists()) {
                    app.tempList.remove(app.tempList.size() - 1);
                    app.currentDir = app.currentDir.getParentFile();
                    app.atRoot = app.tempList.isEmpty();
                } else {
                    // A file was chosen: it is attached to the post being written.
                    dialog.dismiss();
                    if (activity instanceof PostWriteActivity) {
                        ((PostWriteActivity) activity).addAttachFile(chosen);
                    }
                    return;
                }
                dialog.dismiss();
                // The list is loaded for the new currentDir before the chooser is shown again.
                app.loadFileList(activity);
                app.showFileChooser(activity);
                return;
            }
            case 1:
                // API 33 and up ask for the three media permissions (request code 7); API 28 to 32
                // ask for read access alone and older releases for read and write, both with code
                // 1.
                if (Build.VERSION.SDK_INT >= 33) {
                    PermissionChecker.requestMediaPermissions(activity, new String[]{Manifest.permission.READ_MEDIA_AUDIO,
                            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO});
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    PermissionChecker.requestStoragePermission(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
                } else {
                    PermissionChecker.requestStoragePermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }
                return;
            default:
                PermissionChecker.requestCameraPermission(activity, new String[]{Manifest.permission.CAMERA});
                return;
        }
    }
}
