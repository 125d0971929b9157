package app.common;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.group.GroupTweetActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

import app.group.tasks.TaskRunnable;
import network.ResponseListener;

/**
 * Reply to a request about one post. kind 10: the post was deleted on the group tweet screen
 * (target), so it leaves the list, which is redrawn before the overlay goes.
 */
public final class ServiceHolder implements ResponseListener {
    public final Object target;
    public final int kind;
    public final PostItem item;

    public ServiceHolder(Object target, int kind, PostItem item) {
        this.target = target;
        this.kind = kind;
        this.item = item;
    }

    @Override
    public void onResponse(JSONObject response) {
        GroupTweetActivity activity = (GroupTweetActivity) target;
        ResponseJson json = null;
        try {
            json = new Gson().fromJson(response.toString(), ResponseJson.class);
        } catch (JsonSyntaxException e) {
            NhWithApp.showToast("deletePost: response json error");
            e.printStackTrace();
        }
        if (json == null || !json.success) {
            activity.hideOverlay();
            NhWithApp.showToast(json == null || json.message == null ? activity.getString(R.string.deleting_board_item_error) : json.message);
            return;
        }
        if (json.token != null) {
            NhWithApp.instance.putStringSetting("token", json.token);
        }
        activity.postList.remove(item);
        GroupTweetActivity.refreshTweetAdapter(activity);
        activity.finishWithResult(true);
        if (json.message != null) {
            NhWithApp.showToast(json.message);
        }
        // TaskRunnable code 8 hides the overlay once the list has been redrawn.
        activity.handler.postDelayed(new TaskRunnable(this, 8), 100L);
    }
}
