/*
 * Runs one deferred GroupActivity step chosen by an integer id, meant to be posted to the
 * activity's handler; GroupActivityAction, for one, posts id 9 with a 10 ms delay. Most ids just
 * forward to an activity method or a static GroupActivity method. Id 9 builds a GET request for
 * the group's post type list, id 13 loads the user's stored photo as a round avatar, and any id
 * outside 0 to 17 applies the blurred background.
 */
package app.group.tasks;

import com.android.volley.toolbox.JsonObjectRequest;
import android.content.res.Resources;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.group.GroupActivity;

import app.db.WithDatabase;

public final class GroupActivityDeferredAction implements Runnable {

    public final int actionId;
    public final GroupActivity activity;

    public GroupActivityDeferredAction(GroupActivity activity, int actionId)
    {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // Several ids share one call: 5, 6, 7, 16 and 17 all refresh adapters, and 4, 11 and 15
        // all reload the current board, so callers may use any of them.
        switch(actionId)
        {
            case 0:
                activity.onBackPressed();
                break;
            case 1:
                activity.setMenuVisible(false);
                break;
            case 2:
                activity.loadConstitutionWeb();
                break;
            case 3:
                GroupActivity.fetchGroupPosts(activity);
                break;
            case 4:
                activity.reloadCurrentBoard();
                break;
            case 5:
                GroupActivity.refreshAdapters(activity);
                break;
            case 6:
                GroupActivity.refreshAdapters(activity);
                break;
            case 7:
                GroupActivity.refreshAdapters(activity);
                break;
            case 8:
                activity.setMenuVisible(false);
                break;
            case 9:
            {
                // Case 9 puts the credentials, group id and member type into RequestParams, which
                // are rendered into the URL by format_url_param.
                NhWithApp app = NhWithApp.instance;
                RequestParams params = new RequestParams();
                params.put("userId", NhWithApp.userId);
                params.put("deviceId", NhWithApp.deviceId);
                params.put("token", app.getStringSetting("token"));
                params.put("groupId", NhWithApp.nullToEmpty(activity.groupItem.groupId));
                // nullToEmpty is applied to both ids so a missing group id or member type does not
                // reach the params as null.
                params.put("userMemberType", NhWithApp.nullToEmpty(activity.groupBoard.userMemberType));
                String format = activity.getString(R.string.format_url_param);
                String api = activity.getString(R.string.api_post_type_list);
                String url = String.format(format, NhWithApp.apiBaseUrl, api, params);
                // Volley method 0 is GET with no body; success goes to GroupRequestCallback 10 and
                // errors go to 11.
                JsonObjectRequest request = new JsonObjectRequest(0, url, null,
                        new GroupRequestCallback(activity, 10), new GroupRequestCallback(activity, 11));
                request.setRetryPolicy(NhWithApp.retryPolicy);
                // The "group" tag lets these requests be cancelled together through the queue.
                request.setTag("group");
                NhWithApp.requestQueue.add(request);
                break;
            }
            case 10:
                GroupActivity.fetchGroupPosts(activity);
                break;
            case 11:
                activity.reloadCurrentBoard();
                break;
            case 12:
                try {
                    // Any IllegalStateException from clearing Glide's disk cache is only logged.
                    Glide.get(activity).clearDiskCache();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                break;
            case 13:
                // The database result is assigned to cachedBitmap before the test, so with no
                // stored photo cachedBitmap becomes null and the view keeps its current image.
                if((activity.cachedBitmap = WithDatabase.getInstance(activity).getPhoto(NhWithApp.userId)) != null) {
                    ImageView view = (ImageView)activity.findViewById(R.id.iv_my_picture);
                    Resources resources = activity.getResources();
                    androidx.core.graphics.drawable.RoundedBitmapDrawable drawable = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(resources, activity.cachedBitmap);
                    // The photo is shown as a circle with anti-aliased edges.
                    drawable.setCircular(true);
                    drawable.setAntiAlias(true);
                    view.setImageDrawable(drawable);
                }
                break;
            case 14:
                // Case 14 fills the header's constitution WebView with a fixed placeholder page
                // that is scaled to the device width.
                WebView wv = (WebView)activity.headerView.findViewById(R.id.wv_constitution);
                wv.loadDataWithBaseURL(null,
                        "<html><head> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body>  <h1> </h1><br><p>...</p></body></html>",
                        "text/html; charset=utf-8", "UTF-8", null);
                break;
            case 15:
                activity.reloadCurrentBoard();
                break;
            case 16:
                GroupActivity.refreshAdapters(activity);
                break;
            case 17:
                GroupActivity.refreshAdapters(activity);
                break;
            default:
                activity.applyBlurBackground();
                break;
        }
    }
}
