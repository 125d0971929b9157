/*
 * Receives the JSON responses of two network requests for the org chart screen and updates the
 * activity with them; the mode chooses between a page of members and the chart's organizations.
 * Each response is mapped with Gson. A parse failure or null result shows a data error, an
 * unsuccessful result shows the server message, and a success saves any returned token before the
 * data is applied. Follow-up UI work is posted to the activity's handler with short delays, and
 * network errors in any mode hide progress and show a timeout message.
 */
package app.handlers;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.message.UiActionRunnable;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.ResponseContacts;
import com.brisabex.with.data.ResponseOrgs;
import com.brisabex.with.more.OrgChartActivity;
import com.brisabex.with.view.HeightResizeListView;

import org.json.JSONObject;

import util.JsonMapperProvider;

public final class OrgChartCallback implements Response.Listener<JSONObject>, Response.ErrorListener {

    // 0: organization members, otherwise the organization chart
    public final int mode;
    public final OrgChartActivity activity;

    public OrgChartCallback(OrgChartActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        Gson mapper;
        switch (this.mode) {
            case 0:
                mapper = JsonMapperProvider.getMapper();
                ResponseContacts contacts = null;
                try {
                    contacts = (ResponseContacts) mapper.fromJson(response.toString(), ResponseContacts.class);
                } catch (JsonSyntaxException e) {
                    NhWithApp.showToast("requestOrgMembers: users response json error");
                    e.printStackTrace();
                }
                if (contacts == null) {
                    NhWithApp.showToast(this.activity.getString(R.string.data_error));
                    this.activity.hideProgress();
                } else if (contacts.success) {
                    int n = 0;
                    // A refreshed token, when present, replaces the stored one under the 'token'
                    // setting.
                    if (contacts.token != null) {
                        NhWithApp.instance.putStringSetting("token", contacts.token);
                    }
                    this.activity.listPreTotal = contacts.total;
                    if (contacts.records != null) {
                        n = contacts.records.size();
                        if (n > 0 && this.activity.listItems != null) {
                            NhWithApp realInstance = NhWithApp.instance;
                            // Each base64 thumbnail is decoded at most once per userId and then
                            // dropped from the record, so only the bitmap map holds the image.
                            for (ContactItem user : contacts.records) {
                                if (user.thumbnail != null) {
                                    if (!this.activity.bitmapMap.containsKey(user.userId)) {
                                        this.activity.bitmapMap.put(user.userId, realInstance.decodeBase64Bitmap(user.thumbnail));
                                    }
                                    user.thumbnail = null;
                                }
                            }
                            this.activity.listItems.addAll(contacts.records);
                        }
                        // The response's own list is emptied after its elements are copied;
                        // listItems keeps the element references.
                        contacts.records.clear();
                    }
                    // Offset 0 means this is the first page, so a new adapter is built over the
                    // shared listItems and bitmap map; later pages reuse the installed adapter and
                    // only nudge the scroll position after 20 ms.
                    if (this.activity.listOffset == 0) {
                        OrgChartAdapter adapter = new OrgChartAdapter(this.activity, this.activity.listItems, this.activity.bitmapMap, this.activity.selectedIds);
                        ((HeightResizeListView) this.activity.findViewById(R.id.list_org)).setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        adapter.notifyDataSetInvalidated();
                    } else {
                        this.activity.handler.postDelayed(new OrgDelayedTask(this, 0), 20);
                    }
                    OrgChartActivity orgChartActivity = this.activity;
                    // Advances paging by the number of records received; for example offset 40
                    // plus a 20-record page gives 60. This runs after the first-page check, so
                    // that check sees the old offset.
                    orgChartActivity.listOffset = n + orgChartActivity.listOffset;

                    // After 200 ms the activity's busy flag is cleared and progress is hidden.
                    this.activity.handler.postDelayed(new OrgDelayedTask(this, 1), 200);
                } else {
                    this.activity.hideProgress();
                    if (contacts.message != null) {
                        NhWithApp.showToast(contacts.message);
                    }
                }
                return;
            default:
                mapper = JsonMapperProvider.getMapper();
                ResponseOrgs responseOrgs = null;
                try {
                    responseOrgs = (ResponseOrgs) mapper.fromJson(response.toString(), ResponseOrgs.class);
                } catch (JsonSyntaxException e) {
                    NhWithApp.showToast("requestOrgChart: orgChart response json error");
                    e.printStackTrace();
                }
                if (responseOrgs == null) {
                    NhWithApp.showToast(this.activity.getString(R.string.data_error));
                    this.activity.hideProgress();
                } else if (responseOrgs.success) {
                    if (responseOrgs.token != null) {
                        NhWithApp.instance.putStringSetting("token", responseOrgs.token);
                    }
                    // The org list later handed to the chart adapter comes from record.org; record
                    // must be non-null on success.
                    this.activity.selectedIds = responseOrgs.record.org;
                    this.activity.handler.postDelayed(new UiActionRunnable(this, 11), 200);
                } else {
                    this.activity.hideProgress();
                    if (responseOrgs.message != null) {
                        NhWithApp.showToast(responseOrgs.message);
                    }
                }
                break;
        }
    }

    /**
     * All modes share this path; the case 1 label adds nothing over default.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        switch (this.mode) {
            case 1:
            default:
                this.activity.hideProgress();
                NhWithApp.showToast(this.activity.getString(R.string.http_timeout_error));
                break;
        }
    }
}
