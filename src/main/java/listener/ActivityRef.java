/*
 * Parses the board reply with Gson; when it succeeds with at least one board, typeList.listBoard
 * and list are emptied and refilled in one loop, so the name at each index belongs to the board at
 * that index, and the activity then adds its default option and fills the spinner. A token in the
 * reply is stored before success is checked.
 */
package listener;

import com.android.volley.Response;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.BoardItem;
import com.brisabex.with.data.BoardTypeList;
import com.brisabex.with.data.GroupIdentity;
import com.brisabex.with.data.ResponseBoards;
import com.brisabex.with.posts.PostWriteActivity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

import org.json.JSONObject;

import app.callbacks2.ActivityDispatchRunnable;

/**
 * Takes the board list of the group chosen on the post-writing screen: the boards go to typeList
 * and their names to list, which feed the board spinner.
 */
public final class ActivityRef implements Response.Listener<JSONObject> {
    public PostWriteActivity activity;
    public GroupIdentity group;
    public ArrayList list;
    public BoardTypeList typeList;

    @Override
    public void onResponse(JSONObject response) {
        PostWriteActivity a = activity;
        ResponseBoards boards;
        try {
            boards = new Gson().fromJson(response.toString(), ResponseBoards.class);
        } catch (JsonParseException e) {
            // A parse failure hides the overlay here and returns, so the delayed runnable at the
            // end is not posted.
            a.hideOverlay();
            NhWithApp.showToast("requestBoardTypes: response json error");
            e.printStackTrace();
            return;
        }
        if (boards.token != null) NhWithApp.instance.putStringSetting("token", boards.token);

        // An empty or missing record list is handled like a failed reply.
        if (boards.success && boards.records != null && !boards.records.isEmpty()) {
            typeList.listBoard.clear();
            list.clear();
            for (BoardItem board : boards.records) {
                typeList.listBoard.add(board);
                list.add(board.boardName);
            }
            a.addDefaultBoardOption();
            a.populateBoardSpinner(null);
        } else {
            // No board of this group can be written to
            a.clearBoardSelection();
            NhWithApp.showToast(boards.message != null ? boards.message : a.getString(R.string.board_write_permission_no));
        }
        // On both outcomes, ActivityDispatchRunnable code 0 is posted to the overlay with this
        // listener and runs after 100 ms.
        a.overlay.postDelayed(new ActivityDispatchRunnable(this, 0), 100L);
    }
}
