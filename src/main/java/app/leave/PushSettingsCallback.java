/*
 * Loads the full push settings list into the PushSettingActivity. On success it stores any new
 * token and takes the records as the group list. It moves the all, message, schedule and group-all
 * entries out of that list into their own activity fields, redraws those switches and builds a
 * PushGroupAdapter for the remaining group entries. A parse failure or an unsuccessful result only
 * hides the overlay, with a toast when the parse threw or the server sent a message.
 */
package app.leave;

import com.google.gson.Gson;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.Push;
import com.brisabex.with.data.ResponsePushSettings;
import com.brisabex.with.setting.PushSettingActivity;
import com.brisabex.with.view.HeightResizeListView;

import java.util.ArrayList;

import org.json.JSONObject;

import com.google.gson.JsonParseException;
import util.JsonMapperProvider;
import network.ErrorListener;
import network.ResponseListener;

public final class PushSettingsCallback implements ResponseListener, ErrorListener {

    public final PushSettingActivity activity;

    public PushSettingsCallback(final PushSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(final JSONObject response) {
        final Gson mapper = JsonMapperProvider.getMapper();
        ResponsePushSettings responsePushSettings = null;

        try {
            responsePushSettings = (ResponsePushSettings) mapper.fromJson(response.toString(), ResponsePushSettings.class);
        } catch (final JsonParseException e) {
            NhWithApp.showToast("requestPushSettings: groups response json error");
            e.printStackTrace();
        }

        if (responsePushSettings == null) {
            activity.hideOverlay();
        } else if (!responsePushSettings.success) {
            activity.hideOverlay();
            if (responsePushSettings.message != null) {
                NhWithApp.showToast(responsePushSettings.message);
            }
        } else {
            if (null != responsePushSettings.token) {
                NhWithApp.instance.putStringSetting("token", responsePushSettings.token);
            }
            // The activity keeps this same list object, so the removals below change
            // activity.groupList directly.
            activity.groupList = responsePushSettings.records;
            // the fixed entries are taken out of the list; the rest are groups
            for (final Push push : activity.groupList) {
                if (Push.PUSH_FROM_ALL.equals(push.from)) {
                    activity.allPush = push;
                    // Breaking right after remove stops the for-each loop before its iterator is
                    // used again, which would otherwise throw ConcurrentModificationException.
                    // Only the first matching entry is taken out. Example: entries for all, group
                    // 1, message and group 2 leave just the two groups once all four loops have
                    // run.
                    activity.groupList.remove(activity.allPush);
                    break;
                }
            }
            for (final Push push : activity.groupList) {
                if (Push.PUSH_FROM_MESSAGE.equals(push.from)) {
                    activity.messagePush = push;
                    activity.groupList.remove(activity.messagePush);
                    break;
                }
            }
            for (final Push push : activity.groupList) {
                if (Push.PUSH_FROM_SCHEDULE.equals(push.from)) {
                    activity.schedulePush = push;
                    activity.groupList.remove(activity.schedulePush);
                    break;
                }
            }
            for (final Push push : activity.groupList) {
                if (Push.PUSH_FROM_GROUP_ALL.equals(push.from)) {
                    activity.groupAllPush = push;
                    activity.groupList.remove(activity.groupAllPush);
                    break;
                }
            }

            activity.updateMessagePushView();
            activity.updateSchedulePushView();
            activity.updateGroupAllPushView();

            final ArrayList<Push> groups = activity.groupList;
            final PushGroupAdapter adapter = new PushGroupAdapter();
            // The listener stays null until the adapter is filled, then is set to the activity, so
            // checkbox clicks on the new rows post their task.
            adapter.listener = null;
            adapter.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            adapter.pushes = groups;
            final HeightResizeListView listView = (HeightResizeListView) activity.findViewById(R.id.list_group);
            adapter.listener = activity;
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetInvalidated();

            final ScrollView layoutScroll = (ScrollView) activity.findViewById(R.id.layout_scroll);
            layoutScroll.postDelayed(new ActionRunnable(layoutScroll, 3), 100);
            layoutScroll.setFocusableInTouchMode(true);
            // Letting the ScrollView take focus before its children keeps a child view, such as
            // the list, from taking focus first.
            layoutScroll.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            // Group rows are shown only while the group-all push is allowed.
            activity.setGroupsVisible(activity.groupAllPush.allowed);

            activity.updateAllPushView();

            // The overlay is not hidden directly here; a runnable is posted on it 100 ms later.
            activity.overlay.postDelayed(new ActionRunnable(PushSettingsCallback.this, 4), 100);
        }
    }

    @Override
    public void onError() {
        activity.hideOverlay();
        NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
    }
}
