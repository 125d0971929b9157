/*
 * Runs the user actions of PraiseActivity, picked by action: clearing Glide's disk cache,
 * requesting the group's post type list, fetching posts, going back, opening the post editor, and
 * closing or paging the image viewer. Action 8 saves an image through the storage or media
 * permission flow. Any value above 8 refreshes the adapters through
 * PraiseActivity.refreshAdapters. Network replies go to PraiseResponseHandler with actions 2 and
 * 3, and permission dialogs pass clicks to PraiseDialogClickListener. Paging shares imageIndex and
 * imageCount with the activity and uses the same clamping as GroupTweetTask.
 */
package app.group.tasks;

import com.android.volley.toolbox.JsonObjectRequest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.group.PraiseActivity;
import com.brisabex.with.posts.PostWriteActivity;

public final class PraiseActionTask implements Runnable {
    public final int action;
    public final PraiseActivity owner;

    public PraiseActionTask(PraiseActivity praiseActivity, int i) {
        this.action = i;
        this.owner = praiseActivity;
    }

    @Override
    public final void run() {
        int i = this.action;
        PraiseActivity praiseActivity = this.owner;
        switch (i) {
            case 0:
                praiseActivity.getClass();
                // Glide requires clearDiskCache to be called off the main thread, so action 0 must
                // be run on a background thread.
                Glide.get(praiseActivity).clearDiskCache();
                return;
            case 1:
                // Without group info there is nothing to request, so only an error toast appears.
                if (praiseActivity.group == null) {
                    NhWithApp.showAppToast(praiseActivity.getString(R.string.group_info_error));
                } else {
                    NhWithApp app = NhWithApp.instance;
                    RequestParams params = new RequestParams();
                    params.put("userId", NhWithApp.userId);
                    params.put("deviceId", NhWithApp.deviceId);
                    params.put("token", app.getStringSetting("token"));
                    // groupId is URL-encoded up front. The format resource then combines the base
                    // URL, the API path and the params' string form into the URL for a GET request
                    // (method 0).
                    params.put("groupId", NhWithApp.urlEncode(praiseActivity.group.groupId));
                    String format = praiseActivity.getString(R.string.format_url_param);
                    String api = praiseActivity.getString(R.string.api_post_type_list);
                    String url = String.format(format, NhWithApp.apiBaseUrl, api, params);
                    // Success goes to PraiseResponseHandler action 2 and errors to action 3. The
                    // "praise" tag lets pending requests be cancelled together.
                    JsonObjectRequest request = new JsonObjectRequest(0, url, null, new PraiseResponseHandler(praiseActivity, 2), new PraiseResponseHandler(praiseActivity, 3));
                    request.setRetryPolicy(NhWithApp.retryPolicy);
                    request.setTag("praise");
                    NhWithApp.requestQueue.add(request);
                }
                return;
            case 2:
                // Without group info there is no groupId to query.
                if (praiseActivity.group == null) return;
                PraiseActivity.fetchPosts(praiseActivity, Boolean.FALSE);
                return;
            case 3:
                praiseActivity.onBackPressed();
                return;
            case 4:
                praiseActivity.getClass();
                if (praiseActivity.group == null) {
                    NhWithApp.showAppToast(praiseActivity.getString(R.string.group_info_error));
                    return;
                }
                Intent intent = new Intent(praiseActivity, PostWriteActivity.class);
                // Opens the editor in mode 9 for this board, with request code 2000. A failed
                // launch is only logged.
                intent.putExtra(praiseActivity.getString(R.string.key_mode), 9);
                // group is non-null here, so userId is read directly.
                intent.putExtra(praiseActivity.getString(R.string.key_group_user_id), praiseActivity.group.userId);
                intent.putExtra("boardId", praiseActivity.boardId);
                try {
                    praiseActivity.startActivityForResult(intent, 2000);
                    return;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return;
                }
            case 5:
                praiseActivity.hideImageView();
                return;
            case 6:
                // Backward paging stops at 0 and forward paging stops at imageCount - 1. A move
                // out of range only restores the index and loads nothing.
                praiseActivity.imageIndex--;
                if (praiseActivity.imageIndex < 0) {
                    praiseActivity.imageIndex = 0;
                    return;
                }
                // getSelectedItem supplies the post whose images are paged. A null result skips
                // the load.
                PostItem postItem = praiseActivity.getSelectedItem();
                if (postItem != null) {
                    praiseActivity.loadImagePage(postItem, praiseActivity.imageIndex);
                    return;
                }
                return;
            case 7:
                praiseActivity.imageIndex++;
                if (praiseActivity.imageIndex >= praiseActivity.imageCount) {
                    praiseActivity.imageIndex = praiseActivity.imageCount - 1;
                    return;
                }
                PostItem nextPostItem = praiseActivity.getSelectedItem();
                if (nextPostItem != null) {
                    praiseActivity.loadImagePage(nextPostItem, praiseActivity.imageIndex);
                    return;
                }
                return;
            case 8:
                // This follows the same permission flow as GroupTweetTask action 5, except that
                // pendingPermissionAction is not set here. Below API 23, the save runs at once.
                if (Build.VERSION.SDK_INT < 23) {
                    praiseActivity.saveImage();
                    return;
                }
                if (Build.VERSION.SDK_INT < 33) {
                    if (PermissionCheck.checkReadStoragePermission(praiseActivity) == 0 && PermissionCheck.checkWriteStoragePermission(praiseActivity) == 0) {
                        praiseActivity.saveImage();
                        return;
                    } else if (PermissionCheck.shouldShowWriteStorageRationale(praiseActivity)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(praiseActivity);
                        builder.setTitle(praiseActivity.getString(R.string.permission_title));
                        builder.setMessage(praiseActivity.getString(R.string.permission_storage));
                        builder.setPositiveButton(praiseActivity.getString(R.string.dialog_yes), new PraiseDialogClickListener(praiseActivity, 3));
                        builder.setNegativeButton(praiseActivity.getString(R.string.dialog_no), new PraiseDialogClickListener(praiseActivity, 0));
                        builder.show();
                        return;
                    } else {
                        PermissionCheck.requestPermissionsWithCode1(praiseActivity, new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.WRITE_EXTERNAL_STORAGE"});
                        return;
                    }
                } else if (PermissionCheck.checkReadAudioPermission(praiseActivity) == 0 && PermissionCheck.checkReadImagesPermission(praiseActivity) == 0 && PermissionCheck.checkReadMediaVideoPermission(praiseActivity) == 0) {
                    praiseActivity.saveImage();
                    return;
                } else if (PermissionCheck.shouldShowReadAudioRationale(praiseActivity) || PermissionCheck.shouldShowReadImagesRationale(praiseActivity) || PermissionCheck.shouldShowReadVideoRationale(praiseActivity)) {
                    AlertDialog.Builder mediaBuilder = new AlertDialog.Builder(praiseActivity);
                    mediaBuilder.setTitle(praiseActivity.getString(R.string.permission_title));
                    mediaBuilder.setMessage(praiseActivity.getString(R.string.permission_storage));
                    mediaBuilder.setPositiveButton(praiseActivity.getString(R.string.dialog_yes), new PraiseDialogClickListener(praiseActivity, 1));
                    mediaBuilder.setNegativeButton(praiseActivity.getString(R.string.dialog_no), new PraiseDialogClickListener(praiseActivity, 2));
                    mediaBuilder.show();
                    return;
                } else {
                    PermissionCheck.requestPermissionsWithCode7(praiseActivity, new String[]{"android.permission.READ_MEDIA_AUDIO",
                            "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"});
                    return;
                }
            default:
                // Every action value above 8 lands here.
                PraiseActivity.refreshAdapters(praiseActivity);
                return;
        }
    }
}
