/*
 * Receives Volley JSON replies and errors for the notice-board screen, with requestType choosing
 * the branch. Type 2 parses a board list and rebuilds the activity's parallel boardTypes and
 * boardItems lists for its groupId; type 0 removes the selected board from both lists and queues
 * TaskRunnable code 12; other types queue a NoticeBoardResultRunnable chosen by the activity's
 * mode. Each successful reply that carries a token stores it under the "token" setting, and every
 * error hides the overlay and shows the timeout message.
 */
package app.group.tasks;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.app.Activity;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.BoardItem;
import com.brisabex.with.data.ResponseBoards;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.group.NewNoticeBoardActivity;

import java.util.ArrayList;

import org.json.JSONObject;

import util.JsonMapperProvider;
final public class NoticeBoardResponseHandler implements Response.Listener<JSONObject>, Response.ErrorListener {
    final public int requestType;
    final public NewNoticeBoardActivity activity;

    public NoticeBoardResponseHandler(NewNoticeBoardActivity activity, int requestType) {
        this.requestType = requestType;
        this.activity = activity;
    }

    @Override
    final public void onResponse(JSONObject response) {
        ResponseJson responseJson;
        ResponseBoards responseBoards;
        ArrayList<BoardItem> records;
        NewNoticeBoardActivity activity;
        // Each branch turns the JSONObject back into text and parses it with this shared Gson
        // mapper into that branch's response type.
        Gson jsonUtils = JsonMapperProvider.getMapper();

        switch (requestType) {
            case 2:
                activity = this.activity;

                // A parse failure becomes null here so it falls into the data_error toast below
                // instead of returning early.
                try {
                    responseBoards = (ResponseBoards) jsonUtils.fromJson(response.toString(), ResponseBoards.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    responseBoards = null;
                }

                if (responseBoards == null) {
                    activity.hideOverlay();
                    NhWithApp.showAppToast(activity.getString(R.string.data_error));
                } else if (!responseBoards.success) {
                    activity.hideOverlay();

                    // A failure without a message only hides the overlay, with no toast.
                    if (responseBoards.message != null) {
                        NhWithApp.showToast(responseBoards.message);
                    }
                } else {
                    if (responseBoards.token != null) {
                        NhWithApp.instance.putStringSetting("token", responseBoards.token);
                    }

                    records = responseBoards.records;

                    // An empty or missing list returns before the old lists are touched, so the
                    // previous boards and selection stay in place.
                    if ((records == null) || records.isEmpty()) {
                        activity.hideOverlay();
                        NhWithApp.showAppToast(activity.getString(R.string.board_none));

                        return;
                    }

                    // The two lists are rebuilt together and stay parallel: boardTypes.get(i) is
                    // the name of boardItems.get(i), and selectedIndex indexes both.
                    if (activity.boardTypes != null) {
                        activity.boardTypes.clear();

                        activity.boardTypes = null;
                    }

                    if (activity.boardItems != null) {
                        activity.boardItems.clear();

                        activity.boardItems = null;
                    }

                    activity.boardTypes = new ArrayList<>();
                    activity.boardItems = new ArrayList<>();

                    for (BoardItem item : responseBoards.records) {
                        // Each record needs a non-null groupId, since equals is called on it;
                        // records of other groups or without a board name are skipped, e.g.
                        // records for groups A and B with groupId A keep only A's named boards.
                        if (item.groupId.equals(activity.groupId) && (item.boardName != null)) {
                            activity.boardTypes.add(item.boardName);
                            activity.boardItems.add(item);
                        }
                    }

                    NewNoticeBoardActivity.fillBoardForm(activity, activity.selectedIndex);
                    activity.populateBoardSpinner();

                    activity.hideOverlay();
                }

                break;
            case 0:
                activity = this.activity;

                try {
                    // Unlike type 2, a parse failure here hides the overlay, toasts a fixed
                    // message and returns.
                    responseJson = (ResponseJson) jsonUtils.fromJson(response.toString(), ResponseJson.class);
                } catch (JsonSyntaxException e) {
                    activity.hideOverlay();
                    NhWithApp.showToast("registry response json error");

                    e.printStackTrace();

                    return;
                }

                NhWithApp.showToast(responseJson.message);

                if (!responseJson.success) {
                    activity.hideOverlay();
                } else {
                    if (responseJson.token != null) {
                        NhWithApp.instance.putStringSetting("token", responseJson.token);
                    }

                    activity.setResult(Activity.RESULT_OK);

                    // Both lists drop the same index to stay parallel, so selectedIndex must be
                    // valid in each; it is reset to 0 before the spinner is rebuilt from the
                    // shortened lists.
                    activity.boardItems.remove(activity.selectedIndex);
                    activity.boardTypes.remove(activity.selectedIndex);

                    activity.selectedIndex = 0;

                    activity.populateBoardSpinner();

                    // The overlay is not hidden in this branch; the follow-up runs on the
                    // activity's handler 100 ms later.
                    activity.handler.postDelayed(new TaskRunnable(this, 12), 100l);
                }

                break;
            default:
                activity = this.activity;

                try {
                    responseJson = (ResponseJson) jsonUtils.fromJson(response.toString(), ResponseJson.class);
                } catch (JsonSyntaxException e) {
                    activity.hideOverlay();
                    e.printStackTrace();

                    return;
                }

                if (responseJson.message != null) {
                    NhWithApp.showToast(responseJson.message);
                }

                if (!responseJson.success) {
                    activity.hideOverlay();
                } else {
                    if (responseJson.token != null) {
                        NhWithApp.instance.putStringSetting("token", responseJson.token);
                    }

                    // Mode 0 queues result action 0 after 100 ms, mode 1 queues action 1 after 20
                    // ms, and any other mode queues nothing; the overlay is hidden at once, before
                    // either runs.
                    if (activity.mode == 0) {
                        activity.handler.postDelayed(new NoticeBoardResultRunnable(this, 0), 100l);
                    } else if (activity.mode == 1) {
                        activity.handler.postDelayed(new NoticeBoardResultRunnable(this, 1), 20l);
                    }

                    activity.hideOverlay();
                }

                break;
        }
    }

    @Override
    final public void onErrorResponse(VolleyError error) {
        NewNoticeBoardActivity activity = this.activity;

        // All request types take the same path on error.
        switch (this.requestType) {
            case 1:
                activity.hideOverlay();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));

                break;
            case 3:
                activity.hideOverlay();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));

                break;
            default:
                activity.hideOverlay();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));

                break;
        }
    }
}
