/*
 * Handles the server reply to the schedule members request for ScheduleMembersActivity, acting as
 * both its response and error listener. The JSON object is turned back into text and mapped with
 * the shared Gson into ResponseScheduleMembers. A parse error, a null result, an unsuccessful
 * reply, a total of zero or less, or a network error each end in the activity's onLoadFailed. On
 * success with records, the members are kept as pendingMembers, built into the contact list and
 * bound, and a follow-up runnable is posted.
 */
package app.schedule;

import com.google.gson.Gson;
import android.widget.ListView;

import app.callbacks2.ActivityDispatchRunnable;
import app.db.WithDatabase;
import com.google.gson.JsonParseException;
import network.ErrorListener;
import network.ResponseListener;
import util.JsonMapperProvider;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponseScheduleMembers;
import com.brisabex.with.schedule.ScheduleMembersActivity;

import org.json.JSONObject;

public final class ScheduleMembersCallback implements ResponseListener, ErrorListener {
    public final ScheduleMembersActivity activity;

    public ScheduleMembersCallback(ScheduleMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(final JSONObject jsonObject) {
        final ScheduleMembersActivity activity = this.activity;

        final Gson jsonMapper = JsonMapperProvider.getMapper();
        ResponseScheduleMembers response;

        try {
            response = (ResponseScheduleMembers) jsonMapper.fromJson(jsonObject.toString(), ResponseScheduleMembers.class);
        } catch (JsonParseException e) {
            activity.onLoadFailed();
            NhWithApp.showToast("requestScheduleMembers: users response json error");
            e.printStackTrace();
            return;
        }

        if(response == null) {
            activity.onLoadFailed();
            return;
        }

        // Any server message is shown as a toast, whether or not the request succeeded.
        if(response.message != null) {
            NhWithApp.showToast(response.message);
        }

        if(response.success) {
            // A returned token replaces the stored one that later requests send.
            if(response.token != null) {
                NhWithApp.instance.putStringSetting("token", response.token);
            }

            if(response.total > 0) {
                // pendingMembers is kept so ScheduleMembersAction can rebuild memberList from it
                // later.
                activity.pendingMembers = response.records;
                WithDatabase db = WithDatabase.getInstance(activity);
                activity.memberList = db.buildContactItemsFromMembers(activity.pendingMembers);

                ((ListView) activity.findViewById(R.id.list_member)).setOnItemClickListener(activity);
                db.loadContactImages(activity.memberList, NhWithApp.thumbnailCache);
                activity.bindMemberList();

                // Posted 100 ms later on the activity's handler with code 13, after the list is
                // bound.
                activity.handler.postDelayed(new ActivityDispatchRunnable(this, 13), 100L);

            } else {
                activity.onLoadFailed();
            }

        } else {
            activity.onLoadFailed();
        }

    }

    @Override
    public void onError() {
        // The timeout message is shown for every error reported here.
        activity.onLoadFailed();
        NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
    }
}
