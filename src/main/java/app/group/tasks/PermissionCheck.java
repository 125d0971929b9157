/*
 * Wraps in static one-line methods the Activity and StaticLayout.Builder calls that exist from API
 * level 23, taking the concrete activity as an argument. The check methods return
 * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for one fixed permission string. The
 * rationale methods pass on shouldShowRequestPermissionRationale's boolean. The request methods
 * start the system permission dialog, whose answer reaches the activity's
 * onRequestPermissionsResult with request code 7 or 1. Same-named overloads differ only in the
 * activity type, and the compiler picks one from the argument's declared type.
 */
package app.group.tasks;

import android.text.StaticLayout;

import com.brisabex.with.R;
import com.brisabex.with.group.FarmHouseActivity;
import com.brisabex.with.group.GroupTweetActivity;
import com.brisabex.with.group.PraiseActivity;
import com.brisabex.with.message.MessageViewActivity;

public abstract class PermissionCheck {
    /**
     * Tests READ_MEDIA_VIDEO for the given activity without prompting the user.
     */
    public static int checkReadMediaVideoPermission(GroupTweetActivity groupTweetActivity) {
        return groupTweetActivity.checkSelfPermission("android.permission.READ_MEDIA_VIDEO");
    }

    public static int checkReadMediaVideoPermission(PraiseActivity praiseActivity) {
        return praiseActivity.checkSelfPermission("android.permission.READ_MEDIA_VIDEO");
    }

    /**
     * getColor(int) resolves the colour against the activity's theme and throws
     * Resources.NotFoundException for an unknown id.
     */
    public static int getBlueColor(GroupTweetActivity groupTweetActivity) {
        return groupTweetActivity.getColor(R.color.t_39afed);
    }

    public static int getMessageDateOffColor(GroupTweetActivity groupTweetActivity) {
        return groupTweetActivity.getColor(R.color.message_date_off);
    }

    public static int checkWriteStoragePermission(MessageViewActivity messageViewActivity) {
        return messageViewActivity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public static int checkWriteStoragePermission(PraiseActivity praiseActivity) {
        return praiseActivity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public static int checkWriteStoragePermission(GroupTweetActivity groupTweetActivity) {
        return groupTweetActivity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * The value is passed through unchanged and should be one of the Layout.BREAK_STRATEGY_*
     * constants.
     */
    public static void applyBreakStrategy(StaticLayout.Builder builder, int i) {
        builder.setBreakStrategy(i);
    }

    /**
     * Request code 7 lets onRequestPermissionsResult tell this request apart from those sent with
     * code 1. The permission names come from the caller's array, so an empty array asks for
     * nothing.
     */
    public static void requestPermissionsWithCode7(PraiseActivity praiseActivity, String[] strArr) {
        praiseActivity.requestPermissions(strArr, 7);
    }

    public static void requestPermissionsWithCode7(GroupTweetActivity groupTweetActivity, String[] strArr) {
        groupTweetActivity.requestPermissions(strArr, 7);
    }

    /**
     * True when the app asked before and the user declined without blocking further prompts, which
     * is the point to explain why READ_MEDIA_IMAGES is needed.
     */
    public static boolean shouldShowReadImagesRationale(FarmHouseActivity farmHouseActivity) {
        return farmHouseActivity.shouldShowRequestPermissionRationale("android.permission.READ_MEDIA_IMAGES");
    }

    public static boolean shouldShowReadImagesRationale(GroupTweetActivity groupTweetActivity) {
        return groupTweetActivity.shouldShowRequestPermissionRationale("android.permission.READ_MEDIA_IMAGES");
    }

    public static boolean shouldShowReadVideoRationale(MessageViewActivity messageViewActivity) {
        return messageViewActivity.shouldShowRequestPermissionRationale("android.permission.READ_MEDIA_VIDEO");
    }

    public static boolean shouldShowReadVideoRationale(PraiseActivity praiseActivity) {
        return praiseActivity.shouldShowRequestPermissionRationale("android.permission.READ_MEDIA_VIDEO");
    }

    /**
     * Tests READ_EXTERNAL_STORAGE, which sits alongside the READ_MEDIA_* checks here.
     */
    public static int checkReadStoragePermission(PraiseActivity praiseActivity) {
        return praiseActivity.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
    }

    public static int checkReadStoragePermission(GroupTweetActivity groupTweetActivity) {
        return groupTweetActivity.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * Code 1 requests come back to onRequestPermissionsResult with requestCode 1, separate from
     * the code 7 requests above.
     */
    public static void requestPermissionsWithCode1(GroupTweetActivity groupTweetActivity, String[] strArr) {
        groupTweetActivity.requestPermissions(strArr, 1);
    }

    public static void requestPermissionsWithCode1(PraiseActivity praiseActivity, String[] strArr) {
        praiseActivity.requestPermissions(strArr, 1);
    }

    public static boolean shouldShowReadVideoRationale(GroupTweetActivity groupTweetActivity) {
        return groupTweetActivity.shouldShowRequestPermissionRationale("android.permission.READ_MEDIA_VIDEO");
    }

    public static boolean shouldShowWriteStorageRationale(PraiseActivity praiseActivity) {
        return praiseActivity.shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public static int checkReadAudioPermission(GroupTweetActivity groupTweetActivity) {
        return groupTweetActivity.checkSelfPermission("android.permission.READ_MEDIA_AUDIO");
    }

    public static int checkReadAudioPermission(PraiseActivity praiseActivity) {
        return praiseActivity.checkSelfPermission("android.permission.READ_MEDIA_AUDIO");
    }

    public static boolean shouldShowWriteStorageRationale(GroupTweetActivity groupTweetActivity) {
        return groupTweetActivity.shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public static boolean shouldShowReadAudioRationale(PraiseActivity praiseActivity) {
        return praiseActivity.shouldShowRequestPermissionRationale("android.permission.READ_MEDIA_AUDIO");
    }

    public static int checkReadImagesPermission(GroupTweetActivity groupTweetActivity) {
        return groupTweetActivity.checkSelfPermission("android.permission.READ_MEDIA_IMAGES");
    }

    public static int checkReadImagesPermission(PraiseActivity praiseActivity) {
        return praiseActivity.checkSelfPermission("android.permission.READ_MEDIA_IMAGES");
    }

    public static boolean shouldShowReadAudioRationale(GroupTweetActivity groupTweetActivity) {
        return groupTweetActivity.shouldShowRequestPermissionRationale("android.permission.READ_MEDIA_AUDIO");
    }

    public static boolean shouldShowReadImagesRationale(PraiseActivity praiseActivity) {
        return praiseActivity.shouldShowRequestPermissionRationale("android.permission.READ_MEDIA_IMAGES");
    }
}
