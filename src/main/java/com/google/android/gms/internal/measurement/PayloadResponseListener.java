/*
 * Parses each JSON reply with Gson into the response type its kind needs, then updates the screen
 * that kind belongs to: the share screen's board lists, the certification screen's code controls,
 * or one post's counts on the group screen. The constructor fixes activity, kind and payload, and
 * onResponse casts both to the types the kind implies, so a mismatched pairing ends in a
 * ClassCastException. Each branch stores a returned token in the "token" setting only after the
 * reply proves successful, and a parse failure makes the branch return early.
 */
package com.google.android.gms.internal.measurement;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.android.volley.Response;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ShareActivity;
import com.brisabex.with.certification.CertificationActivity;
import com.brisabex.with.data.BoardItem;
import com.brisabex.with.data.GroupIdentity;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.data.ResponseArticleContent;
import com.brisabex.with.data.ResponseBoards;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.group.GroupActivity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Success listener of three requests that carry a value along: kind 8 the boards of the group
 * chosen on the share screen (payload: the GroupIdentity), kind 9 the SMS code check (payload: the
 * code), kind 10 the read of a linked post on the group screen (payload: the PostItem).
 */
public final class PayloadResponseListener implements Response.Listener<JSONObject> {
    public final int kind;
    public final Activity activity;
    public final Object payload;

    public PayloadResponseListener(Activity activity, int kind, Object payload) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void onResponse(JSONObject response) {
        // Any kind other than 8 or 9 falls to the default branch, which handles kind 10.
        switch (kind) {
            case 8: {
                ShareActivity a = (ShareActivity) activity;
                ResponseBoards boards = (ResponseBoards) parse(response, ResponseBoards.class);
                // The overlay is hidden before the null check, so a parse failure, which parse has
                // already reported, still unblocks the screen.
                a.hideOverlay();
                if (boards == null) return;
                if (!boards.success) {
                    if (boards.message != null) NhWithApp.showToast(boards.message);
                    return;
                }
                if (boards.token != null) NhWithApp.instance.putStringSetting("token", boards.token);
                String groupId = ((GroupIdentity) payload).groupId;
                // The lists are created on first use and cleared on later replies, so choosing
                // another group replaces the boards instead of appending to them.
                if (a.boardItems == null) a.boardItems = new ArrayList<BoardItem>();
                if (a.boardNames == null) a.boardNames = new ArrayList<String>();
                a.boardItems.clear();
                a.boardNames.clear();
                // Row 0 is the "no board" choice, so names and items keep the same positions.
                a.boardNames.add(a.getString(R.string.board_option_none));
                a.boardItems.add(new BoardItem());
                if (boards.records != null) {
                    for (BoardItem item : boards.records) {
                        // Boards without a name are skipped; a board with no group id is kept for
                        // any group, otherwise its group id must match the chosen one. Example:
                        // with group "A" chosen, records with group ids "A", null and "B" keep the
                        // first two.
                        if (item.boardName != null && (item.groupId == null || item.groupId.equals(groupId))) {
                            a.boardNames.add(item.boardName);
                            a.boardItems.add(item);
                        }
                    }
                }
                // A size of 1 means only the "no board" row is left.
                if (a.boardItems.size() == 1) NhWithApp.showAppToast(a.getString(R.string.board_none));
                // The earlier choice is dropped because positions in the rebuilt lists no longer
                // match it.
                a.selectedBoardId = null;
                a.bindBoardSpinner();
                return;
            }
            case 9: {
                CertificationActivity a = (CertificationActivity) activity;
                ResponseJson json = (ResponseJson) parse(response, ResponseJson.class);
                // The progress view is hidden before the null check, as the overlay is in kind 8.
                a.hideProgress();
                if (json == null) return;
                // The server message is shown whether or not the check succeeded.
                if (json.message != null) NhWithApp.showToast(json.message);
                if (!json.success) return;
                if (json.token != null) NhWithApp.instance.putStringSetting("token", json.token);
                // The code is confirmed: it is kept for the registration request, the countdown
                // stops and the code controls are locked, and the next step is allowed.
                a.pendingCode = (String) payload;
                a.isProcessing = true;
                a.handler.removeCallbacks(a.expireRunnable);
                a.findViewById(R.id.tv_valid_time).setVisibility(View.GONE);
                a.findViewById(R.id.ed_auth_code).setEnabled(false);
                Button confirm = a.findViewById(R.id.bt_auth_confirm);
                confirm.setBackgroundColor(a.grayColor);
                confirm.setClickable(false);
                return;
            }
            default: {
                // kind 10: the server counted the read; its counts replace the row's.
                GroupActivity a = (GroupActivity) activity;
                ResponseArticleContent content = (ResponseArticleContent) parse(response, ResponseArticleContent.class);
                // Unlike kinds 8 and 9, this branch hides no progress view or overlay.
                if (content == null) return;
                if (!content.success) {
                    if (content.message != null) NhWithApp.showToast(content.message);
                    return;
                }
                if (content.token != null) NhWithApp.instance.putStringSetting("token", content.token);
                // Without a record or its article, the post keeps its old counts and the lists are
                // not refreshed.
                if (content.record != null && content.record.article != null) {
                    PostItem post = (PostItem) payload;
                    post.readCnt = content.record.article.readCnt;
                    post.likeCnt = content.record.article.likeCnt;
                    // The new counts are written into the payload object itself before the group
                    // screen's adapters are refreshed.
                    GroupActivity.refreshAdapters(a);
                }
                return;
            }
        }
    }

    /**
     * Returns the mapped object, or null after a stack trace and an error toast when Gson can't
     * map the reply, so each branch only needs a null check.
     */
    private Object parse(JSONObject response, Class type) {
        try {
            // A new Gson is made per call, and the JSONObject is turned back into text for it.
            return new Gson().fromJson(response.toString(), type);
        } catch (JsonParseException e) {
            e.printStackTrace();
            NhWithApp.showToast(activity.getString(R.string.server_response_error));
            return null;
        }
    }
}
