package app.callbacks2;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.data.WriteItem;
import com.brisabex.with.posts.CommentEditActivity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONObject;

import app.message.UiActionRunnable;
import app.ui.ItemClickListener;

/**
 * Takes the reply to the comment edit request, and the delete taps on image rows of the editor.
 */
public final class CommentEditHolder implements Response.Listener<JSONObject>, Response.ErrorListener, ItemClickListener {
    public final CommentEditActivity activity;

    public CommentEditHolder(CommentEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.hideOverlay();
        NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
    }

    @Override
    public void onResponse(JSONObject response) {
        ResponseJson resp;
        try {
            // Parse failures hide the overlay here, since no later step will.
            resp = new Gson().fromJson(response.toString(), ResponseJson.class);
        } catch (JsonParseException e) {
            activity.hideOverlay();
            NhWithApp.showToast("requestEditComment: response json error");
            e.printStackTrace();
            return;
        }

        // The server message is shown on success and on refusal alike.
        if (resp.message != null) NhWithApp.showToast(resp.message);
        if (resp.token != null) NhWithApp.instance.putStringSetting("token", resp.token);

        if (resp.success) {
            // UiActionRunnable's default branch closes the editor with RESULT_OK
            activity.overlay.postDelayed(new UiActionRunnable(this, 29), 100L);
        } else {
            activity.hideOverlay();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only the delete icon of an image row acts; other taps are ignored.
        if (view.getId() != R.id.iv_del) return;
        CommentEditActivity a = activity;
        // Typed text lives only in the rows, so it is saved into writeItems first
        a.onValues(position - 1, -1);
        // Items alternate text and image, so the image sits between two text items that are
        // joined, like "a" + image + "b" -> "a\nb"
        WriteItem before = (WriteItem) a.writeItems.get(position - 1);
        WriteItem after = (WriteItem) a.writeItems.get(position + 1);
        // The cursor goes to the end of the first text, where the newline joins them, e.g. "ab" ->
        // 2.
        int cursor = before.data == null ? 0 : before.data.length();
        before.data = (before.data == null ? "" : before.data) + "\n" + (after.data == null ? "" : after.data);
        // The later row goes first, so position still points at the image when it is removed.
        a.writeItems.remove(position + 1);
        a.writeItems.remove(position);
        // The joined text row, now at position - 1, takes the focus.
        a.adapter.focusedPosition = position - 1;
        a.adapter.cursorPosition = cursor;
        a.adapter.notifyDataSetChanged();
        a.adapter.notifyDataSetInvalidated();
    }
}
