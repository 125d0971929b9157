/*
 * Runs one of two jobs for GroupInviteActivity, chosen by mode. Mode 0 sends the invitation lookup
 * for the activity's invite code, and any other value clears Glide's disk cache. The lookup's
 * reply and its error both go to GroupInviteCallback instances: mode 0 takes the response and mode
 * 1 the error.
 */
package app.home;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.home.GroupInviteActivity;

import network.JsonRequest;

public final class GroupInviteRunnable implements Runnable {

    public final GroupInviteActivity activity;
    public final int mode;

    public GroupInviteRunnable(GroupInviteActivity _activity, int type) {
        this.mode = type;
        this.activity = _activity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // 초대 코드로 그룹 초대 정보 요청
                RequestParams params = new RequestParams();
                // The request carries the user and device ids, the currently stored token and the
                // invite code under a key taken from a string resource.
                params.put("userId", NhWithApp.userId);
                params.put("deviceId", NhWithApp.deviceId);
                params.put("token", NhWithApp.instance.getStringSetting("token"));
                params.put(activity.getString(R.string.key_group_invite_code), activity.inviteCode);
                // The base URL, the invitation API path and the params are passed to a format
                // string resource. The params therefore travel through their string form in the
                // URL, and the request body is null.
                String path11 = String.format(activity.getString(R.string.format_url_param), NhWithApp.apiBaseUrl, activity.getString(R.string.api_group_invitation), params);
                JsonRequest request1 = new JsonRequest(0, path11, null, new GroupInviteCallback(activity,0), new GroupInviteCallback(activity,1));
                request1.setRetryPolicy(NhWithApp.retryPolicy);
                NhWithApp.requestQueue.add(request1);
                break;
            // Glide requires clearDiskCache to run off the main thread, so this runnable must be
            // executed on a background thread when it is in this mode.
            default:
                // Glide cache clear (disk)
                Glide.get(activity).clearDiskCache();
                break;
        }
    }
}
