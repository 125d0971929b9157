/*
 * Runnable for the policy guide screen that sends one of two requests, depending on mode. Mode 0
 * fetches the use policy. Any other mode requires the privacy confirmation box to be checked, then
 * posts userId, deviceId and token to the privacy change-time endpoint and closes the screen.
 * Replies and errors go to CertificationCallback codes 0 and 1, or 2 and 3.
 */
package app.certification;

import android.widget.CheckBox;

import network.JsonRequest;
import util.UrlBuilder;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.certification.CertificationPolicyGuideActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class PolicyGuideRunnable implements Runnable {

    public final int mode;
    public final CertificationPolicyGuideActivity activity;

    public PolicyGuideRunnable(CertificationPolicyGuideActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {

        int mode = this.mode;
        CertificationPolicyGuideActivity activity = this.activity;
        switch (mode) {
            default: {
                CheckBox cb_confirm = activity.findViewById(R.id.cb_privacy_policy_confirm);
                // With the box unchecked, only a toast is shown and the screen stays open.
                if (!cb_confirm.isChecked()) {
                    NhWithApp.showAppToast(activity.getString(R.string.cert_policy_confirm_invalid));
                } else {
                    JSONObject object;
                    try {
                        object = new JSONObject();
                        object.put("userId", NhWithApp.userId);
                        object.put("deviceId", NhWithApp.deviceId);
                        object.put("token", NhWithApp.instance.getStringSetting("token"));

                        // Request method code 2 carries the JSON body; the mode 0 request below
                        // uses code 0 with no body.
                        JsonRequest jsonRequest = new JsonRequest(2,
                                UrlBuilder.build(NhWithApp.apiBaseUrl, activity.getString(R.string.api_user_privacy_chgdttm)),
                                object,
                                new CertificationCallback(activity, 2),
                                new CertificationCallback(activity, 3));
                        jsonRequest.setRetryPolicy(NhWithApp.retryPolicy);
                        NhWithApp.requestQueue.add(jsonRequest);
                    } catch (JSONException e) {
                        // A JSONException from building the body hides progress and shows a
                        // device-info error; the screen is still finished below.
                        activity.hideProgress();
                        NhWithApp.showToast(activity.getString(R.string.error_device_info));
                        e.printStackTrace();
                    }

                    // the screen closes whether or not the request could be sent
                    activity.finish();
                }
                break;
            }

            case 0: {
                // Fetches the use policy; code 0 handles the reply and code 1 handles errors.
                JsonRequest jsonRequest = new JsonRequest(0,
                        UrlBuilder.build(NhWithApp.apiBaseUrl, activity.getString(R.string.api_auth_use_policy)),
                        null,
                        new CertificationCallback(activity, 0),
                        new CertificationCallback(activity, 1));
                jsonRequest.setRetryPolicy(NhWithApp.retryPolicy);
                NhWithApp.requestQueue.add(jsonRequest);
                break;
            }
        }
    }
}
