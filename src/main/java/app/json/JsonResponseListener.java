package app.json;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Listener for the requests whose reply or failure the app does not act on: the post fetch that
 * marks an opened post as read, the unlock-time, device-password and auth reports, the banner and
 * system checks. It holds no screen, so there is nothing to update; kind only tells the call sites
 * apart.
 */
public final class JsonResponseListener implements Response.Listener<JSONObject>, Response.ErrorListener {
    public final int kind;

    public JsonResponseListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResponse(JSONObject response) {
        // The request itself is the job; the reply is not read.
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed report is not retried or shown.
    }
}
