/*
 * Handles the response for one organization tree and stores it in the activity's levelTrees array
 * at the index given at construction. A successful tree replaces whatever the slot held, after the
 * old tree's lists are emptied and its user bitmaps recycled; the activity then redraws that level
 * and a follow-up action is posted. Parse failures, unsuccessful results and timeouts hide
 * progress and show a message.
 */
package app.handlers;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.message.UiActionRunnable;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.OrgTree;
import com.brisabex.with.data.ResponseOrgan;
import com.brisabex.with.more.OrgChartActivity;

import java.util.ArrayList;

import org.json.JSONObject;

import util.JsonMapperProvider;

/**
 * Loads one organization tree into the activity's levelTrees slot at index.
 */
public final class OrgTreeCallback implements Response.Listener<JSONObject>, Response.ErrorListener {

    public final OrgChartActivity activity;
    /**
     * Slot in levelTrees to fill; it must be within the array's bounds or the write throws.
     */
    public final int index;

    @Override
    public final void onResponse(JSONObject response) {
        Gson mapper = JsonMapperProvider.getMapper();
        ResponseOrgan responseOrgan = null;
        try {
            responseOrgan = (ResponseOrgan) mapper.fromJson(response.toString(), ResponseOrgan.class);
        } catch (JsonSyntaxException e) {
            NhWithApp.showToast("requestOrg: users response json error");
            e.printStackTrace();
        }
        OrgChartActivity activity = this.activity;
        // A null mapping result shows the data error and hides progress, leaving the slot
        // unchanged.
        if (responseOrgan == null) {
            activity.hideProgress();
            NhWithApp.showToast(this.activity.getString(R.string.data_error));
        } else if (responseOrgan.success) {
            if (responseOrgan.token != null) {
                NhWithApp.instance.putStringSetting("token", responseOrgan.token);
            }
            // A null array means nothing can be stored, so progress is hidden and the response is
            // dropped.
            if (activity.levelTrees == null) {
                activity.hideProgress();
                return;
            }
            if (activity.levelTrees[this.index] != null) {
                if (activity.levelTrees[this.index].nodes != null) {
                    activity.levelTrees[this.index].nodes.clear();
                    activity.levelTrees[this.index].nodes = null;
                }
                // Bitmaps are recycled while the users list is still filled, since recycleBitmaps
                // is given the whole tree before the list is cleared.
                if (activity.levelTrees[this.index].users != null) {
                    activity.recycleBitmaps(activity.levelTrees[this.index]);
                    activity.levelTrees[this.index].users.clear();
                    activity.levelTrees[this.index].users = null;
                }
                activity.levelTrees[this.index] = null;
            }
            // The new record is put in the slot before updateList reads that index.
            activity.levelTrees[this.index] = responseOrgan.record;
            activity.updateList(this.index);
            // Action 10 runs 200 ms later, after updateList has set up the tree.
            activity.handler.postDelayed(new UiActionRunnable(this, 10), 200);
        } else {
            activity.hideProgress();
            if (responseOrgan.message != null) {
                NhWithApp.showToast(responseOrgan.message);
            }
        }
    }

    /**
     * On timeout the slot gets an empty tree with empty lists, so updateList still has something to
     * draw.
     */
    @Override
    public final void onErrorResponse(VolleyError error) {
        // With no array, only the progress and the timeout message are handled.
        if (this.activity.levelTrees != null) {
            this.activity.levelTrees[this.index] = new OrgTree();
            this.activity.levelTrees[this.index].users = new ArrayList();
            this.activity.levelTrees[this.index].nodes = new ArrayList();
            this.activity.updateList(this.index);
        }
        this.activity.hideProgress();
        NhWithApp.showToast(this.activity.getString(R.string.http_timeout_error));
    }

    public OrgTreeCallback(OrgChartActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }
}
