/*
 * Runs one of three contact synchronization jobs off the UI thread. The job is chosen by the mode
 * given at construction and runs for a ContactFragment that is checked to be attached before
 * database work. Mode 0 stores a downloaded member list, purges nameless contacts on a full sync,
 * and reloads contacts, groups and thumbnails; its post-execute step refreshes the fragment's
 * lists and hides the loading view. Mode 1 stores downloaded users and photos, then requests the
 * member list with GroupListResponseCallback handlers. Other modes only reload from the database
 * and refresh the lists, and the fragment's forceFullSync flag widens the request and purge until
 * a refresh clears it.
 */
package app.contact;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponseMembers;
import com.brisabex.with.data.Users;

import java.util.ArrayList;

import app.db.WithDatabase;
import com.android.volley.toolbox.JsonObjectRequest;

public final class ContactSyncTask extends AsyncTask<Object, Integer, Object> {

    /**
     * Selects the branch in doInBackground and onPostExecute: 0 stores members, 1 stores users and
     * photos, any other value only reloads.
     */
    public final int mode;

    /**
     * Touched from both the background and UI threads; branches test isDetached, isAdded and
     * getActivity before database work or list updates.
     */
    public final ContactFragment fragment;

    public ContactSyncTask(ContactFragment obj, int i) {
        this.mode = i;
        this.fragment = obj;
    }

    private void onMembersSynced() {
    }

    private void onImagesReloaded() {
    }

    private void onUsersSynced() {
    }

    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] objArr) {
        int i = this.mode;
        ContactFragment obj = this.fragment;
        switch (i) {
            case 0:
                ResponseMembers[] responseMembersArr = (ResponseMembers[]) objArr;
                ContactFragment contactFragment = obj;
                // A fragment that is gone makes the task cancel itself, so AsyncTask calls
                // onCancelled instead of onPostExecute and no list refresh happens.
                if (!contactFragment.isDetached() && contactFragment.isAdded() && contactFragment.getActivity() != null) {
                    if (!isCancelled()) {
                        ResponseMembers responseMembers = responseMembersArr[0];
                        // A null response skips saving, cache clearing and reloading.
                        if (responseMembers != null) {
                            WithDatabase withDatabase = WithDatabase.getInstance(contactFragment.getActivity());
                            if (responseMembers.records != null) {
                                if (!responseMembers.records.isEmpty()) {
                                    withDatabase.saveMembers(responseMembers.records);
                                    NhWithApp nhWithApp = NhWithApp.instance;
                                    // The newest member change time is read back after saving and
                                    // stored under key_member_chg_dttm; mode 1's post step sends
                                    // it as the incremental cutoff.
                                    nhWithApp.putLongSetting(withDatabase.getMemberLastChange(), contactFragment.getString(R.string.key_member_chg_dttm));
                                    // Stale members are removed after the save, using the same
                                    // record list.
                                    withDatabase.deleteInactiveMembers(responseMembers.records);
                                    // On a full sync, tb_contact rows that still have no name are
                                    // removed together with the tb_photo row whose imageId equals
                                    // the same userId.
                                    if (contactFragment.forceFullSync) {
                                        SQLiteDatabase readableDatabase = withDatabase.getReadableDatabase();
                                        Cursor rawQuery = null;
                                        try {
                                            // A failed query leaves rawQuery null, which skips the
                                            // purge.
                                            rawQuery = readableDatabase.rawQuery("SELECT userId FROM tb_contact WHERE name is null ", null);
                                        } catch (SQLiteException e4) {
                                            e4.printStackTrace();
                                        }
                                        if (rawQuery != null) {
                                            ArrayList arrayList = new ArrayList();
                                            // Ids are collected into a list and the cursor is
                                            // closed before any delete, so no delete runs while
                                            // the query cursor is open.
                                            if (rawQuery.getCount() > 0 && rawQuery.moveToFirst()) {
                                                int columnIndex = rawQuery.getColumnIndex("userId");
                                                do {
                                                    arrayList.add(rawQuery.getString(columnIndex));
                                                } while (rawQuery.moveToNext());
                                            }
                                            rawQuery.close();
                                            int size = arrayList.size();
                                            if (size > 0) {
                                                SQLiteDatabase writableDatabase = withDatabase.getWritableDatabase();
                                                // One bind-argument array is refilled for each id
                                                // and used by both deletes.
                                                String[] strArr = new String[1];
                                                // All deletes share one transaction; a failure ends
                                                // the loop but the transaction is still marked
                                                // successful, so deletes made before the failure are
                                                // committed.
                                                writableDatabase.beginTransaction();
                                                for (int i2 = 0; i2 < size; i2++) {
                                                    try {
                                                        strArr[0] = (String) arrayList.get(i2);
                                                        writableDatabase.delete("tb_contact", "userId = ? ", strArr);
                                                        writableDatabase.delete("tb_photo", "imageId = ? ", strArr);
                                                    } catch (SQLiteException e) {
                                                        e.printStackTrace();
                                                        // stop deleting at the first failure
                                                        break;
                                                    }
                                                }
                                                // Failures of the transaction calls are printed
                                                // rather than thrown, so the reload below still
                                                // runs.
                                                try {
                                                    writableDatabase.setTransactionSuccessful();
                                                } catch (IllegalStateException e2) {
                                                    e2.printStackTrace();
                                                }
                                                try {
                                                    writableDatabase.endTransaction();
                                                } catch (IllegalStateException e3) {
                                                    e3.printStackTrace();
                                                }
                                            }
                                            arrayList.clear();
                                        }
                                    }
                                }
                                // The downloaded records are cleared once handled, including when
                                // the list arrived empty.
                                responseMembers.records.clear();
                            }
                            // The cache is emptied before loadAllImages refills it from the
                            // database, so it holds only images still stored.
                            NhWithApp.clearThumbnailCache();
                            // Contacts and groups are reloaded off the UI thread; the matching
                            // updateContactList and updateGroupList calls run later in
                            // onPostExecute.
                            ContactFragment.loadContacts(contactFragment);
                            ContactFragment.loadGroups(contactFragment);
                            withDatabase.loadAllImages(NhWithApp.thumbnailCache);
                        }
                        return null;
                    }
                    return null;
                }
                cancel(true);
                return null;
            case 1:
                // Mode 1 expects a single Users object; like mode 0 it skips the database work
                // when the fragment is no longer attached.
                Users[] usersArr = (Users[]) objArr;
                if (!isCancelled() && !obj.isDetached() && obj.isAdded() && obj.getActivity() != null) {
                    Users users = usersArr[0];
                    if (users != null) {
                        NhWithApp nhWithApp2 = NhWithApp.instance;
                        ContactFragment contactFragment2 = obj;
                        WithDatabase withDatabase2 = WithDatabase.getInstance(contactFragment2.getActivity());
                        // Contacts and photos are handled independently: each non-empty list is
                        // saved, its newest change time stored under its own key, stale rows
                        // deleted against that list, and the list cleared. For example, no users
                        // and three images update only photos and key_user_image_chg_dttm.
                        if (!(users.users == null || users.users.isEmpty())) {
                            withDatabase2.saveContacts(users.users);
                            nhWithApp2.putLongSetting(withDatabase2.getContactLastChange(), contactFragment2.getString(R.string.key_user_chg_dttm));
                            withDatabase2.deleteInactiveContacts(users.users);
                            users.users.clear();
                        }
                        if (!(users.images == null || users.images.isEmpty())) {
                            withDatabase2.savePhotos(users.images);
                            nhWithApp2.putLongSetting(withDatabase2.getPhotoLastChange(), contactFragment2.getString(R.string.key_user_image_chg_dttm));
                            withDatabase2.deleteInactivePhotos(users.images);
                            users.images.clear();
                        }
                    }
                }
                return null;
            default:
                // No input is read in this mode; it only reloads what the database already holds.
                Void[] voidArr = (Void[]) objArr;
                ContactFragment contactFragment3 = obj;
                if (!contactFragment3.isDetached() && contactFragment3.isAdded() && contactFragment3.getActivity() != null) {
                    // Cancelled while still attached: the reload is skipped and only the loading
                    // view is hidden.
                    if (isCancelled()) {
                        NhWithActivity nhWithActivity = contactFragment3.fallbackActivity;
                        if (nhWithActivity != null) {
                            nhWithActivity.hideLoadingView();
                        }
                    } else {
                        NhWithApp.clearThumbnailCache();
                        ContactFragment.loadContacts(contactFragment3);
                        ContactFragment.loadGroups(contactFragment3);
                        WithDatabase.getInstance(contactFragment3.getActivity()).loadAllImages(NhWithApp.thumbnailCache);
                        return null;
                    }
                } else {
                    // Cancelling here makes AsyncTask skip onPostExecute, so the loading view is
                    // hidden directly through fallbackActivity.
                    cancel(true);
                    NhWithActivity nhWithActivity2 = contactFragment3.fallbackActivity;
                    if (nhWithActivity2 != null) {
                        nhWithActivity2.hideLoadingView();
                    }
                }
                return null;
        }
    }

    @Override // android.os.AsyncTask
    public final void onCancelled() {
        // Every mode only defers to the base class, so no loading view or state is changed on
        // cancellation.
        int i = this.mode;
        switch (i) {
            case 0:
                super.onCancelled();
                return;
            case 1:
                super.onCancelled();
                return;
            default:
                super.onCancelled();
                return;
        }
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Object obj) {
        int i = this.mode;
        ContactFragment obj2 = this.fragment;
        switch (i) {
            case 0:
                Void r0 = (Void) obj;
                ContactFragment contactFragment = obj2;
                if (!contactFragment.isDetached() && contactFragment.isAdded() && contactFragment.getActivity() != null) {
                    if (!isCancelled()) {
                        // The task marks itself cancelled before refreshing, so isCancelled
                        // reports true from here on.
                        cancel(true);
                        ContactFragment.updateContactList(contactFragment);
                        ContactFragment.updateGroupList(contactFragment);
                        // Clearing the flag after the refresh makes the next member request use
                        // the stored change times.
                        contactFragment.forceFullSync = false;
                        NhWithActivity nhWithActivity = contactFragment.fallbackActivity;
                        if (nhWithActivity != null) {
                            nhWithActivity.hideLoadingView();
                        }
                        return;
                    }
                    return;
                }
                cancel(true);
                return;
            case 1:
                Void r02 = (Void) obj;
                if (!isCancelled()) {
                    cancel(true);
                    ContactFragment contactFragment2 = obj2;
                    // This mode tests only isAdded and isDetached before building the request.
                    if (contactFragment2.isAdded() && !contactFragment2.isDetached()) {
                        NhWithApp nhWithApp = NhWithApp.instance;
                        RequestParams requestParams = new RequestParams();
                        requestParams.put("userId", NhWithApp.userId);
                        requestParams.put("deviceId", NhWithApp.deviceId);
                        requestParams.put("token", nhWithApp.getStringSetting("token"));
                        // A full sync sends 0 for both change-time parameters in place of the
                        // stored times. Otherwise key_chg_dttm carries the stored member change
                        // time, e.g. a stored 1500 is sent as "1500", and key_group_chg_dttm
                        // carries the stored group change time.
                        if (contactFragment2.forceFullSync) {
                            requestParams.put(contactFragment2.getString(R.string.key_chg_dttm), 0);
                            requestParams.put(contactFragment2.getString(R.string.key_group_chg_dttm), 0);
                        } else {
                            requestParams.put(contactFragment2.getString(R.string.key_chg_dttm), String.valueOf(nhWithApp.getLongSetting(contactFragment2.getString(R.string.key_member_chg_dttm))));
                            requestParams.put(contactFragment2.getString(R.string.key_group_chg_dttm), String.valueOf(nhWithApp.getLongSetting(contactFragment2.getString(R.string.key_group_chg_dttm))));
                        }
                        // The URL comes from format_url_param applied to the base URL, the members
                        // endpoint and the string form of the parameters.
                        String str = String.format(contactFragment2.getString(R.string.format_url_param), NhWithApp.apiBaseUrl, contactFragment2.getString(R.string.api_members), requestParams);
                        // The request callbacks are built with GroupListResponseCallback codes 2 and
                        // 3 for this fragment.
                        JsonObjectRequest request = new JsonObjectRequest(0, str, null, new GroupListResponseCallback(contactFragment2, 2), new GroupListResponseCallback(contactFragment2, 3));
                        request.setRetryPolicy(NhWithApp.retryPolicy);
                        // The tag_contact tag lets queued contact requests be cancelled together
                        // by tag.
                        request.setTag(contactFragment2.getString(R.string.tag_contact));
                        NhWithApp.requestQueue.add(request);
                        return;
                    }
                    // A detached fragment sends no request; only the loading view is hidden.
                    NhWithActivity nhWithActivity2 = contactFragment2.fallbackActivity;
                    if (nhWithActivity2 != null) {
                        nhWithActivity2.hideLoadingView();
                        return;
                    }
                    return;
                }
                return;
            default:
                Void r03 = (Void) obj;
                ContactFragment contactFragment3 = obj2;
                if (!contactFragment3.isDetached() && contactFragment3.isAdded() && contactFragment3.getActivity() != null) {
                    // Other modes repeat mode 0's refresh, but a cancelled attached task still
                    // hides the loading view.
                    if (isCancelled()) {
                        NhWithActivity nhWithActivity3 = contactFragment3.fallbackActivity;
                        if (nhWithActivity3 != null) {
                            nhWithActivity3.hideLoadingView();
                        }
                    } else {
                        cancel(true);
                        ContactFragment.updateContactList(contactFragment3);
                        ContactFragment.updateGroupList(contactFragment3);
                        contactFragment3.forceFullSync = false;
                        NhWithActivity nhWithActivity4 = contactFragment3.fallbackActivity;
                        if (nhWithActivity4 != null) {
                            nhWithActivity4.hideLoadingView();
                        }
                    }
                } else {
                    cancel(true);
                    NhWithActivity nhWithActivity5 = contactFragment3.fallbackActivity;
                    if (nhWithActivity5 != null) {
                        nhWithActivity5.hideLoadingView();
                    }
                }
                return;
        }
    }

    @Override // android.os.AsyncTask
    public final void onPreExecute() {
        // The switch has no cases, so nothing is prepared before any mode runs.
        switch (this.mode) {
        }
    }
}
