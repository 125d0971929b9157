/*
 * Handles the Volley replies for the message screen's requests. Each callback gets its own
 * instance, and the code says which request it belongs to: 0 is message content, 2 is the receiver
 * list, 4 is send cancellation, and any other code is a deletion. MessageViewLoadTask registers
 * codes 1 and 3 for errors. Each success branch parses the JSON with the shared Gson mapper,
 * toasts any server message and saves a refreshed token when one arrives. It then updates the
 * activity and the local database. Follow-up steps are posted to the activity handler as
 * ActionRunner tasks.
 */
package app.message;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.codec.CodecUtils;
import app.db.WithDatabase;
import app.home.ActionRunner;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.MessageReceiver;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.data.ResponseMessage;
import com.brisabex.with.data.ResponseReceivers;
import com.brisabex.with.message.MessageViewActivity;
import com.brisabex.with.view.HeightResizeListView;

import java.util.Locale;

import org.json.JSONObject;
import util.JsonMapperProvider;

/**
 * One class implements both listener interfaces, so instances can be passed as either callback of
 * a JsonObjectRequest; the code picks the branch in each method.
 */
public final class MessageViewResponseListener implements Response.Listener<JSONObject>, Response.ErrorListener {
    public final int code;
    public final MessageViewActivity activity;

    public MessageViewResponseListener(MessageViewActivity activity, int code) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        Gson mapper;

        switch (code) {
            case 0:
                ResponseMessage result;
                mapper = JsonMapperProvider.getMapper();
                try {
                    // A malformed body ends handling here, after the progress indicator is hidden
                    // so the screen does not stay busy.
                    result = (ResponseMessage) mapper.fromJson(response.toString(), ResponseMessage.class);
                } catch (JsonSyntaxException e) {
                    activity.hideProgress();
                    NhWithApp.showToast("requestContents: users response json error");
                    e.printStackTrace();
                    return;
                }

                // The server message is toasted whether or not the request succeeded.
                if (result.message != null) {
                    NhWithApp.showToast(result.message);
                }

                if (result.success) {
                    // A non-null token replaces the stored one, and MessageViewLoadTask reads that
                    // stored value for the token parameter of its next request.
                    if (result.token != null) {
                        NhWithApp.instance.putStringSetting("token", result.token);
                    }
                    if (activity.messageItem != null) {
                        if (result.record == null) {
                            // empty message
                            activity.messageItem.content = "";
                        } else {
                            // The fetched text is cached locally, so MessageViewLoadTask code 1
                            // finds it next time without asking the server. It is written through
                            // CodecUtils.encode, not as the raw string.
                            activity.messageItem.content = result.record.content;
                            // update
                            if (activity.messageItem.type == 0) {
                                String[] args = new String[]{activity.messageItem.messageId};
                                SQLiteDatabase writableDatabase = WithDatabase.getInstance(activity).getWritableDatabase();
                                ContentValues values = new ContentValues();
                                values.put("content", CodecUtils.encode(activity.messageItem.content));
                                writableDatabase.beginTransaction();
                                // Each transaction step catches its own exception, so a failed
                                // update still reaches endTransaction and the database is not left
                                // inside an open transaction.
                                try {
                                    writableDatabase.update("tb_message_receive", values, "messageId = ? ", args);
                                } catch (SQLiteException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    writableDatabase.setTransactionSuccessful();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    writableDatabase.endTransaction();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                String[] args = new String[]{activity.messageItem.messageId};
                                SQLiteDatabase writableDatabase = WithDatabase.getInstance(activity).getWritableDatabase();
                                ContentValues values = new ContentValues();
                                values.put("content", CodecUtils.encode(activity.messageItem.content));
                                writableDatabase.beginTransaction();
                                try {
                                    writableDatabase.update("tb_message_send", values, "messageId = ? ", args);
                                } catch (SQLiteException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    writableDatabase.setTransactionSuccessful();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    writableDatabase.endTransaction();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // showContent also runs when record is null, with content set to an empty
                        // string.
                        activity.showContent();
                    }
                } else {
                    // On failure the content stays as it was and only the progress indicator is
                    // hidden.
                    activity.hideProgress();
                }
                break;
            case 2:
                ResponseReceivers receivers_res;
                mapper = JsonMapperProvider.getMapper();
                try {
                    // Unlike the content branch, a parse error here leaves the progress indicator
                    // as it is.
                    receivers_res = (ResponseReceivers) mapper.fromJson(response.toString(), ResponseReceivers.class);
                } catch (JsonSyntaxException e) {
                    NhWithApp.showToast("requestReceivers: users response json error");
                    e.printStackTrace();
                    return;
                }

                if (receivers_res.message != null) {
                    NhWithApp.showToast(receivers_res.message);
                }

                if (receivers_res.success) {
                    if (receivers_res.token != null) {
                        NhWithApp.instance.putStringSetting("token", receivers_res.token);
                    }

                    // The records are kept on the activity because MessageViewTask code 8 compares
                    // their count with loadState before it allows a send cancel.
                    activity.receivers = receivers_res.records;

                    HeightResizeListView list_receiver = (HeightResizeListView) activity.findViewById(R.id.list_receiver);
                    if (activity.receivers != null && !activity.receivers.isEmpty()) {
                        // 읽은 수신자 수 계산
                        activity.loadState = 0;
                        for (MessageReceiver rcvr : activity.receivers) {
                            if (rcvr.recvConfirmDttm != 0L) {
                                activity.loadState++;
                            }
                        }
                        // 수신자 목록
                        String html = "ko".equals(NhWithApp.language) ?
                                String.format(Locale.getDefault(), "<font color='#333333'>[ 확인 </font><font color='#169adf'>%,d</font> <font color='#333333'>/ %,d ]</font>",
                                        activity.loadState, activity.receivers.size()) :
                                String.format(Locale.getDefault(), "<font color='#333333'>[ View </font><font color='#169adf'>%,d</font> <font color='#333333'>/ %,d ]</font>",
                                        activity.loadState, activity.receivers.size());
                        TextView tv_receivers_count = (TextView) activity.findViewById(R.id.tv_receivers_count);
                        // Html.fromHtml(String) is deprecated from API 24, so the overload with
                        // the legacy-mode flag is used there; both parse the same markup.
                        if (Build.VERSION.SDK_INT < 24) {
                            tv_receivers_count.setText(Html.fromHtml(html));
                        } else {
                            tv_receivers_count.setText(android.text.Html.fromHtml(html, android.text.Html.FROM_HTML_MODE_LEGACY));
                        }

                        // listView
                        ReceiverListAdapter a = new ReceiverListAdapter(0);
                        a.activity = activity;
                        a.items = activity.receivers;
                        a.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
                        list_receiver.setAdapter(a);
                        a.notifyDataSetChanged();
                        a.notifyDataSetInvalidated();
                    } else {
                        // hide listView
                        list_receiver.setVisibility(View.GONE);
                    }
                }
                break;
            case 4:
                ResponseJson res_cancel = null;
                mapper = JsonMapperProvider.getMapper();
                try {
                    res_cancel = (ResponseJson) mapper.fromJson(response.toString(), ResponseJson.class);
                } catch (JsonSyntaxException e) {
                    activity.hideProgress();
                    NhWithApp.showToast("requestCancelSend: response json error");
                    e.printStackTrace();
                    return;
                }

                // When a cancel fails and the server sends no message, the app's own
                // msg_send_cancel_error text is shown.
                if (!res_cancel.success) {
                    activity.hideProgress();
                    if (res_cancel.message == null) {
                        NhWithApp.showAppToast(activity.getString(R.string.msg_send_cancel_error));
                    } else {
                        NhWithApp.showToast(res_cancel.message);
                    }
                } else {
                    if (res_cancel.token != null) {
                        NhWithApp.instance.putStringSetting("token", res_cancel.token);
                    }
                    // 취소
                    WithDatabase db = WithDatabase.getInstance(activity);
                    // Once the server accepts the cancel, the sent copy is always deleted.
                    db.deleteSentMessage(activity.messageItem.messageId);
                    // the received copy is removed too unless it has been read
                    boolean isRead = false;
                    // Only the first matching row is read. A missing row or a missing isRead
                    // column also leaves isRead false, so in those cases the received copy is
                    // deleted too.
                    Cursor cursor = null;
                    try {
                        cursor = db.getReadableDatabase().rawQuery("SELECT isRead FROM tb_message_receive WHERE messageId = ?",
                                new String[]{activity.messageItem.messageId});
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex("isRead");
                            if (columnIndex != -1) {
                                isRead = cursor.getInt(columnIndex) == 1;
                            }
                        }
                    } catch (SQLiteException e) {
                        // treated as unread
                    } finally {
                        // The cursor is closed in finally, so it is released even when reading it
                        // throws.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    if (!isRead) {
                        db.deleteReceivedMessage(activity.messageItem.messageId);
                    }

                    // 다이얼로그 메세지
                    if (res_cancel.message != null) {
                        NhWithApp.showToast(res_cancel.message);
                    }

                    // The follow-up is posted 100 ms later instead of running inline, after the
                    // server's toast has been queued.
                    activity.handler.postDelayed(new ActionRunner(this, 26), 100);
                }
                break;
            default:
                ResponseJson res_del = null;
                mapper = JsonMapperProvider.getMapper();
                try {
                    res_del = (ResponseJson) mapper.fromJson(response.toString(), ResponseJson.class);
                } catch (JsonSyntaxException e) {
                    activity.hideProgress();
                    NhWithApp.showToast("requestDeleteMessage: response json error");
                    e.printStackTrace();
                    return;
                }

                // The deletion path mirrors the cancel path, but it removes only the copy that
                // matches the message type: the received copy for type 0 and the sent copy
                // otherwise.
                if (!res_del.success) {
                    activity.hideProgress();
                    if (res_del.message == null) {
                        NhWithApp.showAppToast(activity.getString(R.string.msg_delete_receive_error));
                    } else {
                        NhWithApp.showToast(res_del.message);
                    }
                } else {
                    if (res_del.token != null) {
                        NhWithApp.instance.putStringSetting("token", res_del.token);
                    }
                    // 삭제
                    if (activity.messageItem.type == 0) {
                        WithDatabase.getInstance(activity).deleteReceivedMessage(activity.messageItem.messageId);
                    } else {
                        WithDatabase.getInstance(activity).deleteSentMessage(activity.messageItem.messageId);
                    }

                    // Here the follow-up is posted before the server message is toasted, the
                    // reverse of the order in the cancel branch.
                    activity.handler.postDelayed(new ActionRunner(this, 27), 100);

                    // 다이얼로그 메세지
                    if (res_del.message != null) {
                        NhWithApp.showToast(res_del.message);
                    }
                }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every Volley error shows http_timeout_error, whatever its cause. Code 3, the
        // receiver-list error, is the only one that does not hide the progress indicator.
        switch (code) {
            case 1:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            case 3:
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            case 5:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            default:
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
        }
    }
}
