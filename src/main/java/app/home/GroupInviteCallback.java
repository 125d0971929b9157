/*
 * Turns the server's JSON replies to the group-invitation lookup and to the group-join request
 * into screen results for GroupInviteActivity. The mode set at construction picks the path. Mode 0
 * reads a ResponseGroupInvitation, any other value reads a ResponseJson, and onError closes the
 * screen with a timeout toast. Failures set RESULT_CANCELED and close the activity. On success,
 * any new token is saved under the "token" setting, which the request builders in this package
 * read for later calls, and the next step goes to a task posted on groupNameView after 100 ms.
 */
package app.home;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponseGroupInvitation;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.home.GroupInviteActivity;

import org.json.JSONObject;

import app.callbacks2.DeviceVerifyErrorListener;
import app.task2.DispatchTask;
import util.JsonMapperProvider;
import network.ErrorListener;
import network.ResponseListener;

// 그룹 초대 / 가입 요청 서버 응답
public final class GroupInviteCallback implements ResponseListener, ErrorListener {

    public final GroupInviteActivity activity;
    /**
     * GroupInviteRunnable builds two instances: mode 0 as the invitation request's response
     * listener and mode 1 as its error listener.
     */
    public final int mode;

    public GroupInviteCallback(GroupInviteActivity _activity, int type) {
        this.mode = type;
        this.activity = _activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        switch (mode) {

            // 그룹 초대 정보 응답
            case 0:

                Gson mapper = JsonMapperProvider.getMapper();
                ResponseGroupInvitation respInvitation = null;
                try {
                    // Gson maps the reply by re-serializing the JSONObject. Malformed JSON is only
                    // logged and leaves respInvitation null, which the next check handles.
                    respInvitation = mapper.fromJson(response.toString(), ResponseGroupInvitation.class);
                } catch (JsonParseException ex) {
                    ex.printStackTrace();
                }

                // A parse failure and a null result from Gson both end here, with a cancelled
                // result and the generic data error toast.
                if (respInvitation == null) {
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.closeScreen();
                    NhWithApp.showToast(activity.getString(R.string.data_error));
                } else {

                    // Any server message is shown as a toast before success is checked, so it
                    // appears on both outcomes.
                    if (respInvitation.message != null) {
                        NhWithApp.showToast(respInvitation.message);
                    }
                    if (!respInvitation.success) {
                        // 요청 실패
                        activity.setResult(Activity.RESULT_CANCELED);
                        activity.closeScreen();
                    } else {

                        // The stored token is replaced only when the server sends one; otherwise
                        // the previous token stays for later requests.
                        if (respInvitation.token != null) {
                            NhWithApp.instance.putStringSetting("token", respInvitation.token);
                        }

                        if (respInvitation.success) {
                            // The record goes to a DispatchTask with code 9, which runs on the UI
                            // thread 100 ms later through groupNameView's message queue.
                            activity.groupNameView.postDelayed(new DispatchTask(this, 9, respInvitation.record), 100);
                        } else {
                            activity.groupNameView.postDelayed(new DispatchTask(this, 10, respInvitation.message), 10);
                        }
                    }
                }
                break;
            default:
                // 그룹 가입 요청 응답
                ResponseJson respJson = null;
                // Join reply: unlike mode 0, a parse failure closes the screen at once with a
                // literal text instead of a string resource, and returns.
                mapper = JsonMapperProvider.getMapper();
                try {
                    respJson = mapper.fromJson(response.toString(), ResponseJson.class);
                } catch (JsonParseException ex) {
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.closeScreen();
                    NhWithApp.showToast(" requestJoinGroup: response json error");
                    ex.printStackTrace();
                    return;
                }

                // Here the server message goes into descView instead of a toast.
                if (respJson.message != null) {
                    activity.descView.setText(respJson.message);
                }
                if (!respJson.success) {
                    // 요청 실패
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.closeScreen();
                } else {

                    if (respJson.token != null) {
                        NhWithApp.instance.putStringSetting("token", respJson.token);
                    }
                    // RESULT_OK is already set by the time the posted DeviceVerifyErrorListener
                    // with code 1 runs.
                    activity.setResult(Activity.RESULT_OK);
                    activity.groupNameView.postDelayed(new DeviceVerifyErrorListener(this, 1), 100);
                }
                break;
        }
    }

    @Override
    public void onError() {
        // Mode 1 and every other mode take the same steps: cancel, close the screen and show the
        // timeout message.
        switch (mode) {
            case 1:
                activity.setResult(Activity.RESULT_CANCELED);
                activity.closeScreen();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            default:
                activity.setResult(Activity.RESULT_CANCELED);
                activity.closeScreen();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
        }
    }
}
