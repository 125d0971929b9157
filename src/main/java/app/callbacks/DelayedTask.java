/*
 * Runs one deferred step per kind on the object that posted it, so the poster's callback finishes
 * first. Each case casts target to the type its poster has, so a kind posted with the wrong kind
 * of target throws ClassCastException. The network cases build a query from newParams (user,
 * device, stored token), format it onto NhWithApp.apiBaseUrl and hand it to send, which applies
 * the shared retry policy and queues it; replies come back to the response handlers passed in.
 */
package app.callbacks;

import android.Manifest;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.certification.CertificationActivity;
import com.brisabex.with.contact.ContactDetailActivity;
import com.brisabex.with.etask.ETaskActivity;
import com.brisabex.with.etask.ETaskItemViewActivity;
import com.brisabex.with.etask.ETaskSearchActivity;
import com.brisabex.with.group.FarmHouseActivity;
import com.brisabex.with.group.GroupInfoActivity;
import com.loopj.android.http.RequestParams;

import app.certification.CertificationCallback;
import app.certification.CertificationResponseHandler;
import app.check.PermissionChecks;
import app.contact.ContactResponseCallback;
import app.group.tasks.GroupInfoClickListener;
import app.group.tasks.GroupInfoResponseHandler;
import app.leave.MultiModeWebViewClient;
import app.permission.PermissionRequester;
import app.response.ActivityHolder;
import app.ui2.EditorActionHandler;
import app.util.ScheduleViewRef;
import network.JsonRequest;

/**
 * Work posted after a click, a key press or a reply, so the caller's callback returns first.
 * target is the object that posted it; kind picks the step.
 */
public final class DelayedTask implements Runnable {
    /**
     * Unlisted values (1, 4 to 7, 9, 18, 19, 22, 24, 25, 29 and up) all fall to the default branch
     * and make the member leave a group, so a new kind needs its own case.
     */
    public final int kind;
    /**
     * Its type is fixed by kind: an ActionClickListener for 0 and 20, a ShareCallback for 2 and 3,
     * a GroupInfoClickListener for 27 and the default branch, and so on.
     */
    public final Object target;

    public DelayedTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Reads the listener's payload field, where kind 20 reads its target field; the answer
            // arrives with request code 5.
            case 0:
                // Notification permission, after the rationale dialog was accepted.
                PermissionRequester.requestPermissions((NhWithActivity) ((ActionClickListener) target).payload,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, 5);
                return;
            case 2:
            case 3:
                // The post or message was shared: the share screen closes.
                ((ShareCallback) target).activity.onBackPressed();
                return;
            case 8:
                ((CertificationResponseHandler) target).activity.hideProgress();
                return;
            case 10:
                // Starts the contact download that follows certification; the reply goes back to
                // CertificationResponseHandler with modes 12 and 13.
                requestContacts(((CertificationResponseHandler) target).activity);
                return;
            case 11:
                ((CertificationCallback) target).activity.hideProgress();
                return;
            case 12:
                ((CertificationCallback) target).activity.finish();
                return;
            case 13:
                ((ContactResponseCallback) target).activity.hideOverlay();
                return;
            case 14:
                ((ETaskActivity) ((ActivityHolder) target).target).dismissProgress();
                return;
            case 15:
                // The static search methods take the activity that owns the key handler, cast to
                // the screen this kind belongs to.
                ETaskItemViewActivity.searchInArticle((ETaskItemViewActivity) ((EditorActionHandler) target).owner);
                return;
            case 16:
                ((ETaskItemViewActivity) ((MultiModeWebViewClient) target).target).hideOverlay();
                return;
            case 17:
                ETaskSearchActivity.startSearch((ETaskSearchActivity) ((EditorActionHandler) target).owner);
                return;
            case 20:
                // Camera permission, after the rationale dialog was accepted.
                PermissionChecks.requestPermissions((FarmHouseActivity) ((ActionClickListener) target).target,
                        new String[]{Manifest.permission.CAMERA});
                return;
            case 21:
                ((FarmHouseActivity) ((MultiModeWebViewClient) target).target).finish();
                return;
            case 23:
                requestMembers(((GroupInfoResponseHandler) target).activity);
                return;
            case 26:
                GroupInfoActivity.finishWithGroupDeleted((GroupInfoActivity) ((ScheduleViewRef) target).secondary);
                return;
            case 27:
                // Un-pin: the subscription to the group is removed.
                requestGroupExit(((GroupInfoClickListener) target).activity, R.string.api_group_subscribe, 4);
                return;
            case 28:
                // The owner deletes the group.
                requestGroupExit(((GroupInfoClickListener) target).activity, R.string.api_group, 5);
                return;
            default:
                // The member leaves the group.
                requestGroupExit(((GroupInfoClickListener) target).activity, R.string.api_group_users, 6);
                return;
        }
    }

    /** After registration: the whole contact list, handed on to the member sync. */
    private static void requestContacts(CertificationActivity activity) {
        // Every change time is sent as 0, so no earlier sync narrows the reply.
        RequestParams params = newParams();
        params.put(activity.getString(R.string.key_chg_dttm), 0);
        params.put(activity.getString(R.string.key_image_chg_dttm), 0);
        params.put(activity.getString(R.string.key_group_chg_dttm), 0);
        // format_url_param joins base URL, API path and the params, which loopj's RequestParams
        // renders as a key=value query.
        String url = String.format(activity.getString(R.string.format_url_param), NhWithApp.apiBaseUrl,
                activity.getString(R.string.api_contacts), params);
        // Method code 0 with no body; handler mode 12 takes the reply and mode 13 the failure.
        send(new JsonRequest(0, url, null,
                new CertificationResponseHandler(activity, 12), new CertificationResponseHandler(activity, 13)));
    }

    /** The group's members changed since the stored time. */
    private static void requestMembers(GroupInfoActivity activity) {
        RequestParams params = newParams();
        // The group id is URL-encoded here, before it joins the query.
        params.put("groupId", NhWithApp.urlEncode(activity.groupItem.groupId));
        // The stored member change time is sent as a decimal string, so the server returns only
        // members changed since then.
        params.put(activity.getString(R.string.key_chg_dttm),
                String.valueOf(NhWithApp.instance.getLongSetting(activity.getString(R.string.key_member_chg_dttm))));
        String url = String.format(activity.getString(R.string.format_url_param), NhWithApp.apiBaseUrl,
                activity.getString(R.string.api_members), params);
        send(new JsonRequest(0, url, null,
                new GroupInfoResponseHandler(activity, 2), new GroupInfoResponseHandler(activity, 3)));
    }

    /** Takes the group out of the user's list on the server; the reply removes it locally too. */
    private static void requestGroupExit(GroupInfoActivity activity, int api, int errorMode) {
        String groupId = activity.groupItem.groupId;
        RequestParams params = newParams();
        params.put("groupId", NhWithApp.urlEncode(groupId));
        String url = String.format(activity.getString(R.string.format_url_param), NhWithApp.apiBaseUrl,
                activity.getString(api), params);
        // Method code 3, unlike the 0 of the two fetches; success goes to a ScheduleViewRef
        // carrying the group id and mode 10, and errorMode (4 un-pin, 5 delete, 6 leave) tells the
        // failure handler which exit failed.
        send(new JsonRequest(3, url, null,
                new ScheduleViewRef(activity, groupId, 10, false), new GroupInfoResponseHandler(activity, errorMode)));
    }

    /**
     * Every request in this class starts from these three identity fields; the token is read from
     * settings at each call, so a refreshed token is used at once.
     */
    private static RequestParams newParams() {
        RequestParams params = new RequestParams();
        params.put("userId", NhWithApp.userId);
        params.put("deviceId", NhWithApp.deviceId);
        params.put("token", NhWithApp.instance.getStringSetting("token"));
        return params;
    }

    /**
     * All requests share NhWithApp's retry policy and queue; the retry policy must be set before
     * the request is added.
     */
    private static void send(JsonRequest request) {
        request.setRetryPolicy(NhWithApp.retryPolicy);
        NhWithApp.requestQueue.add(request);
    }
}
