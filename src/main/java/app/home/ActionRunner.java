/*
 * Runs one deferred UI step, picked by an integer kind, against a target object whose type that
 * kind expects; Handler posts such as those in GroupResponseHandler create it. Some kinds close
 * out a screen by hiding its overlay, setting RESULT_OK and going back. Others refresh lists or
 * start searches. Several build an authenticated Volley request carrying userId, deviceId and the
 * stored token, and add it to the shared NhWithApp.requestQueue with the shared retry policy. The
 * kind and the target's type must be paired as run() expects, or its cast throws
 * ClassCastException.
 */
package app.home;

import com.android.volley.toolbox.JsonObjectRequest;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.GroupIdentity;
import com.brisabex.with.home.GroupBoxesActivity;
import com.brisabex.with.home.GroupInviteActivity;
import com.brisabex.with.home.NewArticlesActivity;
import com.brisabex.with.home.NewGroupActivity;
import com.brisabex.with.home.PopupActivity;
import com.brisabex.with.member.ChoiceMyGroupActivity;
import com.brisabex.with.member.ChoiceOtherCompanyActivity;
import com.brisabex.with.member.GroupMemberActivity;
import com.brisabex.with.member.GroupNewMembersActivity;
import com.brisabex.with.message.MessageViewActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.task.LoadTask;
import app.callbacks.ActionClickListener;
import app.ui2.EditorActionHandler;
import app.groupmember.ItemClickListener;
import app.groupmember.GroupChoiceTask;
import app.groupmember.GroupMemberResponseHandler;
import app.groupmember.GroupMemberCallback;
import app.groupmember.MemberListAdapter;
import app.groupmember.ChoiceErrorListener;
import app.message.ReceiveMessagesCallback;
import app.message.SendMessagesCallback;
import app.message.TimeoutCallback;
import app.message.MessageViewDialogListener;
import app.message.MessageViewResponseListener;
import app.message.MessageListFragment;
import app.db.WithDatabase;
import app.leave.DialogClickListener;
import receiver.ActivityHolder;
import app.sync.SyncResponseListener;
import listeners.ListScrollListener;
import util.UrlBuilder;

/** Runs one of several deferred UI actions, chosen by {@code kind}. */
public final class ActionRunner implements Runnable {
    /**
     * Chooses the branch in run(); cases 0 to 21 and 23 to 28 are matched, and any other value,
     * including 22, falls to the media-permission default.
     */
    public final int kind;
    /**
     * Object the chosen branch casts and reads, for example a View for kind 2, a
     * GroupResponseHandler for kinds 6 and 7, or a MessageViewDialogListener for kinds 24, 25, 28
     * and the default.
     */
    public final Object target;

    public ActionRunner(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Reads both fields into locals, then runs exactly one case and returns; no case falls through
     * into another.
     */
    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                // The LoadTask's activity must be a GroupBoxesActivity; the step only removes its
                // overlay.
                GroupBoxesActivity groupBoxesActivity = (GroupBoxesActivity) ((LoadTask) target).activity;
                int defaultZero = GroupBoxesActivity.DEFAULT_ZERO;
                groupBoxesActivity.hideOverlay();
                return;
            case 1:
                GroupInviteActivity groupInviteActivity = ((GroupInviteCallback) target).activity;
                groupInviteActivity.hideOverlay();
                return;
            // 0 is View.VISIBLE, so this shows the target view.
            case 2:
                ((View) target).setVisibility(0);
                return;
            case 3:
                // The fragment's homeActivity can be null, and then nothing happens.
                NhWithActivity nhWithActivity = ((GroupSyncTask) target).fragment.homeActivity;
                if (nhWithActivity != null) {
                    nhWithActivity.hideLoadingView();
                    return;
                }
                return;
            case 4:
                // Static helper given the NewArticlesActivity held by the ActivityHolder.
                NewArticlesActivity.refreshAdapter((NewArticlesActivity) ((ActivityHolder) target).activity);
                return;
            case 5:
                // The scroll listener's target must be a NewArticlesActivity; the false argument
                // is passed through to loadArticles unchanged.
                NewArticlesActivity newArticlesActivity = (NewArticlesActivity) ((ListScrollListener) target).target;
                newArticlesActivity.loadArticles(false);
                return;
            case 6:
                // Kinds 6 and 7 do the same thing: hide the overlay, set RESULT_OK (-1), then go
                // back so the caller receives that result.
                NewGroupActivity newGroupActivity = ((GroupResponseHandler) target).activity;
                int defaultZero3 = NewGroupActivity.defaultZero;
                newGroupActivity.hideOverlay();
                newGroupActivity.setResult(-1);
                newGroupActivity.onBackPressed();
                return;
            case 7:
                NewGroupActivity newGroupActivity2 = ((GroupResponseHandler) target).activity;
                int defaultZero4 = NewGroupActivity.defaultZero;
                newGroupActivity2.hideOverlay();
                newGroupActivity2.setResult(-1);
                newGroupActivity2.onBackPressed();
                return;
            case 8:
                // Only goes back; no result is set here.
                Activity popupActivity = ((PopupCloseListener) target).activity;
                popupActivity.onBackPressed();
                return;
            case 9:
                // Hides the group chooser's overlay when its GroupChoiceTask runs this step.
                ChoiceMyGroupActivity choiceMyGroupActivity = ((GroupChoiceTask) target).activity;
                int defaultNo = ChoiceMyGroupActivity.NO_ID;
                choiceMyGroupActivity.hideOverlay();
                return;
            case 10:
                // Applies the group chosen in ChoiceMyGroupActivity to its contact list, title,
                // spinners and selection marks.
                ChoiceMyGroupActivity choiceMyGroupActivity2 = ((ItemClickListener) target).activity;
                GroupIdentity groupIdentity = choiceMyGroupActivity2.groupIdentity;
                // With no group chosen, only the groupsVisible flag is cleared; the list and title
                // stay as they were.
                if (groupIdentity == null) {
                    choiceMyGroupActivity2.groupsVisible = false;
                    return;
                }
                choiceMyGroupActivity2.clearSearch();
                TextView textView = (TextView) choiceMyGroupActivity2.findViewById(R.id.tv_title);
                // Group id "0" loads every contact, and any other id loads that group's members;
                // both are ordered by NhWithApp.contactSortType.
                ArrayList<ContactItem> listGroupMembers = groupIdentity.groupId.equals("0") ? WithDatabase.getInstance(choiceMyGroupActivity2).listAllContacts(NhWithApp.contactSortType) : WithDatabase.getInstance(choiceMyGroupActivity2).listGroupMembers(NhWithApp.contactSortType, groupIdentity.groupId);
                choiceMyGroupActivity2.contacts = listGroupMembers;
                // For "0" all spinners are reloaded and the title reads the all-contacts label
                // plus the count, such as "All 1,234" through the %,d grouping; otherwise only the
                // group spinner reloads and the group name is used.
                if (groupIdentity.groupId.equals("0")) {
                    choiceMyGroupActivity2.loadSpinners();
                    textView.setText(String.format(Locale.getDefault(), "%s %,d", choiceMyGroupActivity2.getString(R.string.contact_all), Integer.valueOf(choiceMyGroupActivity2.contacts.size())));
                } else {
                    choiceMyGroupActivity2.loadGroupSpinner();
                    textView.setText(String.format(Locale.getDefault(), "%s %,d", groupIdentity.groupName, Integer.valueOf(choiceMyGroupActivity2.contacts.size())));
                }
                // The group, department and team positions restart at 0 because the list they
                // filtered has just been replaced.
                choiceMyGroupActivity2.groupPosition = 0;
                choiceMyGroupActivity2.departPosition = 0;
                choiceMyGroupActivity2.teamPosition = 0;
                choiceMyGroupActivity2.filteredContacts.clear();
                // Carries earlier selections onto the fresh list by userId. The inner break stops
                // at the first match, so with selected A, B and contacts A, C, only A is marked.
                Iterator<ContactItem> it = choiceMyGroupActivity2.selectedMembers.iterator();
                while (it.hasNext()) {
                    ContactItem next = it.next();
                    Iterator<ContactItem> it2 = choiceMyGroupActivity2.contacts.iterator();
                    while (true) {
                        if (!it2.hasNext()) {
                            break;
                        }
                        ContactItem next2 = it2.next();
                        if (next.userId.equals(next2.userId)) {
                            next2.selected = true;
                            break;
                        }
                    }
                }
                // A new adapter is built over the new list each time, and its showInstalledState
                // flag copies the activity's displayUninstall setting.
                MemberListAdapter memberListAdapter = new MemberListAdapter(choiceMyGroupActivity2, choiceMyGroupActivity2.contacts);
                choiceMyGroupActivity2.contactAdapter = memberListAdapter;
                memberListAdapter.showInstalledState = choiceMyGroupActivity2.displayUninstall;
                ((ListView) choiceMyGroupActivity2.findViewById(R.id.list_contact)).setAdapter(choiceMyGroupActivity2.contactAdapter);
                choiceMyGroupActivity2.contactAdapter.notifyDataSetChanged();
                choiceMyGroupActivity2.contactAdapter.notifyDataSetInvalidated();
                // The group list is hidden last, after the contact list has been rebuilt.
                choiceMyGroupActivity2.setGroupsVisible(false);
                return;
            case 11:
                // Starts a member sync for the group chooser: a local GroupChoiceTask plus a
                // server request.
                ChoiceMyGroupActivity choiceMyGroupActivity3 = ((GroupChoiceTask) target).activity;
                int defaultNo2 = ChoiceMyGroupActivity.NO_ID;
                NhWithApp nhWithApp = NhWithApp.instance;
                RequestParams requestParams = new RequestParams();
                requestParams.put("userId", NhWithApp.userId);
                requestParams.put("deviceId", NhWithApp.deviceId);
                requestParams.put("token", nhWithApp.getStringSetting("token"));
                // Both change timestamps are read from settings as longs and sent as strings. The
                // member timestamp goes out under the key_chg_dttm name, and the group timestamp
                // under its own key.
                requestParams.put(choiceMyGroupActivity3.getString(R.string.key_chg_dttm), String.valueOf(nhWithApp.getLongSetting(choiceMyGroupActivity3.getString(R.string.key_member_chg_dttm))));
                requestParams.put(choiceMyGroupActivity3.getString(R.string.key_group_chg_dttm), String.valueOf(nhWithApp.getLongSetting(choiceMyGroupActivity3.getString(R.string.key_group_chg_dttm))));
                // Method 0 is GET, and format_url_param joins the base URL, the members path and
                // the params into the URL. Success goes to SyncResponseListener kind 13 and
                // failure to ChoiceErrorListener kind 1.
                JsonObjectRequest jsonRequest = new JsonObjectRequest(0, String.format(choiceMyGroupActivity3.getString(R.string.format_url_param), NhWithApp.apiBaseUrl, choiceMyGroupActivity3.getString(R.string.api_members), requestParams), null, new SyncResponseListener(choiceMyGroupActivity3, nhWithApp, 13), new ChoiceErrorListener(choiceMyGroupActivity3, 1));
                // The new task is kept in loadTask and started before the request is queued.
                choiceMyGroupActivity3.loadTask = new GroupChoiceTask(choiceMyGroupActivity3, 0);
                choiceMyGroupActivity3.loadTask.execute(new Void[0]);
                jsonRequest.setRetryPolicy(NhWithApp.retryPolicy);
                NhWithApp.requestQueue.add(jsonRequest);
                return;
            case 12:
                // The editor handler's owner must be a ChoiceOtherCompanyActivity; its search() is
                // called.
                ChoiceOtherCompanyActivity choiceOtherCompanyActivity = (ChoiceOtherCompanyActivity) ((EditorActionHandler) target).owner;
                int modeNone = ChoiceOtherCompanyActivity.MODE_NONE;
                choiceOtherCompanyActivity.search();
                return;
            case 13:
                // Repeats the company search with the activity's stored searchKeyword.
                ChoiceOtherCompanyActivity choiceOtherCompanyActivity2 = (ChoiceOtherCompanyActivity) ((ListScrollListener) target).target;
                choiceOtherCompanyActivity2.requestSearch(choiceOtherCompanyActivity2.searchKeyword);
                return;
            case 14:
                ActionClickListener actionClickListener = (ActionClickListener) target;
                // The click listener carries the GroupMemberActivity in target and the chosen
                // ContactItem in payload.
                GroupMemberActivity groupMemberActivity = (GroupMemberActivity) actionClickListener.target;
                ContactItem contactItem = (ContactItem) actionClickListener.payload;
                // An empty groupId sends nothing and only removes the overlay.
                if (!groupMemberActivity.groupId.isEmpty()) {
                    NhWithApp nhWithApp2 = NhWithApp.instance;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("userId", NhWithApp.userId);
                        jsonObject.put("deviceId", NhWithApp.deviceId);
                        jsonObject.put("token", nhWithApp2.getStringSetting("token"));
                        jsonObject.put("groupId", NhWithApp.urlEncode(groupMemberActivity.groupId));
                        jsonObject.put(groupMemberActivity.getString(R.string.key_group_user_id), contactItem.userId);
                        // Method 2 is PUT to the group-leader endpoint with the URL-encoded
                        // groupId and the member's userId. GroupMemberResponseHandler kind 3 takes
                        // success and kind 4 takes errors.
                        JsonObjectRequest jsonRequest2 = new JsonObjectRequest(2, UrlBuilder.build(NhWithApp.apiBaseUrl, groupMemberActivity.getString(R.string.api_group_leader)), jsonObject, new GroupMemberResponseHandler(groupMemberActivity, 3), new GroupMemberResponseHandler(groupMemberActivity, 4));
                        jsonRequest2.setRetryPolicy(NhWithApp.retryPolicy);
                        NhWithApp.requestQueue.add(jsonRequest2);
                        return;
                    } catch (JSONException e) {
                        groupMemberActivity.hideOverlay();
                        NhWithApp.showToast(groupMemberActivity.getString(R.string.error_device_info));
                        e.printStackTrace();
                        return;
                    }
                }
                groupMemberActivity.hideOverlay();
                return;
            case 15:
                // Closes with RESULT_OK so the caller sees the change.
                GroupMemberActivity groupMemberActivity2 = ((GroupMemberResponseHandler) target).activity;
                groupMemberActivity2.setResult(-1);
                groupMemberActivity2.onBackPressed();
                return;
            case 16:
                // Only removes the overlay.
                GroupMemberActivity groupMemberActivity3 = ((GroupMemberResponseHandler) target).activity;
                groupMemberActivity3.hideOverlay();
                return;
            case 17:
                // Static search helper given the editor handler's owner, which must be a
                // GroupMemberActivity.
                GroupMemberActivity.searchMembers((GroupMemberActivity) ((EditorActionHandler) target).owner);
                return;
            case 18:
                // Kinds 18 and 19 both set RESULT_OK and go back.
                GroupNewMembersActivity groupNewMembersActivity = ((GroupMemberCallback) target).activity;
                groupNewMembersActivity.setResult(-1);
                groupNewMembersActivity.onBackPressed();
                return;
            case 19:
                GroupNewMembersActivity groupNewMembersActivity2 = ((GroupMemberCallback) target).activity;
                groupNewMembersActivity2.setResult(-1);
                groupNewMembersActivity2.onBackPressed();
                return;
            case 20:
                // Adds the listed members to the group on the server, provided the activity's
                // groupId is non-empty.
                GroupNewMembersActivity groupNewMembersActivity3 = (GroupNewMembersActivity) ((DialogClickListener) target).target;
                if (groupNewMembersActivity3.groupId.length() != 0) {
                    NhWithApp nhWithApp3 = NhWithApp.instance;
                    JSONObject jsonObject2 = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    // Members with a null userId are skipped, so ids "a", null, "b" give the array
                    // ["a","b"].
                    Iterator<ContactItem> it3 = groupNewMembersActivity3.memberList.iterator();
                    while (it3.hasNext()) {
                        String userId = it3.next().userId;
                        if (userId != null) {
                            jsonArray.put(userId);
                        }
                    }
                    try {
                        jsonObject2.put("userId", NhWithApp.userId);
                        jsonObject2.put("deviceId", NhWithApp.deviceId);
                        jsonObject2.put("token", nhWithApp3.getStringSetting("token"));
                        jsonObject2.put("groupId", NhWithApp.urlEncode(groupNewMembersActivity3.groupId));
                        jsonObject2.put(groupNewMembersActivity3.getString(R.string.key_group_user_ids), jsonArray);
                        // Method 1 is POST to the members endpoint. GroupMemberCallback kind 2
                        // takes success and kind 3 takes errors.
                        JsonObjectRequest jsonRequest3 = new JsonObjectRequest(1, UrlBuilder.build(NhWithApp.apiBaseUrl, groupNewMembersActivity3.getString(R.string.api_members)), jsonObject2, new GroupMemberCallback(groupNewMembersActivity3, 2), new GroupMemberCallback(groupNewMembersActivity3, 3));
                        jsonRequest3.setRetryPolicy(NhWithApp.retryPolicy);
                        NhWithApp.requestQueue.add(jsonRequest3);
                        while (jsonArray.length() != 0) {
                            jsonArray.remove(0);
                        }
                        return;
                    } catch (JSONException e) {
                        groupNewMembersActivity3.hideOverlay();
                        NhWithApp.showToast(groupNewMembersActivity3.getString(R.string.error_device_info));
                        e.printStackTrace();
                        return;
                    }
                }
                // An empty groupId sends nothing and only removes the overlay.
                groupNewMembersActivity3.hideOverlay();
                return;
            case 21:
                // The LoadTask's activity must be a GroupNewMembersActivity.
                GroupNewMembersActivity groupNewMembersActivity4 = (GroupNewMembersActivity) ((LoadTask) target).activity;
                groupNewMembersActivity4.hideOverlay();
                return;
            case 23:
                // Fetches sent messages for the message list, using the fragment and context the
                // receive callback holds.
                ReceiveMessagesCallback receiveMessagesCallback = (ReceiveMessagesCallback) target;
                MessageListFragment messageListFragment = receiveMessagesCallback.fragment;
                Context context = receiveMessagesCallback.context;
                // Sends only while the fragment is added and not detached; otherwise nothing is
                // requested.
                if (messageListFragment.isAdded() && !messageListFragment.isDetached()) {
                    NhWithApp nhWithApp4 = NhWithApp.instance;
                    RequestParams requestParams2 = new RequestParams();
                    requestParams2.put("userId", NhWithApp.userId);
                    requestParams2.put("deviceId", NhWithApp.deviceId);
                    requestParams2.put("token", nhWithApp4.getStringSetting("token"));
                    // The stored send-change timestamp is read once and used both as the request
                    // parameter and inside SendMessagesCallback.
                    long longSetting = nhWithApp4.getLongSetting("msgSendChgDttm");
                    requestParams2.put(messageListFragment.getString(R.string.key_chg_dttm), String.valueOf(longSetting));
                    // Limit 10000 with offset 0 and preTotal 0 asks for the list from its start in
                    // one page.
                    requestParams2.put(messageListFragment.getString(R.string.key_board_list_limit), 10000);
                    requestParams2.put(messageListFragment.getString(R.string.key_board_list_offset), 0);
                    requestParams2.put(messageListFragment.getString(R.string.key_board_list_preTotal), 0);
                    // GET via format_url_param; SendMessagesCallback takes success and
                    // TimeoutCallback kind 0 takes errors.
                    JsonObjectRequest jsonRequest4 = new JsonObjectRequest(0, String.format(messageListFragment.getString(R.string.format_url_param), NhWithApp.apiBaseUrl, messageListFragment.getString(R.string.api_message_send), requestParams2), null, new SendMessagesCallback(messageListFragment, context, longSetting), new TimeoutCallback(messageListFragment, 0));
                    jsonRequest4.setRetryPolicy(NhWithApp.retryPolicy);
                    NhWithApp.requestQueue.add(jsonRequest4);
                    return;
                }
                return;
            case 24:
                // Cancels the viewed sent message with a PUT carrying its messageId.
                // MessageViewResponseListener kind 4 takes success and kind 5 takes errors.
                MessageViewActivity messageViewActivity = ((MessageViewDialogListener) target).activity;
                JSONObject jsonObject3 = new JSONObject();
                try {
                    jsonObject3.put("userId", NhWithApp.userId);
                    jsonObject3.put("deviceId", NhWithApp.deviceId);
                    jsonObject3.put("token", NhWithApp.instance.getStringSetting("token"));
                    jsonObject3.put("messageId", messageViewActivity.messageItem.messageId);
                    JsonObjectRequest jsonRequest5 = new JsonObjectRequest(2, UrlBuilder.build(NhWithApp.apiBaseUrl, messageViewActivity.getString(R.string.api_message_send_cancel)), jsonObject3, new MessageViewResponseListener(messageViewActivity, 4), new MessageViewResponseListener(messageViewActivity, 5));
                    jsonRequest5.setRetryPolicy(NhWithApp.retryPolicy);
                    NhWithApp.requestQueue.add(jsonRequest5);
                    return;
                } catch (JSONException e) {
                    messageViewActivity.hideOverlay();
                    NhWithApp.showToast(messageViewActivity.getString(R.string.error_device_info));
                    e.printStackTrace();
                    return;
                }
            case 25:
                MessageViewActivity messageViewActivity2 = ((MessageViewDialogListener) target).activity;
                // A message of type 0 uses the receive endpoint and any other type the send
                // endpoint.
                String url = messageViewActivity2.messageItem.type == 0 ? UrlBuilder.build(NhWithApp.apiBaseUrl, messageViewActivity2.getString(R.string.api_message_receive)) : UrlBuilder.build(NhWithApp.apiBaseUrl, messageViewActivity2.getString(R.string.api_message_send));
                JSONArray jsonArray2 = new JSONArray();
                // The msg-ids field is an array holding just this message's id.
                jsonArray2.put(messageViewActivity2.messageItem.messageId);
                JSONObject jsonObject4 = new JSONObject();
                try {
                    jsonObject4.put("userId", NhWithApp.userId);
                    jsonObject4.put("deviceId", NhWithApp.deviceId);
                    jsonObject4.put("token", NhWithApp.instance.getStringSetting("token"));
                    jsonObject4.put(messageViewActivity2.getString(R.string.key_msg_ids), jsonArray2);
                    // PUT with MessageViewResponseListener kind 6 for success and kind 7 for
                    // errors.
                    JsonObjectRequest jsonRequest6 = new JsonObjectRequest(2, url, jsonObject4, new MessageViewResponseListener(messageViewActivity2, 6), new MessageViewResponseListener(messageViewActivity2, 7));
                    jsonRequest6.setRetryPolicy(NhWithApp.retryPolicy);
                    NhWithApp.requestQueue.add(jsonRequest6);
                    return;
                } catch (JSONException e) {
                    messageViewActivity2.hideOverlay();
                    NhWithApp.showToast(messageViewActivity2.getString(R.string.error_device_info));
                    e.printStackTrace();
                    return;
                }
            case 26:
                // Kinds 26 and 27 both hide the overlay, set RESULT_OK and go back.
                MessageViewActivity messageViewActivity3 = ((MessageViewResponseListener) target).activity;
                messageViewActivity3.hideOverlay();
                messageViewActivity3.setResult(-1);
                messageViewActivity3.onBackPressed();
                return;
            case 27:
                MessageViewActivity messageViewActivity4 = ((MessageViewResponseListener) target).activity;
                messageViewActivity4.hideOverlay();
                messageViewActivity4.setResult(-1);
                messageViewActivity4.onBackPressed();
                return;
            case 28:
                MessageViewActivity messageViewActivity5 = ((MessageViewDialogListener) target).activity;
                // getClass() throws NullPointerException if the listener's activity is null,
                // before the permission request.
                messageViewActivity5.getClass();
                // Request code 1 is what the activity's permission-result callback receives for
                // this request.
                androidx.core.app.ActivityCompat.requestPermissions(messageViewActivity5, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                return;
            // Every unmatched kind requests the three media-read permissions with request code 7.
            default:
                MessageViewActivity messageViewActivity6 = ((MessageViewDialogListener) target).activity;
                messageViewActivity6.getClass();
                androidx.core.app.ActivityCompat.requestPermissions(messageViewActivity6, new String[]{"android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"}, 7);
                return;
        }
    }
}
