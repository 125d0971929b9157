package evaluate;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.data.ResponseEvaluation;
import com.brisabex.with.group.PraiseActivity;
import com.brisabex.with.view.HeightResizeListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import app.group.tasks.TaskRunnable;
import network.ResponseListener;

/**
 * Handles the reply to a like on a praise post: item takes the new like state and count, and the
 * row at position is shown again after the list is redrawn.
 */
public final class EvaluateListener implements ResponseListener {
    /**
     * All three fields must be set before the request is sent; onResponse uses them without null
     * checks.
     */
    public PraiseActivity activity;
    public PostItem item;
    public int position;

    @Override
    public void onResponse(JSONObject response) {
        // Stays null after a parse error, so that case shows both the parse toast and the data
        // error toast.
        ResponseEvaluation evaluation = null;
        try {
            evaluation = new Gson().fromJson(response.toString(), ResponseEvaluation.class);
        } catch (JsonSyntaxException e) {
            NhWithApp.showToast("registry response json error");
            e.printStackTrace();
        }

        // Each early return hides the overlay itself; on success the posted task hides it.
        if (evaluation == null) {
            activity.hideOverlay();
            NhWithApp.showToast(activity.getString(R.string.data_error));
            return;
        }
        if (!evaluation.success) {
            activity.hideOverlay();
            NhWithApp.showToast(evaluation.message == null ? activity.getString(R.string.requesting_good_fail) : evaluation.message);
            return;
        }
        if (evaluation.token != null) {
            NhWithApp.instance.putStringSetting("token", evaluation.token);
        }
        // A success reply without an evaluation leaves the like state and count as they were.
        if (evaluation.record == null || evaluation.record.evaluation == null) {
            activity.hideOverlay();
            return;
        }
        // The like count is the "like" key of the evaluation object; without it the old count
        // stays.
        item.evaluated = evaluation.record.evaluated;
        try {
            JSONObject like = new JSONObject(evaluation.record.evaluation.toString());
            if (like.has("like")) {
                item.likeCnt = like.getInt("like");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PraiseActivity.refreshAdapters(activity);
        HeightResizeListView listView = (HeightResizeListView) activity.findViewById(R.id.list_post);
        // Header rows come before the data rows: with 1 header, position 3 is list row 4.
        listView.setSelection(listView.getHeaderViewsCount() + position);
        // TaskRunnable code 19 hides the overlay once the list has been redrawn.
        activity.overlay.postDelayed(new TaskRunnable(this, 19), 300L);
    }
}
