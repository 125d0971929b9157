package app.handlers;

import app.message.UiActionRunnable;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.OrgTree;
import com.brisabex.with.data.ResponseOrgan;
import com.brisabex.with.more.OrgChartActivity;

import java.util.ArrayList;

import org.json.JSONObject;

import common.JsonMapperProvider;

/**
 * Loads one organization tree into the activity's orgTrees slot at index.
 */
public final class OrgTreeCallback implements i2.m_2, i2.l_2 {

    public final OrgChartActivity activity;
    public final int index;

    @Override
    public final void c(JSONObject response) {
        b6.n_2 mapper = JsonMapperProvider.getJsonMapper();
        ResponseOrgan responseOrgan = null;
        try {
            // A parse failure leaves responseOrgan null, which is reported below as a data error.
            responseOrgan = (ResponseOrgan) mapper.b(response.toString(), ResponseOrgan.class);
        } catch (b6.v_2 e) {
            NhWithApp.showToast("requestOrg: users response json error");
            e.printStackTrace();
        }
        OrgChartActivity activity = this.activity;
        if (responseOrgan == null) {
            activity.hideProgress();
            NhWithApp.showToast(this.activity.getString(R.string.data_error));
        } else if (responseOrgan.success) {
            // A returned token replaces the stored session token before the tree is used.
            if (responseOrgan.token != null) {
                NhWithApp.instance.putStringSetting("token", responseOrgan.token);
            }
            // A null array means there is nowhere to store the tree.
            if (activity.orgTrees == null) {
                activity.hideProgress();
                return;
            }
            // Users are released before the lists are cleared and the slot is emptied, so the old
            // tree is fully dropped before it is replaced.
            if (activity.orgTrees[this.index] != null) {
                if (activity.orgTrees[this.index].nodes != null) {
                    activity.orgTrees[this.index].nodes.clear();
                    activity.orgTrees[this.index].nodes = null;
                }
                if (activity.orgTrees[this.index].users != null) {
                    activity.releaseUsers(activity.orgTrees[this.index]);
                    activity.orgTrees[this.index].users.clear();
                    activity.orgTrees[this.index].users = null;
                }
                activity.orgTrees[this.index] = null;
            }
            activity.orgTrees[this.index] = responseOrgan.record;
            activity.showTree(this.index);
            // Action 10 runs 200 ms later, after showTree has set up the tree.
            activity.handler.postDelayed(new UiActionRunnable(this, 10), 200);
        } else {
            activity.hideProgress();
            if (responseOrgan.message != null) {
                NhWithApp.showToast(responseOrgan.message);
            }
        }
    }

    /**
     * On timeout the slot gets an empty tree with empty lists, so showTree still has something to
     * draw.
     */
    @Override
    public final void g() {
        if (this.activity.orgTrees != null) {
            this.activity.orgTrees[this.index] = new OrgTree();
            this.activity.orgTrees[this.index].users = new ArrayList();
            this.activity.orgTrees[this.index].nodes = new ArrayList();
            this.activity.showTree(this.index);
        }
        this.activity.hideProgress();
        NhWithApp.showToast(this.activity.getString(R.string.http_timeout_error));
    }

    public OrgTreeCallback(OrgChartActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }
}
