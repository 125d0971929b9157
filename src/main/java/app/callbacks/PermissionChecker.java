/*
 * Static helpers that check, explain and request camera, microphone, storage and Android 13 media
 * permissions for a given context or activity. Check methods return
 * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED; rationale methods tell whether the
 * system wants an explanation shown first. Request methods fix the request code per group (2
 * camera, 1 storage, 7 media), and onRequestPermissionsResult tells the answers apart by that
 * code, so the codes must stay in step with it.
 */
package app.callbacks;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Permission checks, rationale questions and requests that NhWithApp makes for the current activity.
 */
public final class PermissionChecker {

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private PermissionChecker() {}

    /**
     * Compare the result with PackageManager.PERMISSION_GRANTED; any other value means the camera
     * is not allowed yet.
     */
    public static int checkCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
    }

    public static int checkRecordAudio(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
    }

    public static int checkStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static int checkMediaAudioPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_AUDIO);
    }

    public static int checkMediaImagesPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES);
    }

    public static int checkMediaVideoPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO);
    }

    /**
     * Per ActivityCompat, true when the user has refused before without choosing not to be asked
     * again; the notice with its yes and no buttons is shown in that case.
     */
    public static boolean shouldShowCameraRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
    }

    public static boolean shouldShowAudioRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Asks about WRITE_EXTERNAL_STORAGE, while checkStoragePermission checks
     * READ_EXTERNAL_STORAGE; the Legacy variant below asks about READ.
     */
    public static boolean shouldShowStorageRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Asks about the same permission that checkStoragePermission checks.
     */
    public static boolean shouldShowStorageRationaleLegacy(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean shouldShowMediaAudioRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_AUDIO);
    }

    public static boolean shouldShowMediaImagesRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_IMAGES);
    }

    public static boolean shouldShowMediaVideoRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_VIDEO);
    }

    /** Camera answers arrive with request code 2. */
    public static void requestCameraPermission(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, 2);
    }

    /** Storage answers arrive in onRequestPermissionsResult with request code 1. */
    public static void requestStoragePermission(Activity activity, String[] permissions) {
        // Same code as requestStoragePermissions below; the two differ only in the permission
        // arrays callers pass (read alone for API 28 to 32).
        ActivityCompat.requestPermissions(activity, permissions, 1);
    }

    /** Storage answers arrive in onRequestPermissionsResult with request code 1. */
    public static void requestStoragePermissions(Activity activity, String[] permissions) {
        // Callers below API 28 pass read and write together in one request.
        ActivityCompat.requestPermissions(activity, permissions, 1);
    }

    /** Android 13 media answers arrive with request code 7. */
    public static void requestMediaPermissions(Activity activity, String[] permissions) {
        // Permissions are sent as given; these media permissions date from API 33, so callers gate
        // this call on that level.
        ActivityCompat.requestPermissions(activity, permissions, 7);
    }
}
