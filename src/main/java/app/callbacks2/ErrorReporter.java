package app.callbacks2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.WebResourceError;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Web page load errors go to the log; the rest are the camera and media permission calls of the
 * file web view and the QR reader.
 */
public final class ErrorReporter {

    private ErrorReporter() {}

    /**
     * WebResourceError and these getters need Android 6 (API 23) or later.
     */
    public static void report(WebResourceError error) {
        Log.w("WebView", "error " + error.getErrorCode() + ": " + error.getDescription());
    }

    /**
     * The checks return PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public static int checkPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
    }

    /**
     * READ_MEDIA_IMAGES and READ_MEDIA_VIDEO exist from Android 13 (API 33).
     */
    public static int checkImagesAccess(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES);
    }

    public static int checkVideoAccess(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO);
    }

    /**
     * True only after an earlier denial without "don't ask again".
     */
    public static boolean shouldShowRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
    }

    /** Camera answers arrive in onRequestPermissionsResult with request code 2. */
    public static void requestPermissions(Activity activity, String[] permissions) {
        // Same code as PermissionChecker.requestCameraPermission, so both reach one result branch.
        ActivityCompat.requestPermissions(activity, permissions, 2);
    }
}
