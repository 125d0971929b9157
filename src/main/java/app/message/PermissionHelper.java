/*
 * Static wrappers over ContextCompat and ActivityCompat. The check methods return
 * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for one permission, the rationale methods
 * say whether the system advises explaining a permission before asking again, and the request
 * methods open the system dialog with a fixed request code. Several methods share the same body
 * under different names. The answer comes back to the activity's onRequestPermissionsResult, which
 * has to match the codes used here.
 */
package app.message;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Permission checks, rationale questions and requests of the file, media and camera screens.
 */
public final class PermissionHelper {

    /**
     * No instances; every member is static.
     */
    private PermissionHelper() {}

    public static int checkCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
    }

    public static int getCameraPermissionState(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
    }

    /**
     * Checks the camera permission, the same as checkCameraPermission.
     */
    public static int checkMediaAccess(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
    }

    public static int checkStorageAccess(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static int checkStorageWrite(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static int verifyReadExternalPermissions(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * The READ_MEDIA_* permissions used from here on were added in API 33 (Android 13); on earlier
     * releases the external-storage permissions above cover the same files.
     */
    public static int checkAudioAccess(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_AUDIO);
    }

    public static int checkAudioPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_AUDIO);
    }

    public static int checkImagesPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES);
    }

    public static int checkVideoPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO);
    }

    /**
     * shouldShowRequestPermissionRationale is true only after the user has denied once without
     * choosing not to be asked again; it is false both before the first request and after a
     * permanent denial.
     */
    public static boolean shouldShowCameraRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
    }

    public static boolean shouldShowRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
    }

    public static boolean shouldShowStorageRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Returns the rationale flag for READ_EXTERNAL_STORAGE as a boolean, not a grant state.
     */
    public static boolean checkReadExternalPermissions(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean shouldShowAudioRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_AUDIO);
    }

    public static boolean shouldShowImageRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_IMAGES);
    }

    public static boolean shouldShowImagesRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_IMAGES);
    }

    /**
     * Rationale flag for READ_MEDIA_VIDEO.
     */
    public static boolean shouldShowMediaRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_VIDEO);
    }

    /** Camera answers arrive with request code 2. */
    public static void requestPermissions(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, 2);
    }

    /**
     * The caller picks the code, and onRequestPermissionsResult receives it unchanged, so it can
     * tell this request from those sent with 1, 2 or 7.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** Storage answers arrive in onRequestPermissionsResult with request code 1. */
    public static void requestStoragePermission(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, 1);
    }

    /** Storage answers arrive in onRequestPermissionsResult with request code 1. */
    public static void requestStoragePermissions(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, 1);
    }

    /** Storage answers arrive in onRequestPermissionsResult with request code 1. */
    public static void requestReadExternalPermissions(Activity activity, String[] permissions) {
        // The permissions array is passed through as given; only request code 1 tells this answer
        // apart.
        ActivityCompat.requestPermissions(activity, permissions, 1);
    }

    /** Android 13 media answers arrive with request code 7. */
    public static void requestMediaPermissions(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, 7);
    }
}
