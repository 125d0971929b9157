/*
 * Handles the network result and error callbacks for the leave screen in two modes. Mode 0 parses
 * an article response and renders its content as HTML in the activity's WebView. Any other mode
 * parses a plain result and, on success, clears the settings preferences, drops the local tables
 * and posts a delayed follow-up action. In both modes a returned token is saved under "token", and
 * errors hide the loading view and show a timeout message.
 */
package app.leave;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import app.db.WithDatabase;
import util.JsonMapperProvider;
import network.ErrorListener;
import network.ResponseListener;
import strings.HtmlBuilder;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponseArticleContent;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.setting.ServiceLeaveActivity;

import org.json.JSONObject;

public final class LeaveResponseHandler implements ResponseListener, ErrorListener
{

    /**
     * 0 selects the article display in onResponse and any other value selects the leave flow;
     * onError treats every mode the same way.
     */
    public final int mode;
    public final ServiceLeaveActivity activity;

    public LeaveResponseHandler(ServiceLeaveActivity activity, int mode)
    {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {

        switch (this.mode) {
            case 0:
                Gson jsonMapper = JsonMapperProvider.getMapper();
                ResponseArticleContent responseArticleContent = null;
                // A JsonSyntaxException is only printed, which leaves the value null, so the check
                // below reports a data error.
                try {
                    responseArticleContent = (ResponseArticleContent) jsonMapper.fromJson(response.toString(),ResponseArticleContent.class);

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                if (responseArticleContent == null) {
                    activity.hideLoading();
                    NhWithApp.showToast(activity.getString(R.string.data_error));
                    return;
                }

                // On failure, loading is hidden and the server message is shown only when present;
                // with no message, nothing is shown.
                if (!responseArticleContent.success)
                {
                    activity.hideLoading();
                    final String message = responseArticleContent.message;
                    if (message != null)
                    {
                        NhWithApp.showToast(message);
                    }
                }
                else
                {
                    final String token = responseArticleContent.token;
                    // A returned token replaces the stored one, and a null token keeps the old
                    // value.
                    if (token != null)
                    {
                        NhWithApp.instance.putStringSetting("token", token);
                    }

                    // Wraps the content in a UTF-8 page whose styles scale images to the width and
                    // break long links. record and article are dereferenced without checks, so a
                    // success response must contain them.
                    StringBuilder sb = HtmlBuilder.newBuilder("<html>");
                    sb.append("<head>");
                    sb.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
                    sb.append("<style>img{max-width:100%; height:auto !important;width:auto !important;};</style>");
                    sb.append("<style>a{word-wrap:break-word;}</style>");
                    sb.append("</head>");
                    sb.append("<body style='margin:10px;'>");
                    sb.append(responseArticleContent.record.article.content);

                    sb.append("</body></html>");
                    ((WebView) activity.findViewById(R.id.wv_contents)).loadDataWithBaseURL(null, sb.toString(), "text/html; charset=utf-8", "UTF-8", null);
                    // The page has already been passed on as a String, so clearing the builder
                    // does not affect what the view loads.
                    sb.delete(0, sb.length());

                    activity.hideLoading();

                }
                break;
            default:

                Gson jsonMapper2 = JsonMapperProvider.getMapper();

                 ResponseJson responseJson = null;
                 // Here a syntax error stops handling with its own toast, unlike mode 0, which
                 // goes on to a null check.
                 try {
                     responseJson = (ResponseJson) jsonMapper2.fromJson(response.toString(),ResponseJson.class);
                 } catch (JsonSyntaxException e) {
                     activity.hideLoading();
                     NhWithApp.showToast("response json error");
                     e.printStackTrace();
                     return;
                 }

                // On failure, the server message is shown, or the fallback string when there is
                // none, and then loading is hidden.
                if (!responseJson.success)
                {
                    final String message = responseJson.message;
                    if (message == null)
                    {
                        NhWithApp.showToast(activity.getString(R.string.service_leave_error));
                    }
                    else
                    {
                        NhWithApp.showToast(message);
                    }
                    activity.hideLoading();
                }
                else
                {
                    NhWithApp app = NhWithApp.instance;
                    final String token = responseJson.token;
                    if (token != null)
                    {
                        app.putStringSetting("token", token);
                    }

                    // Clears every key in the preferences file named by pref_settings; apply()
                    // writes in the background.
                    final SharedPreferences.Editor settingEditor = app.getSharedPreferences(app.getString(R.string.pref_settings), Context.MODE_PRIVATE).edit();
                    settingEditor.clear();
                    settingEditor.apply();

                    SQLiteDatabase db = WithDatabase.getInstance(activity).getWritableDatabase();
                    // Drops the listed tables in one transaction. A SQLException stops the
                    // remaining drops and is only printed, yet the transaction is still marked
                    // successful, so the drops that ran are committed.
                    db.beginTransaction();

                    try {
                        final String deleteContactTable = "DROP TABLE IF EXISTS tb_contact;"; // 연락처
                        db.execSQL(deleteContactTable);

                        final String deleteMemberTable = "DROP TABLE IF EXISTS tb_member;"; // 회원
                        db.execSQL(deleteMemberTable);

                        final String deleteGroupTable = "DROP TABLE IF EXISTS tb_group;"; // 그룹
                        db.execSQL(deleteGroupTable);

                        final String deletePhotoTable = "DROP TABLE IF EXISTS tb_photo;"; // 사진
                        db.execSQL(deletePhotoTable);

                        final String deletePhotoGroupTable = "DROP TABLE IF EXISTS tb_photo_group;"; // 사진 그룹
                        db.execSQL(deletePhotoGroupTable);

                        final String deleteReceivedMessageTable = "DROP TABLE IF EXISTS tb_message_receive;"; // 채팅:수신
                        db.execSQL(deleteReceivedMessageTable);

                        final String deleteSendMessageTable = "DROP TABLE IF EXISTS tb_message_send;"; // 채팅:발신
                        db.execSQL(deleteSendMessageTable);

                        final String createGroupBoxTable = "DROP TABLE IF EXISTS tb_group_box;"; // 채팅:그룹함
                        db.execSQL(createGroupBoxTable);

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    db.setTransactionSuccessful(); //커밋
                    db.endTransaction(); //트랜 잭션 종료

                    if (responseJson.message != null) {
                        NhWithApp.showToast(responseJson.message);
                    }

                    // After 100 ms, the activity's handler runs an ActionRunnable with kind 7.
                    // Loading is not hidden on this path here.
                    activity.handler.postDelayed(new ActionRunnable(this,7),100);

                }

                break;
        }

    }

    @Override
    public void onError() {
        // Both branches do the same thing, so mode 1 and every other mode hide loading and show
        // the timeout message.
        switch (this.mode)
        {
            case 0:
            default:
                activity.hideLoading();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            case 1:
                activity.hideLoading();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
        }
    }
}
