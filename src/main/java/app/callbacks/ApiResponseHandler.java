/*
 * Handles Volley JSON responses and errors for several API calls, choosing the behaviour by the
 * kind fixed at construction. Each success branch maps the JSONObject to a response class with the
 * shared Gson mapper. It then writes the results into NhWithApp static fields, settings or the
 * activity, and schedules follow-up runnables on the activity's handler. Kind 0 handles a system
 * check that sets the lock state and may open a web page, kind 1 a group lookup, kind 3 a device
 * check with retry, and any other kind a shorter device check.
 */
package app.callbacks;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.AppInfo;
import com.brisabex.with.data.ResponseDevice;
import com.brisabex.with.data.ResponseGroup;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.more.WebLinkActivity;
import com.brisabex.with.posts.FileWebViewActivity;

import org.json.JSONObject;

import app.leave.ActionRunnable;
import util.JsonMapperProvider;

public final class ApiResponseHandler implements Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Selects the branch in both onResponse and onErrorResponse; kinds 0, 1 and 3 have their own
     * success branch, and every other value takes the default branch.
     */
    public final int kind;
    public final NhWithActivity activity;

    public ApiResponseHandler(final NhWithActivity a, final int k) {
        kind = k;
        activity = a;
    }

    @Override
    public void onResponse(final JSONObject json) {
        switch (kind) {
            case 0:
                final Gson jsonMapper0 = JsonMapperProvider.getMapper();
                ResponseJson response = null;
                try {
                    response = (ResponseJson) jsonMapper0.fromJson(json.toString(), ResponseJson.class);
                } catch (JsonSyntaxException e) {
                    NhWithApp.showToast("requestSystemCheck: response json error");
                    e.printStackTrace();
                    // A malformed body ends handling here, so lock state, app key, token and
                    // message keep their previous values.
                    break;
                }
                final int status = response.status;
                // Status 9 records the state and url but skips the launch and auth-check steps; it
                // is also the only nonzero lock state that leaves serviceChecked false.
                if (status == 9) {
                    NhWithApp.lockState = status;
                    NhWithApp.appKey = response.url;
                } else {
                    NhWithApp.lockState = status;
                    NhWithApp.appKey = response.url;
                    final Intent launchIntent = activity.getIntent();
                    // No intent, or an intent without a known extra, gives LaunchRunnable kind 27.
                    // An "action" extra resets currentTab to -1 and replays the intent through
                    // ActivityActionTask2 kind 2, which calls handleLaunchAction with true. A
                    // "view.farm" extra gives LaunchRunnable kind 26.
                    if (launchIntent == null) {
                        activity.handler.postDelayed(new LaunchRunnable(activity, 27), 20L);
                    } else if (launchIntent.hasExtra("action")) {
                        activity.currentTab = -1;
                        activity.handler.postDelayed(new ActivityActionTask2(activity, launchIntent, 2), 20L);
                    } else if (launchIntent.hasExtra("view.farm")) {
                        activity.handler.postDelayed(new LaunchRunnable(activity, 26), 20L);
                    } else {
                        activity.handler.postDelayed(new LaunchRunnable(activity, 27), 20L);
                    }
                    // Posted at 10 ms, so it runs before the 20 ms launch runnable; AuthCheckTask
                    // starts at once.
                    activity.handler.postDelayed(new ActionRunnable(this, 25), 10L);
                    new AuthCheckTask(activity, 0).execute(new Void[0]);
                }
                // Any nonzero lock state, 9 included, opens the page in appKey; markers inside
                // that url pick the target screen and how the group query built from userId is
                // sent.
                if (NhWithApp.lockState != 0) {
                    String r = NhWithApp.appKey;
                    // "@nv" in the url hides the web header
                    boolean viewHeader = true;
                    // All "@nv" markers are removed before the other markers are checked, so
                    // "x@nv@info" is handled as "x@info".
                    if (r.contains("@nv")) {
                        viewHeader = false;
                        r = r.replace("@nv", "");
                    }
                    final Intent intent = new Intent();
                    if (r.contains("@info")) {
                        final String postParameter = NhWithApp.instance.buildGroupQuery(null, null, NhWithApp.userId, null);
                        intent.setClass(activity, FileWebViewActivity.class);
                        // A trailing "@info" is cut off by its 5 characters and the group query
                        // goes into a separate post-data extra, so "page@info" loads "page" with
                        // that query as its post data.
                        if (r.endsWith("@info")) {
                            intent.putExtra(activity.getString(R.string.recommend_url), r.substring(0, r.length() - 5));
                            intent.putExtra(activity.getString(R.string.recommend_url_post_data), postParameter);
                        } else if (r.endsWith("@infog")) {
                            // A trailing "@infog" is passed with the "?" separator and the group
                            // query to the JsonMapperProvider helpers that fill the url extra; no
                            // post-data extra is set on this path.
                            JsonMapperProvider.putJoinedExtra(JsonMapperProvider.trimEnd(r, 6, 0), "?", postParameter, intent, activity.getString(R.string.recommend_url));
                        } else if (r.contains("@infog")) {
                            final int i = r.indexOf("@infog");
                            r = String.format(activity.getString(R.string.format_url_direct), r.substring(0, i), postParameter, r.substring(i + 6));
                            intent.putExtra(activity.getString(R.string.recommend_url), r);
                        } else {
                            // Any other use of "@info" drops every "@info" marker and sends the
                            // query as post data, the same as for a trailing marker.
                            r = r.replace("@info", "");
                            intent.putExtra(activity.getString(R.string.recommend_url), r);
                            intent.putExtra(activity.getString(R.string.recommend_url_post_data), postParameter);
                        }
                    } else {
                        // Urls without "@info" open in WebLinkActivity with no group query.
                        intent.setClass(activity, WebLinkActivity.class);
                        intent.putExtra(activity.getString(R.string.recommend_url), r);
                    }
                    intent.putExtra(activity.getString(R.string.key_user_name), activity.getString(R.string.banner_detail_view));
                    intent.putExtra(activity.getString(R.string.web_header_view), viewHeader);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // A failed start is only logged; serviceChecked is still set below.
                    try {
                        activity.startActivity(intent);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (NhWithApp.lockState == 9) {
                        NhWithApp.serviceChecked = false;
                    } else {
                        NhWithApp.serviceChecked = true;
                    }
                } else {
                    NhWithApp.serviceChecked = true;
                }
                // Token and message are applied for every status that parsed, whether or not a
                // page was opened.
                final String token = response.token;
                if (token != null) {
                    NhWithApp.instance.putStringSetting("token", token);
                }
                final String message = response.message;
                if (message != null) {
                    NhWithApp.showToast(message);
                }
                break;
            case 1:
                final Gson jsonMapper1 = JsonMapperProvider.getMapper();
                ResponseGroup res1 = null;
                try {
                    res1 = (ResponseGroup) jsonMapper1.fromJson(json.toString(), ResponseGroup.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // res1 is null when parsing failed. In that case, and when success is false, the
                // progress is hidden here; a successful result with a record stores it in
                // pendingGroup and leaves the progress shown.
                if (res1 == null) {
                    activity.hideProgress();
                    NhWithApp.showAppToast(activity.getString(R.string.data_error));
                } else if (!res1.success) {
                    activity.hideProgress();
                    final String messageText = res1.message;
                    if (messageText != null) {
                        NhWithApp.showToast(messageText);
                    }
                } else {
                    activity.pendingGroup = res1.record;
                    if (activity.pendingGroup == null) {
                        activity.hideProgress();
                        final String messageText = res1.message;
                        // Without a server message, the generic group-info error is shown instead.
                        if (messageText == null) {
                            NhWithApp.showToast(activity.getString(R.string.group_info_error));
                        } else {
                            NhWithApp.showToast(messageText);
                        }
                    }
                }
                break;
            case 3:
                final Gson jsonMapper4 = JsonMapperProvider.getMapper();
                ResponseDevice deviceResp = null;
                try {
                    deviceResp = (ResponseDevice) jsonMapper4.fromJson(json.toString(), ResponseDevice.class);
                } catch (JsonSyntaxException e) {
                    NhWithApp.showToast(activity.getString(R.string.server_response_error));
                    e.printStackTrace();
                }
                // A body that failed to parse is retried through ActivityRunnable kind 0 after 500
                // ms.
                if (deviceResp == null) {
                    activity.handler.postDelayed(new ActivityRunnable(this, 0), 500);
                } else {
                    if (deviceResp.success) {
                        // On success the device record is copied into settings; record and
                        // record.options are read without null checks, so a successful response
                        // must carry both.
                        final NhWithApp app = NhWithApp.instance;
                        final String t = deviceResp.token;
                        if (t != null) {
                            app.putStringSetting("token", t);
                        }
                        app.putStringSetting(activity.getString(R.string.key_app_version), deviceResp.record.appVersion);
                        app.putStringSetting(activity.getString(R.string.key_app_version_least), deviceResp.record.appVersionLeast);
                        app.putBooleanSetting(activity.getString(R.string.key_app_is_lock), deviceResp.record.isLock);
                        app.putStringSetting(activity.getString(R.string.key_user_org_name), deviceResp.record.orgName);
                        app.putStringSetting(activity.getString(R.string.key_job_title), deviceResp.record.jobTitle);
                        app.putBooleanSetting(activity.getString(R.string.key_verified_employee), deviceResp.record.verifiedEmployee);
                        app.putBooleanSetting(activity.getString(R.string.key_option_search_employee), deviceResp.record.options.searchName);
                        // userType is stored under the "E" key and also kept in NhWithApp.userType
                        // for direct reads.
                        app.putStringSetting("E", deviceResp.record.userType);
                        app.putBooleanSetting(activity.getString(R.string.key_password_disable), deviceResp.record.passwordDisabled);
                        NhWithApp.userType = deviceResp.record.userType;
                        app.putStringSetting("level1", deviceResp.record.level1);
                        app.putStringSetting("level2", deviceResp.record.level2);
                        app.putStringSetting("level3", deviceResp.record.level3);
                        app.putStringSetting("level4", deviceResp.record.level4);
                        app.putStringSetting("level5", deviceResp.record.level5);
                        app.putStringSetting("shortUserId", deviceResp.record.shortUserId);
                        if (deviceResp.record.appVersion != null) {
                            app.putStringSetting(activity.getString(R.string.key_app_version), deviceResp.record.appVersion);
                        }
                        if (deviceResp.record.appVersionLeast != null) {
                            app.putStringSetting(activity.getString(R.string.key_app_version_least), deviceResp.record.appVersionLeast);
                        }
                        // The "check_version" broadcast is limited to this app's package;
                        // NotificationReceiver's default kind answers it by posting ReceiverTask
                        // kind 0.
                        final Intent checkIntent = new Intent("check_version");
                        checkIntent.setPackage(activity.getPackageName());
                        activity.sendBroadcast(checkIntent);
                    } else {
                        NhWithApp.showToast(deviceResp.message);
                    }
                    // Lock takes precedence over dormancy. A missing record, or one that is
                    // neither locked nor dormant, continues with ActivityRunnable kind 1 after 500
                    // ms, and this also runs when success is false.
                    final AppInfo record = deviceResp.record;
                    if (record != null && record.isLock) {
                        NhWithApp.instance.showAppLockDialog(activity);
                    } else if (record != null && record.isDormant) {
                        NhWithActivity.showDormantDialog(activity);
                    } else {
                        activity.handler.postDelayed(new ActivityRunnable(this, 1), 500);
                    }
                }
                break;
            default:
                // Any kind other than 0, 1 and 3 lands here, including the 5 used for the
                // push-token device check.
                final Gson jsonMapper = JsonMapperProvider.getMapper();
                ResponseDevice res = null;
                try {
                    res = (ResponseDevice) jsonMapper.fromJson(json.toString(), ResponseDevice.class);
                } catch (JsonSyntaxException e) {
                    // A parse failure ends handling silently, with no toast and no retry.
                    break;
                }
                // When success is false nothing further happens on this path.
                if (res.success) {
                    final NhWithApp app = NhWithApp.instance;
                    final String t = res.token;
                    if (t != null) {
                        app.putStringSetting("token", t);
                    }
                    app.putStringSetting(activity.getString(R.string.key_app_version), res.record.appVersion);
                    app.putStringSetting(activity.getString(R.string.key_app_version_least), res.record.appVersionLeast);
                    app.putBooleanSetting(activity.getString(R.string.key_app_is_lock), res.record.isLock);
                    app.putStringSetting(activity.getString(R.string.key_user_org_name), res.record.orgName);
                    app.putStringSetting(activity.getString(R.string.key_job_title), res.record.jobTitle);
                    app.putBooleanSetting(activity.getString(R.string.key_verified_employee), res.record.verifiedEmployee);
                    app.putStringSetting("E", res.record.userType);
                    NhWithApp.userType = res.record.userType;
                    // Clearing "token_change" stops NotificationReceiver kind 0 from sending the
                    // push token again on the next registration broadcast.
                    app.putBooleanSetting("token_change", false);
                    // A locked app shows the lock dialog, a dormant one the dormant dialog, and
                    // otherwise ActionRunnable kind 26 runs after 100 ms.
                    if (res.record.isLock) {
                        NhWithApp.instance.showAppLockDialog(activity);
                    } else if (res.record.isDormant) {
                        NhWithActivity.showDormantDialog(activity);
                    } else {
                        activity.handler.postDelayed(new ActionRunnable(this, 26), 100);
                    }
                }
                break;
        }
    }

    /**
     * Every kind shows the same timeout toast; only kind 2 hides the activity's progress first.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        switch (kind) {
            case 2:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            case 4:
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            case 6:
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            default:
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
        }
    }
}
