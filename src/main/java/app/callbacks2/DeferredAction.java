/*
 * Carries out follow-up work that the file viewer, post viewer and post editor screens schedule on
 * the UI thread or on a handler. That work is showing toasts, asking for runtime permissions,
 * hiding the loading overlay, and queuing Volley requests that delete posts, replies or comments
 * or toggle a pin. Each instance pairs a target object with an action code, and run() casts the
 * target to the type that code expects, so whoever schedules it must pass a matching pair. Network
 * cases read the user id, device id and stored token from shared application state, build the URL
 * from string resources, and hand the success and error results to callback objects built with
 * their own codes. The submit case checks poll input, finds the first write item of type 2,
 * resolves its file path and the user's contact name, and starts an upload task with a progress
 * dialog.
 */
package app.callbacks2;

import com.android.volley.toolbox.JsonObjectRequest;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.AttachFile;
import com.brisabex.with.data.BoardArticle;
import com.brisabex.with.data.BoardArticleContents;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.data.WriteItem;
import com.brisabex.with.posts.FileWebViewActivity;
import com.brisabex.with.posts.PostViewActivity;
import com.brisabex.with.posts.PostWriteActivity;
import com.brisabex.with.view.HeightResizeListView;

import app.callbacks.ActionClickListener;
import app.response.ActivityHolder;
import app.db.WithDatabase;
import app.home.DeleteReplyHolder;
import util.UrlBuilder;
import app.video.upload.VideoUploadTask;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// Runs one of several deferred UI actions, selected by the action code.
public final class DeferredAction implements Runnable {
    /**
     * The object the chosen action reads its activity and data from; its runtime type depends on
     * action, and a mismatch throws ClassCastException in run().
     */
    public final Object target;
    /**
     * Selects the branch in run(); any value outside 0 to 28 falls to the default branch, which
     * expects a PostWriteCallback.
     */
    public final int action;

    public DeferredAction(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        int i = this.action;
        Object obj = this.target;
        switch (i) {
            case 0:
                // Cases 0 and 2 behave the same: both show the image permission refusal toast.
                Context context = ((FileChooserCancelListener) obj).activity;
                NhWithApp.showToast(context.getString(R.string.permission_image_refusal));
                break;
            case 1:
                FileWebViewActivity activity = ((FileChooserCancelListener) obj).activity;
                // These three media permissions exist from API 33; request code 7 is handed back
                // to the activity's permission result callback.
                String[] mediaPermissions = {
                        "android.permission.READ_MEDIA_AUDIO",
                        "android.permission.READ_MEDIA_IMAGES",
                        "android.permission.READ_MEDIA_VIDEO"};
                androidx.core.app.ActivityCompat.requestPermissions(activity, mediaPermissions, 7);
                break;
            case 2:
                Context context2 = ((FileChooserCancelListener) obj).activity;
                NhWithApp.showToast(context2.getString(R.string.permission_image_refusal));
                break;
            case 3:
                ActionClickListener listener4 = (ActionClickListener) obj;
                FileWebViewActivity activity19 = (FileWebViewActivity) listener4.target;
                String articleId = (String) listener4.payload;
                // The identity values and token are read when the action runs, not when it was
                // scheduled.
                RequestParams requestParams3 = new RequestParams();
                requestParams3.put("userId", NhWithApp.userId);
                requestParams3.put("deviceId", NhWithApp.deviceId);
                requestParams3.put("token", NhWithApp.instance.getStringSetting("token"));
                requestParams3.put("articleId", articleId);
                String string5 = activity19.getString(R.string.format_url_param);
                String string6 = activity19.getString(R.string.api_post_item);
                // The format resource combines the base URL, the endpoint and the string form of
                // the parameters, so every value travels in the URL.
                String url3 = String.format(string5, NhWithApp.apiBaseUrl, string6, requestParams3);
                // Codes 6 and 7 select the success and error handling inside FileWebViewCallback.
                FileWebViewCallback fileHandler = new FileWebViewCallback(activity19, 6);
                FileWebViewCallback fileHandler2 = new FileWebViewCallback(activity19, 7);
                // Method 3 is Volley's DELETE; the body is null because all values are in the URL.
                JsonObjectRequest request3 = new JsonObjectRequest(3, url3, null, fileHandler, fileHandler2);
                request3.setRetryPolicy(NhWithApp.retryPolicy);
                NhWithApp.requestQueue.add(request3);
                break;
            case 4:
                DeleteReplyHolder replyHolder = (DeleteReplyHolder) obj;
                FileWebViewActivity activity20 = (FileWebViewActivity) replyHolder.target;
                String replyArticleId = replyHolder.articleId;
                int replyNo = replyHolder.replyNo;
                // A reply number of zero or less is rejected without a request: for example,
                // replyNo 0 hides the overlay and shows the delete error toast.
                if (replyNo <= 0) {
                    activity20.hideOverlay();
                    NhWithApp.showToast(activity20.getString(R.string.deleting_board_item_error));
                } else {
                    RequestParams requestParams4 = new RequestParams();
                    requestParams4.put("userId", NhWithApp.userId);
                    requestParams4.put("deviceId", NhWithApp.deviceId);
                    requestParams4.put("token", NhWithApp.instance.getStringSetting("token"));
                    requestParams4.put("articleId", replyArticleId);
                    requestParams4.put("replyNo", replyNo);
                    String string7 = activity20.getString(R.string.format_url_param);
                    String string8 = activity20.getString(R.string.api_post_reply);
                    String url4 = String.format(string7, NhWithApp.apiBaseUrl, string8, requestParams4);
                    // Codes 8 and 9 are the reply-delete success and error handling in
                    // FileWebViewCallback.
                    FileWebViewCallback fileHandler3 = new FileWebViewCallback(activity20, 8);
                    FileWebViewCallback fileHandler4 = new FileWebViewCallback(activity20, 9);
                    JsonObjectRequest request4 = new JsonObjectRequest(3, url4, null, fileHandler3, fileHandler4);
                    request4.setRetryPolicy(NhWithApp.retryPolicy);
                    NhWithApp.requestQueue.add(request4);
                }
                break;
            // Cases 5 and 6 both only hide the file viewer's overlay.
            case 5:
                ((FileWebViewCallback) obj).activity.hideOverlay();
                break;
            case 6:
                ((FileWebViewCallback) obj).activity.hideOverlay();
                break;
            case 7:
                // Unlike case 3, here the activity is taken from payload rather than target, so
                // the scheduler must store it there; request code 2 comes back with the result.
                androidx.core.app.ActivityCompat.requestPermissions((FileWebViewActivity) ((ActionClickListener) obj).payload, new String[]{"android.permission.CAMERA"}, 2);
                break;
            case 8:
                NhWithApp.showToast(((FileChooserCancelListener) obj).activity.getString(R.string.permission_camera_refusal));
                break;
            case 9:
                FileWebViewActivity activity3 = ((FileChooserCancelListener) obj).activity;
                // Runtime permission requests apply only from API 23, so older versions skip the
                // request.
                if (Build.VERSION.SDK_INT > 22) {
                    String[] permissions = {
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE"};
                    androidx.core.app.ActivityCompat.requestPermissions(activity3, permissions, 1);
                }
                break;
            case 10:
                String str;
                PostViewActivity activity4 = ((PostViewClickListener) obj).activity;
                BoardArticleContents boardArticleContents = activity4.boardContents;
                BoardArticle boardArticle;
                // The id comes from the loaded article first and falls back to the post item. For
                // example, null boardContents with postItem.articleId set uses that id, while a
                // null postItem ends in the error toast.
                if (boardArticleContents == null || (boardArticle = boardArticleContents.article) == null
                        || (str = boardArticle.articleId) == null) {
                    PostItem postItem = activity4.postItem;
                    if (postItem == null) {
                        activity4.hideOverlay();
                        NhWithApp.showToast(activity4.getString(R.string.deleting_board_item_error));
                        // Returning here has the same effect as break, since nothing follows the
                        // switch.
                        return;
                    }
                    str = postItem.articleId;
                }
                // The fallback id may itself be null, which takes the same error path.
                if (str == null) {
                    activity4.hideOverlay();
                    NhWithApp.showToast(activity4.getString(R.string.deleting_board_item_error));
                } else {
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("userId", NhWithApp.userId);
                    requestParams.put("deviceId", NhWithApp.deviceId);
                    requestParams.put("token", NhWithApp.instance.getStringSetting("token"));
                    requestParams.put("articleId", str);
                    String string = activity4.getString(R.string.format_url_param);
                    String string2 = activity4.getString(R.string.api_post_item);
                    String url = String.format(string, NhWithApp.apiBaseUrl, string2, requestParams);
                    // Codes 3 and 4 are the delete success and error handling in
                    // PostViewResponseHandler.
                    PostViewResponseHandler responseHandler = new PostViewResponseHandler(activity4, 3);
                    PostViewResponseHandler cb = new PostViewResponseHandler(activity4, 4);
                    JsonObjectRequest request = new JsonObjectRequest(3, url, null, responseHandler, cb);
                    request.setRetryPolicy(NhWithApp.retryPolicy);
                    NhWithApp.requestQueue.add(request);
                }
                break;
            case 11:
                PostViewActivity activity5 = ((PostViewClickListener) obj).activity;
                // The pin toggle sends a JSON body rather than query parameters.
                JSONObject json = new JSONObject();
                try {
                    json.put("userId", NhWithApp.userId);
                    json.put("deviceId", NhWithApp.deviceId);
                    json.put("token", NhWithApp.instance.getStringSetting("token"));
                    // Requires boardContents and its article to be loaded when this runs.
                    json.put("articleId", activity5.boardContents.article.articleId);
                    // Sends the negation of the current flag, under a key taken from a string
                    // resource: a pinned article (true) sends false, and an unpinned one sends
                    // true.
                    json.put(activity5.getString(R.string.board_pinned), !activity5.boardContents.article.pinned);
                    String url = UrlBuilder.build(NhWithApp.apiBaseUrl, activity5.getString(R.string.api_post_pin));
                    PostViewResponseHandler responseHandler = new PostViewResponseHandler(activity5, 1);
                    PostViewResponseHandler cb2 = new PostViewResponseHandler(activity5, 2);
                    // Method 2 is Volley's PUT.
                    JsonObjectRequest request = new JsonObjectRequest(2, url, json, responseHandler, cb2);
                    request.setRetryPolicy(NhWithApp.retryPolicy);
                    NhWithApp.requestQueue.add(request);
                } catch (JSONException e) {
                    activity5.hideOverlay();
                    NhWithApp.showToast(activity5.getString(R.string.error_device_info));
                    e.printStackTrace();
                }
                break;
            case 12:
                PostViewConfirmListener listener = (PostViewConfirmListener) obj;
                PostViewActivity activity6 = listener.activity;
                // The listener's mode is the comment number, sent under the key named by
                // board_comment_no.
                int i3 = listener.mode;
                RequestParams requestParams2 = new RequestParams();
                requestParams2.put("userId", NhWithApp.userId);
                requestParams2.put("deviceId", NhWithApp.deviceId);
                requestParams2.put("token", NhWithApp.instance.getStringSetting("token"));
                requestParams2.put("articleId", activity6.boardContents.article.articleId);
                requestParams2.put(activity6.getString(R.string.board_comment_no), i3);
                String string3 = activity6.getString(R.string.format_url_param);
                String string4 = activity6.getString(R.string.api_post_comment);
                String url2 = String.format(string3, NhWithApp.apiBaseUrl, string4, requestParams2);
                // Codes 9 and 10 are the comment-delete success and error handling.
                PostViewResponseHandler responseHandler2 = new PostViewResponseHandler(activity6, 9);
                PostViewResponseHandler cb3 = new PostViewResponseHandler(activity6, 10);
                JsonObjectRequest request2 = new JsonObjectRequest(3, url2, null, responseHandler2, cb3);
                request2.setRetryPolicy(NhWithApp.retryPolicy);
                NhWithApp.requestQueue.add(request2);
                break;
            case 13:
                ActionClickListener listener2 = (ActionClickListener) obj;
                PostViewActivity activity7 = (PostViewActivity) listener2.target;
                // The payload is the clicked view; the evaluation type comes from the loaded
                // article.
                activity7.evaluatePoll((View) listener2.payload, activity7.boardContents.article.evalType);
                break;
            case 14:
                PostViewActivity activity11 = ((PostViewResponseHandler) obj).activity;
                activity11.hideOverlay();
                break;
            case 15:
                PostViewResponseHandler handler4 = (PostViewResponseHandler) obj;
                // Cases 15, 16 and 17 all run the same back handling on the handler's activity.
                PostViewActivity.handleBack(handler4.activity);
                break;
            case 16:
                PostViewResponseHandler handler6 = (PostViewResponseHandler) obj;
                PostViewActivity.handleBack(handler6.activity);
                break;
            case 17:
                PostViewResponseHandler handler5 = (PostViewResponseHandler) obj;
                PostViewActivity.handleBack(handler5.activity);
                break;
            case 18:
                PostViewResponseHandler handler3 = (PostViewResponseHandler) obj;
                // Asks the activity to fetch the article again.
                PostViewActivity.requestArticle(handler3.activity);
                break;
            case 19:
                PostViewActivity activity10 = ((PostViewResponseHandler) obj).activity;
                // The loaded contents are cleared first; PostActionRunnable action 17 then runs
                // after 20 ms on the activity's handler.
                activity10.boardContents = null;
                PostActionRunnable runnable = new PostActionRunnable(activity10, 17);
                activity10.handler.postDelayed(runnable, 20L);
                break;
            case 20:
                // Cases 20 and 21 expect an ActivityHolder whose target is the post view activity.
                PostViewActivity activity9 = (PostViewActivity) ((ActivityHolder) obj).target;
                activity9.hideOverlay();
                break;
            case 21:
                PostViewActivity activity8 = (PostViewActivity) ((ActivityHolder) obj).target;
                activity8.hideOverlay();
                break;
            case 22:
                PostViewActivity activity12 = ((PostViewResponseHandler) obj).activity;
                activity12.hideOverlay();
                break;
            case 23:
                // Cases 23 and 24 are posted by PostWebViewClient when a page finishes and only
                // hide the overlay.
                PostViewActivity activity2 = ((PostWebViewClient) obj).activity;
                activity2.hideOverlay();
                break;
            case 24:
                PostViewActivity activity13 = ((PostWebViewClient) obj).activity;
                activity13.hideOverlay();
                break;
            case 25:
                ActionClickListener listener3 = (ActionClickListener) obj;
                PostWriteActivity activity14 = (PostWriteActivity) listener3.target;
                AttachFile attachFile = (AttachFile) listener3.payload;
                BoardArticleContents boardArticleContents2 = activity14.articleContents;
                // Acts only when the article has a file list. The removed file is moved into
                // pendingList, which is created on first use, so it stays recorded after leaving
                // files.
                if (boardArticleContents2 != null && boardArticleContents2.files != null) {
                    if (activity14.pendingList == null) {
                        activity14.pendingList = new ArrayList<>();
                    }
                    activity14.pendingList.add(attachFile);
                    activity14.articleContents.files.remove(attachFile);
                    HeightResizeListView listView = activity14.findViewById(R.id.list_attach_file);
                    ((AttachFileAdapter) listView.getAdapter()).notifyDataSetChanged();
                    if (activity14.articleContents.files.isEmpty()) {
                        // 8 is View.GONE, so the files section is hidden once its last file is
                        // removed.
                        activity14.findViewById(R.id.layout_files).setVisibility(8);
                    }
                }
                break;
            case 26:
                PostWriteActivity activity15 = ((DialogClickListener) obj).activity;
                int countback = activity15.mode;
                // Mode 2 or the isPoll flag marks a poll post. A poll needs at least one item and
                // a nonzero end year and hour; each failed check shows a toast and returns.
                if (countback == 2 || activity15.isPoll) {
                    if (activity15.pollItems.isEmpty()) {
                        NhWithApp.showToast(activity15.getString(R.string.poll_item_count_min_limit));
                        return;
                    }
                    if (activity15.endYear == 0 || activity15.endHour == 0) {
                        NhWithApp.showToast(activity15.getString(R.string.poll_choice_last_date_hint));
                        return;
                    }
                }
                String title = activity15.getValidatedTitle();
                // A null title means the title check failed, and nothing is submitted.
                if (title != null) {
                    activity15.isSubmitting = true;
                    int count = activity15.writeItems.size();
                    WriteItem sendInfo = null;
                    // Stops at the first item of type 2. If no item has that type, sendInfo ends
                    // as the last item and the check below skips the upload.
                    for (int i4 = 0; i4 < count; ++i4) {
                        sendInfo = (WriteItem) activity15.writeItems.get(i4);
                        if (sendInfo.type == 2) {
                            break;
                        }
                    }
                    if (sendInfo.type == 2) {
                        Uri uri = sendInfo.uriGif;
                        // Queries the content resolver for the DATA column of the item's URI;
                        // filePath stays null when the cursor is null, empty or lacks the column.
                        String[] PROJECTION = {MediaStore.Images.Media.DATA};
                        String filePath = null;
                        Cursor cursor = activity15.getContentResolver().query(uri, PROJECTION, null, null, null);
                        if (cursor == null) {
                            filePath = null;
                        } else {
                            if (cursor.moveToFirst()) {
                                try {
                                    int filePathIndex =  cursor.getColumnIndexOrThrow(PROJECTION[0]);
                                    filePath = cursor.getString(filePathIndex);
                                } catch (IllegalArgumentException ie) {
                                    ie.printStackTrace();
                                }
                            }
                            // The cursor is closed whether or not a row was read.
                            cursor.close();
                        }
                        // Any earlier task is cancelled with interruption and dropped before the
                        // new one replaces it.
                        if (activity15.loadTask != null) {
                            activity15.loadTask.cancel(true);
                            activity15.loadTask = null;
                        }
                        String serverUrl = UrlBuilder.build("https://files.example", activity15.getString(R.string.api_file_upload));
                        // Code 12 selects the upload handling in PostWriteCallback.
                        PostWriteCallback postwriteCallback = new PostWriteCallback(activity15, 12);
                        String boardId = activity15.articleContents.article.boardId;
                        // Looks up the current user's name in the local contact table; userName
                        // stays null when the query throws or finds no row.
                        String query = "SELECT name FROM tb_contact WHERE userId = ?";
                        String userName = null;
                        SQLiteDatabase db = WithDatabase.getInstance(activity15).getReadableDatabase();
                        Cursor contactCursor = null;
                        try {
                            contactCursor = db.rawQuery(query, new String[]{String.valueOf(NhWithApp.userId)});
                        } catch (SQLiteException se) {
                            se.printStackTrace();
                        }
                        if (contactCursor != null) {
                            if (contactCursor.moveToFirst()) {
                                int groupIndex = 0;
                                try {
                                    groupIndex = contactCursor.getColumnIndex("name");
                                } catch (IllegalArgumentException ie) {
                                    ie.printStackTrace();
                                }
                                userName = contactCursor.getString(groupIndex);
                            }
                            contactCursor.close();
                        }
                        String groupId = activity15.groupId;
                        VideoUploadTask uploadTask = new VideoUploadTask();
                        // The task's progress counters and stream fields are reset before its
                        // inputs are set.
                        uploadTask.uploadedBytes = 0;
                        uploadTask.totalBytes = 0;
                        uploadTask.connection = null;
                        uploadTask.fileStream = null;
                        uploadTask.outputStream = null;
                        uploadTask.serverUrl = serverUrl;
                        uploadTask.item = sendInfo;
                        uploadTask.videoUri = sendInfo.uriGif;
                        uploadTask.callback = postwriteCallback;
                        uploadTask.boardId = boardId;
                        uploadTask.userName = userName;
                        uploadTask.groupId = groupId;
                        // Kept on the activity so that a later submit can cancel it above.
                        activity15.loadTask = uploadTask;

                        // Builds a non-cancelable upload dialog with no title bar and keeps its
                        // text views and progress bar on the activity, with progress starting at
                        // 0.
                        activity15.dialog = new Dialog(activity15);
                        activity15.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        activity15.dialog.setContentView(R.layout.dialog_file_upload);
                        activity15.dialog.setTitle(activity15.getString(R.string.file_upload_title));
                        activity15.dialogMessageView = activity15.dialog.findViewById(R.id.tv_title);
                        activity15.dialogTitleView = activity15.dialog.findViewById(R.id.tv_current_progress);
                        activity15.dialogTitleView.setText(activity15.getString(R.string.file_upload_start));
                        activity15.dialog.setCancelable(false);
                        activity15.progressBar = activity15.dialog.findViewById(R.id.progress_bar);
                        activity15.progressBar.setProgress(0);
                        // The resolved path, which may be null, is the task's only argument.
                        activity15.loadTask.execute(new String[]{filePath});
                    }
                }
                break;
            case 27:
                // Action 27 only hides the editor's overlay.
                PostWriteCallback cb4 = ((PostWriteCallback) obj);
                PostWriteActivity activity16 = cb4.activity;
                activity16.hideOverlay();
                break;
            case 28:
                PostWriteCallback cb2 = ((PostWriteCallback) obj);
                // Action 28 sends the edit result and finishes without hiding the overlay first.
                PostWriteActivity.sendEditResultAndFinish(cb2.activity);
                break;
            default:
                // Every other code, including any unknown one, hides the overlay and then sends
                // the edit result and finishes.
                PostWriteCallback cb = (PostWriteCallback) obj;
                PostWriteActivity activity18 = cb.activity;
                activity18.hideOverlay();
                PostWriteActivity.sendEditResultAndFinish(cb.activity);
                break;
        }
    }
}
