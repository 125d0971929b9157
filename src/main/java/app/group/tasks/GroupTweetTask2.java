/*
 * Runs one deferred action on a GroupTweetActivity, chosen by the type given at construction:
 * reloading the post list, clearing Glide's disk cache, requesting the post-type list, refreshing
 * the adapter, showing a camera image, or starting a crop. Type 6 and the default share
 * cameraImageUri: the crop step stores the URI it returns there, and type 6 loads that URI and
 * then deletes its content.
 */
package app.group.tasks;

import com.android.volley.toolbox.JsonObjectRequest;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.group.GroupTweetActivity;

public final class GroupTweetTask2 implements Runnable {
    public final GroupTweetActivity activity;
    public final int type;

    public GroupTweetTask2(GroupTweetActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        String writerUrl;
        switch (this.type) {
            case 0:
                // Type 0 forces a refresh; type 3 passes the activity's refreshRequested flag
                // instead.
                GroupTweetActivity.requestPostList(activity, true);
                return;
            case 1:
                // Glide requires clearDiskCache to run on a background thread, so type 1 must not
                // be run on the main thread.
                Glide.get(activity).clearDiskCache();
                return;
            case 2:
                // Without a group record no request is sent and an error toast is shown.
                if (activity.groupItem == null) {
                    NhWithApp.showAppToast(activity.getString(R.string.group_info_error));
                    return;
                }
                NhWithApp app = NhWithApp.instance;
                RequestParams params = new RequestParams();
                params.put("userId", NhWithApp.userId);
                params.put("deviceId", NhWithApp.deviceId);
                String token = app.getStringSetting("token");
                params.put("token", token);
                String groupId = NhWithApp.urlEncode(activity.groupItem.groupId);
                params.put("groupId", groupId);
                String getPostsWriter = NhWithApp.apiBaseUrl;
                String paramFormat = activity.getString(R.string.format_url_param);
                String urlFormat = activity.getString(R.string.api_post_type_list);
                // The URL joins the API base, the endpoint path and the RequestParams query
                // string; the GET (method 0) reply goes to GroupTweetResponseHandler type 2 and
                // errors go to type 3.
                writerUrl = String.format(paramFormat, getPostsWriter, urlFormat, params);
                JsonObjectRequest request = new JsonObjectRequest(0, writerUrl, null, new GroupTweetResponseHandler(activity, 2), new GroupTweetResponseHandler(activity, 3));
                request.setRetryPolicy(NhWithApp.retryPolicy);
                // The tag lets the queue cancel all group-tweet requests together.
                request.setTag(activity.getString(R.string.tag_group_tweet));
                NhWithApp.requestQueue.add(request);
                return;
            case 3:
                GroupTweetActivity.requestPostList(activity, activity.refreshRequested);
                return;
            case 4:
            case 5:
                GroupTweetActivity.refreshTweetAdapter(activity);
                return;
            case 6:
                // A null bitmap leaves the current image and the URI untouched.
                Bitmap inputBmp = NhWithApp.instance.loadImageFromUri(activity.cameraImageUri);
                if (inputBmp == null) {
                    return;
                }
                Bitmap mutableBitmap = activity.boardBitmap;
                // The first image reveals the image layout; a replaced bitmap is recycled to free
                // its pixels before the new one is assigned.
                if (mutableBitmap == null) {
                    activity.findViewById(R.id.layout_board_image).setVisibility(View.VISIBLE);
                } else {
                    mutableBitmap.recycle();
                }
                activity.boardBitmap = inputBmp;
                ((ImageView) activity.findViewById(R.id.iv_board_image)).setImageBitmap(activity.boardBitmap);
                // The source content is deleted after display, so the same URI cannot be loaded
                // again.
                NhWithApp.instance.deleteUriContent(activity.cameraImageUri);
                return;
            default:
                Uri imageUri = activity.cameraImageUri;
                activity.cameraImageUri = NhWithApp.instance.startCrop(activity, imageUri);
        }
    }
}
