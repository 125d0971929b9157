/*
 * Background worker for the group member screen that stores server data in WithDatabase and then
 * drives the next UI step; actionId picks the flow. For id 0 the params hold a ResponseMembers.
 * doInBackground saves and prunes member rows, stores the change time and reloads memberList from
 * the database, and onPostExecute then updates the view, hides the overlay or schedules a refresh.
 * Any other id takes a Users. Its contacts and photos are stored the same way, and onPostExecute
 * then requests the group's member list. doInBackground runs on a worker thread and onPostExecute
 * on the UI thread, and both read and write the shared activity's fields.
 */
package app.groupmember;

import android.os.AsyncTask;

import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponseMembers;
import com.brisabex.with.data.Users;
import com.brisabex.with.member.GroupMemberActivity;

import app.contacts.ContactsUpdateListener;
import app.db.WithDatabase;
import network.JsonRequest;

/**
 * Uses the raw AsyncTask type, so doInBackground casts params to ResponseMembers[] for id 0 and to
 * Users[] for every other id; an array of the wrong type throws ClassCastException.
 */
public final class GroupMemberAsyncTask extends AsyncTask {
    public final int actionId;
    public final GroupMemberActivity activity;

    public GroupMemberAsyncTask(GroupMemberActivity activity, int actionId) {
        super();
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onPreExecute() {
    }

    @Override
    public final Object doInBackground(Object[] params) {
        WithDatabase database;
        switch (actionId) {
            case 0:
                ResponseMembers[] resultArray = (ResponseMembers[])params;

                if ( ! this.isCancelled()) {
                    // Only element 0 is read, so callers pass a one-element array; an empty array
                    // would throw.
                    ResponseMembers result = resultArray[0];

                    if (result != null) {
                        database = WithDatabase.getInstance(activity);
                        if (result.records != null) {
                            if ( ! result.records.isEmpty()) {
                                // Saving comes first so that getMemberLastChange is read after the
                                // new rows are stored; putLongSetting takes the value first and
                                // the key second.
                                database.saveMembers(result.records);
                                long lastChange = database.getMemberLastChange();
                                NhWithApp.instance.putLongSetting(lastChange, activity.getString(R.string.key_member_chg_dttm));
                                database.deleteInactiveMembers(result.records);
                            }

                            // The response list is emptied once stored, even when it arrived
                            // empty.
                            result.records.clear();
                        }

                        // memberList is reloaded from the database whenever the response is
                        // non-null, even when it carried no records.
                        activity.loadMembersFromDb();

                        if (activity.memberList != null) {
                            int memberListCount = activity.memberList.size();

                            // Images load when the row count equals memberCount, or on a mismatch
                            // only if pollOpen, isLoading or forceRefresh is set. For example,
                            // memberCount 10 with 8 rows and all three flags false returns without
                            // images, and onPostExecute then schedules a refresh.
                            if (activity.memberCount == memberListCount) {
                                database.loadContactImages(activity.memberList, NhWithApp.thumbnailCache);
                            } else {
                                if (( ! activity.pollOpen) && ( ! activity.isLoading) && ( ! activity.forceRefresh)) {
                                    return null;
                                }

                                database.loadContactImages(activity.memberList, NhWithApp.thumbnailCache);
                            }
                        }
                    }
                }

                return null;
            default:
                Users[] usersArray = (Users[])params;

                if ( ! this.isCancelled()) {
                    Users result = usersArray[0];

                    if (result != null) {
                        NhWithApp ai = NhWithApp.instance;
                        database = WithDatabase.getInstance(activity);

                        // Contacts and photos are handled separately. Each non-empty list is
                        // saved, its change time is stored under its own key, inactive rows are
                        // deleted and the list is cleared. A null or empty list skips its block
                        // and leaves its stored change time as it was.
                        if (result.users != null && ( ! result.users.isEmpty())) {
                            database.saveContacts(result.users);
                            long lastChange = database.getContactLastChange();
                            ai.putLongSetting(lastChange, activity.getString(R.string.key_user_chg_dttm));
                            database.deleteInactiveContacts(result.users);
                            result.users.clear();
                        }

                        if (result.images != null && ( ! result.images.isEmpty())) {
                            database.savePhotos(result.images);
                            long lastChange = database.getPhotoLastChange();
                            ai.putLongSetting(lastChange, activity.getString(R.string.key_user_image_chg_dttm));
                            database.deleteInactivePhotos(result.images);
                            result.images.clear();
                        }
                    }
                }

                return null;
        }
    }

    @Override
    public final void onPostExecute(Object returnValue) {
        switch (actionId) {
            case 0:
                if ( ! this.isCancelled()) {
                    this.cancel(true);

                    // A null memberList only hides the overlay. A matching count updates the view
                    // and hides the overlay 200 ms later, and a mismatch with pollOpen, isLoading
                    // or forceRefresh set does the same through delayed action 1.
                    if (activity.memberList == null) {
                        activity.hideOverlay();
                    } else if (activity.memberCount == activity.memberList.size()) {
                        activity.updateMemberView();
                        activity.handler.postDelayed(
                                new GroupMemberDelayedRunnable(this, 0),
                                200
                        );
                    } else if (activity.pollOpen || activity.isLoading || activity.forceRefresh) {
                        activity.updateMemberView();
                        activity.handler.postDelayed(
                                new GroupMemberDelayedRunnable(this, 1),
                                200
                        );
                    } else {
                        // On a count mismatch with no reason to show it, isLoading is set and a refresh
                        // runs after 100 ms. The next pass then takes the branch above.
                        activity.isLoading = true;
                        activity.handler.postDelayed(
                                new GroupMemberDelayedRunnable(this, 2),
                                100
                        );
                    }

                    // forceRefresh is cleared after the branch choice above has read it, on every
                    // pass that was not cancelled.
                    activity.forceRefresh = false;
                }

                return;
            default:
                if ( ! this.isCancelled()) {
                    this.cancel(true);

                    // Contacts are stored; now fetch the member list of the group.
                    NhWithApp ai = NhWithApp.instance;
                    RequestParams params = new RequestParams();

                    // The request carries userId, deviceId, groupId and the stored token;
                    // GroupMemberResponseHandler id 0 may have replaced that token just before
                    // starting this task.
                    params.put("userId", NhWithApp.userId);
                    params.put("deviceId", NhWithApp.deviceId);
                    params.put("groupId", activity.groupId);
                    params.put("token", ai.getStringSetting("token"));

                    // With forceRefresh both change-time params are sent as 0; otherwise the
                    // stored member and group change times are sent as strings.
                    if (activity.forceRefresh) {
                        params.put(activity.getString(R.string.key_chg_dttm), 0);
                        params.put(activity.getString(R.string.key_group_chg_dttm), 0);
                    } else {
                        params.put(
                                activity.getString(R.string.key_chg_dttm),
                                String.valueOf(ai.getLongSetting(activity.getString(R.string.key_member_chg_dttm)))
                        );
                        params.put(
                                activity.getString(R.string.key_group_chg_dttm),
                                String.valueOf(ai.getLongSetting(activity.getString(R.string.key_group_chg_dttm)))
                        );
                    }

                    // params is a format argument, so its string form is written into the URL
                    // together with the base URL and the members endpoint.
                    String url = String.format(
                            activity.getString(R.string.format_url_param),
                            NhWithApp.apiBaseUrl,
                            activity.getString(R.string.api_members),
                            params
                    );
                    // A reply goes to ContactsUpdateListener with id 13. A failure goes to
                    // GroupMemberResponseHandler id 2, whose onError reloads members and shows a
                    // timeout toast.
                    JsonRequest request = new JsonRequest(
                            0,
                            url,
                            null,
                            new ContactsUpdateListener(activity, 13, ai),
                            new GroupMemberResponseHandler(activity, 2)
                    );
                    request.setRetryPolicy(NhWithApp.retryPolicy);
                    NhWithApp.requestQueue.add(request);
                }

                return;
        }
    }

    @Override
    public final void onCancelled() {
        switch (actionId) {
            case 0:
                super.onCancelled();
                return;
            default:
                super.onCancelled();
        }
    }
}
