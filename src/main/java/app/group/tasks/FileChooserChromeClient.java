/*
 * Routes a WebView's window and file-chooser callbacks to one of two host activities, chosen by
 * the mode given at construction. Mode 0 expects the host to be a FarmHouseActivity and any other
 * mode a FileWebViewActivity; the cast in onShowFileChooser throws ClassCastException if that
 * pairing is broken. When a page asks for files, the pending ValueCallback is stored on the host,
 * the accepted MIME type and selection mode are copied there, and control goes either straight to
 * the host's openImageChooser or first through a camera or media permission step. The host must
 * later answer that stored callback with a result or null, because this client returns true to
 * claim the request.
 */
package app.group.tasks;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.brisabex.with.R;
import com.brisabex.with.group.FarmHouseActivity;
import com.brisabex.with.posts.FileWebViewActivity;

import app.ui.FontScaleActivity;
import app.callbacks.ActionClickListener;
import app.check.PermissionChecks;

public class FileChooserChromeClient extends WebChromeClient {
   /**
    * Activity that receives the chooser state; its runtime class must match mode.
    */
   public final FontScaleActivity host;
   /**
    * 0 selects the FarmHouseActivity path; every other value selects the FileWebViewActivity path.
    */
   public final int mode;

   public FileChooserChromeClient(FontScaleActivity activity, int viewType) {
      this.mode = viewType;
      this.host = activity;
   }

   private final void ignoreView(WebView view) {
   }

   @Override
   public void onCloseWindow(WebView window) {
      // In mode 0 the close request is dropped, so the default WebChromeClient handling runs only
      // in other modes.
      switch(this.mode) {
         case 0:
            break;
         default:
            super.onCloseWindow(window);
      }

   }

   @Override
   public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
      // Both branches return false, so no new window is created; mode 0 also skips the superclass
      // call.
      switch(this.mode) {
         case 0:
            return false;
         default:
            super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            return false;
      }
   }

   @Override
   public final boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
      String mimeType;
      switch(this.mode) {
         case 0:
            // The callback is kept on the activity so that its chooser or permission results can
            // answer the WebView later.
            FarmHouseActivity farmCtx = (FarmHouseActivity)this.host;
            farmCtx.filePathCallback = filePathCallback;
            mimeType = farmCtx.getString(R.string.image_type);
            // Only the first accept type is used; as in the other mode, an empty first type
            // keeps the default here.
            if (fileChooserParams.getAcceptTypes().length > 0 && !fileChooserParams.getAcceptTypes()[0].isEmpty()) {
               mimeType = fileChooserParams.getAcceptTypes()[0];
            }

            // getMode() returns the FileChooserParams mode constant (open, open multiple or save),
            // which the activity keeps to decide on multiple selection.
            farmCtx.allowMultipleFiles = fileChooserParams.getMode();
            if (fileChooserParams.isCaptureEnabled()) {
               // The action code and accepted type are saved first so that the flow can resume
               // with the same type once the permission answer arrives.
               farmCtx.permissionAction = 0;
               farmCtx.pendingAcceptType = mimeType;
               // Below API 23 permissions are granted at install time, so the chooser opens at
               // once.
               if (Build.VERSION.SDK_INT < 23) {
                  farmCtx.openImageChooser(mimeType);
               } else if (PermissionChecks.checkCameraPermission(farmCtx) == 0) {
                  farmCtx.openImageChooser(mimeType);
               } else if (PermissionChecks.shouldShowCameraRationale(farmCtx)) {
                  AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(farmCtx);
                  dialogBuilder.setTitle(farmCtx.getString(R.string.permission_title));
                  dialogBuilder.setMessage(farmCtx.getString(R.string.permission_camera));
                  dialogBuilder.setPositiveButton(farmCtx.getString(R.string.dialog_yes), new ActionClickListener(farmCtx, farmCtx, 1));
                  dialogBuilder.setNegativeButton(farmCtx.getString(R.string.dialog_no), new PermissionDialogListener(farmCtx, 0));
                  dialogBuilder.show();
               } else {
                  // With no rationale due, the system permission prompt is raised directly.
                  String[] permissions = new String[]{"android.permission.CAMERA"};
                  PermissionChecks.requestPermissions(farmCtx, permissions);
               }
            } else {
               farmCtx.openImageChooser(mimeType);
            }

            return true;
         default:
            FileWebViewActivity fileCtx = (FileWebViewActivity)this.host;
            fileCtx.filePathCallback = filePathCallback;
            if (fileChooserParams.getAcceptTypes().length > 0) {
               mimeType = fileChooserParams.getAcceptTypes()[0];
               if (mimeType.isEmpty()) {
                  mimeType = fileCtx.getString(R.string.image_type);
               }
            } else {
               mimeType = fileCtx.getString(R.string.image_type);
            }

            fileCtx.multipleSelect = fileChooserParams.getMode();
            if (fileChooserParams.isCaptureEnabled()) {
               fileCtx.pendingMimeType = mimeType;
               if (Build.VERSION.SDK_INT < 23) {
                  fileCtx.openImageChooser(mimeType);
               } else {
                  FileWebViewActivity.ensureMediaPermission(fileCtx, mimeType);
               }
            } else if (fileCtx.trustedDomain) {
               FileWebViewActivity.ensureMediaPermission(fileCtx, mimeType);
            } else {
               fileCtx.openImageChooser(mimeType);
            }

            return true;
      }
   }
}
