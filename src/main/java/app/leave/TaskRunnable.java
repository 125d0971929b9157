package app.leave;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.internal.measurement.a0_2;
import com.google.android.gms.internal.measurement.c0_2;
import com.google.android.gms.internal.measurement.h3_2;
import com.google.android.gms.internal.measurement.v6;
import com.google.android.gms.internal.measurement.w6_2;
import com.google.android.gms.internal.measurement.z_2;
import com.google.android.material.behavior.SwipeDismissBehavior;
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

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

import app.callbacks.ShareCallback;
import app.callbacks.DeviceCheckRequest;
import app.certification.CertificationResponseHandler;
import app.group.tasks.GroupRequestCallback;
import app.group.tasks.PraiseResponseHandler;
import app.group.tasks.GroupTweetResponseHandler;
import app.group.tasks.GroupTweetResponseHandler2;
import app.group.tasks.MarketResponseHandler;
import app.group.tasks.GroupsResponseHandler;
import app.holders.ActivityHolder;

import app.task2.b0_2;
import app.task2.b2_2;
import app.task2.e0_2;
import app.task2.e1_2;
import app.task2.f1_2;
import app.task2.j0_2;
import app.task2.j3_2;
import app.task2.l0_2;
import app.task2.l3_2;
import app.task2.m1_2;
import app.task2.n1_2;
import app.task2.p1_2;
import app.task2.r2;
import app.task2.u0_2;
import app.task2.v0_2;
import app.task2.w0_2;
import app.task2.x_2;
import app.task2.y2_2;

import z8.q0_2;

/**
 * One Runnable that multiplexes many unrelated jobs; kind selects the branch in run(), and target
 * and payload are cast to whatever types that branch expects. A kind paired with the wrong target
 * or payload types fails with ClassCastException only when run() executes, not at construction.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public Object payload;

    /**
     * General constructor; the caller must supply a kind whose branch matches the runtime types of
     * target and payload.
     */
    public TaskRunnable(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Same as the general constructor with the first two arguments swapped; the boolean only tells
     * the overloads apart and is ignored.
     */
    public TaskRunnable(Object payload, Object target, int kind, boolean unused) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Fixes kind to 28, the install referrer fetch; the third argument is ignored.
     */
    public TaskRunnable(v0_2 target, c0_2 payload, v0_2 unused) {
        this.kind = 28;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Fixes kind to 11, the sequential executor worker. payload starts null and later holds the
     * task currently running, which toString reports.
     */
    public TaskRunnable(g5.k_2 executor) {
        this.kind = 11;
        this.target = executor;
    }

    /**
     * Fixes kind to 7, which reposts itself on the view while the drag helper reports it is still
     * settling.
     */
    public TaskRunnable(SwipeDismissBehavior behavior, View view, boolean unused) {
        this.kind = 7;
        this.target = behavior;
        this.payload = view;
    }

    /**
     * Runs the wrapped runnable, then calls d() on the payload under its lock in a finally block,
     * so that call happens even when the task throws.
     */
    private final void runThenRelease() {
        try {
            ((Runnable) target).run();
        } finally {
            synchronized (((f2.j_2) payload).s) {
                ((f2.j_2) payload).d();
            }
        }
    }

    /**
     * Drains the executor queue. On an Error the state is reset to 1, which toString shows as
     * IDLE, so a later submission can start a new worker instead of finding the executor stuck at
     * RUNNING; the Error is then rethrown.
     */
    private final void runGuarded() {
        try {
            drainQueue();
            return;
        } catch (Error e) {
            synchronized (((g5.k_2) target).p) {
                ((g5.k_2) target).q = 1;
            }
            throw e;
        }
    }

    /**
     * Registers the device with the server using the token in payload. When no stored push token
     * exists, a dialog is shown but the request is still sent, just without the pushToken field.
     */
    private final void registerPushToken() {
        CertificationActivity activity = ((CertificationResponseHandler) target).activity;
        if (NhWithApp.instance.getStringSetting("pushToken").isEmpty()) {
            new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.dialog_title)).setMessage(activity.getString(R.string.push_service_token_create_fail)).setPositiveButton(activity.getString(R.string.dialog_ok), new ChoiceRunnable(2)).show();
        }
        String token = (String) payload;
        int defaultMode = CertificationActivity.DEFAULT_MODE;
        NhWithApp nhWithApp = NhWithApp.instance;
        JSONObject jSONObject = new JSONObject();
        String stringSetting = nhWithApp.getStringSetting("pushToken");
        try {
            jSONObject.put("userId", NhWithApp.userId);
            jSONObject.put("deviceId", NhWithApp.deviceId);
            jSONObject.put("token", token);
            jSONObject.put(activity.getString(R.string.key_app_version), nhWithApp.getAppVersion());
            // The stored push token is only included when non-empty, so the server can tell a
            // missing token from an empty one.
            if (!stringSetting.isEmpty()) {
                jSONObject.put("pushToken", stringSetting);
            }
        } catch (JSONException e3) {
            activity.hideLoading();
            NhWithApp.showToast(activity.getString(R.string.error_device_info));
            e3.printStackTrace();
            return;
        }
        // Success and error are both handled by CertificationResponseHandler, told apart by the
        // mode argument 10 or 11.
        j2.f_2 jsonObjectRequest = new DeviceCheckRequest(
            2,
            m9.u_2.e(NhWithApp.baseUrl, activity.getString(R.string.api_device_check)),
            jSONObject,
            new CertificationResponseHandler(activity, 10),
            new CertificationResponseHandler(activity, 11),
            5);
        // Every request in this class shares the app-wide retry policy and request queue.
        jsonObjectRequest.z = NhWithApp.retryPolicy;
        NhWithApp.requestQueue.a(jsonObjectRequest);
    }

    /**
     * Mode 0 opens the system share sheet; any other mode opens the in-app message composer. Only
     * the composer path checks for a null invitation, so mode 0 with a null payload throws
     * NullPointerException.
     */
    private final void shareGroupInvite() {
        Invitation inv = (Invitation) payload;
        ActivityHolder ah = (ActivityHolder) target;
        GroupActivity act = (GroupActivity) ah.activity;
        if (ah.mode == 0) {
            int defaultMode = GroupActivity.DEFAULT_MODE;
            Intent sendIntent = new Intent("android.intent.action.SEND");
            sendIntent.addCategory("android.intent.category.DEFAULT");
            sendIntent.putExtra("android.intent.extra.TEXT", inv.url);
            // The share subject appends the user's short id as a referral code for new users. The
            // message composer path sends the plain text without it.
            sendIntent.putExtra("android.intent.extra.SUBJECT",
                inv.text + "\n신규 사용자는 사용자 인증시 추천인 코드 "
                    + NhWithApp.instance.getStringSetting("shortUserId") + " 를 입력해 주세요.");
            sendIntent.putExtra("android.intent.extra.TITLE", act.getString(R.string.group_invite));
            sendIntent.setType(act.getString(R.string.text_type));
            // Only this share path catches ActivityNotFoundException; the other share methods let
            // it propagate.
            try {
                act.startActivity(Intent.createChooser(sendIntent, act.getString(R.string.group_invite)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            NhWithApp.instance.getClass();
            // The activity count is incremented before leaving, and the flag below makes the
            // screen refresh when the user returns.
            NhWithApp.incrementActivityCount();
            act.needsRefreshOnResume = true;
        } else {
            int defaultMode = GroupActivity.DEFAULT_MODE;
            if (inv == null) return;
            Intent intent = new Intent(act, MessageWriteActivity.class);
            intent.putExtra(act.getString(R.string.key_mode), 0);
            intent.putExtra("android.intent.extra.TEXT", inv.url);
            intent.putExtra("android.intent.extra.SUBJECT", inv.text);
            act.startActivity(intent);
        }
    }

    /**
     * Same flow as shareGroupInvite without the referral text, without a null check on either
     * path, and without catching ActivityNotFoundException.
     */
    private final void shareGroupInfoInvite() {
        Invitation inv = (Invitation) payload;
        ActivityHolder ah = (ActivityHolder) target;
        GroupInfoActivity act = (GroupInfoActivity) ah.activity;
        if (ah.mode == 0) {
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
     * Requests group data for the market screen. The query is built by formatting base URL,
     * endpoint and params through a format resource, so the groupId is encoded before it is added.
     */
    private final void requestGroupDetail() {
        GroupMarketActivity act = (GroupMarketActivity) target;
        String groupId = (String) payload;
        int defaultState = GroupMarketActivity.DEFAULT_STATE;
        NhWithApp nhWithApp = NhWithApp.instance;
        RequestParams params = new RequestParams();
        params.put("userId", NhWithApp.userId);
        params.put("deviceId", NhWithApp.deviceId);
        params.put("token", nhWithApp.getStringSetting("token"));
        params.put("groupId", NhWithApp.urlEncode(groupId));

        String fmt = act.getString(R.string.format_url_param);
        String api = act.getString(R.string.api_group);
        String urlWithParams = String.format(fmt, NhWithApp.baseUrl, api, params);
        j2.f_2 jsonObjectRequest = new j2.f_2(0, urlWithParams, null,
            new MarketResponseHandler(act, 3),
            new MarketResponseHandler(act, 0));
        jsonObjectRequest.z = NhWithApp.retryPolicy;
        // The tag identifies this request in the queue, for example so it can be cancelled as a
        // group; several methods share the tag "group".
        jsonObjectRequest.B = "group";
        NhWithApp.requestQueue.a(jsonObjectRequest);
    }

    /**
     * Same group endpoint as requestGroupDetail, routed to the tweet screen's handlers and tagged
     * from a string resource.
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
        String urlWithParams = String.format(act.getString(R.string.format_url_param), NhWithApp.baseUrl, act.getString(R.string.api_group), params);
        j2.f_2 jsonObjectRequest = new j2.f_2(0, urlWithParams, null,
            new GroupTweetResponseHandler(act, 0),
            new GroupTweetResponseHandler(act, 1));
        jsonObjectRequest.z = NhWithApp.retryPolicy;
        jsonObjectRequest.B = act.getString(R.string.tag_group_tweet);
        NhWithApp.requestQueue.a(jsonObjectRequest);
    }

    /**
     * Shares a post link with the post title as subject. Mode 0 opens the system share sheet; any
     * other mode opens the message composer.
     */
    private final void shareTweet() {
        String tweetUrl = (String) payload;
        GroupTweetResponseHandler2 h = (GroupTweetResponseHandler2) target;
        PostItem postItem = h.post;
        GroupTweetActivity act = h.activity;
        if (h.mode == 0) {
            int GROUP_TWEET = GroupTweetActivity.DEFAULT_MODE;
            Intent sendIntent = new Intent("android.intent.action.SEND");
            sendIntent.addCategory("android.intent.category.DEFAULT");
            sendIntent.putExtra("android.intent.extra.TEXT", tweetUrl);
            sendIntent.putExtra("android.intent.extra.SUBJECT", postItem.title);
            sendIntent.setType(act.getString(R.string.text_type));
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
     * Like shareGroupInvite, except that here the null check covers only the share sheet path, so
     * a null invitation on the composer path throws NullPointerException.
     */
    private final void shareTweetInvite() {
        Invitation inv = (Invitation) payload;
        ActivityHolder ah = (ActivityHolder) target;
        GroupTweetActivity act = (GroupTweetActivity) ah.activity;
        if (ah.mode == 0) {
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
     * Queries the group endpoint for the groups list; the payload string is sent as groupId.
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
        String urlWithParams = String.format(act.getString(R.string.format_url_param), NhWithApp.baseUrl, act.getString(R.string.api_group), params);
        j2.f_2 jsonObjectRequest = new j2.f_2(0, urlWithParams, null,
            new GroupsResponseHandler(act, 0),
            new GroupsResponseHandler(act, 1));
        jsonObjectRequest.z = NhWithApp.retryPolicy;
        jsonObjectRequest.B = "groups";
        NhWithApp.requestQueue.a(jsonObjectRequest);
    }

    /**
     * Same group query, routed to the praise screen handlers.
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
        String urlWithParams = String.format(act.getString(R.string.format_url_param), NhWithApp.baseUrl, act.getString(R.string.api_group), params);
        j2.f_2 jsonObjectRequest = new j2.f_2(0, urlWithParams, null,
            new PraiseResponseHandler(act, 0),
            new PraiseResponseHandler(act, 1));
        jsonObjectRequest.z = NhWithApp.retryPolicy;
        jsonObjectRequest.B = "praise";
        NhWithApp.requestQueue.a(jsonObjectRequest);
    }

    /**
     * If x_2.b() reports this is the wrong context, this runnable is handed back to the dispatcher
     * and the work is deferred. Otherwise the pending timestamp is cleared before b() is called,
     * so each scheduled callback fires at most once and a nested reschedule is not wiped.
     */
    private final void dispatchPendingWork() {
        m1_2 dispatcher = (m1_2) payload;
        dispatcher.f();
        if (x_2.b()) {
            // Not on the right thread: hand this runnable back to the scheduler
            dispatcher.a().q(this);
            return;
        }
        u3.m_2 delayed = (u3.m_2) target;
        boolean haveDelayedCallback = delayed.c != 0L;
        delayed.c = 0L;
        if (haveDelayedCallback) {
            delayed.b();
        }
    }

    /**
     * Queries the install referrer service over a binder Parcel, both checking and rethrowing
     * failures via the scheduler, then always throws IllegalStateException after logging, so
     * callers must expect this branch to end in an exception.
     */
    private final void fetchInstallReferrer() {
        v0_2 connection = (v0_2) target;
        w0_2 dispatcher = connection.p;
        String packageName = connection.b;
        c0_2 installReferrerClient = (c0_2) payload;
        f1_2 service = dispatcher.b;
        e1_2 scheduler = service.j;
        f1_2.k(scheduler);
        scheduler.i();
        Bundle params = new Bundle();
        params.putString("package_name", packageName);
        try {
            com.google.android.gms.internal.measurement.x_2 referrerService = (a0_2) installReferrerClient;
            Parcel request = referrerService.c();
            // The request bundle carries only the package name. The reply Parcel is recycled as
            // soon as it is read, so the parsed Bundle must not refer back to it.
            z_2.c(request, params);
            Parcel reply = referrerService.d(request, 1);
            Bundle installReferrer = (Bundle) z_2.a(reply, Bundle.CREATOR);
            reply.recycle();
            if (installReferrer == null) {
                l0_2 logger = service.i;
                f1_2.k(logger);
                logger.f.a("Install Referrer Service returned a null response");
            }
        } catch (Exception e) {
            l0_2 logger = service.i;
            f1_2.k(logger);
            logger.f.b(e.getMessage(), "Exception occurred while retrieving the Install Referrer");
        }
        e1_2 scheduler2 = service.j;
        f1_2.k(scheduler2);
        scheduler2.i();
        throw new IllegalStateException("Unexpected call on client side");
    }

    // Runs queued tasks until the queue is empty, restoring the interrupt flag afterwards
    public void drainQueue() {
        boolean workStarted = false;
        boolean interrupted = false;
        try {
            while (true) {
                synchronized (((g5.k_2) target).p) {
                    if (!workStarted) {
                        g5.k_2 executor = (g5.k_2) target;
                        if (executor.q == 4) {
                            break;
                        }
                        executor.r += 1L;
                        executor.q = 4;
                        workStarted = true;
                    }
                    payload = (Runnable) ((g5.k_2) target).p.poll();
                    // An empty queue sets state 1 (IDLE) while still holding the lock, so a submit
                    // racing with this exit sees IDLE and starts a fresh worker instead of leaving
                    // a task stranded.
                    if (payload == null) {
                        ((g5.k_2) target).q = 1;
                        break;
                    }
                }
                // The interrupt flag is cleared before each task so one task's interrupt does not
                // leak into the next; it is accumulated and restored in the finally block.
                interrupted |= Thread.interrupted();
                try {
                    ((Runnable) payload).run();
                } catch (RuntimeException e) {
                    g5.k_2.t.log(Level.SEVERE, "Exception while executing runnable " + (Runnable) payload, e);
                } finally {
                    payload = null;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            // PIN keypad for the lock screen. Each press fills the focused box and moves focus to
            // the next one. With lockType 6 only four boxes are used; otherwise six.
            case 0: {
                AppLockActivity activity = (AppLockActivity) target;
                View v = (View) payload;
                int digit;
                int id = v.getId();
                int i = AppLockActivity.DEFAULT_TYPE;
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
                    EditText edCode1 = (EditText) activity.findViewById(R.id.ed_code_1);
                    edCode1.setText("");
                    ((EditText) activity.findViewById(R.id.ed_code_2)).setText("");
                    ((EditText) activity.findViewById(R.id.ed_code_3)).setText("");
                    ((EditText) activity.findViewById(R.id.ed_code_4)).setText("");
                    ((EditText) activity.findViewById(R.id.ed_code_5)).setText("");
                    ((EditText) activity.findViewById(R.id.ed_code_6)).setText("");
                    // Clearing resets all six boxes; the short delay lets the text changes settle
                    // before ClearFocusTask acts on the first box.
                    edCode1.postDelayed(new ClearFocusTask(edCode1, 0), 30L);
                    return;
                } else {
                    // An unrecognised view id gives digit -1, which is then written as the text
                    // "-1".
                    if (id != R.id.btn_del) {
                        digit = -1;
                    } else {
                        EditText edCode1 = (EditText) activity.findViewById(R.id.ed_code_1);
                        EditText edCode2 = (EditText) activity.findViewById(R.id.ed_code_2);
                        EditText edCode3 = (EditText) activity.findViewById(R.id.ed_code_3);
                        EditText edCode4 = (EditText) activity.findViewById(R.id.ed_code_4);
                        EditText edCode5 = (EditText) activity.findViewById(R.id.ed_code_5);
                        EditText edCode6 = (EditText) activity.findViewById(R.id.ed_code_6);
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
                    // In four-digit mode the fourth box is the last one: it accepts a digit only
                    // while empty and never moves focus on.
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
                    // The last box only accepts a digit while empty, so extra presses cannot
                    // overwrite the final digit.
                    if (edCode6.getText().toString().isEmpty()) {
                        edCode6.setText(str);
                    }
                }
                if (activity.lockType == 6) {
                    if (edCode1.getText().toString().isEmpty()
                        || edCode2.getText().toString().isEmpty()
                        || edCode3.getText().toString().isEmpty()
                        || edCode4.getText().toString().isEmpty()) {
                        return;
                    }
                    // The check is posted 10 ms later rather than run inline, so the last digit
                    // appears on screen first. Check mode 3 is for four digits and mode 0 for six.
                    edCode1.postDelayed(new UnlockCheckTask(activity, 3), 10L);
                    return;
                }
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

            // Toggles a push setting to the opposite of its current allowed value. A null item
            // does nothing.
            case 1: {
                ShareCallbackHolder h = ((ItemHolder) target).listener;
                Push push = (Push) payload;
                PushSettingActivity pushActivity = (PushSettingActivity) h;
                if (push == null) {
                    pushActivity.getClass();
                } else {
                    pushActivity.showLoading();
                    pushActivity.sendPushSetting(push, !push.allowed);
                }
                return;
            }

            case 2: {
                z8.f_2 task = (z8.f_2) payload;
                a9.c_2 callback = (a9.c_2) target;
                task.z(callback);
                return;
            }

            case 3: {
                b0.g_2 callbacks = (b0.g_2) payload;
                callbacks.b = target;
                return;
            }

            case 4: {
                Application application = (Application) payload;
                b0.g_2 callbacks = (b0.g_2) target;
                application.unregisterActivityLifecycleCallbacks(callbacks);
                return;
            }

            // Invokes a stop method on the activity thread through reflection, with the
            // three-argument form when present and the two-argument form otherwise. Only a plain
            // RuntimeException whose message starts with "Unable to stop" is rethrown; anything
            // else is logged and ignored.
            case 5: {
                Object token = target;
                Object activityThread = payload;
                try {
                    Method performStop = b0.h.d;
                    if (performStop != null) {
                        performStop.invoke(activityThread, token, Boolean.FALSE, "AppCompat recreation");
                    } else {
                        b0.h.e.invoke(activityThread, token, Boolean.FALSE);
                    }
                } catch (RuntimeException e) {
                    if (e.getClass() == RuntimeException.class
                        && e.getMessage() != null
                        && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                } catch (Throwable e2) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", e2);
                }
                return;
            }

            // Connection result handling: code 0 means success. On success with sign-in required,
            // the account accessor is used if present. Otherwise the service is requested without
            // an account; a SecurityException there is reported as connection failure code 10.
            case 6: {
                a3.b_2 connectionResult = (a3.b_2) payload;
                c3.l_2 holder = (c3.l_2) target;
                b3.a_2 apiClient = holder.b;
                c3.j_2 connection = (c3.j_2) holder.t.j.get(holder.p);
                if (connection != null) {
                    if (connectionResult.p == 0) {
                        holder.s = true;
                        if (apiClient.l()) {
                            if (holder.s) {
                                d3.h accountAccessor = holder.q;
                                if (accountAccessor != null) {
                                    apiClient.e(accountAccessor, holder.r);
                                }
                            }
                        } else {
                            try {
                                apiClient.e(null, apiClient.b());
                            } catch (SecurityException securityException) {
                                Log.e("GoogleApiManager", "Failed to get service from broker. ", securityException);
                                apiClient.d("Failed to get service from broker.");
                                connection.o(new a3.b_2(10), null);
                            }
                        }
                    } else {
                        connection.o(connectionResult, null);
                    }
                }
                return;
            }

            // Keeps rescheduling itself on the next animation frame until the drag helper reports
            // the settle has finished.
            case 7: {
                SwipeDismissBehavior behavior = (SwipeDismissBehavior) target;
                u0.d_2 dragHelper = behavior.a;
                if (dragHelper != null && dragHelper.f()) {
                    ((View) payload).postOnAnimation(this);
                }
                return;
            }

            case 8: {
                // Starts tracking a work spec only when it exists and c() reports true. The spec
                // map and job map are both updated under one lock so they stay in step.
                e2.n_2 workSpec = ((d2.a_2) target).b.f.c((String) payload);
                if (workSpec != null && workSpec.c()) {
                    synchronized (((d2.a_2) target).q) {
                        ((d2.a_2) target).t.put(a.a_2.k(workSpec), workSpec);
                        d2.a_2 foregroundDispatcher = (d2.a_2) target;
                        q0_2 job = a2.u_2.a(foregroundDispatcher.v, workSpec, (z8.q_2) foregroundDispatcher.p.p, foregroundDispatcher);
                        ((d2.a_2) target).u.put(a.a_2.k(workSpec), job);
                    }
                }
                return;
            }

            // Runs queued tasks in a batch. After 16 tasks it asks the dispatcher whether to
            // yield; if so, it resubmits itself and returns so other work can run. Task failures
            // are reported and do not stop the loop.
            case 9: {
                e9.i_2 worker = (e9.i_2) target;
                z8.q_2 dispatcher = worker.q;
                int count = 0;
                do {
                    try {
                        ((Runnable) payload).run();
                    } catch (Throwable th) {
                        z8.u_2.j(j8.j_2.b, th);
                    }
                    Runnable next = worker.q();
                    if (next == null) {
                        return;
                    }
                    payload = next;
                } while (++count < 16 || !dispatcher.p(worker));
                // Yield to other work after 16 tasks
                dispatcher.n(worker, this);
                return;
            }

            case 10: {
                runThenRelease();
                return;
            }

            case 11: {
                runGuarded();
                return;
            }

            // put may block; when interrupted, the interrupt flag is restored and the request is
            // dropped.
            case 12: {
                try {
                    ((i2.c_2) target).p.put((j2.f_2) payload);
                } catch (InterruptedException exception) {
                    Thread.currentThread().interrupt();
                }
                return;
            }

            case 13: {
                z5.c_2 holder = (z5.c_2) payload;
                Typeface typeface = (Typeface) target;
                d0.b_2 callback = (d0.b_2) holder.b;
                if (callback != null) {
                    callback.i(typeface);
                }
                return;
            }

            case 14: {
                k0.f_2 consumer = (k0.f_2) payload;
                consumer.accept(target);
                return;
            }

            // Requests post types for the chosen group; h3_2 receives groupIdentity along with the
            // response.
            case 15: {
                ShareActivity activity = (ShareActivity) target;
                GroupIdentity groupIdentity = (GroupIdentity) payload;
                int limit = ShareActivity.DEFAULT_INDEX;
                NhWithApp nhWithApp = NhWithApp.instance;
                RequestParams params = new RequestParams();
                params.put("userId", NhWithApp.userId);
                params.put("deviceId", NhWithApp.deviceId);
                params.put("token", nhWithApp.getStringSetting("token"));
                params.put("groupId", NhWithApp.urlEncode(groupIdentity.groupId));
                String format = activity.getString(R.string.format_url_param);
                String str2 = activity.getString(R.string.api_post_type_list);
                String final2 = String.format(format, NhWithApp.baseUrl, str2, params);
                j2.f_2 jsonObjectRequest = new j2.f_2(0, final2, null,
                    new h3_2(activity, 8, groupIdentity),
                    new ShareCallback(activity, 0));
                jsonObjectRequest.z = NhWithApp.retryPolicy;
                jsonObjectRequest.B = activity.getString(R.string.tag_share);
                NhWithApp.requestQueue.a(jsonObjectRequest);
                return;
            }

            case 16: {
                registerPushToken();
                return;
            }

            case 17: {
                GroupActivity groupActivity = (GroupActivity) target;
                String latestTag = (String) payload;
                int i = GroupActivity.DEFAULT_MODE;
                NhWithApp nhWithApp = NhWithApp.instance;
                RequestParams params = new RequestParams();
                params.put("userId", NhWithApp.userId);
                params.put("deviceId", NhWithApp.deviceId);
                params.put("token", nhWithApp.getStringSetting("token"));
                params.put("groupId", NhWithApp.urlEncode(latestTag));
                String format = groupActivity.getString(R.string.format_url_param);
                String key = groupActivity.getString(R.string.api_group);
                String final2 = String.format(format, NhWithApp.baseUrl, key, params);
                j2.f_2 jsonObjectRequest = new j2.f_2(0, final2, null, new GroupRequestCallback(groupActivity, 0), new GroupRequestCallback(groupActivity, 1));
                jsonObjectRequest.z = NhWithApp.retryPolicy;
                jsonObjectRequest.B = "group";
                NhWithApp.requestQueue.a(jsonObjectRequest);
                return;
            }

            case 18: {
                shareGroupInvite();
                return;
            }

            // Applies edits and returns result code -1 (RESULT_OK) with the change flag, the
            // push-article flag only when push is in use, and the group serialized as JSON.
            case 19: {
                GroupInfoActivity activity = (GroupInfoActivity) target;
                int i = GroupInfoActivity.DEFAULT_MODE;
                activity.applyChanges();
                Intent intent = new Intent();
                intent.putExtra(activity.getString(R.string.key_group_change), activity.groupChanged);
                if (activity.usePush) {
                    intent.putExtra(activity.getString(R.string.board_use_push_article), activity.pushArticle);
                }
                b6.n_2 mapper = new b6.n_2();
                String json = mapper.e((GroupItem) payload);
                intent.putExtra(activity.getString(R.string.key_item_group), json);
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

            case 27: {
                dispatchPendingWork();
                return;
            }

            case 28: {
                fetchInstallReferrer();
                return;
            }

            // Initialization order matters: device info, app identity, local store and service
            // client are created before utils, storage and identity initialize. Each init throws
            // "Can't initialize twice" on a second call, so this branch must run at most once per
            // measurement instance.
            default: {
                // Initializes the measurement components in order
                f1_2 measurement = (f1_2) target;
                u0_2 storage = measurement.h;
                p1_2 initParams = (p1_2) payload;
                e1_2 scheduler = measurement.j;
                AtomicInteger initializedCount = measurement.F;
                l0_2 logger = measurement.i;
                f1_2.k(scheduler);
                scheduler.i();
                u3.g_2 config = measurement.g;
                ((f1_2) config.a).getClass();
                u3.n_2 deviceInfo = new u3.n_2(measurement);
                deviceInfo.l();
                measurement.v = deviceInfo;
                e0_2 appIdentity = new e0_2(measurement, initParams.f);
                appIdentity.k();
                measurement.w = appIdentity;
                u3.f0_2 localStore = new u3.f0_2(measurement);
                localStore.k();
                measurement.t = localStore;
                r2 serviceClient = new r2(measurement);
                serviceClient.k();
                measurement.u = serviceClient;
                j3_2 utils = measurement.l;
                boolean utilsInitialized = utils.b;
                f1_2 utilsOwner = (f1_2) utils.a;
                if (utilsInitialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                utils.i();
                // A zero random id is treated as unset, so a second draw is made; if that is also
                // zero, a fallback is logged.
                Random random = new SecureRandom();
                long nextLong = random.nextLong();
                if (nextLong == 0L) {
                    nextLong = random.nextLong();
                    if (nextLong == 0L) {
                        l0_2 utilsLogger = ((f1_2) utils.a).i;
                        f1_2.k(utilsLogger);
                        utilsLogger.i.a("Utils falling back to Random for random id");
                    }
                }
                utils.d.set(nextLong);
                utilsOwner.b();
                utils.b = true;
                if (storage.b) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                // The first run is recorded once by "has_been_opened"; later runs read true and do
                // not write.
                storage.c = ((f1_2) storage.a).a.getSharedPreferences("com.google.android.gms.measurement.prefs", 0);
                storage.o = storage.c.getBoolean("has_been_opened", false);
                if (!storage.o) {
                    SharedPreferences.Editor editor = storage.c.edit();
                    editor.putBoolean("has_been_opened", true);
                    editor.apply();
                }
                // Negative configured intervals are clamped to 0.
                storage.d = new u3.t0_2(storage, Math.max(0L, ((Long) b0_2.c.a(null)).longValue()));
                ((f1_2) storage.a).b();
                storage.b = true;
                e0_2 identity = measurement.w;
                boolean identityInitialized = identity.b;
                f1_2 identityOwner = (f1_2) identity.a;
                if (identityInitialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                String emptyAppId = "";
                Context context = identityOwner.a;
                String packageOverride = identityOwner.s;
                String gmpAppIdFromParams = identityOwner.b;
                l0_2 identityLogger = identityOwner.i;
                String packageName = context.getPackageName();
                Context appContext = identityOwner.a;
                PackageManager packageManager = appContext.getPackageManager();
                String installerPackageName = "unknown";
                String appVersionName = "Unknown";
                int appVersionCode = Integer.MIN_VALUE;
                if (packageManager != null) {
                    try {
                        installerPackageName = packageManager.getInstallerPackageName(packageName);
                    } catch (IllegalArgumentException ignored) {
                        f1_2.k(identityLogger);
                        identityLogger.f.b(l0_2.p(packageName), "Error retrieving app installer package name. appId");
                    }
                    // Null installer means a sideload and is recorded as "manual_install"; the
                    // Play Store installer is recorded as an empty string.
                    if (installerPackageName == null) {
                        installerPackageName = "manual_install";
                    } else if ("com.android.vending".equals(installerPackageName)) {
                        installerPackageName = "";
                    }
                    String appName = "Unknown";
                    try {
                        PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
                        if (packageInfo != null) {
                            CharSequence applicationLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo);
                            if (!TextUtils.isEmpty(applicationLabel)) {
                                appName = applicationLabel.toString();
                            }
                            appVersionName = packageInfo.versionName;
                            appVersionCode = packageInfo.versionCode;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        f1_2.k(identityLogger);
                        identityLogger.f.c("Error retrieving package info. appId, appName", l0_2.p(packageName), appName);
                        appVersionCode = Integer.MIN_VALUE;
                    }
                } else {
                    f1_2.k(identityLogger);
                    identityLogger.f.b(l0_2.p(packageName), "PackageManager is null, app identity information might be inaccurate. appId");
                    appVersionCode = Integer.MIN_VALUE;
                }
                identity.c = packageName;
                identity.f = installerPackageName;
                identity.d = appVersionName;
                identity.e = appVersionCode;
                identity.g = 0L;
                boolean useGmpAppIdFromParams = !TextUtils.isEmpty(gmpAppIdFromParams) && "am".equals(identityOwner.c);
                int collectionState = identityOwner.l();
                switch (collectionState) {
                    case 0:
                        f1_2.k(identityLogger);
                        identityLogger.n.a("App measurement collection enabled");
                        break;
                    case 1:
                        f1_2.k(identityLogger);
                        identityLogger.l.a("App measurement deactivated via the manifest");
                        break;
                    case 2:
                        f1_2.k(identityLogger);
                        identityLogger.n.a("App measurement deactivated via the init parameters");
                        break;
                    case 3:
                        f1_2.k(identityLogger);
                        identityLogger.l.a("App measurement disabled by setAnalyticsCollectionEnabled(false)");
                        break;
                    case 4:
                        f1_2.k(identityLogger);
                        identityLogger.l.a("App measurement disabled via the manifest");
                        break;
                    case 5:
                        f1_2.k(identityLogger);
                        identityLogger.n.a("App measurement disabled via the init parameters");
                        break;
                    case 6:
                        f1_2.k(identityLogger);
                        identityLogger.k.a("App measurement deactivated via resources. This method is being deprecated. Please refer to https://firebase.google.com/support/guides/disable-analytics");
                        break;
                    case 7:
                        f1_2.k(identityLogger);
                        identityLogger.l.a("App measurement disabled via the global data collection setting");
                        break;
                    default:
                        f1_2.k(identityLogger);
                        identityLogger.l.a("App measurement disabled due to denied storage consent");
                        break;
                }
                identity.l = "";
                identity.m = "";
                // The GMP app id from params is used only when the origin is "am"; a google app id
                // from resources then replaces the admob id with the resource value, or null.
                if (useGmpAppIdFromParams) {
                    identity.m = gmpAppIdFromParams;
                }
                try {
                    String googleAppId = n1_2.i(appContext, packageOverride);
                    identity.l = !TextUtils.isEmpty(googleAppId) ? googleAppId : emptyAppId;
                    if (!TextUtils.isEmpty(googleAppId)) {
                        Resources resources = appContext.getResources();
                        int admobId = resources.getIdentifier("admob_app_id", "string",
                            TextUtils.isEmpty(packageOverride) ? n1_2.b(appContext) : packageOverride);
                        String admobAppId;
                        if (admobId != 0) {
                            try {
                                admobAppId = resources.getString(admobId);
                            } catch (Resources.NotFoundException e) {
                                admobAppId = null;
                            }
                        } else {
                            admobAppId = null;
                        }
                        identity.m = admobAppId;
                    }
                    if (collectionState == 0) {
                        f1_2.k(identityLogger);
                        identityLogger.n.c("App measurement enabled for app package, google app id", identity.c,
                            TextUtils.isEmpty(identity.l) ? identity.m : identity.l);
                    }
                } catch (IllegalStateException e) {
                    f1_2.k(identityLogger);
                    identityLogger.f.c("Fetching Google App Id failed with exception. appId", l0_2.p(packageName), e);
                }
                identity.i = null;
                u3.g_2 identityConfig = identityOwner.g;
                f1_2 configOwner = (f1_2) identityConfig.a;
                d3.v_2.d("analytics.safelisted_events");
                BaseBundle metaData = identityConfig.p();
                Integer arrayResId;
                if (metaData == null) {
                    l0_2 configLogger = configOwner.i;
                    f1_2.k(configLogger);
                    configLogger.f.a("Failed to load metadata: Metadata bundle is null");
                    arrayResId = null;
                } else if (metaData.containsKey("analytics.safelisted_events")) {
                    arrayResId = metaData.getInt("analytics.safelisted_events");
                } else {
                    arrayResId = null;
                }
                List safelistedEvents;
                if (arrayResId != null) {
                    try {
                        String[] stringArray = configOwner.a.getResources().getStringArray(arrayResId);
                        if (stringArray != null) {
                            safelistedEvents = Arrays.asList(stringArray);
                        } else {
                            safelistedEvents = null;
                        }
                    } catch (Resources.NotFoundException e) {
                        l0_2 configLogger = configOwner.i;
                        f1_2.k(configLogger);
                        configLogger.f.b(e, "Failed to load string array from metadata: resource not found");
                        safelistedEvents = null;
                    }
                } else {
                    safelistedEvents = null;
                }
                // Safelist is stored only when every event name passes validation; an empty list
                // or any invalid name leaves it null.
                storeSafelist: {
                    if (safelistedEvents != null) {
                        if (safelistedEvents.isEmpty()) {
                            f1_2.k(identityLogger);
                            identityLogger.k.a("Safelisted event list is empty. Ignoring");
                            break storeSafelist;
                        }
                        Iterator iterator = safelistedEvents.iterator();
                        while (iterator.hasNext()) {
                            String eventName = (String) iterator.next();
                            j3_2 eventUtils = identityOwner.l;
                            f1_2.i(eventUtils);
                            if (!eventUtils.M("safelisted event", eventName)) {
                                break storeSafelist;
                            }
                        }
                    }
                    identity.i = safelistedEvents;
                }
                if (packageManager != null) {
                    identity.k = s1.i_2.t(appContext) ? 1 : 0;
                } else {
                    identity.k = 0;
                }
                identityOwner.b();
                identity.b = true;
                f1_2.k(logger);
                j0_2 infoLog = logger.l;
                config.n();
                infoLog.b(73000L, "App measurement initialized, version");
                f1_2.k(logger);
                infoLog.a("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
                String debugAppId = appIdentity.m();
                if (TextUtils.isEmpty(measurement.b)) {
                    if (TextUtils.isEmpty(debugAppId) ? false : utilsOwner.g.j("debug.firebase.analytics.app").equals(debugAppId)) {
                        f1_2.k(logger);
                        infoLog.a("Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.");
                    } else {
                        f1_2.k(logger);
                        infoLog.a("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app "
                            .concat(String.valueOf(debugAppId)));
                    }
                }
                f1_2.k(logger);
                logger.m.a("Debug-level message logging enabled");
                if (measurement.E != initializedCount.get()) {
                    f1_2.k(logger);
                    logger.f.c("Not all components initialized", measurement.E, initializedCount.get());
                }
                measurement.x = true;
                com.google.android.gms.internal.measurement.r0_2 initBundleHolder = initParams.g;
                Context measurementContext = measurement.a;
                long firstOpenTime = measurement.G;
                b2_2 events = measurement.p;
                f1_2.k(scheduler);
                scheduler.i();
                f1_2.i(storage);
                h7.a_2 rolloutsPref = storage.s;
                h7.a_2 appInstanceIdPref = storage.f;
                u3.r0_2 firstOpenPref = storage.e;
                u3.i_2 consent = storage.n();
                storage.i();
                int consentSource = storage.m().getInt("consent_source", 100);
                Object configOwnerRef = config.a;
                Boolean defaultAdStorage = config.q("google_analytics_default_allow_ad_storage");
                Boolean defaultAnalyticsStorage = config.q("google_analytics_default_allow_analytics_storage");
                u3.i_2 initialConsent;
                int initialSource;
                // Manifest defaults win when present and storage.q(-10) allows it, with source
                // -10. Otherwise, for an existing app id with one of the listed earlier sources,
                // the stored consent is reset to default; with no app id, consent from init params
                // is used with source 30 when it differs from default.
                if (defaultAdStorage == null && defaultAnalyticsStorage == null || !storage.q(-10)) {
                    if (!TextUtils.isEmpty(measurement.o().n())
                        && (consentSource == 0 || consentSource == 30 || consentSource == 10 || consentSource == 30 || consentSource == 30 || consentSource == 40)) {
                        f1_2.j(events);
                        events.v(u3.i_2.b, -10, firstOpenTime);
                        initialConsent = null;
                        initialSource = 100;
                    } else if (TextUtils.isEmpty(measurement.o().n()) && initBundleHolder != null) {
                        Bundle consentBundle = initBundleHolder.u;
                        if (consentBundle != null && storage.q(30)) {
                            initialConsent = u3.i_2.a(consentBundle);
                            if (!initialConsent.equals(u3.i_2.b)) {
                                initialSource = 30;
                            } else {
                                initialConsent = null;
                                initialSource = 100;
                            }
                        } else {
                            initialConsent = null;
                            initialSource = 100;
                        }
                    } else {
                        initialConsent = null;
                        initialSource = 100;
                    }
                } else {
                    initialConsent = new u3.i_2(defaultAdStorage, defaultAnalyticsStorage);
                    initialSource = -10;
                }
                if (initialConsent != null) {
                    f1_2.j(events);
                    events.v(initialConsent, initialSource, firstOpenTime);
                    consent = initialConsent;
                }
                f1_2.j(events);
                events.w(consent);
                // First open time is persisted only once, while it is still 0.
                if (firstOpenPref.a() == 0L) {
                    f1_2.k(logger);
                    logger.n.b(firstOpenTime, "Persisting first open");
                    firstOpenPref.b(firstOpenTime);
                }
                f1_2.j(events);
                w0_2 referrer = events.n;
                if (referrer.c() && referrer.d()) {
                    u0_2 referrerStorage = referrer.b.h;
                    f1_2.i(referrerStorage);
                    referrerStorage.t.l(null);
                }
                if (!measurement.h()) {
                    if (measurement.g()) {
                        f1_2.i(utils);
                        if (!utils.O("android.permission.INTERNET")) {
                            f1_2.k(logger);
                            logger.f.a("App is missing INTERNET permission");
                        }
                        if (!utils.O("android.permission.ACCESS_NETWORK_STATE")) {
                            f1_2.k(logger);
                            logger.f.a("App is missing ACCESS_NETWORK_STATE permission");
                        }
                        if (!j3.a_2.a(measurementContext).d() && !config.w()) {
                            if (!j3_2.T(measurementContext)) {
                                f1_2.k(logger);
                                logger.f.a("AppMeasurementReceiver not registered/enabled");
                            }
                            if (!j3_2.U(measurementContext)) {
                                f1_2.k(logger);
                                logger.f.a("AppMeasurementService not registered/enabled");
                            }
                        }
                        f1_2.k(logger);
                        logger.f.a("Uploading is not possible. App measurement disabled");
                    }
                } else {
                    b0.u_2 utilsBase = utils;
                    checkAppIds: {
                        if (TextUtils.isEmpty(measurement.o().n())) {
                            e0_2 currentIdentity = measurement.o();
                            currentIdentity.j();
                            if (TextUtils.isEmpty(currentIdentity.m)) {
                                break checkAppIds;
                            }
                        }
                        f1_2.i(utilsBase);
                        String gmpAppId = measurement.o().n();
                        storage.i();
                        String storedGmpAppId = storage.m().getString("gmp_app_id", null);
                        e0_2 admobIdentity = measurement.o();
                        admobIdentity.j();
                        String admobAppId = admobIdentity.m;
                        storage.i();
                        // When the GMP or admob app id changed, stored preferences are wiped
                        // except the measurement_enabled flag, local data is reset and first open
                        // is re-recorded; the new ids are then saved for the next comparison.
                        if (j3_2.V(gmpAppId, storedGmpAppId, admobAppId, storage.m().getString("admob_app_id", null))) {
                            f1_2.k(logger);
                            logger.l.a("Rechecking which service to use due to a GMP App Id change");
                            storage.i();
                            storage.i();
                            Boolean measurementEnabled;
                            if (storage.m().contains("measurement_enabled")) {
                                measurementEnabled = storage.m().getBoolean("measurement_enabled", true);
                            } else {
                                measurementEnabled = null;
                            }
                            SharedPreferences.Editor editor = storage.m().edit();
                            editor.clear();
                            editor.apply();
                            if (measurementEnabled != null) {
                                storage.i();
                                SharedPreferences.Editor editor2 = storage.m().edit();
                                editor2.putBoolean("measurement_enabled", measurementEnabled);
                                editor2.apply();
                            }
                            measurement.p().n();
                            measurement.u.y();
                            measurement.u.x();
                            firstOpenPref.b(firstOpenTime);
                            appInstanceIdPref.l(null);
                        }
                        String newGmpAppId = measurement.o().n();
                        storage.i();
                        SharedPreferences.Editor editor = storage.m().edit();
                        editor.putString("gmp_app_id", newGmpAppId);
                        editor.apply();
                        e0_2 newIdentity = measurement.o();
                        newIdentity.j();
                        String newAdmobAppId = newIdentity.m;
                        storage.i();
                        SharedPreferences.Editor editor2 = storage.m().edit();
                        editor2.putString("admob_app_id", newAdmobAppId);
                        editor2.apply();
                    }
                    if (!storage.n().f(u3.h.ANALYTICS_STORAGE)) {
                        appInstanceIdPref.l(null);
                    }
                    f1_2.j(events);
                    String appInstanceId = appInstanceIdPref.k();
                    events.g.set(appInstanceId);
                    ((w6_2) v6.p.b.a()).getClass();
                    if (config.r(null, b0_2.c0)) {
                        f1_2.i(utilsBase);
                        try {
                            ((f1_2) utilsBase.a).a.getClassLoader()
                                .loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
                        } catch (ClassNotFoundException e) {
                            if (!TextUtils.isEmpty(rolloutsPref.k())) {
                                f1_2.k(logger);
                                logger.i.a("Remote config removed with active feature rollouts");
                                rolloutsPref.l(null);
                            }
                        }
                    }
                    // With neither app id set, initialization stops here but is still marked
                    // complete.
                    if (TextUtils.isEmpty(measurement.o().n())) {
                        e0_2 currentIdentity = measurement.o();
                        currentIdentity.j();
                        if (TextUtils.isEmpty(currentIdentity.m)) {
                            storage.m.a(true);
                            return;
                        }
                    }
                    boolean collectionEnabled = measurement.g();
                    SharedPreferences prefs = storage.c;
                    // The deferred collection flag is written only if it was never stored and
                    // config allows it.
                    if ((prefs == null ? true : !prefs.contains("deferred_analytics_collection")) && !config.u()) {
                        storage.o(!collectionEnabled);
                    }
                    if (collectionEnabled) {
                        f1_2.j(events);
                        events.E();
                    }
                    y2_2 sessionManager = measurement.k;
                    f1_2.j(sessionManager);
                    sessionManager.d.D();
                    measurement.s().z(new AtomicReference<>());
                    r2 client = measurement.s();
                    Bundle defaultParams = storage.v.m();
                    client.i();
                    client.j();
                    l3_2 appMetadata = client.r(false);
                    client.u(new i2.f_2(client, appMetadata, defaultParams, 12, false));
                }
                storage.m.a(true);
                return;
            }
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            // Reports the running task when there is one, otherwise the executor state: 1 IDLE, 2
            // QUEUING, 3 QUEUED, 4 RUNNING.
            case 11: {
                String state;
                Runnable currentRunnable = (Runnable) payload;
                if (currentRunnable != null) {
                    state = "SequentialExecutorWorker{running=" + currentRunnable + "}";
                } else {
                    StringBuilder stateBuilder = new StringBuilder("SequentialExecutorWorker{state=");
                    switch (((g5.k_2) target).q) {
                        case 1: stateBuilder.append("IDLE"); break;
                        case 2: stateBuilder.append("QUEUING"); break;
                        case 3: stateBuilder.append("QUEUED"); break;
                        case 4: stateBuilder.append("RUNNING"); break;
                        default: stateBuilder.append("null"); break;
                    }
                    stateBuilder.append("}");
                    state = stateBuilder.toString();
                }
                return state;
            }
        }
        return super.toString();
    }
}
