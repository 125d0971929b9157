/*
 * Handles the server's reply to a request that deletes messages from the message list. Kind 0
 * targets received messages and any other kind targets sent messages. The reply is parsed with the
 * shared Gson mapper into ResponseJson. On success the token is refreshed, the listed ids are
 * deleted from the matching local table in one transaction, the same ids are dropped from the
 * fragment's list and the adapter is redrawn. The loading view is then hidden and the server's
 * message, or a fallback, is shown as a toast.
 */
package app.message;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.widget.CheckBox;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponseJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.db.WithDatabase;
import util.JsonMapperProvider;

/**
 * Keeps what the request started with so the reply can be applied later: the fragment whose list
 * and listener are updated, a Context for opening the database, the ids that were sent, and kind,
 * where 0 selects received messages and any other value selects sent messages.
 */
public final class DeleteMessageCallback implements network.ResponseListener {
    public final int kind;
    public final MessageListFragment fragment;
    public final Context context;
    /**
     * Message ids read as strings and matched against the messageId column; the same array is
     * passed to removeMessages so the table and the on-screen list lose the same rows.
     */
    public final JSONArray ids;

    public DeleteMessageCallback(MessageListFragment fragment, Context context, JSONArray ids, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.context = context;
        this.ids = ids;
    }

    @Override
    public final void onResponse(JSONObject ret) {
        ResponseJson responseJson;
        Gson mapper;
        MessageListFragment fragment = this.fragment;
        String message;
        View view;
        SQLiteOpenHelper helper;
        SQLiteDatabase db;
        String[] args;
        int length;
        // Both branches run the same steps and differ only in the table, the toast texts and how a
        // parse failure is handled.
        switch(this.kind) {
            case 0:
                mapper = JsonMapperProvider.getMapper();
                // Stays null when parsing throws, which leads to the branch that only hides the
                // loading view; the error toast has already been shown in the catch.
                responseJson = null;
                try {
                    responseJson = (ResponseJson) mapper.fromJson(ret.toString(), ResponseJson.class);
                } catch (JsonSyntaxException e) {
                    NhWithApp.showToast("requestDeleteReceiveMessage: response json error");
                    e.printStackTrace();
                }
                if (null == responseJson) {
                    if (null != fragment.listener) {
                        fragment.listener.hideLoadingView();
                    }
                } else if (responseJson.success) {
                    // A reply may carry a refreshed token, which is saved under "token" only when
                    // present, so a reply without one keeps the stored token.
                    if (null != responseJson.token) {
                        NhWithApp.instance.putStringSetting("token", responseJson.token);
                    }
                    helper = WithDatabase.getInstance(this.context);
                    // A one-element argument array reused for every delete, with args[0] bound to
                    // the ? in the where clause; three ids give three delete calls, one per id.
                    args = new String[] {""};
                    length = this.ids.length();
                    db = helper.getWritableDatabase();
                    db.beginTransaction();
                    // a bad id stops the loop; rows deleted so far are still committed
                    try {
                        for (int i = 0; i < length; i++) {
                            args[0] = this.ids.getString(i);
                            db.delete("tb_message_receive", "messageId = ? ", args);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Marking the transaction successful before endTransaction is what makes
                        // endTransaction commit the deletes; without it they are rolled back.
                        db.setTransactionSuccessful();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    try {
                        db.endTransaction();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    // The in-memory list is trimmed only after the database step, using the same
                    // ids, and then the adapter is told to redraw.
                    MessageListFragment.removeMessages(fragment, this.ids);
                    fragment.notifyAdapter();
                    // getView returns null once the fragment's view is gone, so the select-all box
                    // is reset only while the view exists; it is unchecked because the rows it
                    // covered have been removed.
                    view = fragment.getView();
                    if (null != view) {
                        CheckBox cbAll = (CheckBox) view.findViewById(R.id.cb_all);
                        if (cbAll.isChecked()) {
                            cbAll.setChecked(false);
                        }
                    }
                    message = responseJson.message;
                    if (null != message) {
                        NhWithApp.showToast(message);
                    }
                    if (null != fragment.listener) {
                        fragment.listener.hideLoadingView();
                    }
                } else {
                    if (null != fragment.listener) {
                        fragment.listener.hideLoadingView();
                    }
                    message = responseJson.message;
                    if (null == message) {
                        // With no server message a fallback string is shown, but only while the
                        // fragment is attached, since getString needs a host.
                        if (fragment.isAdded() && !fragment.isDetached()) {
                            NhWithApp.showAppToast(fragment.getString(R.string.msg_delete_receive_error));
                        }
                    } else {
                        NhWithApp.showToast(message);
                    }
                }
                break;
            default:
                message = ret.toString();
                mapper = JsonMapperProvider.getMapper();
                responseJson = null;
                try {
                    // Unlike kind 0, a parse failure here hides the loading view, shows the error
                    // toast and returns at once, so nothing below runs.
                    responseJson = (ResponseJson) mapper.fromJson(message, ResponseJson.class);
                } catch (JsonSyntaxException e) {
                    if (null != fragment.listener) {
                        fragment.listener.hideLoadingView();
                    }
                    NhWithApp.showToast("requestDeleteSendMessage: response json error");
                    e.printStackTrace();
                    return;
                }
                if (responseJson.success) {
                    if (null != responseJson.token) {
                        NhWithApp.instance.putStringSetting("token", responseJson.token);
                    }
                    // Same steps as the received case, but the deletes go to tb_message_send.
                    helper = WithDatabase.getInstance(this.context);
                    args = new String[] {""};
                    length = this.ids.length();
                    db = helper.getWritableDatabase();
                    db.beginTransaction();
                    // a bad id stops the loop; rows deleted so far are still committed
                    try {
                        for (int i = 0; i < length; i++) {
                            args[0] = this.ids.getString(i);
                            db.delete("tb_message_send", "messageId = ? ", args);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        db.setTransactionSuccessful();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    try {
                        db.endTransaction();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    MessageListFragment.removeMessages(fragment, this.ids);
                    fragment.notifyAdapter();
                    view = fragment.getView();
                    if (null != view) {
                        CheckBox cbAll = (CheckBox) view.findViewById(R.id.cb_all);
                        if (cbAll.isChecked()) {
                            cbAll.setChecked(false);
                        }
                    }
                    message = responseJson.message;
                    if (null != message) {
                        NhWithApp.showToast(message);
                    }
                    if (null != fragment.listener) {
                        fragment.listener.hideLoadingView();
                    }
                } else {
                    if (null != fragment.listener) {
                        fragment.listener.hideLoadingView();
                    }
                    message = responseJson.message;
                    if (null == message) {
                        if (fragment.isAdded() && !fragment.isDetached()) {
                            NhWithApp.showAppToast(fragment.getString(R.string.msg_delete_send_error));
                        }
                    } else {
                        NhWithApp.showToast(message);
                    }
                }
                break;
        }
    }
}
