/*
 * Runs the two database sync steps of certification off the main thread, chosen by mode. A
 * non-zero mode takes a Users array, saves contacts and photos, and stores their last-change
 * times. It then clears the lists and queues the member-list request, answered by
 * CertificationResponseHandler codes 14 and 15. That reply's default branch starts a mode 0 task.
 * Mode 0 takes a ResponseMembers array, saves the members, stores their last-change time and
 * deletes inactive ones; onPostExecute then hides progress and opens the main screen.
 */
package app.certification;

import android.os.AsyncTask;

import app.db.WithDatabase;
import network.JsonRequest;

import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.certification.CertificationActivity;
import com.brisabex.with.data.MemberItem;
import com.brisabex.with.data.ResponseMembers;
import com.brisabex.with.data.Users;

import java.util.ArrayList;

/**
 * The raw varargs must match the mode, Users[] for non-zero and ResponseMembers[] for 0, or the
 * cast in doInBackground throws ClassCastException.
 */
public final class MemberSyncTask extends AsyncTask {
    public final int mode;
    public final CertificationActivity activity;


    public MemberSyncTask(CertificationActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    private void noOpFirst() {}

    private void noOpSecond() {}

    @Override
    public final void onPreExecute() {
        int mode = this.mode;
    }

    @Override
    public final Object doInBackground(Object[] paramVarArgs) {
        CertificationActivity activity = this.activity;
        switch (this.mode) {
            default: {
                Users[] usersArray = (Users[]) paramVarArgs;
                // A task cancelled before this point only hides progress and sends no member
                // request.
                if (this.isCancelled()) {
                    activity.hideProgress();
                } else {
                    Users result = usersArray[0];
                    if (result != null) {
                        NhWithApp n = NhWithApp.instance;
                        WithDatabase db = WithDatabase.getInstance(activity);
                        db.saveContacts(result.users);
                        db.savePhotos(result.images);
                        // The last-change times are read back from the database after the save,
                        // not taken from the reply.
                        n.putLongSetting(db.getContactLastChange(), activity.getString(R.string.key_user_chg_dttm));
                        n.putLongSetting(db.getPhotoLastChange(), activity.getString(R.string.key_user_image_chg_dttm));
                        if(result.users != null) {
                            result.users.clear();
                        }
                        if(result.images != null) {
                            result.images.clear();
                        }

                        // contacts are stored, now request the member list
                        RequestParams params = new RequestParams();
                        params.put("userId", NhWithApp.userId);
                        params.put("deviceId", NhWithApp.deviceId);
                        params.put("token", NhWithApp.instance.getStringSetting("token"));
                        // Both change-time parameters are sent as 0 rather than the stored values.
                        params.put(activity.getString(R.string.key_chg_dttm), 0);
                        params.put(activity.getString(R.string.key_group_chg_dttm), 0);

                        // params is inserted through its toString, which RequestParams renders as
                        // a query string, producing a URL with no request body.
                        String urlObj = String.format(activity.getString(R.string.format_url_param), NhWithApp.apiBaseUrl,
                                activity.getString(R.string.api_members), params);

                        // Replies go to handler code 14, which is the member-sync default branch;
                        // errors go to code 15, the timeout toast.
                        JsonRequest jr = new JsonRequest(0, urlObj, null,
                                new CertificationResponseHandler(activity, 14),
                                new CertificationResponseHandler(activity, 15));
                        jr.setRetryPolicy(NhWithApp.retryPolicy);
                        NhWithApp.requestQueue.add(jr);
                    }
                }
                break;
            }

            case 0: {
                ResponseMembers[] responseMembers = (ResponseMembers[]) paramVarArgs;
                if (!this.isCancelled()) {
                    ResponseMembers members = responseMembers[0];
                    if (members != null) {
                        ArrayList<MemberItem> records = members.records;
                        if (records != null) {
                            // An empty member list skips the save and the inactive delete but is
                            // still cleared.
                            if (!records.isEmpty()) {
                                ArrayList<MemberItem> localArrayList = members.records;
                                WithDatabase db = WithDatabase.getInstance(activity);
                                db.saveMembers(localArrayList);
                                NhWithApp n = NhWithApp.instance;
                                n.putLongSetting(db.getMemberLastChange(), activity.getString(R.string.key_member_chg_dttm));
                                // Inactive members are deleted only after the change time has been
                                // read from the newly saved rows.
                                db.deleteInactiveMembers(localArrayList);
                            }
                            members.records.clear();
                        }
                    }
                }
                break;
            }
        }

        return null;
    }

    @Override
    public final void onCancelled() {
        switch (mode) {
            case 0:
            default:
                super.onCancelled();
                break;
            case 1:
                super.onCancelled();
                break;
        }
    }

    @Override
    public final void onPostExecute(Object paramVoid) {
        Void param = (Void) paramVoid;
        CertificationActivity a = this.activity;

        // Only mode 0 ends the certification flow here. The default mode leaves progress shown
        // while the member request it queued is pending. Calling cancel(true) after completion
        // does not undo finished work.
        switch (this.mode) {
            case 0: {
                if (this.isCancelled()) {
                    break;
                }
                cancel(true);
                a.hideProgress();
                CertificationActivity.goToMainAfterNotice(a);
                break;
            }

            default:
                if (this.isCancelled()) {
                    break;
                }
                cancel(true);
                break;
        }
    }
}
