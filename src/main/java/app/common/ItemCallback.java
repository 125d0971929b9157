package app.common;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.group.PraiseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

import app.group.tasks.TaskRunnable;
import network.ResponseListener;

/**
 * Reply to a request about one post. kind 11: the praise post item was deleted on the praise
 * screen (target), so it leaves the list and the caller is told.
 */
public final class ItemCallback implements ResponseListener {
    public final Object target;
    public final PostItem item;
    public final int kind;

    public ItemCallback(Object target, PostItem item, int kind) {
        this.target = target;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public void onResponse(JSONObject response) {
        PraiseActivity activity = (PraiseActivity) target;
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
        activity.items.remove(item);
        PraiseActivity.refreshAdapters(activity);
        activity.setResultData(true);
        if (json.message != null) {
            NhWithApp.showToast(json.message);
        }
        // TaskRunnable code 20 hides the overlay once the list has been redrawn.
        activity.overlay.postDelayed(new TaskRunnable(this, 20), 100L);
    }
}
