package app.json;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.brisabex.with.NhWithApp;

import org.json.JSONObject;

/**
 * Listener for the requests whose reply or failure the app does not act on: the post fetch that
 * marks an opened post as read, the unlock-time, device-password and auth reports, the banner and
 * system checks. It holds no screen, so there is nothing to update; kind only tells the call sites
 * apart. Only kind 11's device-password reply is read: the PIN hash the server holds for this
 * device, which NhWithApp.verifyPassword checks against while the stored PIN is the "000000"
 * placeholder.
 */
public final class JsonResponseListener implements Response.Listener<JSONObject>, Response.ErrorListener {
    public final int kind;

    public JsonResponseListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResponse(JSONObject response) {
        // The request itself is the job; the reply is not read, but for the device password.
        JSONObject record = kind == 11 ? response.optJSONObject("record") : null;
        // A JSON null is skipped, since optString would turn it into the text "null".
        if (record != null && !record.isNull("devicePassword")) {
            NhWithApp.passwordHash = record.optString("devicePassword");
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed report is not retried or shown.
    }
}
