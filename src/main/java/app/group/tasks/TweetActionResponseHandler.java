/*
 * Handles the server's JSON reply to a tweet like or to a share link request made from the tweet
 * list screen. Both paths map the reply with the shared Gson mapper, show a toast and hide the
 * overlay when parsing fails or the reply is unsuccessful, and save any returned token on success.
 * A like reply updates the post's evaluated flag and like count, refreshes the list and schedules
 * a follow-up task; a share reply hands the URL to a follow-up task.
 */
package app.group.tasks;

import com.google.gson.Gson;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.Evaluation;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.data.ResponseEvaluation;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.group.GroupTweetActivity;
import util.JsonMapperProvider;
import com.google.gson.JsonParseException;
import network.ResponseListener;
import com.brisabex.with.view.HeightResizeListView;

import org.json.JSONException;
import org.json.JSONObject;

public final class TweetActionResponseHandler implements ResponseListener {
    public final int mode;
    public final GroupTweetActivity activity;
    public final int position;
    public final PostItem post;

    /**
     * The two constructors differ only in argument order: (activity, post, position) builds a like
     * handler with mode 0, and (activity, position, post) builds a share handler with mode 1.
     */
    public TweetActionResponseHandler(GroupTweetActivity activity, PostItem post, int position) {
        this.mode = 0;
        this.activity = activity;
        this.post = post;
        this.position = position;
    }

    public TweetActionResponseHandler(GroupTweetActivity activity, int position, PostItem post) {
        this.mode = 1;
        this.activity = activity;
        this.position = position;
        this.post = post;
    }

    @Override
    public final void onResponse(JSONObject object) {
        int mode = this.mode;
        GroupTweetActivity activity = this.activity;
        ResponseJson response = null;
        Evaluation record;
        ResponseEvaluation evaluation = null;
        Gson mapper;
        switch(mode) {
            case 0:
                // like (evaluation) result
                mapper = JsonMapperProvider.getMapper();
                String evaluationJson = object.toString();

                // A JsonParseException shows a raw toast and leaves evaluation null, so the next
                // check also shows the data error toast, giving two toasts in a row.
                try {
                    evaluation = (ResponseEvaluation)mapper.fromJson(evaluationJson, ResponseEvaluation.class);
                } catch (JsonParseException e) {
                    NhWithApp.showToast("registry response json error");
                    e.printStackTrace();
                }

                if (evaluation == null) {
                    activity.hideOverlay();
                    NhWithApp.showToast(activity.getString(R.string.data_error));
                } else if (!evaluation.success) {
                    activity.hideOverlay();
                    String message = evaluation.message;
                    if (message == null) {
                        message = activity.getString(R.string.requesting_good_fail);
                    }

                    NhWithApp.showToast(message);
                } else {
                    String token = evaluation.token;
                    // The token is stored only when the reply carries one; otherwise the token
                    // saved earlier stays.
                    if (token != null) {
                        NhWithApp.instance.putStringSetting("token", token);
                    }

                    record = evaluation.record;
                    if (record != null && record.evaluation != null) {
                        // evaluated is copied before the like count is parsed, so a JSONException
                        // below still leaves the flag updated and refreshes the list with the old
                        // likeCnt.
                        this.post.evaluated = evaluation.record.evaluated;
                        JSONObject likeJson = null;

                        try {
                            // The evaluation object is read back through its toString, which must
                            // be valid JSON text; a missing like key keeps the old count.
                            likeJson = new JSONObject(evaluation.record.evaluation.toString());
                            if (likeJson.has("like")) {
                                this.post.likeCnt = likeJson.getInt("like");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        HeightResizeListView listView = (HeightResizeListView)activity.findViewById(R.id.list_tweet);
                        TweetListAdapter adapter = (TweetListAdapter)listView.getAdapter();
                        adapter.notifyDataSetChanged();
                        adapter.notifyDataSetInvalidated();
                        listView.setSelection(this.position);
                        // This path hides no overlay itself; the task posted here runs 300 ms
                        // later with code 7.
                        activity.handler.postDelayed(new TaskRunnable(this, 7), 300L);
                    } else {
                        // A success with no record, or with no evaluation object, only hides the
                        // overlay and leaves the post unchanged.
                        activity.hideOverlay();
                    }
                }
                break;
            default:
                // SNS share URL result
                mapper = JsonMapperProvider.getMapper();
                String responseJson = object.toString();

                try {
                    response = (ResponseJson)mapper.fromJson(responseJson, ResponseJson.class);
                } catch (JsonParseException e) {
                    NhWithApp.showToast("registry response json error");
                    e.printStackTrace();
                }

                if (response == null) {
                    activity.hideOverlay();
                    NhWithApp.showToast(activity.getString(R.string.data_error));
                } else if (!response.success) {
                    activity.hideOverlay();
                    String message = response.message;
                    if (message == null) {
                        message = activity.getString(R.string.requesting_sns_url_fail);
                    }

                    NhWithApp.showToast(message);
                } else {
                    String token = response.token;
                    if (token != null) {
                        NhWithApp.instance.putStringSetting("token", token);
                    }

                    Object urlRecord = response.record;
                    if (urlRecord == null) {
                        // A successful reply without a record still shows the failure toast, then
                        // goes on to hide the overlay just as the URL case does.
                        NhWithApp.showToast(activity.getString(R.string.requesting_sns_url_fail));
                    } else {
                        String url = urlRecord.toString();
                        // The record's toString is taken as the share URL and passed to the leave
                        // package's TaskRunnable with code 23 after 10 ms; unlike the like path,
                        // the overlay is hidden straight away.
                        activity.handler.postDelayed(new app.leave.TaskRunnable(this, 23, url), 10L);
                    }

                    activity.hideOverlay();
                }
        }

    }
}
