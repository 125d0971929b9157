/*
 * Runnable for GroupSettingActivity: id 0 goes back, and any other id asks the server to flip the
 * group's ARTICLE push setting. The request sends the opposite of the current pushEnabled.
 * PushSettingCallback receives that same target value, and ActivityBinder with id 12 handles
 * errors.
 */
package app.group.tasks;

import com.android.volley.toolbox.JsonObjectRequest;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.group.GroupSettingActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.binders.ActivityBinder;
import util.UrlBuilder;
import app.settings.PushSettingCallback;

public final class GroupSettingAction implements Runnable {

    public final int actionId;
    public final GroupSettingActivity activity;

    public GroupSettingAction(GroupSettingActivity activity, int actionId)
    {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        switch(actionId)
        {
            case 0:
                activity.onBackPressed();
                break;
            default:
                GroupSettingActivity activity = this.activity;
                // The target is computed once and used both in the payload and in the callback, so
                // the callback knows what was requested; for example pushEnabled true sends false.
                boolean targetPushState = !activity.pushEnabled;

                JSONObject postData = new JSONObject();
                try
                {
                    postData.put("userId", NhWithApp.userId);
                    postData.put("deviceId", NhWithApp.deviceId);
                    postData.put("token", NhWithApp.instance.getStringSetting("token"));
                    postData.put(activity.getString(R.string.key_push_type), "ARTICLE");
                    postData.put("groupId", activity.groupId);
                    postData.put(activity.getString(R.string.key_push_allowed), targetPushState);
                }
                catch (JSONException e)
                {
                    // If building the JSON fails, loading is hidden, a toast is shown and nothing
                    // is sent.
                    activity.hideLoading();
                    NhWithApp.showToast(activity.getString(R.string.error_device_info));
                    e.printStackTrace();
                    return;
                }
                String requestUrl = UrlBuilder.build(NhWithApp.apiBaseUrl, activity.getString(R.string.api_user_push_settings));
                // Volley method 2 is PUT, sent to the user push settings endpoint.
                JsonObjectRequest request = new JsonObjectRequest(2, requestUrl, postData,
                        new PushSettingCallback(activity, targetPushState),
                        new ActivityBinder(activity, 12));
                request.setRetryPolicy(NhWithApp.retryPolicy);
                NhWithApp.requestQueue.add(request);
                break;
        }
    }
}
