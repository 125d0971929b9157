/*
 * Answers the buttons of the FarmHouseActivity permission dialogs, chosen by a code: 0 refuses the
 * camera, 1 asks for storage write access, and any other value only reports a file permission
 * refusal.
 */
package app.group.tasks;

import android.content.DialogInterface;
import android.webkit.ValueCallback;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.group.FarmHouseActivity;

public final class PermissionDialogListener implements DialogInterface.OnClickListener {
   public final FarmHouseActivity activity;
   public final int choice;

   public PermissionDialogListener(FarmHouseActivity act, int choiceCode) {
      this.choice = choiceCode;
      this.activity = act;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      FarmHouseActivity act;
      switch(this.choice) {
         case 0:
            act = this.activity;
            ValueCallback callback = act.filePathCallback;
            // Passing null cancels the pending file chooser, and clearing the field stops a later
            // request from reusing the answered callback.
            if (callback != null) {
               callback.onReceiveValue(null);
            }

            act.filePathCallback = null;
            NhWithApp.showToast(act.getString(R.string.permission_camera_refusal));
            return;
         case 1:
            act = this.activity;
            String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
            // Request code 1 identifies this request when the result comes back to the activity.
            androidx.core.app.ActivityCompat.requestPermissions(act, permissions, 1);
            return;
         default:
            NhWithApp.showToast(this.activity.getString(R.string.permission_file_refusal));
      }
   }
}
