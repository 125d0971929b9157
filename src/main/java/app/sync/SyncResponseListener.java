package app.sync;

import com.android.volley.Response;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponseUsers;
import com.brisabex.with.data.Users;
import com.brisabex.with.member.ChoiceMyGroupActivity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import app.groupmember.GroupChoiceTask;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reply of the member picker's contact sync (kind 13): the changed contacts and photos are stored
 * by GroupChoiceTask while the local list is already on screen.
 */
public final class SyncResponseListener implements Response.Listener<JSONObject> {
    public final int kind;
    public final ChoiceMyGroupActivity activity;
    public final NhWithApp app;

    public SyncResponseListener(ChoiceMyGroupActivity activity, NhWithApp app, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.app = app;
    }

    @Override
    public final void onResponse(JSONObject response) {
        ResponseUsers users;
        try {
            // A parse failure shows a server error. A null result, for example an empty body, ends
            // silently.
            users = new Gson().fromJson(response.toString(), ResponseUsers.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            NhWithApp.showToast(activity.getString(R.string.server_response_error));
            return;
        }
        if (users == null) return;
        // A refused sync shows the server message if present and stores nothing.
        if (!users.success) {
            if (users.message != null) NhWithApp.showToast(users.message);
            return;
        }
        // A reply without a token keeps the stored one.
        if (users.token != null) app.putStringSetting("token", users.token);
        // Success without a record leaves the local list as it is.
        if (users.record == null) return;
        // The store step reads both lists, so a missing one counts as empty.
        if (users.record.users == null) users.record.users = new ArrayList<>();
        if (users.record.images == null) users.record.images = new ArrayList<>();
        // The record is passed on as a one-element array.
        new GroupChoiceTask(activity, 1).execute(new Users[]{users.record});
    }
}
