/*
 * Reacts to broadcasts for an NhWithActivity, with kind choosing which set of actions it handles.
 * Kind 0 resends the device check with the stored push token after a "RegistrationSuccess"
 * broadcast, but only while the "token_change" setting is true. Kind 1 handles push actions. When
 * the matching tab is open and NhWithApp reports started activities, it refreshes through
 * ActivityActionRunnable on the UI thread; otherwise it shows the tab's new-item badge. Any other
 * kind handles app control actions such as "check_version", "access_log" and "upgrade".
 */
package app.callbacks;

import network.JsonRequest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonResponseListener;
import util.UrlBuilder;
import app.task.LoadTask;

public final class NotificationReceiver extends BroadcastReceiver {

    public final int kind;
    public final NhWithActivity activity;

    public NotificationReceiver(final NhWithActivity m, final int i) {
        kind = i;
        activity = m;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        switch (kind) {
            case 0:
                if ("RegistrationSuccess".equals(intent.getAction())) {
                    final NhWithApp app = NhWithApp.instance;
                    // "token_change" is cleared by ApiResponseHandler's default branch after a
                    // successful device check, so this send repeats only until one of them
                    // succeeds.
                    if (app.getBooleanSetting("token_change")) {
                        final String pushToken = app.getStringSetting("pushToken");
                        // An empty stored push token skips the request entirely.
                        if (!pushToken.isEmpty()) {
                            final JSONObject json = new JSONObject();
                            try {
                                json.put("userId", NhWithApp.userId);
                                json.put("deviceId", NhWithApp.deviceId);
                                json.put("token", app.getStringSetting("token"));
                                json.put(activity.getString(R.string.key_app_version), app.getAppVersion());
                                json.put("pushToken", pushToken);
                            } catch (JSONException e) {
                                NhWithApp.showToast(activity.getString(R.string.error_device_info));
                                e.printStackTrace();
                                // If building the body fails, the error toast is shown and no
                                // request is sent.
                                break;
                            }
                            final String url = UrlBuilder.build(NhWithApp.apiBaseUrl, activity.getString(R.string.api_device_check));
                            // ApiResponseHandler kind 5 is passed to the request; as a response
                            // listener, kind 5 takes its default device-check branch.
                            final JsonRequest jsonObjectRequest = new JsonRequest(2, url, json, new ApiResponseHandler(activity, 5), new JsonResponseListener(9));
                            jsonObjectRequest.setRetryPolicy(NhWithApp.retryPolicy);
                            NhWithApp.requestQueue.add(jsonObjectRequest);
                        }
                    }
                }
                break;
            case 1:
                final String action = intent.getAction();
                if (action != null) {
                    switch (action) {
                        // Both actions share the message tab, index 1, and its menu_message_new
                        // badge.
                        case "view.farm":
                        case "view.message": {
                            final View newMessage = activity.findViewById(R.id.menu_message_new);
                            // With tab 1 open and activities started, the list refreshes through
                            // ActivityActionRunnable kind 1, a toast appears, and putIntSetting
                            // gets 0 with the "message_new_count" key. In every other case only
                            // the badge becomes visible.
                            if (activity.currentTab == 1) {
                                if (NhWithApp.hasStartedActivities()) {
                                    activity.runOnUiThread(new ActivityActionRunnable(this, 1));
                                    NhWithApp.showAppToast(activity.getString(R.string.push_new_message));
                                    NhWithApp.instance.putIntSetting(0, "message_new_count");
                                    break;
                                }
                                newMessage.setVisibility(View.VISIBLE);
                                break;
                            }
                            newMessage.setVisibility(View.VISIBLE);
                            break;
                        }
                        case "message.write":
                            // Write and edit actions refresh only when their tab is open (1 for
                            // messages, 0 for the board) and activities have started; otherwise
                            // they are dropped, with no badge shown.
                            if (activity.currentTab == 1) {
                                if (!NhWithApp.hasStartedActivities()) {
                                    break;
                                }
                                activity.runOnUiThread(new ActivityActionRunnable(this, 4));
                                break;
                            }
                            break;
                        case "board.edit":
                            if (activity.currentTab == 0) {
                                if (!NhWithApp.hasStartedActivities()) {
                                    break;
                                }
                                activity.runOnUiThread(new ActivityActionRunnable(this, 3));
                                break;
                            }
                            break;
                        // Notices follow the message pattern on tab 0, with ActivityActionRunnable
                        // kind 0, the notice toast and the menu_notice_new badge.
                        case "view.article": {
                            final View newCount = activity.findViewById(R.id.menu_notice_new);
                            if (activity.currentTab == 0) {
                                if (NhWithApp.hasStartedActivities()) {
                                    activity.runOnUiThread(new ActivityActionRunnable(this, 0));
                                    NhWithApp.showAppToast(activity.getString(R.string.push_new_notice));
                                    NhWithApp.instance.putIntSetting(0, "article_new_count");
                                    break;
                                }
                                newCount.setVisibility(View.VISIBLE);
                                break;
                            }
                            newCount.setVisibility(View.VISIBLE);
                            break;
                        }
                        // Calendar pushes use tab 3, ActivityActionRunnable kind 2, the schedule
                        // toast and the menu_schedule_new badge.
                        case "view.calendar": {
                            final View newCount = activity.findViewById(R.id.menu_schedule_new);
                            if (activity.currentTab == 3) {
                                if (NhWithApp.hasStartedActivities()) {
                                    activity.runOnUiThread(new ActivityActionRunnable(this, 2));
                                    NhWithApp.showAppToast(activity.getString(R.string.push_new_schedule));
                                    NhWithApp.instance.putIntSetting(0, "schedule_new_count");
                                    break;
                                }
                                newCount.setVisibility(View.VISIBLE);
                                break;
                            }
                            newCount.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
                break;
            default:
                final String action1 = intent.getAction();
                if (action1 != null) {
                    switch (action1) {
                        case "other_app_start":
                            // Only sets the flag on the activity; nothing else happens here.
                            activity.returnedFromExternal = true;
                            break;
                        case "finish":
                            new LoadTask(activity, 1).execute();
                            break;
                        case "access_log":
                            // "access_log" and "check_version" are deferred by 10 ms through
                            // ReceiverTask kinds 1 and 0; "check_version" is the broadcast that
                            // ApiResponseHandler kind 3 sends.
                            activity.handler.postDelayed(new ReceiverTask(this, 1), 10);
                            break;
                        case "upgrade":
                            // Process.killProcess with myPid ends this app's own process.
                            Process.killProcess(Process.myPid());
                            activity.finish();
                            break;
                        case "check_version":
                            activity.handler.postDelayed(new ReceiverTask(this, 0), 10);
                            break;
                    }
                }
        }
    }
}
