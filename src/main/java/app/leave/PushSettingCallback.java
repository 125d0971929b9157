/*
 * Receives the server's answer to a request that changed one push setting. Any failure, whether a
 * parse error, an unsuccessful result or onError, sets the push back to the opposite of
 * wasAllowed. It then lets the activity redraw it through handlePushChange, hides the overlay and
 * shows a toast. Success saves any new token, sets the push to wasAllowed and refreshes the view
 * matching its pushType. It then hides the overlay 100 ms later, except for DEVICE, which instead
 * reloads all settings.
 */
package app.leave;

import com.google.gson.Gson;
import android.widget.BaseAdapter;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.Push;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.setting.PushSettingActivity;
import com.brisabex.with.view.HeightResizeListView;

import org.json.JSONObject;

import com.google.gson.JsonParseException;
import util.JsonMapperProvider;
import network.ErrorListener;
import network.ResponseListener;

public final class PushSettingCallback implements ResponseListener, ErrorListener {

    public final PushSettingActivity activity;

    public final Push push;

    /**
     * This holds the state being requested: success sets push.allowed to it and failure to its
     * opposite. Example: true gives allowed true on success and false on failure.
     */
    public final boolean wasAllowed;

    public PushSettingCallback(final PushSettingActivity activity, final Push push, final boolean wasAllowed) {
        this.activity = activity;
        this.push = push;
        this.wasAllowed = wasAllowed;
    }

    @Override
    public void onResponse(final JSONObject response) {
        final Gson mapper = JsonMapperProvider.getMapper();
        ResponseJson json = null;

        try {
            json = (ResponseJson) mapper.fromJson(response.toString(), ResponseJson.class);
        } catch (final JsonParseException e) {
            // Only the parse failure gets this extra toast. json stays null, so the data_error
            // branch below then runs as well.
            NhWithApp.showToast("requestPushSetting: response json error");
            e.printStackTrace();
        }

        if (json == null) {
            // the request failed, so the push goes back to its other state
            push.allowed = !wasAllowed;
            PushSettingActivity.handlePushChange(activity, push);
            activity.hideOverlay();
            NhWithApp.showToast(activity.getString(R.string.data_error));
        } else if (!json.success) {
            push.allowed = !wasAllowed;
            PushSettingActivity.handlePushChange(activity, push);
            activity.hideOverlay();
            final String msg = json.message;
            if (msg == null) {
                NhWithApp.showToast(activity.getString(R.string.registering_group_push_error));
            } else {
                NhWithApp.showToast(msg);
            }
        } else {
            if (null != json.token) {
                NhWithApp.instance.putStringSetting("token", json.token);
            }
            push.allowed = wasAllowed;
            final String from = push.pushType;

            // ARTICLE with no groupId is the group-wide setting, so only its view and the
            // visibility of the group rows change. With a groupId, the group list is redrawn.
            switch (from) {
                case "ARTICLE":
                    if (push.groupId == null) {
                        activity.updateGroupAllPushView();
                        activity.setGroupsVisible(activity.groupAllPush.allowed);
                    } else {
                        final HeightResizeListView groupListView = (HeightResizeListView) activity.findViewById(R.id.list_group);
                        final BaseAdapter groupAdapter = (PushGroupAdapter) groupListView.getAdapter();
                        groupAdapter.notifyDataSetChanged();
                        groupAdapter.notifyDataSetInvalidated();
                    }
                    break;

                case "CALENDAR":
                    activity.updateSchedulePushView();
                    break;

                case "MESSAGE":
                    activity.updateMessagePushView();
                    break;

                case "DEVICE":
                    activity.updateAllPushView();
                    // A device-wide change starts a fresh fetch of all settings 20 ms later
                    // through PushSettingActivity.fetchPushSettings.
                    activity.overlay.postDelayed(new PushSettingTask(PushSettingCallback.this, 0), 20);
                    break;
                default:
                    break;
            }

            if (json.message != null) {
                NhWithApp.showToast(json.message);
            }

            // The overlay is hidden here for every type but DEVICE, which is left to the refetch
            // started above.
            if (!"DEVICE".equals(push.pushType)) {
                activity.overlay.postDelayed(new PushSettingTask(PushSettingCallback.this, 1), 100);
            }
        }
    }

    @Override
    public void onError() {
        push.allowed = !wasAllowed;
        PushSettingActivity.handlePushChange(activity, push);
        activity.hideOverlay();
        NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
    }
}
