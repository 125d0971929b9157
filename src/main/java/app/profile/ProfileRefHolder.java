/*
 * Turns the server's answer to a profile save into settings and screen updates. The reply is
 * parsed with the shared mapper into ResponseJson. A reply that cannot be read, or one marked
 * unsuccessful, hides the overlay, shows a toast and stops there. On success the new token, if
 * any, is stored, the name and job title go into settings and into the activity's contact, and the
 * follow-up step is posted on the overlay's queue.
 */
package app.profile;

import android.widget.CheckBox;

import app.message.UiActionRunnable;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.more.ProfileActivity;
import com.google.gson.JsonSyntaxException;

import network.ResponseListener;

import org.json.JSONObject;

import util.JsonMapperProvider;

/**
 * Reply of the profile save. It keeps the values that were sent, so on success the stored name,
 * job title and phone-open choice match what the server now holds, and the screen then closes with
 * RESULT_OK.
 */
public final class ProfileRefHolder implements ResponseListener {
    /**
     * Held as Object and cast back to ProfileActivity in onResponse; the constructor only accepts
     * that type.
     */
    public final Object target;
    public final String name;
    public final String jobTitle;
    /**
     * Unlike the two strings, the check box itself is kept, and its state is read when the reply
     * arrives.
     */
    public final CheckBox phoneOpen;

    public ProfileRefHolder(ProfileActivity activity, String name, String jobTitle, CheckBox phoneOpen) {
        this.target = activity;
        this.name = name;
        this.jobTitle = jobTitle;
        this.phoneOpen = phoneOpen;
    }

    @Override
    public void onResponse(JSONObject response) {
        ProfileActivity activity = (ProfileActivity) target;
        ResponseJson result = null;
        try {
            result = JsonMapperProvider.getMapper().fromJson(response.toString(), ResponseJson.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (result == null) {
            activity.hideOverlay();
            NhWithApp.showAppToast(activity.getString(R.string.data_error));
            return;
        }
        if (!result.success) {
            activity.hideOverlay();
            if (result.message != null) {
                NhWithApp.showToast(result.message);
            }
            return;
        }
        NhWithApp app = NhWithApp.instance;
        if (result.token != null) {
            app.putStringSetting("token", result.token);
        }
        app.putStringSetting(activity.getString(R.string.key_user_name), name);
        app.putStringSetting(activity.getString(R.string.key_job_title), jobTitle);
        if (activity.contact != null) {
            activity.contact.name = name;
            activity.contact.jobTitle = jobTitle;
            activity.contact.mobilePhoneNoOpenAgree = phoneOpen.isChecked();
        }
        if (result.message != null) {
            NhWithApp.showToast(result.message);
        }
        // On success the overlay is left showing; the follow-up step runs from the overlay's queue
        // 100 ms later.
        activity.overlay.postDelayed(new UiActionRunnable(this, 16), 100L);
    }
}
