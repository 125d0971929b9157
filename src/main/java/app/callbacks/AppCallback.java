package app.callbacks;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponseJson;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONObject;

/**
 * Listener of the app-level requests NhWithApp sends itself. Kinds 1 (user info upload) and 3
 * (device password registration) take the reply; kinds 0, 2, 4 and 5 are the failures of the
 * unlock-time, password-verify, password-registration and auth double-check requests.
 */
public final class AppCallback implements Response.Listener<JSONObject>, Response.ErrorListener {
    public final int kind;
    public final NhWithApp app;

    public AppCallback(NhWithApp app, int kind) {
        this.kind = kind;
        this.app = app;
    }

    @Override
    public final void onResponse(JSONObject response) {
        ResponseJson json;
        try {
            // Any kind goes through the same steps; on a parse failure the stored token stays as
            // it was.
            json = new Gson().fromJson(response.toString(), ResponseJson.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            NhWithApp.showToast(app.getString(R.string.server_response_error));
            return;
        }
        if (json == null) return;
        // A refreshed token is kept; a refusal shows the server's message.
        if (json.token != null) app.putStringSetting("token", json.token);
        // A success with a message, or a refusal without one, shows nothing.
        if (!json.success && json.message != null) NhWithApp.showToast(json.message);
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Every failure, of every kind, shows the timeout message, whatever the cause.
        NhWithApp.showToast(app.getString(R.string.http_timeout_error));
    }
}
