/*
 * Runs one deferred UI or network action chosen by kind, casting target and payload to the types
 * that case expects, so a kind paired with the wrong target or payload fails with
 * ClassCastException. The cases fall into three groups. Some refresh a selected group-box entry
 * after another screen returns. Some build JSON or query-string requests that go onto
 * NhWithApp.requestQueue, each with a pair of callbacks. The rest start screens or dialogs, or
 * update member selections. Case 18 schedules case 16 through the overlay's postDelayed, so one
 * task can queue another. A kind with no case, such as 20 or anything below 7, returns without
 * doing anything.
 */
package app.task2;

import util.UrlBuilder;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.GroupInvitation;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.data.PopUps;
import com.brisabex.with.group.GroupActivity;
import com.brisabex.with.group.GroupTweetActivity;
import com.brisabex.with.home.GroupBoxActivity;
import com.brisabex.with.home.GroupInviteActivity;
import com.brisabex.with.home.PopupActivity;
import com.brisabex.with.member.ChoiceMyGroupActivity;
import com.brisabex.with.member.ChoiceOtherCompanyActivity;
import com.brisabex.with.member.GroupMemberActivity;
import com.brisabex.with.member.GroupNewMembersActivity;
import com.brisabex.with.more.QRCodeActivity;
import com.brisabex.with.more.SettingsActivity;

import app.callbacks.GlideRequests;
import app.contact.ContactPhotoTarget;
import app.db.WithDatabase;
import app.groupmember.AdapterRefreshRunnable;
import app.groupmember.GroupMemberCallback;
import app.groupmember.GroupMemberResponseHandler;
import app.groupmember.ItemClickListener;
import app.groupmember.MemberListAdapter;
import app.groupmember.ChoiceRunnable;
import app.handlers.FragmentErrorListener;
import app.handlers.MoreFragment;
import app.handlers.QRCodeHolder;
import app.handlers.RegistryResponseHandler;
import app.home.GroupInviteCallback;
import app.home.GroupResponseHandler;
import app.home.GroupSyncTask;
import app.message.MessageListFragment;
import app.ui.FontScaleActivity;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one of several small actions, chosen by {@code kind}, on a target with a payload.
 */
public final class DispatchTask implements Runnable {

    /**
     * Selects the branch in run(); the handled values are 7 to 19 and 21 to 23.
     */
    public final int kind;
    /**
     * Its type depends on kind: an activity, fragment, callback or adapter from which the case
     * reaches the screen it works on.
     */
    public final Object target;
    /**
     * Case-specific data such as an Intent, a group id, a contact or a view; each case casts it
     * without a type check.
     */
    public final Object payload;
    public DispatchTask(Object target, int kind, Object payload){

        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override public void run() {

        switch(this.kind) {

            case 7: {
                GroupBoxActivity gba = ((GroupBoxActivity) this.target);
                Intent data = (Intent) this.payload;
                // The result Intent carries the edited group as JSON under the key_item_group
                // extra.
                String intentData = data.getStringExtra(gba.getString(R.string.key_item_group));
                int fetchPos = GroupBoxActivity.NONE;
                { gba.getClass();
                    // A missing extra returns at once and leaves selectedPosition as it is, while
                    // a parse failure below clears it.
                    if(intentData == null) {
                        return;
                    }

                    GroupItem changedGroup = null;
                    com.google.gson.Gson converter = util.JsonMapperProvider.getMapper();
                    try{

                        // A parse error is caught and logged, leaving changedGroup null, so the
                        // only effect is that the selection is cleared.
                        changedGroup = converter.fromJson(intentData, GroupItem.class);
                    }catch (com.google.gson.JsonParseException e){
                        e.printStackTrace();
                    }
                    if(changedGroup == null) {

                        gba.selectedPosition = -1;

                    }else{

                        GroupItem group = null;
                        try {

                            // Looks up the entry at selectedPosition; an out-of-range index, e.g.
                            // -1 after an earlier reset, throws, is caught and leaves group null
                            // so no entry is changed.
                            group = (GroupItem) gba.boxes.get(gba.selectedPosition);

                        }catch (IndexOutOfBoundsException e){
                            e.printStackTrace();
                        }
                        // The selection is cleared whether or not the lookup worked, so a later
                        // result is not applied through the same stale index.
                        gba.selectedPosition = -1;
                        if(group != null) {

                            // The view time is re-read from the database by the returned group's
                            // id, while name and template are copied from the parsed group;
                            // refreshList then redraws the list.
                            group.viewDttm =
                                    WithDatabase.getInstance(gba).getGroupViewTime(changedGroup.groupId);
                            group.groupName = changedGroup.groupName;
                            group.template = changedGroup.template;
                            gba.refreshList();
                        }
                    }
                }
                return;
            }
            case 8: {
                GroupBoxActivity gba2 = ((GroupBoxActivity) this.target);
                String groupId = (String)this.payload;
                int fetchPos2 = GroupBoxActivity.NONE;
                { gba2.getClass();
                    // Same flow as case 7 but with a bare group id: a null id only clears the
                    // selection, and a found entry gets just its view time refreshed.
                    if(groupId == null) {

                        gba2.selectedPosition = -1;
                        return;
                    }

                    GroupItem group = null;
                    try {

                        group = (GroupItem) gba2.boxes.get(gba2.selectedPosition);

                    }catch (IndexOutOfBoundsException e){
                        e.printStackTrace();
                    }
                    gba2.selectedPosition = -1;
                    if(group != null) {

                        group.viewDttm =
                                WithDatabase.getInstance(gba2).getGroupViewTime(groupId);
                        gba2.refreshList();
                    }
                }
                return;
            }
            case 9: {
                GroupInviteActivity activity = ((GroupInviteCallback) this.target).activity;

                // Send the join request; a failure here still shows the preview below
                sendJoin: { // JSON Data
                    JSONObject payload = new JSONObject();
                    NhWithApp app = NhWithApp.instance;
                    try {

                        // The body carries the app's user id, device id and stored token, plus the
                        // URL-encoded group id and the invite code under the key_group_invite_code
                        // resource name.
                        payload.put("userId", NhWithApp.userId);
                        payload.put("deviceId", NhWithApp.deviceId);
                        payload.put("token", app.getStringSetting("token"));
                        payload.put("groupId", NhWithApp.urlEncode(activity.groupId));
                        payload.put(activity.getString(R.string.key_group_invite_code),
                                activity.inviteCode);
                    } catch (JSONException e) {

                        // On a JSON error the overlay is hidden and a toast shown, and break
                        // leaves the block, so no request is queued.
                        activity.hideOverlay();
                        NhWithApp.showToast(
                                activity.getString(R.string.error_device_info));
                        e.printStackTrace();
                        break sendJoin;
                    }

                    String api_url = activity
                            .getString(R.string.api_group_join);
                    api_url = UrlBuilder.build(NhWithApp.apiBaseUrl, api_url);
                    // Both callbacks passed to the request wrap this same activity and are built
                    // with 2 and 3.
                    network.JsonRequest request = new network.JsonRequest(
                            1, api_url, payload, new GroupInviteCallback(activity, 2),
                            new GroupInviteCallback(activity, 3));
                    request.setRetryPolicy(NhWithApp.retryPolicy);
                    //add it to the RequestQueue
                    NhWithApp.requestQueue.add(request);
                }

                // Runs even when the join request was skipped; the payload is the invitation whose
                // image and name fill the screen.
                GroupInvitation preview = ((GroupInvitation) this.payload);

                // Display Group Photo
                String imageUrl = UrlBuilder.build(NhWithApp.apiBaseUrl, preview.imageUrl);
                // The invitation's image path is joined to the API base URL like the endpoint
                // paths, and the bitmap is delivered to a ContactPhotoTarget for this activity.
                ContactPhotoTarget photoTarget = new ContactPhotoTarget(activity, 1);
                // Glide.with can throw IllegalArgumentException for an activity it cannot attach
                // to; catching it still lets the group name be set.
                try {
                    ((GlideRequests) Glide.with(activity)).asBitmap()
                            .load(imageUrl).into(photoTarget);
                } catch (IllegalArgumentException iae) {
                    iae.printStackTrace();
                }
                // Display Group Name
                activity.groupNameView.setText(preview.groupName);
                return;
            }
            case 10: {

                GroupInviteActivity activity2 = ((GroupInviteCallback) this.target).activity;
                // Shows the description from the payload, then hides the overlay.
                activity2.descView.setText((String)this.payload);
                activity2.hideOverlay();
                return;
            }
            case 11: {
                Fragment mFragment = ((GroupSyncTask) this.target).fragment;
                ArrayList popupList = (ArrayList) this.payload;
                {   mFragment.getClass();

                    // At most one popup screen per run: resumeCheckPending is set after the first launch
                    // attempt and blocks later ones.
                    if(!NhWithApp.sessionFlagB && !NhWithApp.resumeCheckPending) {
                        // A null or empty list, or a fragment whose getActivity() is null, skips
                        // the launch without setting resumeCheckPending.
                        if (popupList != null && !popupList.isEmpty()) {
                            androidx.fragment.app.FragmentActivity activity3 = mFragment.getActivity();
                            if(activity3 != null) {
                                Intent intent_popup = new Intent(activity3, PopupActivity.class);
                                // The list is wrapped in a PopUps object and sent as a single JSON
                                // string extra under key_item_popup.
                                PopUps popups = new PopUps();
                                popups.listPopup = popupList;
                                com.google.gson.Gson gson = new com.google.gson.Gson();
                                intent_popup.putExtra(mFragment.getString(R.string.key_item_popup), gson.toJson(popups));
                                // A failed start is only logged; execution continues to the flag
                                // below either way.
                                try {
                                    mFragment.startActivity(intent_popup);

                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                                NhWithApp.resumeCheckPending = true;
                            }
                        }
                    }
                }
                return;
            }

            case 12: {
                GroupItem item = (GroupItem) this.payload;
                GroupResponseHandler handler = ((GroupResponseHandler) this.target);
                // Putting the constant first in equals makes a null boardType take the
                // GroupActivity branch. The tweet screen receives the whole group as JSON, while
                // GroupActivity receives only the group id.
                if("WLOG".equals(handler.activity.boardType)) {
                    // Go to GroupTweetActivity
                    Context context = handler.activity;
                    // getClass() throws NullPointerException here if the handler has no activity,
                    // before any Intent is built.
                    context.getClass();
                    Intent intent = new Intent(context, GroupTweetActivity.class);
                    intent.putExtra(context.getString(R.string.key_group),
                            new com.google.gson.Gson().toJson(item));
                    context.startActivity(intent);
                } else {
                    Context context = handler.activity;
                    context.getClass();
                    // Go to GroupActivity
                    Intent intent = new Intent(context, GroupActivity.class);
                    intent.putExtra("groupId", item.groupId);
                    context.startActivity(intent);
                }
                return;
            }
            case 13: {
                ChoiceMyGroupActivity choiceActivity = ((ItemClickListener) this.target).activity;

                ContactItem member = (ContactItem) this.payload;
                boolean isUpdated = false;
                MemberListAdapter adapter = choiceActivity.contactAdapter;
                // deselectItem reports whether the adapter changed, and only then is a
                // ChoiceRunnable posted 10 ms later on the overlay. A null adapter skips both,
                // while updateSelection runs every time.
                if (adapter != null) isUpdated = adapter.deselectItem(member);
                if (isUpdated) choiceActivity.overlay.postDelayed(new ChoiceRunnable(choiceActivity,4), 10);
                ChoiceMyGroupActivity.updateSelection(choiceActivity, member);
                return;
            }

            case 14: {
                ChoiceMyGroupActivity choiceActivity = ((ItemClickListener) this.target).activity;
                ContactItem member2 = (ContactItem) this.payload;
                // Unlike case 13, no adapter is touched; only the selection state is updated.
                ChoiceMyGroupActivity.updateSelection(choiceActivity, member2);
                return;
            }
            case 15: {
                // The target is a MemberClickListener whose own target field must hold a
                // ChoiceOtherCompanyActivity.
                ChoiceOtherCompanyActivity otherActivity = (ChoiceOtherCompanyActivity) ((listeners.MemberClickListener) this.target).target;
                ContactItem member1 = (ContactItem) this.payload;
                // Same steps as case 13 in the opposite order: the selection is updated first,
                // then the search adapter is deselected, with an AdapterRefreshRunnable posted on
                // change.
                ChoiceOtherCompanyActivity.updateSelection(otherActivity, member1);

                boolean isUpdated1 = false;
                MemberListAdapter adapter1 = otherActivity.searchAdapter;
                if (adapter1 != null) isUpdated1 = adapter1.deselectItem(member1);
                if (isUpdated1) otherActivity.overlay.postDelayed(new AdapterRefreshRunnable(otherActivity,1), 10);
                return;
            }

            case 16: {
                GroupMemberActivity memberActivity = ((GroupMemberResponseHandler) this.target).activity;
                ContactItem member = (ContactItem) this.payload;
                // Case 18 runs this branch after showing the overlay, and each early exit hides
                // the overlay again. An empty groupId stops before any request is built, and a
                // null one would throw here.
                if (memberActivity.groupId.isEmpty()) {

                    memberActivity.hideOverlay();
                    NhWithApp.showToast(memberActivity.getString(R.string.group_info_error));
                    return;
                }

                NhWithApp app = NhWithApp.instance;

                // JSON Data
                JSONObject payload = new JSONObject();
                try {

                    // Same credentials as the join request, plus the chosen member's userId under
                    // the key_group_member_id resource name.
                    payload.put("userId", NhWithApp.userId);
                    payload.put("deviceId", NhWithApp.deviceId);
                    payload.put("token", app.getStringSetting("token"));
                    payload.put("groupId", NhWithApp.urlEncode(memberActivity.groupId));
                    payload.put(memberActivity.getString(
                            R.string.key_group_member_id), member.userId);
                } catch (JSONException e) {

                    memberActivity.hideOverlay();
                    NhWithApp.showToast(
                            memberActivity.getString(R.string.error_device_info));
                    e.printStackTrace();
                    return;
                }

                String api_url =  memberActivity
                        .getString(R.string.api_group_member_conversion);
                api_url = UrlBuilder.build(NhWithApp.apiBaseUrl, api_url);

                // Both callbacks receive this activity, and ScheduleViewRef also receives the
                // member.
                network.JsonRequest request = new network.JsonRequest(
                        2, api_url, payload,
                        new app.util.ScheduleViewRef(memberActivity, member,13, false),
                        new GroupMemberResponseHandler(memberActivity, 5));
                request.setRetryPolicy(NhWithApp.retryPolicy);
                //add it to the RequestQueue
                NhWithApp.requestQueue.add(request);
                return;
            }

            case 17: {
                Context activity4 = ((GroupMemberCallback) this.target).activity;
                GroupItem group3 = (GroupItem) this.payload;

                // getClass() makes a null activity fail before the Intent is built.
                activity4.getClass();
                // Go to Group Activity
                Intent intent = new Intent(activity4, GroupActivity.class);
                intent.putExtra("groupId", group3.groupId);
                activity4.startActivity(intent);
                return;
            }

            case 18: {
                GroupMemberResponseHandler callback = ((MemberListAdapter) this.target).clickListener;
                ContactItem contact = (ContactItem) this.payload;
                FontScaleActivity activity5 = callback.activity;
                // The overlay is shown now, and a new DispatchTask of kind 16 with the same
                // callback and contact runs 10 ms later, so building and queueing the request
                // happen on a later pass of the view's message queue.
                activity5.showOverlay();
                activity5.overlay.postDelayed(new DispatchTask(callback, 16, contact), 10);

                return;
            }

            case 19: {
                MessageListFragment dispatcher = (MessageListFragment) this.target;
                View view1 = (View) this.payload;
                // Reloads messages for the fragment's current tab; getActivity() returns null for
                // a detached fragment, and that value is passed on unchanged.
                dispatcher.requestMessages(dispatcher.tabIndex, dispatcher.getActivity(), view1);
                return;
            }

            case 21: {
                MoreFragment dispatcher2 = (MoreFragment) this.target;
                View icon = (View) this.payload;
                // JSON Data
                JSONObject payload2 = new JSONObject();
                // A JSON error or an IllegalStateException while building the body both set
                // payload2 to null, so the single check below handles either.
                try {

                    payload2.put("userId", NhWithApp.userId);
                    payload2.put("deviceId", NhWithApp.deviceId);
                    payload2.put("token", NhWithApp.instance.getStringSetting("token"));
                } catch (JSONException e) {

                    e.printStackTrace();
                    payload2 = null;
                }
                catch (IllegalStateException e) {

                    e.printStackTrace();
                    payload2 = null;
                }

                if (payload2 == null) {

                    // Without a body no request is sent; the host's loading view is hidden only
                    // when a host is attached.
                    if (dispatcher2.host != null)
                        dispatcher2.host.hideLoadingView();
                    return;
                }
                String request_url = dispatcher2
                        .getString(R.string.api_more);
                String api_url = UrlBuilder.build(NhWithApp.apiBaseUrl, request_url);
                // The success callback also receives the tapped icon view, and the request is
                // tagged with the tag_more resource string.
                network.JsonRequest request3 = new network.JsonRequest(
                        1,
                        api_url,
                        payload2,
                        new support.IndexedCallback(dispatcher2, 14, icon),
                        new FragmentErrorListener(dispatcher2, 1));
                request3.setRetryPolicy(NhWithApp.retryPolicy);
                request3.setTag(dispatcher2.getString(R.string.tag_more));
                // add it to the RequestQueue
                NhWithApp.requestQueue.add(request3);
                return;
            }

            case 22: {
                QRCodeActivity qrActivity = ((QRCodeActivity)this.target);
                String groupId = (String)this.payload;

                NhWithApp app = NhWithApp.instance;

                // Unlike the other requests, this one sends its fields in the URL:
                // format_url_param is filled with the base URL, the api_group name and the
                // RequestParams rendered as a string.
                RequestParams requestParams = new RequestParams();
                requestParams.put("userId", NhWithApp.userId);
                requestParams.put("deviceId", NhWithApp.deviceId);
                requestParams.put("token", app.getStringSetting("token"));
                requestParams.put("groupId", NhWithApp.urlEncode(groupId));

                String apiName = qrActivity.getString(R.string.api_group);
                String url = String.format(qrActivity.getString(R.string.format_url_param),
                        NhWithApp.apiBaseUrl, apiName, requestParams);

                // The body is null, and both callbacks are QRCodeHolder instances for this
                // activity, built with 5 and 6.
                network.JsonRequest request = new network.JsonRequest(
                        0, url,
                        null, new QRCodeHolder(qrActivity, 5), new QRCodeHolder(qrActivity, 6));
                request.setRetryPolicy(NhWithApp.retryPolicy);
                request.setTag("group");
                //add it to the RequestQueue
                NhWithApp.requestQueue.add(request);
                return;
            }
            case 23: {
                Context context = ((RegistryResponseHandler)this.target).activity;
                String scheduleNotice = (String)this.payload;
                int activity6 = SettingsActivity.NO_ID;
                { context.getClass();
                    // Dialog Builder
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);

                    // Shows the notice text from the payload in a titled dialog; the
                    // context.getClass() call above throws first if the handler has no activity.
                    mBuilder.setTitle(context.getString(R.string.schedule_notice));
                    mBuilder.setMessage(scheduleNotice);

                    String ok_btn = context.getString(R.string.dialog_ok);

                    // The dialog's only button is OK, handled by a DismissClickListener built with
                    // 20.
                    mBuilder.setPositiveButton(ok_btn, new app.leave.DismissClickListener(20));

                    // Show Dialog
                    mBuilder.show();
                }
                return;
            }
        }
    }
}
