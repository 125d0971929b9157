/*
 * Static helpers that check notification, storage, media and microphone permissions, ask whether a
 * rationale should be shown, and request storage or media access. Check methods return
 * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. The request codes (1 storage, 7 media)
 * are the same ones PermissionChecker uses, so a screen's onRequestPermissionsResult sees one code
 * per group whichever helper sent the request.
 */
package app.callbacks2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Permission checks, rationale questions and requests of the post, web and main screens; the QR reader
 * keeps one instance for its activity.
 */
public final class PermissionCompat {

    /**
     * Set by the constructor; every method here is static and takes its own activity or context as
     * an argument.
     */
    public final Activity activity;

    public PermissionCompat(Activity activity) {
        this.activity = activity;
    }

    /**
     * Notification permission is checked here; its request, sent from DelayedTask kind 0, uses
     * code 5.
     */
    public static int checkNotificationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS);
    }

    public static int checkReadStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static int checkWriteStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static int checkReadMediaAudioPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_AUDIO);
    }

    public static int checkReadMediaImagesPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES);
    }

    public static int checkReadMediaVideoPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO);
    }

    public static int checkRecordAudioPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Refers to POST_NOTIFICATIONS alone; storage, media and microphone have their own rationale
     * methods below.
     */
    public static boolean shouldShowRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS);
    }

    public static boolean shouldShowStorageRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean shouldShowReadMediaAudioRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_AUDIO);
    }

    public static boolean shouldShowReadMediaImagesRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_IMAGES);
    }

    public static boolean shouldShowReadMediaVideoRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_VIDEO);
    }

    public static boolean shouldShowRecordAudioRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO);
    }

    /** Storage answers arrive in onRequestPermissionsResult with request code 1. */
    public static void requestStoragePermissions(Activity activity, String[] permissions) {
        // Shares code 1 with PermissionChecker, so a storage answer looks the same to the result
        // handler whichever class sent it.
        ActivityCompat.requestPermissions(activity, permissions, 1);
    }

    /** Android 13 media answers arrive with request code 7. */
    public static void requestMediaPermissions(Activity activity, String[] permissions) {
        // Android 13 media permissions; code 7 matches PermissionChecker.requestMediaPermissions.
        ActivityCompat.requestPermissions(activity, permissions, 7);
    }
}
