/*
 * Serves as both response and error listener for two requests from NewScheduleActivity: mode 0
 * handles the reply to sending a schedule, any other mode the reply listing schedule members. Each
 * reply is parsed with the shared Gson mapper, any server message is toasted, and a returned token
 * replaces the stored "token" setting. On success a follow-up ActivityDispatchRunnable is posted
 * on the activity handler after 100 ms, with code 8 or 9. Failures and errors call
 * onRequestFinished and show a toast.
 */
package app.schedule;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import app.db.WithDatabase;
import app.callbacks2.ActivityDispatchRunnable;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.data.ResponseScheduleMembers;
import com.brisabex.with.data.ScheduleMember;
import com.brisabex.with.schedule.NewScheduleActivity;

import java.util.ArrayList;

import org.json.JSONObject;

import util.JsonMapperProvider;

/**
 * mode 0: requestSendSchedule  - 일정 전송 응답
 *      그 외: requestScheduleMembers - 사용자 목록 응답
 */
public final class ScheduleResponseHandler implements network.ResponseListener, network.ErrorListener {

    public final int mode;
    public final NewScheduleActivity activity;

    public ScheduleResponseHandler(NewScheduleActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }


    @Override
    public void onResponse(JSONObject response) {
        switch (mode) {

            case 0:
                Gson m = JsonMapperProvider.getMapper();
                // Stays null when parsing throws, so the null check below then ends the request
                // and reports a data error.
                ResponseJson resultJson = null;

                try {
                    resultJson = m.fromJson(response.toString(), ResponseJson.class);
                } catch (JsonSyntaxException e) {
                    NhWithApp.showToast("requestSendSchedule: response json error");
                    e.printStackTrace();
                }

                if (resultJson == null) {
                    activity.onRequestFinished();
                    NhWithApp.showToast(activity.getString(R.string.data_error));
                } else {
                    // The server message is shown whether or not the request succeeded.
                    if (resultJson.message != null)
                        NhWithApp.showToast(resultJson.message);

                    if (!resultJson.success) {
                        activity.onRequestFinished();
                    } else {
                        // A reply without a token keeps the token already stored.
                        if (resultJson.token != null) {
                            NhWithApp.instance.putStringSetting("token", resultJson.token);
                        }

                        // The follow-up is queued first but runs at least 100 ms later, after
                        // onRequestFinished below has returned.
                        activity.handler.postDelayed(new ActivityDispatchRunnable(this, 8), 100);
                        activity.onRequestFinished();
                    }
                }

                break;

            default:
                m = JsonMapperProvider.getMapper();
                ResponseScheduleMembers usersJson = null;

                // Unlike mode 0, a parse failure here ends the request and returns at once.
                try {
                    usersJson = m.fromJson(response.toString(), ResponseScheduleMembers.class);
                } catch (JsonSyntaxException e) {
                    activity.onRequestFinished();
                    NhWithApp.showToast("requestScheduleMembers: users response json error");
                    e.printStackTrace();
                    return;
                }

                if (usersJson.message != null) {
                    NhWithApp.showToast(usersJson.message);
                }

                if (!usersJson.success) {
                    activity.onRequestFinished();
                } else {
                    if (usersJson.token != null) {
                        NhWithApp.instance.putStringSetting("token", usersJson.token);
                    }

                    // Members are turned into contact items through the database and keyed by
                    // userId in receiverMap, so a repeated userId overwrites the earlier entry.
                    // With a total of 0 the map and receiver text are left unchanged.
                    if (usersJson.total > 0) {
                        final ArrayList<ScheduleMember> members = usersJson.records;
                        final ArrayList<ContactItem> items = WithDatabase.getInstance(activity).buildContactItemsFromMembers(members);

                        for (ContactItem item : items) {
                            activity.receiverMap.put(item.userId, item);
                        }

                        NewScheduleActivity.updateReceiverText(activity);
                        // The parsed records are cleared once their contact items have been built
                        // and stored.
                        usersJson.records.clear();
                    }

                    // Posted on every success, including a total of 0; this branch does not call
                    // onRequestFinished itself.
                    activity.handler.postDelayed(new ActivityDispatchRunnable(this, 9), 100);
                }

                break;

        } // end switch
    }

    @Override
    public void onError() {
        // Both branches act alike: any error ends the request and shows the timeout message.
        switch (mode) {
            default:
                activity.onRequestFinished();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;

            case 1:
                activity.onRequestFinished();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;

        }
    }
}
