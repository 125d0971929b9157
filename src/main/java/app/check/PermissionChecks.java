/*
 * Static wrappers over the AndroidX compat permission calls, each fixed to one manifest
 * permission. Check methods return PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED as an
 * int, so callers compare against those constants. Rationale methods return true only after the
 * user has already refused the permission without choosing not to be asked again. The two request
 * methods take any array of permissions and differ only in the request code, which is what lets
 * the activity's onRequestPermissionsResult tell the two kinds of answer apart.
 */
package app.check;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Permission checks, rationale questions and requests of the farm web and certification screens.
 */
public final class PermissionChecks {

    /**
     * Every member is static, so the class is never instantiated.
     */
    private PermissionChecks() {}

    public static int checkCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
    }

    public static int checkWriteStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Storage is covered twice: READ_EXTERNAL_STORAGE for older Android releases, and the separate
     * READ_MEDIA_AUDIO, IMAGES and VIDEO permissions introduced in Android 13 for newer ones.
     */
    public static int checkStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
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

    public static int checkNotificationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * READ_PHONE_NUMBERS and READ_PHONE_STATE are distinct permissions, so each is checked,
     * explained and granted separately.
     */
    public static int checkPhoneNumbersPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS);
    }

    public static int checkPhoneStatePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * This returns false both before the first request and after a permanent refusal, so false
     * alone does not show whether a request will display a dialog.
     */
    public static boolean shouldShowCameraRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
    }

    public static boolean shouldShowWriteStorageRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean shouldShowStorageRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean shouldShowAudioRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_AUDIO);
    }

    public static boolean shouldShowVideoRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_VIDEO);
    }

    public static boolean shouldShowNotificationRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS);
    }

    public static boolean shouldShowPhoneNumbersRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_NUMBERS);
    }

    public static boolean shouldShowPhoneStateRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE);
    }

    /** Camera answers arrive with request code 2. */
    public static void requestPermissions(Activity activity, String[] permissions) {
        // The result callback receives every permission of the array at once. It must match code 2
        // and read the grant results by position to learn which ones were allowed.
        ActivityCompat.requestPermissions(activity, permissions, 2);
    }

    /** Storage answers arrive in onRequestPermissionsResult with request code 1. */
    public static void requestStoragePermissions(Activity activity, String[] permissions) {
        // Code 1 is fixed here whatever the array holds, so storage and media permissions
        // requested together arrive in one callback.
        ActivityCompat.requestPermissions(activity, permissions, 1);
    }
}
