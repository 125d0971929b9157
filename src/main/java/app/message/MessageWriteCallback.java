/*
 * Receives the outcome of the message-send POST built in MessageWriteTask, and handles delete taps
 * on compose rows. Each response path hides the activity's overlay. A network error shows a
 * timeout toast and a body that fails Gson parsing shows an error toast. A parsed ResponseJson may
 * show its message and store a new token, and on success a follow-up UI action is posted 100 ms
 * later.
 */
package app.message;

import com.google.gson.JsonSyntaxException;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.view.View;

import app.ui.ItemClickListener;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.message.MessageWriteActivity;

import org.json.JSONObject;

import util.JsonMapperProvider;

public final class MessageWriteCallback implements Response.Listener<JSONObject>, Response.ErrorListener, ItemClickListener {
    public final MessageWriteActivity activity;

    public MessageWriteCallback(MessageWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any Volley error, not only a timeout, gets the same timeout message.
        activity.hideOverlay();
        NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
    }

    @Override
    public void onResponse(JSONObject response) {
        ResponseJson resp;
        try {
            resp = JsonMapperProvider.getMapper().fromJson(response.toString(), ResponseJson.class);
        } catch (JsonSyntaxException e) {
            activity.hideOverlay();
            NhWithApp.showToast("requestSendMessage: response json error");
            e.printStackTrace();
            return;
        }

        final NhWithApp app = NhWithApp.instance;
        if (resp.message != null) NhWithApp.showToast(resp.message);
        // The stored "token" setting is what the next send reads back into its request params.
        if (resp.token != null) app.putStringSetting("token", resp.token);

        if (resp.success) {
            activity.hideOverlay();
            activity.overlay.postDelayed(new UiActionRunnable(this, 1), 100L);
        } else {
            activity.hideOverlay();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only the row's delete icon reacts; the task is posted 10 ms later with the row position
        // and code 22.
        if (view.getId() == R.id.iv_del) {
            view.postDelayed(new androidx.emoji2.text.DeferredTapTask(this, position, 22), 10L);
        }
    }
}
