/*
 * Handles Volley JSON replies and errors for the certification policy guide screen; the mode field
 * decides how a reply is read. Mode 0 parses a use-policy reply, passes its privacy guide text to
 * the activity and then posts DelayedTask 11 after 300 ms. Every other mode parses a generic
 * reply, stores any returned token, sets the activity result and posts DelayedTask 12 after 100
 * ms. Parse failures and network errors hide the activity's progress indicator and show a toast.
 */
package app.certification;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.certification.CertificationPolicyGuideActivity;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.data.ResponseUsePolicy;
import com.brisabex.with.data.UsePolicy;

import app.callbacks.DelayedTask;

import org.json.JSONObject;

import util.JsonMapperProvider;
/**
 * One instance can be given to a request as both its success listener and its error listener, so
 * both paths share the same mode and activity.
 */
public final class CertificationCallback implements Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * 0 selects use-policy parsing in onResponse; any other value, including negatives, takes the
     * generic ResponseJson path.
     */
    public final int mode;
    public final CertificationPolicyGuideActivity activity;

    public CertificationCallback(CertificationPolicyGuideActivity certificationPolicyGuideActivity, int mode) {
        this.mode = mode;
        this.activity = certificationPolicyGuideActivity;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        switch (mode) {
            case 0: {
                Gson jsonMapper = JsonMapperProvider.getMapper();
                ResponseUsePolicy responseUsePolicy;
                // A JsonSyntaxException shows a toast and leaves the result null, so the null
                // branch below handles it like any other empty result.
                try {
                    responseUsePolicy = (ResponseUsePolicy) jsonMapper.fromJson(jsonObject.toString(), ResponseUsePolicy.class);
                } catch (JsonSyntaxException jsonParseException) {
                    NhWithApp.showToast("user check response json error");
                    jsonParseException.printStackTrace();
                    responseUsePolicy = null;
                }
                // A null policy only hides the progress indicator, and no delayed task is posted
                // in that case.
                if (responseUsePolicy == null) {
                    activity.hideProgress();
                } else {
                    // An unsuccessful reply leaves the guide text unchanged but still falls
                    // through to post the delayed task; a success with no record sets an empty
                    // guide.
                    if (responseUsePolicy.success) {
                        UsePolicy record = responseUsePolicy.record;
                        if (record == null) {
                            activity.setPrivacyGuide("");
                        } else {
                            activity.setPrivacyGuide(record.privacy_guide);
                        }
                    }
                    // Posting to the activity's handler runs DelayedTask with code 11 about 300 ms
                    // after this callback returns, on the handler's thread.
                    activity.handler.postDelayed(new DelayedTask(this, 11), 300L);
                }
                break;
            }

            default: {
                Gson jsonMapper = JsonMapperProvider.getMapper();
                ResponseJson responseJson;
                try {
                    responseJson = (ResponseJson) jsonMapper.fromJson(jsonObject.toString(), ResponseJson.class);
                } catch (JsonSyntaxException jsonParseException) {
                    activity.hideProgress();
                    NhWithApp.showToast("requestGroupOpenChange: response json error");
                    jsonParseException.printStackTrace();
                    return;
                }
                // On failure the server's message is shown when present; otherwise the localized
                // group-open error string is used.
                if (!responseJson.success) {
                    activity.hideProgress();
                    if (responseJson.message == null) {
                        NhWithApp.showToast(activity.getString(R.string.registering_group_open_error));
                    } else {
                        NhWithApp.showToast(responseJson.message);
                    }
                } else {
                    // A returned token replaces the stored "token" setting, which other requests
                    // read back with getStringSetting("token") when building their parameters.
                    if (responseJson.token != null) {
                        NhWithApp.instance.putStringSetting("token", responseJson.token);
                    }
                    if (responseJson.message != null) {
                        NhWithApp.showToast(responseJson.message);
                    }
                    // -1 is Activity.RESULT_OK, so the caller of this activity sees the request as
                    // successful.
                    activity.setResult(-1);
                    activity.handler.postDelayed(new DelayedTask(this, 12), 100L);
                    activity.hideProgress();
                }
                break;
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Mode 1 and every other mode behave the same: hide progress and show the timeout string,
        // whatever the VolleyError was.
        switch (mode) {
            case 1:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;

            default:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
        }
    }
}
