/*
 * Handles JSON replies and request failures for the group member screen, with one instance per
 * actionId. onResponse parses the reply with the shared Gson mapper into a type chosen by id,
 * checks the success flag, stores any returned token and then acts. Id 0 hands the user record to
 * GroupMemberAsyncTask id 1, and id 3 finishes a leader change. Id 6 stores the selected contacts
 * and refreshes the list, and id 8 and other ids append a page of records to memberList and update
 * the paging controls. onError shows a timeout toast and, depending on id, either reloads members
 * or only hides the overlay.
 */
package app.groupmember;

import com.google.gson.Gson;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.db.WithDatabase;
import app.home.ActionRunner;
import network.ErrorListener;
import network.ResponseListener;
import com.google.gson.JsonParseException;
import util.JsonMapperProvider;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.ResponseContacts;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.data.ResponseUsers;
import com.brisabex.with.data.Users;
import com.brisabex.with.member.GroupMemberActivity;

import java.util.Locale;

import org.json.JSONObject;

/**
 * The same actionId selects branches in both onResponse and onError, so one instance can also
 * serve as a request's error listener, as GroupMemberAsyncTask does with id 2.
 */
public final class GroupMemberResponseHandler implements ResponseListener, ErrorListener {
    public final int actionId;
    public final GroupMemberActivity activity;

    public GroupMemberResponseHandler(GroupMemberActivity activity, int actionId) {
        super();
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onResponse(JSONObject response) {
        ResponseContacts responseObj;
        Gson mapper;
        switch (actionId) {
            case 0:
                mapper = JsonMapperProvider.getMapper();
                ResponseUsers users = null;

                // A JsonParseException shows a fixed toast and an OutOfMemoryError is only
                // printed; both leave users null for the check below.
                try {
                    users = (ResponseUsers) mapper.fromJson(response.toString(), ResponseUsers.class);
                } catch (JsonParseException e) {
                    NhWithApp.showToast("users response json error");
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                // Every failure here reloads members from the database. The null case always shows
                // a toast, a failed reply shows one only when it carries a message, and a missing
                // record shows none.
                if (users == null) {
                    GroupMemberActivity.reloadMembers(activity);
                    NhWithApp.showToast(activity.getString(R.string.data_error));
                    return;
                }

                if ( ! users.success) {
                    GroupMemberActivity.reloadMembers(activity);
                    if (users.message != null) {
                        NhWithApp.showToast(users.message);
                    }

                    return;
                }

                // The token is stored before the task starts, so the member request built in
                // GroupMemberAsyncTask.onPostExecute reads the new value.
                if (users.token != null) {
                    NhWithApp.instance.putStringSetting("token", users.token);
                }

                if (users.record == null) {
                    GroupMemberActivity.reloadMembers(activity);
                    return;
                }

                // Saving runs off the UI thread in GroupMemberAsyncTask id 1, whose onPostExecute
                // then requests the member list.
                new GroupMemberAsyncTask(activity, 1).execute(new Users[]{users.record});
                return;
            case 3:
                mapper = JsonMapperProvider.getMapper();
                ResponseJson json = null;

                try {
                    json = (ResponseJson) mapper.fromJson(response.toString(), ResponseJson.class);
                } catch (JsonParseException e) {
                    NhWithApp.showToast("requestChangeGroupLeader: response json error");
                    e.printStackTrace();
                }

                if (json == null) {
                    activity.hideOverlay();
                    NhWithApp.showToast(activity.getString(R.string.data_error));
                    return;
                }

                // On failure the server's message is preferred; without one, a fixed resource
                // string is shown through showAppToast.
                if ( ! json.success) {
                    activity.hideOverlay();
                    if (json.message == null) {
                        NhWithApp.showAppToast(activity.getString(R.string.registering_group_leader_error));
                    } else {
                        NhWithApp.showToast(json.message);
                    }

                    return;
                }

                if (json.token != null) {
                    NhWithApp.instance.putStringSetting("token", json.token);
                }

                // The group is removed locally when the current user is no longer among its members.
                boolean isMember = false;
                // An empty list leaves isMember false. For example, if the list holds two members
                // and neither userId equals NhWithApp.userId, deleteGroup runs for this groupId.
                if ( ! activity.memberList.isEmpty()) {
                    for (ContactItem contact : activity.memberList) {
                        if (NhWithApp.userId.equals(contact.userId)) {
                            isMember = true;
                            break;
                        }
                    }
                }

                if ( ! isMember) {
                    WithDatabase.getInstance(activity).deleteGroup(activity.groupId);
                }

                // ActionRunner id 15 runs 100 ms later, after this pass has hidden the overlay and
                // shown any message.
                activity.handler.postDelayed(new ActionRunner(this, 15), 100);
                activity.hideOverlay();
                if (json.message != null) {
                    NhWithApp.showToast(json.message);
                }

                return;
            case 6:
                mapper = JsonMapperProvider.getMapper();
                ResponseContacts contacts = null;

                try {
                    contacts = (ResponseContacts) mapper.fromJson(response.toString(), ResponseContacts.class);
                } catch (JsonParseException e) {
                    NhWithApp.showToast("users response json error");
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                if (contacts == null) {
                    activity.hideOverlay();
                    NhWithApp.showToast(activity.getString(R.string.data_error));
                    return;
                }

                if ( ! contacts.success) {
                    activity.hideOverlay();
                    NhWithApp.showToast(contacts.message);
                    return;
                }

                if (contacts.token != null) {
                    NhWithApp.instance.putStringSetting("token", contacts.token);
                }

                // The returned records list becomes selectedContacts as the same object.
                // memberList is then rebuilt from the database, given images and shown, and
                // ActionRunner id 16 runs 100 ms later.
                activity.selectedContacts = contacts.records;
                activity.loadMembersFromDb();
                WithDatabase.getInstance(activity).loadContactImages(activity.memberList, NhWithApp.thumbnailCache);
                activity.updateMemberView();
                activity.handler.postDelayed(new ActionRunner(this, 16), 100);
                return;
            case 8:
                mapper = JsonMapperProvider.getMapper();
                responseObj = null;

                try {
                    responseObj = (ResponseContacts) mapper.fromJson(response.toString(), ResponseContacts.class);
                } catch (JsonParseException e) {
                    NhWithApp.showToast("users response json error");
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                if (responseObj == null) {
                    activity.hideOverlay();
                    return;
                }

                if ( ! responseObj.success) {
                    activity.hideOverlay();
                    NhWithApp.showToast(responseObj.message);
                    return;
                }

                if (responseObj.token != null) {
                    NhWithApp.instance.putStringSetting("token", responseObj.token);
                }

                // listPreTotal holds the server's total row count; it is compared with listOffset
                // below to decide when to hide the paging controls.
                activity.listPreTotal = responseObj.total;

                // A null records list counts as zero, so listOffset is unchanged and nothing is
                // appended.
                int listCount = responseObj.records != null ? responseObj.records.size() : 0;
                // New rows are appended to the existing memberList, which must already be
                // non-null. The response's list is then cleared and dropped, so the response no
                // longer refers to those items.
                if (listCount > 0) {
                    activity.memberList.addAll(responseObj.records);
                    responseObj.records.clear();
                    responseObj.records = null;
                }

                // Offset 0 means the first page, which updatePinnedMemberView shows. Later pages
                // set the title with the new size and notify the adapter already on the list. For
                // example, 1234 items give the title followed by "(1,234)" under an English
                // default locale.
                if (activity.listOffset == 0) {
                    activity.updatePinnedMemberView();
                } else {
                    ((TextView)activity.findViewById(R.id.tv_title)).setText(String.format(
                            Locale.getDefault(),
                            "%s (%,d)",
                            activity.getString(R.string.group_pin_member_list),
                            activity.memberList.size()
                    ));
                    // Both notifications go to the adapter that was set on the list for an earlier
                    // page.
                    MemberListAdapter adapter = (MemberListAdapter)((ListView)activity.findViewById(R.id.list_member)).getAdapter();
                    adapter.notifyDataSetChanged();
                    adapter.notifyDataSetInvalidated();
                }

                // listOffset grows by the rows received. With total 45 and pages of 20, 20 and 5
                // it goes 20, 40, 45, and the More button and search line hide once 45 >= 45. An
                // empty page leaves the offset unchanged, so the controls hide only if the offset
                // already reaches the total.
                activity.listOffset += listCount;
                if (activity.listOffset >= activity.listPreTotal) {
                    activity.findViewById(R.id.bt_more).setVisibility(View.GONE);
                    activity.findViewById(R.id.v_search_line).setVisibility(View.GONE);
                }

                activity.hideOverlay();
                return;
            default:
                // Parsing, token handling and paging follow id 8, but the first page builds a new
                // MemberListAdapter in edit mode instead of the pinned view.
                mapper = JsonMapperProvider.getMapper();
                responseObj = null;

                try {
                    responseObj = (ResponseContacts) mapper.fromJson(response.toString(), ResponseContacts.class);
                } catch (JsonParseException e) {
                    NhWithApp.showToast("users response json error");
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                if (responseObj == null) {
                    activity.hideOverlay();
                    return;
                }

                if ( ! responseObj.success) {
                    activity.hideOverlay();
                    NhWithApp.showToast(responseObj.message);
                    return;
                }

                if (responseObj.token != null) {
                    NhWithApp.instance.putStringSetting("token", responseObj.token);
                }

                activity.listPreTotal = responseObj.total;

                listCount = responseObj.records != null ? responseObj.records.size() : 0;
                if (listCount > 0) {
                    activity.memberList.addAll(responseObj.records);
                    responseObj.records.clear();
                    responseObj.records = null;
                }

                if (activity.listOffset == 0) {
                    int pos = 0;

                    // The More button and search line are shown on the first page only when the
                    // total exceeds 20; total 21 shows them, while total 20 leaves them as they
                    // were.
                    if (activity.listPreTotal > 20) {
                        activity.findViewById(R.id.bt_more).setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.v_search_line).setVisibility(View.VISIBLE);
                    }

                    ((TextView)activity.findViewById(R.id.tv_title)).setText(activity.getString(R.string.group_member_conversion));
                    // Later pages append to memberList and notify the adapter found on the
                    // ListView instead of building a new one.
                    MemberListAdapter adapter = new MemberListAdapter(
                            activity,
                            activity.memberList,
                            pos
                    );
                    // Row clicks go to a separate handler with id 12, and the activity itself
                    // becomes the list's touch listener.
                    adapter.clickListener = new GroupMemberResponseHandler(activity, 12);
                    adapter.editMode = true;
                    ListView listView = (ListView)activity.findViewById(R.id.list_member);
                    listView.setAdapter(adapter);
                    listView.setOnTouchListener(activity);
                    adapter.notifyDataSetChanged();
                    adapter.notifyDataSetInvalidated();
                } else {
                    MemberListAdapter adapter = (MemberListAdapter)((ListView)activity.findViewById(R.id.list_member)).getAdapter();
                    adapter.notifyDataSetChanged();
                    adapter.notifyDataSetInvalidated();
                }

                activity.listOffset += listCount;
                // This is the same end-of-list check as id 8: once listOffset reaches
                // listPreTotal, both paging controls are hidden.
                if (activity.listOffset >= activity.listPreTotal) {
                    activity.findViewById(R.id.bt_more).setVisibility(View.GONE);
                    activity.findViewById(R.id.v_search_line).setVisibility(View.GONE);
                }

                activity.hideOverlay();
                return;
        }
    }

    @Override
    public final void onError() {
        GroupMemberActivity activity;

        // Ids 1, 2 and 3 and every unlisted id, such as 0, 6 and 8, reload members from the
        // database. Ids 4, 5, 7 and 9 only hide the overlay. Every branch shows the timeout toast.
        switch (actionId) {
            case 1:
                activity = this.activity;
                GroupMemberActivity.reloadMembers(activity);
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                return;
            case 2:
                activity = this.activity;
                GroupMemberActivity.reloadMembers(activity);
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                return;
            case 3:
            default:
                activity = this.activity;
                GroupMemberActivity.reloadMembers(activity);
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                return;
            case 4:
            case 5:
                activity = this.activity;
                activity.hideOverlay();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                return;
            case 7:
            case 9:
                activity = this.activity;
                activity.hideOverlay();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
        }
    }
}
