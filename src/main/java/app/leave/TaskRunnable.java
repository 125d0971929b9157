/*
 * Runs one deferred UI or network action, chosen by the integer kind given at construction,
 * against a target object and a payload whose types depend on that kind. run() is the only entry
 * point. It handles the app-lock keypad (kind 0) and a push-setting toggle (kind 1) inline, and
 * either handles kinds 15–26 inline or hands them to a private helper. Those kinds build Volley
 * GET requests on the shared NhWithApp queue, register a device token, share invitations or posts,
 * or return a group result to the calling screen. Every branch casts target and payload unchecked,
 * so the creator must pair each kind with the matching object types.
 */
package app.leave;

import util.UrlBuilder;
import com.google.gson.Gson;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.internal.measurement.PayloadResponseListener;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ShareActivity;
import com.brisabex.with.certification.CertificationActivity;
import com.brisabex.with.data.GroupIdentity;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.data.Invitation;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.data.Push;
import com.brisabex.with.group.GroupActivity;
import com.brisabex.with.group.GroupInfoActivity;
import com.brisabex.with.group.GroupMarketActivity;
import com.brisabex.with.group.GroupTweetActivity;
import com.brisabex.with.group.GroupsActivity;
import com.brisabex.with.group.PraiseActivity;
import com.brisabex.with.message.MessageWriteActivity;
import com.brisabex.with.setting.AppLockActivity;
import com.brisabex.with.setting.PushSettingActivity;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.callbacks.ShareCallback;
import com.android.volley.toolbox.JsonObjectRequest;
import network.JsonRequest;
import app.certification.CertificationResponseHandler;
import app.group.tasks.GroupRequestCallback;
import app.group.tasks.PraiseResponseHandler;
import app.group.tasks.GroupTweetResponseHandler;
import app.group.tasks.TweetActionResponseHandler;
import app.group.tasks.MarketResponseHandler;
import app.group.tasks.GroupsResponseHandler;
import app.response.ActivityHolder;



/**
 * Holds one action as three fields that the constructors set and run() reads. No other state is
 * kept between runs.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(). Only 0, 1 and 15 through 26 have cases, so any other value
     * makes run() return without doing anything.
     */
    public final int kind;
    /**
     * Receiver of the action, such as an Activity, an adapter, a response handler or an
     * ActivityHolder. Its concrete type is fixed by kind.
     */
    public final Object target;
    /**
     * Input for the action, such as a clicked View, a Push, a group id string, an Invitation or a
     * GroupItem. It is the only non-final field.
     */
    public Object payload;

    public TaskRunnable(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Stores the same three fields as the other constructor, but takes them in a different order.
     * The boolean argument is ignored.
     */
    public TaskRunnable(Object payload, Object target, int kind, boolean unused) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Registers this device with the server for kind 16. The target must be a
     * CertificationResponseHandler and the payload the token string sent as "token".
     */
    private final void registerPushToken() {
        CertificationActivity activity = ((CertificationResponseHandler) target).activity;
        // When no push token is stored yet, a warning dialog is shown, but execution continues and
        // the request is still sent, just without a "pushToken" field.
        if (NhWithApp.instance.getStringSetting("pushToken").isEmpty()) {
            new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.dialog_title)).setMessage(activity.getString(R.string.push_service_token_create_fail)).setPositiveButton(activity.getString(R.string.dialog_ok), new DismissClickListener(2)).show();
        }
        String token = (String) payload;
        int defaultMode = CertificationActivity.unsetValue;
        NhWithApp nhWithApp = NhWithApp.instance;
        JSONObject jSONObject = new JSONObject();
        // Reads the setting a second time after the dialog check. This value decides below whether
        // "pushToken" is included in the body.
        String stringSetting = nhWithApp.getStringSetting("pushToken");
        try {
            jSONObject.put("userId", NhWithApp.userId);
            jSONObject.put("deviceId", NhWithApp.deviceId);
            jSONObject.put("token", token);
            jSONObject.put(activity.getString(R.string.key_app_version), nhWithApp.getAppVersion());
            if (!stringSetting.isEmpty()) {
                jSONObject.put("pushToken", stringSetting);
            }
        } catch (JSONException e3) {
            activity.hideLoading();
            NhWithApp.showToast(activity.getString(R.string.error_device_info));
            e3.printStackTrace();
            return;
        }
        // Builds the device-check request with method code 2 and the JSON body, and wires two
        // CertificationResponseHandler callbacks created with modes 10 and 11.
        JsonRequest jsonObjectRequest = new JsonRequest(
            2,
            UrlBuilder.build(NhWithApp.apiBaseUrl, activity.getString(R.string.api_device_check)),
            jSONObject,
            new CertificationResponseHandler(activity, 10),
            new CertificationResponseHandler(activity, 11));
        // The shared retry policy is applied before the request joins the app-wide queue. The
        // queue then sends it asynchronously.
        jsonObjectRequest.setRetryPolicy(NhWithApp.retryPolicy);
        NhWithApp.requestQueue.add(jsonObjectRequest);
    }

    /**
     * Mode 0 opens the system share sheet; any other mode opens the in-app message composer. Both
     * paths return quietly when the invitation is null.
     */
    private final void shareGroupInvite() {
        // The target is an ActivityHolder whose index picks the share path and whose target is the
        // GroupActivity that launches the intent.
        Invitation inv = (Invitation) payload;
        ActivityHolder ah = (ActivityHolder) target;
        GroupActivity act = (GroupActivity) ah.target;
        if (ah.index == 0) {
            int defaultMode = GroupActivity.DEFAULT_STATE;
            if (inv == null) return;
            Intent sendIntent = new Intent("android.intent.action.SEND");
            sendIntent.addCategory("android.intent.category.DEFAULT");
            sendIntent.putExtra("android.intent.extra.TEXT", inv.url);
            sendIntent.putExtra("android.intent.extra.SUBJECT",
                inv.text + "\n신규 사용자는 사용자 인증시 추천인 코드 "
                    + NhWithApp.instance.getStringSetting("shortUserId") + " 를 입력해 주세요.");
            sendIntent.putExtra("android.intent.extra.TITLE", act.getString(R.string.group_invite));
            sendIntent.setType(act.getString(R.string.text_type));
            // Without this catch, a device with no app able to handle the chooser intent would
            // throw out of run().
            try {
                act.startActivity(Intent.createChooser(sendIntent, act.getString(R.string.group_invite)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            NhWithApp.instance.getClass();
            // After the chooser opens, a global activity counter is incremented and the activity's
            // needsRefreshOnResume flag is set. The message-composer path does neither.
            NhWithApp.incrementActivityCount();
            act.needsRefreshOnResume = true;
        } else {
            int defaultMode = GroupActivity.DEFAULT_STATE;
            if (inv == null) return;
            Intent intent = new Intent(act, MessageWriteActivity.class);
            intent.putExtra(act.getString(R.string.key_mode), 0);
            intent.putExtra("android.intent.extra.TEXT", inv.url);
            intent.putExtra("android.intent.extra.SUBJECT", inv.text);
            act.startActivity(intent);
        }
    }

    /**
     * Same flow as shareGroupInvite without the referral text, and without catching
     * ActivityNotFoundException.
     */
    private final void shareGroupInfoInvite() {
        Invitation inv = (Invitation) payload;
        // Returns before target is cast, so a null invitation never touches the ActivityHolder.
        if (inv == null) return;
        ActivityHolder ah = (ActivityHolder) target;
        GroupInfoActivity act = (GroupInfoActivity) ah.target;
        if (ah.index == 0) {
            int defaultMode = GroupInfoActivity.DEFAULT_MODE;
            Intent sendIntent = new Intent("android.intent.action.SEND");
            sendIntent.addCategory("android.intent.category.DEFAULT");
            sendIntent.putExtra("android.intent.extra.TEXT", inv.url);
            sendIntent.putExtra("android.intent.extra.SUBJECT", inv.text);
            sendIntent.putExtra("android.intent.extra.TITLE", act.getString(R.string.group_invite));
            sendIntent.setType(act.getString(R.string.text_type));
            act.startActivity(Intent.createChooser(sendIntent, act.getString(R.string.group_invite)));
            NhWithApp.instance.getClass();
            NhWithApp.incrementActivityCount();
            // Sets GroupInfoActivity's needsReload flag where the other share helpers set
            // needsRefreshOnResume.
            act.needsReload = true;
        } else {
            int defaultMode = GroupInfoActivity.DEFAULT_MODE;
            Intent intent = new Intent(act, MessageWriteActivity.class);
            intent.putExtra(act.getString(R.string.key_mode), 0);
            intent.putExtra("android.intent.extra.TEXT", inv.url);
            intent.putExtra("android.intent.extra.SUBJECT", inv.text);
            act.startActivity(intent);
        }
    }

    /**
     * Kind 21. Fetches a group by id for GroupMarketActivity with a GET request that has no body.
     */
    private final void requestGroupDetail() {
        GroupMarketActivity act = (GroupMarketActivity) target;
        String groupId = (String) payload;
        NhWithApp nhWithApp = NhWithApp.instance;
        RequestParams params = new RequestParams();
        params.put("userId", NhWithApp.userId);
        params.put("deviceId", NhWithApp.deviceId);
        params.put("token", nhWithApp.getStringSetting("token"));
        // All four query values go into loopj RequestParams. The group id is passed through
        // NhWithApp.urlEncode before it is added.
        params.put("groupId", NhWithApp.urlEncode(groupId));

        String fmt = act.getString(R.string.format_url_param);
        String api = act.getString(R.string.api_group);
        // The format resource combines the base URL, the group API path and the params' string
        // form into one URL. The format string must therefore consume three arguments in that
        // order.
        String urlWithParams = String.format(fmt, NhWithApp.apiBaseUrl, api, params);
        // In Volley's argument order, MarketResponseHandler mode 3 receives the success response
        // and mode 0 receives the error.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(0, urlWithParams, null,
            new MarketResponseHandler(act, 3),
            new MarketResponseHandler(act, 0));
        jsonObjectRequest.setRetryPolicy(NhWithApp.retryPolicy);
        // Shares the "group" tag with kind 17, so a cancelAll on that tag cancels both kinds of
        // request.
        jsonObjectRequest.setTag("group");
        NhWithApp.requestQueue.add(jsonObjectRequest);
    }

    /**
     * Kind 22. Same group GET as requestGroupDetail, but the responses go to
     * GroupTweetResponseHandler, with mode 0 on success and mode 1 on error.
     */
    private final void requestGroupTweet() {
        GroupTweetActivity act = (GroupTweetActivity) target;
        String groupId = (String) payload;
        int GROUP_TWEET = GroupTweetActivity.DEFAULT_MODE;
        NhWithApp nhWithApp = NhWithApp.instance;
        RequestParams params = new RequestParams();
        params.put("userId", NhWithApp.userId);
        params.put("deviceId", NhWithApp.deviceId);
        params.put("token", nhWithApp.getStringSetting("token"));
        params.put("groupId", NhWithApp.urlEncode(groupId));
        String urlWithParams = String.format(act.getString(R.string.format_url_param), NhWithApp.apiBaseUrl, act.getString(R.string.api_group), params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(0, urlWithParams, null,
            new GroupTweetResponseHandler(act, 0),
            new GroupTweetResponseHandler(act, 1));
        jsonObjectRequest.setRetryPolicy(NhWithApp.retryPolicy);
        // The tag comes from a string resource rather than a literal, so cancelling must use the
        // same resource value.
        jsonObjectRequest.setTag(act.getString(R.string.tag_group_tweet));
        NhWithApp.requestQueue.add(jsonObjectRequest);
    }

    /**
     * Shares a post link with the post title as subject. Position 0 (the flag of a share request)
     * opens the system share sheet; any other value opens the message composer.
     */
    private final void shareTweet() {
        // The payload is the post URL, which becomes the shared text. The target is the
        // TweetActionResponseHandler that holds the post, its activity and the chosen position.
        String tweetUrl = (String) payload;
        TweetActionResponseHandler h = (TweetActionResponseHandler) target;
        PostItem postItem = h.post;
        GroupTweetActivity act = h.activity;
        if (h.position == 0) {
            int GROUP_TWEET = GroupTweetActivity.DEFAULT_MODE;
            Intent sendIntent = new Intent("android.intent.action.SEND");
            sendIntent.addCategory("android.intent.category.DEFAULT");
            sendIntent.putExtra("android.intent.extra.TEXT", tweetUrl);
            // The post title becomes the subject on both paths. A null post in the handler would
            // throw here.
            sendIntent.putExtra("android.intent.extra.SUBJECT", postItem.title);
            sendIntent.setType(act.getString(R.string.text_type));
            // Opens the chooser with no try/catch. Unlike shareGroupInvite, a missing handler app
            // propagates as ActivityNotFoundException.
            act.startActivity(Intent.createChooser(sendIntent, act.getString(R.string.board_sns_share)));
            NhWithApp.instance.getClass();
            NhWithApp.incrementActivityCount();
            act.needsRefreshOnResume = true;
        } else {
            int GROUP_TWEET = GroupTweetActivity.DEFAULT_MODE;
            Intent intent = new Intent(act, MessageWriteActivity.class);
            intent.putExtra(act.getString(R.string.key_mode), 0);
            intent.putExtra("android.intent.extra.TEXT", tweetUrl);
            intent.putExtra("android.intent.extra.SUBJECT", postItem.title);
            act.startActivity(intent);
        }
    }

    /**
     * Kind 24. Same flow and referral text as shareGroupInvite, but for GroupTweetActivity and
     * without catching ActivityNotFoundException on the chooser.
     */
    private final void shareTweetInvite() {
        Invitation inv = (Invitation) payload;
        ActivityHolder ah = (ActivityHolder) target;
        GroupTweetActivity act = (GroupTweetActivity) ah.target;
        if (ah.index == 0) {
            int GROUP_TWEET = GroupTweetActivity.DEFAULT_MODE;
            if (inv == null) return;
            Intent sendIntent = new Intent("android.intent.action.SEND");
            sendIntent.addCategory("android.intent.category.DEFAULT");
            sendIntent.putExtra("android.intent.extra.TEXT", inv.url);
            sendIntent.putExtra("android.intent.extra.SUBJECT",
                inv.text + "\n신규 사용자는 사용자 인증시 추천인 코드 "
                    + NhWithApp.instance.getStringSetting("shortUserId") + " 를 입력해 주세요.");
            sendIntent.putExtra("android.intent.extra.TITLE", act.getString(R.string.group_invite));
            sendIntent.setType(act.getString(R.string.text_type));
            act.startActivity(Intent.createChooser(sendIntent, act.getString(R.string.group_invite)));
            NhWithApp.instance.getClass();
            NhWithApp.incrementActivityCount();
            act.needsRefreshOnResume = true;
        } else {
            int GROUP_TWEET = GroupTweetActivity.DEFAULT_MODE;
            Intent intent = new Intent(act, MessageWriteActivity.class);
            intent.putExtra(act.getString(R.string.key_mode), 0);
            intent.putExtra("android.intent.extra.TEXT", inv.url);
            intent.putExtra("android.intent.extra.SUBJECT", inv.text);
            act.startActivity(intent);
        }
    }

    /**
     * Kind 25. The payload string is sent as the "groupId" parameter. Responses go to
     * GroupsResponseHandler, with mode 0 on success and mode 1 on error.
     */
    private final void requestGroups() {
        GroupsActivity act = (GroupsActivity) target;
        String filterTag = (String) payload;
        int DEFAULT_VALUE = GroupsActivity.DEFAULT_VALUE;
        NhWithApp nhWithApp = NhWithApp.instance;
        RequestParams params = new RequestParams();
        params.put("userId", NhWithApp.userId);
        params.put("deviceId", NhWithApp.deviceId);
        params.put("token", nhWithApp.getStringSetting("token"));
        params.put("groupId", NhWithApp.urlEncode(filterTag));
        String urlWithParams = String.format(act.getString(R.string.format_url_param), NhWithApp.apiBaseUrl, act.getString(R.string.api_group), params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(0, urlWithParams, null,
            new GroupsResponseHandler(act, 0),
            new GroupsResponseHandler(act, 1));
        jsonObjectRequest.setRetryPolicy(NhWithApp.retryPolicy);
        // The "groups" tag separates these requests from the "group" ones when the queue cancels
        // by tag.
        jsonObjectRequest.setTag("groups");
        NhWithApp.requestQueue.add(jsonObjectRequest);
    }

    /**
     * Kind 26. Same group GET, delivered to PraiseResponseHandler with mode 0 on success and mode
     * 1 on error, and tagged "praise".
     */
    private final void requestPraise() {
        PraiseActivity act = (PraiseActivity) target;
        String groupId = (String) payload;
        int flag = PraiseActivity.DEFAULT_FLAG;
        NhWithApp nhWithApp = NhWithApp.instance;
        RequestParams params = new RequestParams();
        params.put("userId", NhWithApp.userId);
        params.put("deviceId", NhWithApp.deviceId);
        params.put("token", nhWithApp.getStringSetting("token"));
        params.put("groupId", NhWithApp.urlEncode(groupId));
        String urlWithParams = String.format(act.getString(R.string.format_url_param), NhWithApp.apiBaseUrl, act.getString(R.string.api_group), params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(0, urlWithParams, null,
            new PraiseResponseHandler(act, 0),
            new PraiseResponseHandler(act, 1));
        jsonObjectRequest.setRetryPolicy(NhWithApp.retryPolicy);
        jsonObjectRequest.setTag("praise");
        NhWithApp.requestQueue.add(jsonObjectRequest);
    }

    /**
     * Runs the branch for kind. Every case returns on its own, and there is no default branch.
     */
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                AppLockActivity activity = (AppLockActivity) target;
                View v = (View) payload;
                int digit;
                // The clicked view's id decides the action: ten digit keys, clear, delete, or
                // anything else.
                int id = v.getId();
                int i = AppLockActivity.NORMAL_TYPE;
                if (id == R.id.btn_num_1) {
                    digit = 1;
                } else if (id == R.id.btn_num_2) {
                    digit = 2;
                } else if (id == R.id.btn_num_3) {
                    digit = 3;
                } else if (id == R.id.btn_num_4) {
                    digit = 4;
                } else if (id == R.id.btn_num_5) {
                    digit = 5;
                } else if (id == R.id.btn_num_6) {
                    digit = 6;
                } else if (id == R.id.btn_num_7) {
                    digit = 7;
                } else if (id == R.id.btn_num_8) {
                    digit = 8;
                } else if (id == R.id.btn_num_9) {
                    digit = 9;
                } else if (id == R.id.btn_num_0) {
                    digit = 0;
                } else if (id == R.id.btn_clear) {
                    // Clear empties all six code boxes and returns before the digit-entry logic.
                    EditText edCode1 = (EditText) activity.findViewById(R.id.ed_code_1);
                    edCode1.setText("");
                    ((EditText) activity.findViewById(R.id.ed_code_2)).setText("");
                    ((EditText) activity.findViewById(R.id.ed_code_3)).setText("");
                    ((EditText) activity.findViewById(R.id.ed_code_4)).setText("");
                    ((EditText) activity.findViewById(R.id.ed_code_5)).setText("");
                    ((EditText) activity.findViewById(R.id.ed_code_6)).setText("");
                    // Clearing resets all six boxes; the short delay lets the text changes settle
                    // before the focus moves back to the first box.
                    edCode1.postDelayed(new ActionRunnable(edCode1, 0), 30L);
                    return;
                } else {
                    if (id != R.id.btn_del) {
                        // Any other view id leaves digit at -1 and continues into the entry logic
                        // below.
                        digit = -1;
                    } else {
                        EditText edCode1 = (EditText) activity.findViewById(R.id.ed_code_1);
                        EditText edCode2 = (EditText) activity.findViewById(R.id.ed_code_2);
                        EditText edCode3 = (EditText) activity.findViewById(R.id.ed_code_3);
                        EditText edCode4 = (EditText) activity.findViewById(R.id.ed_code_4);
                        EditText edCode5 = (EditText) activity.findViewById(R.id.ed_code_5);
                        EditText edCode6 = (EditText) activity.findViewById(R.id.ed_code_6);
                        // Delete works like backspace. For example, with box 3 focused, focus
                        // moves to box 2 and box 2 is emptied. With box 1 focused, or no box
                        // focused, nothing changes.
                        if (edCode1.isFocused()) {
                            return;
                        } else if (edCode2.isFocused()) {
                            edCode1.requestFocus();
                            edCode1.setText("");
                            return;
                        } else if (edCode3.isFocused()) {
                            edCode2.requestFocus();
                            edCode2.setText("");
                            return;
                        } else if (edCode4.isFocused()) {
                            edCode3.requestFocus();
                            edCode3.setText("");
                            return;
                        } else if (edCode5.isFocused()) {
                            edCode4.requestFocus();
                            edCode4.setText("");
                            return;
                        } else if (edCode6.isFocused()) {
                            edCode5.requestFocus();
                            edCode5.setText("");
                            return;
                        } else {
                            return;
                        }
                    }
                }
                // The digit goes into whichever box has focus. The next box is emptied and
                // focused, so entry moves forward one box per key. For example, pressing 7 with
                // box 3 focused writes "7" to box 3, clears box 4 and focuses box 4.
                String str = String.valueOf(digit);
                EditText edCode1 = (EditText) activity.findViewById(R.id.ed_code_1);
                EditText edCode2 = (EditText) activity.findViewById(R.id.ed_code_2);
                EditText edCode3 = (EditText) activity.findViewById(R.id.ed_code_3);
                EditText edCode4 = (EditText) activity.findViewById(R.id.ed_code_4);
                EditText edCode5 = (EditText) activity.findViewById(R.id.ed_code_5);
                EditText edCode6 = (EditText) activity.findViewById(R.id.ed_code_6);
                if (edCode1.isFocused()) {
                    edCode1.setText(str);
                    edCode2.setText("");
                    edCode2.requestFocus();
                } else if (edCode2.isFocused()) {
                    edCode2.setText(str);
                    edCode3.setText("");
                    edCode3.requestFocus();
                } else if (edCode3.isFocused()) {
                    edCode3.setText(str);
                    edCode4.setText("");
                    edCode4.requestFocus();
                } else if (edCode4.isFocused()) {
                    // With lockType 6, box 4 is the last box. It is filled only while empty and
                    // focus stays there, so later presses cannot overwrite the fourth digit.
                    if (activity.lockType == 6) {
                        if (edCode4.getText().toString().isEmpty()) {
                            edCode4.setText(str);
                        }
                    } else {
                        edCode4.setText(str);
                        edCode5.setText("");
                        edCode5.requestFocus();
                    }
                } else if (edCode5.isFocused()) {
                    edCode5.setText(str);
                    edCode6.setText("");
                    edCode6.requestFocus();
                } else if (edCode6.isFocused()) {
                    // Box 6 is the last box in six-digit mode. It is written only while empty, so
                    // extra presses are ignored.
                    if (edCode6.getText().toString().isEmpty()) {
                        edCode6.setText(str);
                    }
                }
                // lockType 6 needs only boxes 1–4 filled before it schedules the check. That check
                // runs as UnlockCheckTask mode 3, 10 ms later on the view's handler.
                if (activity.lockType == 6) {
                    if (edCode1.getText().toString().isEmpty()
                        || edCode2.getText().toString().isEmpty()
                        || edCode3.getText().toString().isEmpty()
                        || edCode4.getText().toString().isEmpty()) {
                        return;
                    }
                    edCode1.postDelayed(new UnlockCheckTask(activity, 3), 10L);
                    return;
                }
                // Every other lock type waits until all six boxes are non-empty. It then posts
                // UnlockCheckTask mode 0 with the same 10 ms delay.
                if (edCode1.getText().toString().isEmpty()
                    || edCode2.getText().toString().isEmpty()
                    || edCode3.getText().toString().isEmpty()
                    || edCode4.getText().toString().isEmpty()
                    || edCode5.getText().toString().isEmpty()
                    || edCode6.getText().toString().isEmpty()) {
                    return;
                }
                edCode1.postDelayed(new UnlockCheckTask(activity, 0), 10L);
                return;
            }

            case 1: {
                // The adapter's listener is cast directly to PushSettingActivity, so this kind
                // only works when that activity is the listener.
                PushGroupAdapterListener h = ((PushGroupAdapter) target).listener;
                Push push = (Push) payload;
                PushSettingActivity pushActivity = (PushSettingActivity) h;
                // A null Push does nothing. Otherwise the loading indicator is shown and the
                // inverse of the current flag is sent, so an allowed push is sent as false.
                if (push == null) {
                    pushActivity.getClass();
                } else {
                    pushActivity.showLoading();
                    pushActivity.sendPushSetting(push, !push.allowed);
                }
                return;
            }

            // Requests post types for the chosen group; PayloadResponseListener receives groupIdentity along with the
            // response.
            case 15: {
                ShareActivity activity = (ShareActivity) target;
                GroupIdentity groupIdentity = (GroupIdentity) payload;
                NhWithApp nhWithApp = NhWithApp.instance;
                RequestParams params = new RequestParams();
                params.put("userId", NhWithApp.userId);
                params.put("deviceId", NhWithApp.deviceId);
                params.put("token", nhWithApp.getStringSetting("token"));
                // GroupIdentity must be non-null with its groupId set, because the id is read here
                // before any request is built.
                params.put("groupId", NhWithApp.urlEncode(groupIdentity.groupId));
                String format = activity.getString(R.string.format_url_param);
                String str2 = activity.getString(R.string.api_post_type_list);
                String final2 = String.format(format, NhWithApp.apiBaseUrl, str2, params);
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(0, final2, null,
                    new PayloadResponseListener(activity, 8, groupIdentity),
                    new ShareCallback(activity, 0));
                jsonObjectRequest.setRetryPolicy(NhWithApp.retryPolicy);
                jsonObjectRequest.setTag(activity.getString(R.string.tag_share));
                NhWithApp.requestQueue.add(jsonObjectRequest);
                return;
            }

            case 16: {
                registerPushToken();
                return;
            }

            case 17: {
                // Kind 17. Requests the group for GroupActivity. The responses go to
                // GroupRequestCallback, with mode 0 on success and mode 1 on error.
                GroupActivity groupActivity = (GroupActivity) target;
                String latestTag = (String) payload;
                int i = GroupActivity.DEFAULT_STATE;
                NhWithApp nhWithApp = NhWithApp.instance;
                RequestParams params = new RequestParams();
                params.put("userId", NhWithApp.userId);
                params.put("deviceId", NhWithApp.deviceId);
                params.put("token", nhWithApp.getStringSetting("token"));
                params.put("groupId", NhWithApp.urlEncode(latestTag));
                String format = groupActivity.getString(R.string.format_url_param);
                String key = groupActivity.getString(R.string.api_group);
                String final2 = String.format(format, NhWithApp.apiBaseUrl, key, params);
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(0, final2, null, new GroupRequestCallback(groupActivity, 0), new GroupRequestCallback(groupActivity, 1));
                jsonObjectRequest.setRetryPolicy(NhWithApp.retryPolicy);
                jsonObjectRequest.setTag("group");
                NhWithApp.requestQueue.add(jsonObjectRequest);
                return;
            }

            case 18: {
                shareGroupInvite();
                return;
            }

            case 19: {
                // Kind 19. Refreshes the group-info views and then prepares the result that this
                // activity returns to its caller.
                GroupInfoActivity activity = (GroupInfoActivity) target;
                int i = GroupInfoActivity.DEFAULT_MODE;
                activity.bindGroupInfo();
                Intent intent = new Intent();
                // The result always carries reloadMode. It carries pushArticle only when usePush
                // is true.
                intent.putExtra(activity.getString(R.string.key_group_change), activity.reloadMode);
                if (activity.usePush) {
                    intent.putExtra(activity.getString(R.string.board_use_push_article), activity.pushArticle);
                }
                Gson mapper = new Gson();
                // The GroupItem payload is serialized to a JSON string with Gson, so the receiver
                // must parse it back instead of reading a Parcelable.
                String json = mapper.toJson((GroupItem) payload);
                intent.putExtra(activity.getString(R.string.key_item_group), json);
                // Result code -1 is Activity.RESULT_OK. The activity is not finished here, so the
                // result is delivered only when it closes.
                activity.setResult(-1, intent);
                return;
            }

            case 20: {
                shareGroupInfoInvite();
                return;
            }

            case 21: {
                requestGroupDetail();
                return;
            }

            case 22: {
                requestGroupTweet();
                return;
            }

            case 23: {
                shareTweet();
                return;
            }

            case 24: {
                shareTweetInvite();
                return;
            }

            case 25: {
                requestGroups();
                return;
            }

            case 26: {
                requestPraise();
                return;
            }

        }
    }
}
