package app.common;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.group.GroupTweetActivity;
import com.brisabex.with.group.PraiseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

import app.group.tasks.TaskRunnable;
import app.ui.FontScaleActivity;
import network.ResponseListener;

/**
 * Reply to a request about one post, deleted on the screen (target), so it leaves the list, which
 * is redrawn before the overlay goes. kind 10: the group tweet screen; kind 11: the praise screen.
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
        // The target must be a FontScaleActivity. Kind 11 also needs a PraiseActivity and every
        // other kind a GroupTweetActivity, or the casts below throw ClassCastException.
        FontScaleActivity activity = (FontScaleActivity) target;
        ResponseJson json = null;
        try {
            json = new Gson().fromJson(response.toString(), ResponseJson.class);
        } catch (JsonSyntaxException e) {
            NhWithApp.showToast("deletePost: response json error");
            e.printStackTrace();
        }
        // A reply that fails to parse leaves json null and counts as a failure. The generic
        // deleting error is shown whenever there is no server message.
        if (json == null || !json.success) {
            activity.hideOverlay();
            NhWithApp.showToast(json == null || json.message == null ? activity.getString(R.string.deleting_board_item_error) : json.message);
            return;
        }
        // A token in the reply replaces the stored one before the list changes.
        if (json.token != null) {
            NhWithApp.instance.putStringSetting("token", json.token);
        }
        if (kind == 11) {
            PraiseActivity praise = (PraiseActivity) activity;
            // remove(Object) matches by equals, so the item must equal its entry in the list for
            // it to disappear.
            praise.items.remove(item);
            PraiseActivity.refreshAdapters(praise);
            praise.setResultData(true);
        } else {
            GroupTweetActivity tweet = (GroupTweetActivity) activity;
            tweet.postList.remove(item);
            GroupTweetActivity.refreshTweetAdapter(tweet);
            tweet.finishWithResult(true);
        }
        if (json.message != null) {
            NhWithApp.showToast(json.message);
        }
        // TaskRunnable code 8 (tweet) or 20 (praise) hides the overlay once the list has been redrawn.
        activity.handler.postDelayed(new TaskRunnable(this, kind == 11 ? 20 : 8), 100L);
    }
}
