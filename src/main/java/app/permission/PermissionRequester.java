package app.permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Permission requests with the request code the caller gives.
 */
public final class PermissionRequester {

    /**
     * Only the static method is used; no instances.
     */
    private PermissionRequester() {}

    /**
     * The answer arrives in the activity's onRequestPermissionsResult under the same requestCode.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
