/*
 * Handles Volley replies for the contact fragment's two sync requests. Mode 0 reads a users reply,
 * and any other mode reads a members reply. If a reply succeeds while the fragment is still
 * attached, the token is stored and, for a full sync with a non-empty list, contact names are
 * blanked or all member rows deleted. The payload then goes to a new ContactSyncTask kept in
 * resetTask or groupTask, after the earlier task is cancelled. Parse errors and unsuccessful
 * replies call ContactFragment.onRequestFailed; when the fragment is gone, the payload lists are
 * emptied instead.
 */
package app.contact;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponseMembers;
import com.brisabex.with.data.ResponseUsers;
import com.brisabex.with.data.Users;

import app.db.WithDatabase;

import org.json.JSONObject;
import util.JsonMapperProvider;

public final class GroupListResponseCallback implements Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * 0 parses ResponseUsers and syncs through resetTask; any other value parses ResponseMembers
     * and syncs through groupTask.
     */
    public final int mode;
    public final ContactFragment fragment;

    public GroupListResponseCallback(ContactFragment contactFragment, int mode) {
        this.mode = mode;
        this.fragment = contactFragment;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        ContactFragment contactFragment;
        ResponseUsers responseMembers;
        ResponseMembers responseMembers1;
        switch (mode) {
            case 0:
                contactFragment = this.fragment;
                Gson jsonMapper = JsonMapperProvider.getMapper();

                // An OutOfMemoryError while parsing is caught as well, and it counts as a failure
                // without a toast.
                try {
                    responseMembers = (ResponseUsers) jsonMapper.fromJson(jsonObject.toString(), ResponseUsers.class);
                } catch (JsonSyntaxException jsonParseException) {
                    NhWithApp.showToast("users response json error");
                    jsonParseException.printStackTrace();
                    responseMembers = null;
                } catch (OutOfMemoryError outOfMemoryError) {
                    outOfMemoryError.printStackTrace();
                    responseMembers = null;
                }
                // A null parse result fails the request through onRequestFailed, without a server
                // message.
                if (responseMembers == null) {
                    ContactFragment.onRequestFailed(contactFragment);
                    return;
                }
                // On an unsuccessful reply the fragment is notified first, then the server message
                // is shown if present.
                if (!responseMembers.success) {
                    ContactFragment.onRequestFailed(contactFragment);
                    if (responseMembers.message != null) {
                        NhWithApp.showToast(responseMembers.message);
                    }
                } else {
                    if (responseMembers.token != null) {
                        NhWithApp.instance.putStringSetting("token", responseMembers.token);
                    }
                    // When the fragment is not added or is detached, the users and images lists
                    // are emptied, each only if non-null, and nothing is synced.
                    if (!contactFragment.isAdded() ||
                            contactFragment.isDetached()) {
                        if (responseMembers.record != null) {
                            if (responseMembers.record.users != null) {
                                responseMembers.record.users.clear();
                            }
                            if (responseMembers.record.images != null) {
                                responseMembers.record.images.clear();
                                return;
                            }
                        }
                        return;
                    } else if (responseMembers.record == null) {
                        ContactFragment.onRequestFailed(contactFragment);
                        return;
                    } else {
                        // Only a full sync with a non-empty users list blanks every contact name;
                        // forceFullSync with an empty list leaves tb_contact untouched.
                        if (contactFragment.forceFullSync && responseMembers.record.users != null && !responseMembers.record.users.isEmpty()) {
                            SQLiteDatabase writableDatabase = WithDatabase.getInstance(contactFragment.getActivity()).getWritableDatabase();
                            writableDatabase.beginTransaction();
                            // An SQLException from execSQL is only logged, after which the
                            // transaction is still marked successful and ended.
                            try {
                                writableDatabase.execSQL("UPDATE tb_contact SET name = null ");
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            try {
                                writableDatabase.setTransactionSuccessful();
                            } catch (IllegalStateException illegalStateException) {
                                illegalStateException.printStackTrace();
                            }
                            try {
                                writableDatabase.endTransaction();
                            } catch (IllegalStateException illegalStateException2) {
                                illegalStateException2.printStackTrace();
                            }
                        }

                        // An earlier reset task is cancelled before the field is given a new task.
                        if (contactFragment.resetTask != null) {
                            contactFragment.resetTask.cancel(true);
                            contactFragment.contactTask = null;
                        }
                        // Type 1 is the users sync; the users record is passed as the single
                        // execute argument.
                        contactFragment.resetTask = new ContactSyncTask(contactFragment, 1);
                        contactFragment.resetTask.execute(new Users[]{responseMembers.record});
                        return;
                    }
                }
                return;

            default:
                contactFragment = this.fragment;
                Gson jsonMapper2 = JsonMapperProvider.getMapper();
                try {
                    responseMembers1 = (ResponseMembers) jsonMapper2.fromJson(jsonObject.toString(), ResponseMembers.class);
                } catch (JsonSyntaxException jsonParseException2) {
                    NhWithApp.showToast("requestMembers: users response json error");
                    jsonParseException2.printStackTrace();
                    responseMembers1 = null;
                }
                if (responseMembers1 == null) {
                    ContactFragment.onRequestFailed(contactFragment);
                } else if (!responseMembers1.success) {
                    ContactFragment.onRequestFailed(contactFragment);
                    if (responseMembers1.message != null) {
                        NhWithApp.showToast(responseMembers1.message);
                    }
                } else {
                    if (responseMembers1.token != null) {
                        NhWithApp.instance.putStringSetting("token", responseMembers1.token);
                    }
                    // Syncing runs only while the fragment is added and not detached, cancelling
                    // and clearing any earlier group task first.
                    if (contactFragment.isAdded() && !contactFragment.isDetached()) {
                        if (contactFragment.groupTask != null) {
                            contactFragment.groupTask.cancel(true);
                            contactFragment.groupTask = null;
                        }
                        // Member rows are deleted only for a full sync with a non-empty list;
                        // a missing records list deletes nothing.
                        if (contactFragment.forceFullSync && responseMembers1.records != null && !responseMembers1.records.isEmpty()) {
                            SQLiteDatabase writableDatabase2 = WithDatabase.getInstance(contactFragment.getActivity()).getWritableDatabase();
                            writableDatabase2.beginTransaction();
                            try {
                                writableDatabase2.execSQL("DELETE FROM tb_member ");
                            } catch (SQLException e2) {
                                e2.printStackTrace();
                            }
                            try {
                                writableDatabase2.setTransactionSuccessful();
                            } catch (IllegalStateException illegalStateException4) {
                                illegalStateException4.printStackTrace();
                            }
                            try {
                                writableDatabase2.endTransaction();
                            } catch (IllegalStateException illegalStateException5) {
                                illegalStateException5.printStackTrace();
                            }
                        }
                        // Type 0 is the members sync, given the whole reply including its records
                        // list.
                        contactFragment.groupTask = new ContactSyncTask(contactFragment, 0);
                        contactFragment.groupTask.execute(new ResponseMembers[]{responseMembers1});
                        return;
                    } else {
                        // For a fragment that is gone, the host's loading view is hidden if one is
                        // set, and the records list is emptied.
                        NhWithActivity nhWithActivity = contactFragment.fallbackActivity;
                        if (nhWithActivity != null) {
                            nhWithActivity.hideLoadingView();
                        }
                        if (responseMembers1.records != null) {
                            responseMembers1.records.clear();
                            return;
                        }
                        return;
                    }
                }
                return;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Both branches are identical. An attached fragment gets onRequestFailed and a timeout
        // toast; otherwise only the fallback activity's loading view is hidden.
        switch (mode) {
            case 1:
                ContactFragment contactFragment = this.fragment;
                if (contactFragment.isAdded() && !contactFragment.isDetached()) {
                    ContactFragment.onRequestFailed(contactFragment);
                    NhWithApp.showToast(contactFragment.getString(R.string.http_timeout_error));
                    return;
                }
                NhWithActivity nhWithActivity = contactFragment.fallbackActivity;
                if (nhWithActivity != null) {
                    nhWithActivity.hideLoadingView();
                    return;
                }
                return;

            default:
                ContactFragment contactFragment2 = this.fragment;
                if (contactFragment2.isAdded() && !contactFragment2.isDetached()) {
                    ContactFragment.onRequestFailed(contactFragment2);
                    NhWithApp.showToast(contactFragment2.getString(R.string.http_timeout_error));
                    return;
                }
                NhWithActivity nhWithActivity2 = contactFragment2.fallbackActivity;
                if (nhWithActivity2 != null) {
                    nhWithActivity2.hideLoadingView();
                    return;
                }
        }
    }
}
