package app.settings;

import android.content.Intent;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.group.GroupSettingActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

import app.group.tasks.TaskRunnable;
import network.ResponseListener;

/**
 * Handles the reply to the article push toggle of one group; pushAllowed is the value sent. On
 * success the screen takes that value and hands it back to the caller, otherwise the check box
 * returns to the value it had.
 */
public final class PushSettingCallback implements ResponseListener {
    public final GroupSettingActivity target;
    /**
     * The requested value. pushEnabled on the activity stays the last confirmed value until a
     * reply succeeds.
     */
    public final boolean pushAllowed;

    public PushSettingCallback(GroupSettingActivity target, boolean pushAllowed) {
        this.target = target;
        this.pushAllowed = pushAllowed;
    }

    @Override
    public void onResponse(JSONObject response) {
        GroupSettingActivity activity = target;
        ResponseJson json = null;
        try {
            // A parse failure leaves json null, which the failure branch below handles.
            json = new Gson().fromJson(response.toString(), ResponseJson.class);
        } catch (JsonSyntaxException e) {
            NhWithApp.showToast("requestPushSetting: response json error");
            e.printStackTrace();
        }

        if (json == null || !json.success) {
            // Any failure puts the box back to the last confirmed value.
            activity.pushCheckBox.setChecked(activity.pushEnabled);
            activity.hideOverlay();
            // Message order: a data error for an unreadable reply, then the server's text, then
            // the generic push error.
            if (json == null) {
                NhWithApp.showToast(activity.getString(R.string.data_error));
            } else if (json.message == null) {
                NhWithApp.showToast(activity.getString(R.string.registering_group_push_error));
            } else {
                NhWithApp.showToast(json.message);
            }
            return;
        }

        if (json.token != null) {
            NhWithApp.instance.putStringSetting("token", json.token);
        }
        // Only a successful reply turns the sent value into the confirmed one.
        activity.pushEnabled = pushAllowed;
        activity.pushCheckBox.setChecked(pushAllowed);
        activity.pushStatusText.setText(pushAllowed ? R.string.push_on : R.string.push_off);
        Intent data = new Intent();
        // The caller reads the new state from this extra. It is set on every success, even when
        // the value did not change.
        data.putExtra(activity.getString(R.string.board_use_push_article), pushAllowed);
        activity.setResult(GroupSettingActivity.RESULT_OK, data);
        if (json.message != null) {
            NhWithApp.showToast(json.message);
        }
        // The overlay is hidden 100 ms later by TaskRunnable code 4.
        activity.overlay.postDelayed(new TaskRunnable(this, 4), 100L);
    }
}
