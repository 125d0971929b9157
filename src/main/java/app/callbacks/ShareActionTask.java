/*
 * Runs one of many actions on a ShareActivity, chosen by the integer code given at construction;
 * run() switches on that code. The actions set up the board-post or message screen, pick
 * receivers, dates, photos and crops, and send a post or message as a Volley POST whose replies go
 * to ShareCallback. All of them read and write fields of the activity, plus static maps on
 * NhWithApp (bitmapCache, fileCache) used to hand the receiver selection to another screen and
 * back. Code 17 creates the contact maps that codes 3, 5 and 15 read, so it must run before them.
 * Code 14 sends to a board in board mode; code 15 sends a message to the chosen receivers.
 */
package app.callbacks;

import com.android.volley.toolbox.JsonObjectRequest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ShareActivity;
import com.brisabex.with.data.BoardItem;
import com.brisabex.with.data.GroupIdentity;
import com.brisabex.with.data.WriteItem;
import com.brisabex.with.member.ChoiceOtherCompanyActivity;
import com.brisabex.with.message.ReceiversActivity;
import com.brisabex.with.view.HeightResizeListView;
import com.brisabex.with.view.InputEditText;

import app.db.WithDatabase;
import app.message.ContactLoadTask;
import app.ui.StyledArrayAdapter;
import util.JsonMapperProvider;
import util.UrlBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds one fixed action and activity, so running it again repeats the same action.
 * Most branches touch views and must run on the UI thread, but branch 10 must not.
 */
public final class ShareActionTask implements Runnable {
    /**
     * Selects the branch in run(): codes 0 to 17 each have a case, and any other value falls to
     * default, which resets the evaluation option to 0.
     */
    public final int action;
    /**
     * The activity whose fields, views and listeners every branch reads or changes.
     */
    public final ShareActivity activity;
    public ShareActionTask(final ShareActivity shareActivity, final int code) {
        this.action=code;
        this.activity=shareActivity;
    }

    @Override
    public final void run() {
        // Local copy read by every branch below.
        final ShareActivity shareActivity = this.activity;
        switch(this.action) {
            case 0: {
                final int defaultIndex = ShareActivity.DEFAULT_INDEX;
                // Evaluation option 1 makes the board send in branch 14 add evalType LIKE for
                // boards that are not WLOG; the default branch sets it back to 0.
                shareActivity.setEvalOption(1);
                break;
            }
            case 1: {
                final int defaultIndex = ShareActivity.DEFAULT_INDEX;
                shareActivity.openGroupChooser();
                break;
            }
            case 2: {
                final int defaultIndex = ShareActivity.DEFAULT_INDEX;
                // Opens the other-company chooser with mode 1 and the uninstall display flag on;
                // its result comes back through the activity's onActivityResult under request code
                // 1011.
                final Intent intent = new Intent(shareActivity, ChoiceOtherCompanyActivity.class);
                intent.putExtra(shareActivity.getString(R.string.key_mode), 1);
                intent.putExtra(shareActivity.getString(R.string.key_display_uninstall), true);
                shareActivity.startActivityForResult(intent, 1011);
                break;
            }
            case 3: {
                // With no receivers chosen in either map there is nothing to list yet, so the
                // group chooser opens instead of the receivers screen.
                if (shareActivity.selectedContacts.isEmpty() && shareActivity.pendingContacts.isEmpty()) {
                    shareActivity.openGroupChooser();
                }
                else {
                    // The static caches carry the current selection to the receivers screen
                    // started below. They are cleared first, so they hold only this activity's
                    // selection and no entries from an earlier hand-off. Branch 5 reads
                    // bitmapCache back.
                    NhWithApp.bitmapCache.clear();
                    if (!shareActivity.selectedContacts.isEmpty()) {
                        NhWithApp.bitmapCache.putAll(shareActivity.selectedContacts);
                    }
                    // The file cache is only touched when employee search is on, because branch 17
                    // sets hasPendingContacts only in that case.
                    if (shareActivity.hasPendingContacts) {
                        NhWithApp.fileCache.clear();
                        if (!shareActivity.pendingContacts.isEmpty()) {
                            NhWithApp.fileCache.putAll(shareActivity.pendingContacts);
                        }
                    }
                    // Request code 3003 identifies this result in the activity's onActivityResult.
                    shareActivity.startActivityForResult(new Intent(shareActivity, ReceiversActivity.class), 3003);
                }
                break;
            }
            case 4: {
                final int defaultIndex = ShareActivity.DEFAULT_INDEX;
                DatePickerDialog datePickerDialog;
                // Below API 23 the picker uses the Holo light panel theme; from 23 on it uses the
                // default theme. The activity is the date listener, so the chosen date is
                // delivered to it. The dialog opens on selectedYear, selectedMonth and
                // selectedDay, which branch 17 sets to today, with a zero-based month as in
                // Calendar.
                if (Build.VERSION.SDK_INT < 23) {
                    datePickerDialog = new DatePickerDialog((Context)shareActivity, android.R.style.Theme_Holo_Light_Panel, (DatePickerDialog.OnDateSetListener)shareActivity, shareActivity.selectedYear, shareActivity.selectedMonth, shareActivity.selectedDay);
                }
                else {
                    datePickerDialog = new DatePickerDialog((Context)shareActivity, (DatePickerDialog.OnDateSetListener)shareActivity, shareActivity.selectedYear, shareActivity.selectedMonth, shareActivity.selectedDay);
                }
                datePickerDialog.show();
                break;
            }
            case 5: {
                // Replaces the selection with whatever is in bitmapCache, then empties the cache
                // so the next hand-off starts empty. If the cache is empty, the selection stays
                // empty.
                shareActivity.selectedContacts.clear();
                if (!NhWithApp.bitmapCache.isEmpty()) {
                    shareActivity.selectedContacts.putAll(NhWithApp.bitmapCache);
                    NhWithApp.bitmapCache.clear();
                }
                // Pending contacts are merged with true only when employee search is on; branch 6
                // always merges them with false.
                if (shareActivity.hasPendingContacts) {
                    ShareActivity.mergePendingContacts(shareActivity, true);
                }
                // Rebuilds the receiver label from the updated maps.
                ShareActivity.updateReceiverText(shareActivity);
                break;
            }
            case 6: {
                ShareActivity.mergePendingContacts(shareActivity, false);
                ShareActivity.updateReceiverText(shareActivity);
                break;
            }
            case 7: {
                // The photo limit is 20 in board mode (shareMode 0) and 3 in message mode. For
                // example, in message mode with 3 images already attached, 3 < 3 is false, so the
                // capture is deleted and the over-limit toast is shown.
                int maxPhotoCount;
                if (shareActivity.shareMode == 0) {
                    maxPhotoCount = 20;
                }
                else {
                    maxPhotoCount = 3;
                }
                if (shareActivity.attachedImageCount < maxPhotoCount) {
                    Bitmap loadBitmap = null;
                    // Below API 23 cameraUri is read as a file path; from 23 on it is a content
                    // URI, decoded and deleted through the content resolver.
                    if (Build.VERSION.SDK_INT < 23) {
                        final String path = shareActivity.cameraUri.getPath();
                        loadBitmap = NhWithApp.instance.loadBitmapFromPath(path);
                        // If decoding fails, the capture is deleted and the branch ends without a
                        // toast, so the image count stays the same. A null path skips the delete.
                        if (loadBitmap == null) {
                            if (path != null) {
                                new File(path).delete();
                                break;
                            }
                            break;
                        }
                    }
                    else {
                        loadBitmap = NhWithApp.instance.loadScaledBitmap(shareActivity.cameraUri);
                        if (loadBitmap == null) {
                            shareActivity.getContentResolver().delete(shareActivity.cameraUri, null, null);
                            break;
                        }
                    }
                    // After the image is added, focus moves to the new last item and
                    // cursorPosition is set to -1. Both notify calls make the list redraw from the
                    // updated items.
                    shareActivity.addImageItem(loadBitmap);
                    shareActivity.messageAdapter.focusedPosition = shareActivity.messageItems.size() - 1;
                    shareActivity.messageAdapter.cursorPosition = -1;
                    shareActivity.messageAdapter.notifyDataSetChanged();
                    shareActivity.messageAdapter.notifyDataSetInvalidated();
                    // The decoded bitmap is what gets attached, so the captured source is deleted
                    // once it has been read, in either API branch.
                    if (Build.VERSION.SDK_INT < 23) {
                        final String path2 = shareActivity.cameraUri.getPath();
                        if (path2 != null) {
                            new File(path2).delete();
                        }
                    }
                    else {
                        shareActivity.getContentResolver().delete(shareActivity.cameraUri, null, null);
                    }
                }
                else {
                    // Over the limit, the capture is still deleted so it does not stay on storage,
                    // and then a toast chosen by the mode is shown.
                    if (Build.VERSION.SDK_INT < 23) {
                        final String path3 = shareActivity.cameraUri.getPath();
                        if (path3 != null) {
                            new File(path3).delete();
                        }
                    }
                    else {
                        shareActivity.getContentResolver().delete(shareActivity.cameraUri, null, null);
                    }
                    if (shareActivity.shareMode == 0) {
                        NhWithApp.showToast(shareActivity.getString(R.string.image_file_excess));
                    }
                    else {
                        NhWithApp.showToast(shareActivity.getString(R.string.message_image_file_excess));
                    }
                    break;
                }
                break;
            }
            case 8: {
                final int defaultIndex = ShareActivity.DEFAULT_INDEX;
                // Runs the activity's handling of the intent it was started with.
                shareActivity.handleIncomingIntent();
                break;
            }
            case 9: {
                // Without a captured or picked URI there is nothing to crop, so the branch does
                // nothing.
                final Uri selectedUri = shareActivity.cameraUri;
                if (selectedUri != null) {
                    final String string = selectedUri.toString();
                    // The name is the part after the last '/' (character 47). For example,
                    // ".../images/abc.jpg" gives "abc.jpg".
                    final String substring = string.substring(string.lastIndexOf(47) + 1);
                    if (Build.VERSION.SDK_INT < 23) {
                        // cameraUri is replaced with what the crop helper returns, so later steps
                        // that read cameraUri use that value instead of the source.
                        shareActivity.cameraUri = NhWithApp.instance.startCropLegacy(shareActivity, selectedUri, substring);
                        break;
                    }
                    shareActivity.cameraUri = NhWithApp.instance.startCropModern(shareActivity, selectedUri, substring);
                    break;
                }
                break;
            }
            case 10: {
                final int defaultIndex = ShareActivity.DEFAULT_INDEX;
                // Glide requires clearDiskCache to run off the main thread, so this action has to
                // be run by a background executor, not posted to the UI thread.
                Glide.get((Context)shareActivity).clearDiskCache();
                break;
            }
            case 11: {
                shareActivity.onBackPressed();
                break;
            }
            case 12: {
                // The cursor item is located before the camera starts. The returned URI is kept in
                // cameraUri, where branches 7 and 9 read the capture later.
                ShareActivity.locateCursorItem(shareActivity);
                shareActivity.cameraUri = NhWithApp.instance.requestCamera(shareActivity);
                break;
            }
            case 13: {
                ShareActivity.locateCursorItem(shareActivity);
                // Same as branch 12 but through the media picker; its returned URI also replaces
                // cameraUri.
                shareActivity.cameraUri = NhWithApp.instance.pickMedia(shareActivity, 11, false, null);
                break;
            }
            case 14: {
                // Checks run in order and stop at the first failure: a real group must be chosen
                // (id "0" is the placeholder that branch 16 puts first), then a board other than
                // "none". For boards that are not WLOG, the title must be non-empty and at most 80
                // characters, so an 81-character title is rejected here.
                if (shareActivity.selectedGroup == null || "0".equals(shareActivity.selectedGroup.groupId)) {
                    NhWithApp.showToast(shareActivity.getString(R.string.group_choice_notice));
                }
                else if ("none".equals(shareActivity.selectedBoardId)) {
                    NhWithApp.showToast(shareActivity.getString(R.string.group_board_choice_notice));
                }
                else {
                    String title = JsonMapperProvider.getTrimmedText((EditText)shareActivity.findViewById(R.id.et_title));
                    if (!"WLOG".equals(shareActivity.selectedGroup.boardType)) {
                        if (title.isEmpty()) {
                            NhWithApp.showToast(shareActivity.getString(R.string.msg_title_hint));
                            break;
                        }
                        if (title.length() > 80) {
                            NhWithApp.showToast(shareActivity.getString(R.string.share_title_limit));
                            break;
                        }
                    }
                    // From here on, every failure path calls hideLoading. On success the loading
                    // state stays on until ShareCallback handles the reply.
                    shareActivity.showLoading();
                    final StringBuilder content = new StringBuilder();
                    final InputEditText inputEditText = (InputEditText)shareActivity.findViewById(R.id.ed_message);
                    // Visibility 0 (VISIBLE) means the single message editor is in use, and its
                    // newlines are turned into <br>. Otherwise appendContents builds the content
                    // from the message list and returns the title to use.
                    if (inputEditText.getVisibility() == 0) {
                        final String messageText = inputEditText.getText().toString();
                        content.append(messageText.replace("\n", "<br>"));
                        // blog posts without a title take it from the message text
                        if ("WLOG".equals(shareActivity.selectedGroup.boardType) && title.isEmpty()) {
                            // A message over 80 characters gives its first 77 characters, trimmed,
                            // plus "...", so the title is at most 80 characters. For example, a
                            // 100-character message gives 77 + 3 = 80.
                            if (messageText.length() > 80) {
                                title = UrlBuilder.build(messageText.substring(0, 77).trim(), "...");
                            }
                            else {
                                title = messageText.trim();
                            }
                        }
                    }
                    else {
                        title = shareActivity.appendContents(title, content);
                    }
                    // A post with no content is rejected even if it has a title.
                    if (content.length() == 0) {
                        shareActivity.hideLoading();
                        NhWithApp.showToast(shareActivity.getString(R.string.msg_edit_hint));
                    }
                    else {
                        // An empty title is replaced with a fixed fallback string, so the request
                        // always carries a title.
                        if (title.isEmpty()) {
                            title = "\uc81c\ubaa9\uc5c6\uc74c";
                        }
                        // A null board id ends the send silently after hiding the loading state;
                        // "none" was already rejected above.
                        if (shareActivity.selectedBoardId == null) {
                            shareActivity.hideLoading();
                        }
                        else {
                            final JSONObject jsonObject = new JSONObject();
                            // content size limit in megabytes
                            if (content.length() / 1048576.0f > 10.0f) {
                                shareActivity.hideLoading();
                                NhWithApp.showToast(shareActivity.getString(R.string.contents_files_excess));
                            }
                            else {
                                final Switch switch1 = (Switch)shareActivity.findViewById(R.id.switch_push_reply);
                                try {
                                    // Each request carries the user id, device id and the stored
                                    // token.
                                    jsonObject.put("userId", (Object)NhWithApp.userId);
                                    jsonObject.put("deviceId", (Object)NhWithApp.deviceId);
                                    jsonObject.put("token", (Object)NhWithApp.instance.getStringSetting("token"));
                                    jsonObject.put("boardId", (Object)shareActivity.selectedBoardId);
                                    // An empty articleId with a board id sends the post as a new
                                    // article.
                                    jsonObject.put("articleId", (Object)"");
                                    jsonObject.put(shareActivity.getString(R.string.board_item_title), (Object)title);
                                    if (shareActivity.draftMessage != null) {
                                        jsonObject.put(shareActivity.getString(R.string.key_thumbnail_url), (Object)shareActivity.draftMessage);
                                    }
                                    // The wake-up push flag is always sent as true.
                                    jsonObject.put(shareActivity.getString(R.string.board_wake_up_push), true);
                                    // WLOG boards always get push on and LIKE evaluation. Other
                                    // boards take push from the switch and send LIKE only when
                                    // branch 0 set evalOption to 1.
                                    if (shareActivity.selectedGroup != null && "WLOG".equals(shareActivity.selectedGroup.boardType)) {
                                        jsonObject.put(shareActivity.getString(R.string.board_use_push), true);
                                        jsonObject.put("evalType", (Object)"LIKE");
                                    }
                                    else {
                                        final Switch switch2 = (Switch)shareActivity.findViewById(R.id.switch_push);
                                        jsonObject.put(shareActivity.getString(R.string.board_use_push), switch2.isChecked());
                                        if (shareActivity.evalOption == 1) {
                                            jsonObject.put("evalType", (Object)"LIKE");
                                        }
                                    }
                                    jsonObject.put(shareActivity.getString(R.string.board_use_push_reply), switch1.isChecked());
                                    // Link-preview fields are added only when their source field
                                    // is non-null. The og title sends the post title; draftText
                                    // only decides whether it is included.
                                    if (shareActivity.sharedUrl != null) {
                                        jsonObject.put(shareActivity.getString(R.string.board_og_url), (Object)shareActivity.sharedUrl);
                                    }
                                    if (shareActivity.draftText != null) {
                                        jsonObject.put(shareActivity.getString(R.string.board_og_title), (Object)title);
                                    }
                                    if (shareActivity.thumbnailUrl != null) {
                                        jsonObject.put(shareActivity.getString(R.string.board_og_image), (Object)shareActivity.thumbnailUrl);
                                    }
                                    if (shareActivity.draftLink != null) {
                                        jsonObject.put(shareActivity.getString(R.string.board_og_des), (Object)shareActivity.draftLink);
                                    }
                                    jsonObject.put(shareActivity.getString(R.string.board_content), (Object)content.toString());
                                    // Method 1 is a POST in Volley. ShareCallback code 1 is the
                                    // response listener and code 2 the error listener.
                                    final JsonObjectRequest request = new JsonObjectRequest(1, UrlBuilder.build(NhWithApp.apiBaseUrl, shareActivity.getString(R.string.api_sns_share)), jsonObject, new ShareCallback(shareActivity, 1), new ShareCallback(shareActivity, 2));
                                    // The shared retry policy applies, and the share tag lets the
                                    // queue cancel all share requests together.
                                    request.setRetryPolicy(NhWithApp.retryPolicy);
                                    request.setTag(shareActivity.getString(R.string.tag_share));
                                    NhWithApp.requestQueue.add(request);
                                }
                                catch (JSONException ex) {
                                    // If building the JSON fails, nothing is sent; loading is
                                    // hidden and an error toast is shown.
                                    shareActivity.hideLoading();
                                    NhWithApp.showToast(shareActivity.getString(R.string.error_device_info));
                                    ex.printStackTrace();
                                }
                            }
                        }
                        // The content was already copied into the JSON by toString, so clearing
                        // the builder does not change the queued request.
                        content.delete(0, content.length());
                    }
                }
                break;
            }
            case 15: {
                // A message needs at least one receiver in either map; branch 17 creates both
                // maps.
                if (shareActivity.selectedContacts.isEmpty() && shareActivity.pendingContacts.isEmpty()) {
                    NhWithApp.showToast(shareActivity.getString(R.string.msg_receiver_hint));
                    break;
                }
                // Only the 80-character limit applies here. An empty title is allowed and is
                // filled in from the text further down.
                String title = JsonMapperProvider.getTrimmedText((EditText)shareActivity.findViewById(R.id.et_title));
                if (title.length() > 80) {
                    NhWithApp.showToast(shareActivity.getString(R.string.share_title_limit));
                    break;
                }
                shareActivity.showLoading();
                final InputEditText inputEditText2 = (InputEditText)shareActivity.findViewById(R.id.ed_message);
                final StringBuilder content = new StringBuilder();
                // As in branch 14, the editor's newlines become <br> and a long message gives its
                // first 77 characters plus "...", but here the title is not trimmed.
                if (inputEditText2.getVisibility() == 0) {
                    final String messageText = inputEditText2.getText().toString();
                    content.append(messageText.replace("\n", "<br>"));
                    if (title.isEmpty()) {
                        if (messageText.length() > 80) {
                            title = UrlBuilder.build(messageText.substring(0, 77), "...");
                        }
                        else {
                            title = messageText;
                        }
                    }
                }
                else {
                    // The title returned by appendContents is not used, so the title keeps the
                    // editor's value.
                    shareActivity.appendContents(title, content);
                }
                // The length is taken once and reused to clear the builder on every exit below.
                final int length = content.length();
                // A message with a GIF attached is refused. Loading was already shown, so it is
                // hidden here.
                if (shareActivity.hasGifAttached) {
                    shareActivity.hideLoading();
                    NhWithApp.showToast(shareActivity.getString(R.string.share_message_gif_limit));
                    content.delete(0, length);
                    break;
                }
                if (length == 0) {
                    shareActivity.hideLoading();
                    NhWithApp.showToast(shareActivity.getString(R.string.msg_edit_hint));
                    break;
                }
                // without a title, take it from the text items of the message list
                if (inputEditText2.getVisibility() == 8 && title.isEmpty()) {
                    final int itemCount = shareActivity.messageItems.size();
                    final HeightResizeListView heightResizeListView = (HeightResizeListView)shareActivity.findViewById(R.id.list_message);
                    String itemText = null;
                    for (int k = 0; k < itemCount; ++k) {
                        if (((WriteItem)shareActivity.messageItems.get(k)).type == 0) {
                            final View childAt = heightResizeListView.getChildAt(k);
                            if (childAt != null) {
                                final EditText editText = (EditText)childAt.findViewById(R.id.ed_message);
                                if (editText != null) {
                                    itemText = editText.getText().toString();
                                    final int length2 = itemText.length();
                                    if (length2 == 0) {
                                        continue;
                                    }
                                    if (length2 > 80) {
                                        title = UrlBuilder.build(itemText.substring(0, 77), "...");
                                    }
                                    else {
                                        title = itemText;
                                    }
                                }
                            }
                        }
                    }
                    title = title.trim();
                    // The fixed fallback title is used when the trimmed title is empty, when no
                    // text item was read, or when the last text read was only one or two newlines.
                    if (title.isEmpty() || itemText == null || itemText.equals("\n") || itemText.equals("\n\n")) {
                        title = "\uc81c\ubaa9\uc5c6\uc74c";
                    }
                }
                // content size limit in megabytes
                if (content.length() / 1048576.0f > 2.0f) {
                    shareActivity.hideLoading();
                    NhWithApp.showToast(shareActivity.getString(R.string.contents_excess));
                    content.delete(0, length);
                    break;
                }
                final JSONObject jsonObject2 = new JSONObject();
                // Receiver ids are the keys of selectedContacts, followed by the pending keys when
                // employee search is on. A key in both maps appears twice.
                final JSONArray jsonArray = new JSONArray();
                if (!shareActivity.selectedContacts.isEmpty()) {
                    for (String receiverId : (Set<String>)shareActivity.selectedContacts.keySet()) {
                        jsonArray.put(receiverId);
                    }
                }
                if (shareActivity.hasPendingContacts && !shareActivity.pendingContacts.isEmpty()) {
                    for (String receiverId : (Set<String>)shareActivity.pendingContacts.keySet()) {
                        jsonArray.put(receiverId);
                    }
                }
                // 0 means no expiry. A date counts as chosen only when the date label no longer
                // shows the placeholder text. The expiry is then 23:59:59 local time on the chosen
                // day, in epoch milliseconds.
                long n = 0L;
                if (!((TextView)shareActivity.findViewById(R.id.tv_d_day)).getText().toString().equals(shareActivity.getString(R.string.msg_date_choice))) {
                    final Calendar instance = Calendar.getInstance();
                    instance.set(shareActivity.selectedYear, shareActivity.selectedMonth, shareActivity.selectedDay, 23, 59, 59);
                    n = instance.getTimeInMillis();
                }
                try {
                    jsonObject2.put("userId", (Object)NhWithApp.userId);
                    jsonObject2.put("deviceId", (Object)NhWithApp.deviceId);
                    jsonObject2.put("token", (Object)NhWithApp.instance.getStringSetting("token"));
                    jsonObject2.put(shareActivity.getString(R.string.board_item_title), (Object)title);
                    jsonObject2.put(shareActivity.getString(R.string.key_group_user_ids), (Object)jsonArray);
                    if (n == 0L) {
                        // With no expiry, the string "null" is sent, not a JSON null.
                        jsonObject2.put("expirationDttm", (Object)"null");
                    }
                    else {
                        jsonObject2.put("expirationDttm", n);
                    }
                    jsonObject2.put("encrypted", true);
                    jsonObject2.put(shareActivity.getString(R.string.board_content), (Object)content.toString());
                    // Method 1 is a POST to the message endpoint. ShareCallback code 3 handles the
                    // response and code 4 handles errors.
                    final JsonObjectRequest request2 = new JsonObjectRequest(1, UrlBuilder.build(NhWithApp.apiBaseUrl, shareActivity.getString(R.string.api_message)), jsonObject2, new ShareCallback(shareActivity, 3), new ShareCallback(shareActivity, 4));
                    request2.setRetryPolicy(NhWithApp.retryPolicy);
                    request2.setTag(shareActivity.getString(R.string.tag_share));
                    NhWithApp.requestQueue.add(request2);
                    for (int l = 0; l < jsonArray.length(); ++l) {
                        jsonArray.remove(l);
                    }
                }
                catch (JSONException ex2) {
                    for (int n2 = 0; n2 < jsonArray.length(); ++n2) {
                        jsonArray.remove(n2);
                    }
                    shareActivity.hideLoading();
                    NhWithApp.showToast(shareActivity.getString(R.string.error_device_info));
                    ex2.printStackTrace();
                }
                // The builder is cleared after the request has copied its contents.
                content.delete(0, length);
                break;
            }
            case 16: {
                final int defaultIndex = ShareActivity.DEFAULT_INDEX;
                ((TextView)shareActivity.findViewById(R.id.tv_title)).setText(R.string.sns_share_board);
                shareActivity.shareMode = 0;
                shareActivity.findViewById(R.id.layout_menu).setVisibility(0);
                shareActivity.findViewById(R.id.layout_group_board).setVisibility(0);
                shareActivity.findViewById(R.id.layout_content).setVisibility(0);
                shareActivity.findViewById(R.id.layout_sns_choice).setVisibility(8);
                final Spinner view = (Spinner)shareActivity.findViewById(R.id.sp_group);
                // The activity listens for touch and item selection on both spinners.
                view.setOnTouchListener(shareActivity);
                view.setOnItemSelectedListener(shareActivity);
                final Spinner spinner = (Spinner)shareActivity.findViewById(R.id.sp_board);
                spinner.setOnTouchListener(shareActivity);
                spinner.setOnItemSelectedListener(shareActivity);
                final CheckBox checkBox = (CheckBox)shareActivity.findViewById(R.id.cb_option_none);
                checkBox.setOnClickListener(shareActivity);
                checkBox.setOnTouchListener(shareActivity);
                // "No evaluation" starts checked; the like checkbox only gets listeners.
                checkBox.setChecked(true);
                final CheckBox checkBox2 = (CheckBox)shareActivity.findViewById(R.id.cb_option_like);
                checkBox2.setOnClickListener(shareActivity);
                checkBox2.setOnTouchListener(shareActivity);
                final Switch switch3 = (Switch)shareActivity.findViewById(R.id.switch_push);
                // The listener is attached before setChecked(false), so the activity is notified
                // if this resets a switch that was on.
                switch3.setOnCheckedChangeListener(shareActivity);
                switch3.setChecked(false);
                switch3.setOnTouchListener(shareActivity);
                final Switch switch4 = (Switch)shareActivity.findViewById(R.id.switch_push_reply);
                switch4.setOnCheckedChangeListener(shareActivity);
                switch4.setChecked(false);
                switch4.setOnTouchListener(shareActivity);
                // boardList holds the spinner labels and is kept in step with groupIdentities, so
                // spinner position i matches groupIdentities.get(i).
                shareActivity.boardList = new ArrayList<String>();
                shareActivity.groupIdentities = WithDatabase.getInstance(shareActivity).listSelectableGroups();
                // The form group and WLOGEVENT boards are removed. After each removal the index
                // goes back by one, so the element that moved into that slot is still checked. For
                // example, with [form, A], removing index 0 sets index to -1, and the loop then
                // reads A at 0. WLOG groups get a formatted label.
                for (int index = 0; index < shareActivity.groupIdentities.size(); ++index) {
                    final GroupIdentity groupIdentity = (GroupIdentity)shareActivity.groupIdentities.get(index);
                    if (groupIdentity.groupId.equals(shareActivity.getString(R.string.form_group_id))) {
                        shareActivity.groupIdentities.remove(index);
                        --index;
                    }
                    else {
                        if ("WLOGEVENT".equals(groupIdentity.boardType)) {
                            shareActivity.groupIdentities.remove(index);
                            --index;
                        }
                        else if ("WLOG".equals(groupIdentity.boardType)) {
                            shareActivity.boardList.add(String.format(shareActivity.getString(R.string.format_tweet_group_name), groupIdentity.groupName));
                        }
                        else {
                            shareActivity.boardList.add(groupIdentity.groupName);
                        }
                    }
                }
                // The placeholder entry with id "0" and type "NONE" goes first in both lists,
                // keeping them aligned. Branch 14 rejects it as "no group chosen".
                final GroupIdentity groupIdentity2 = new GroupIdentity();
                groupIdentity2.groupName = shareActivity.getString(R.string.group_choice);
                groupIdentity2.groupId = "0";
                groupIdentity2.boardType = "NONE";
                shareActivity.groupIdentities.add(0, groupIdentity2);
                shareActivity.boardList.add(0, groupIdentity2.groupName);
                final ArrayAdapter adapter = new StyledArrayAdapter((Context)shareActivity, 17367048, shareActivity.boardList);
                adapter.setDropDownViewResource(17367049);
                view.setAdapter(adapter);
                // The board lists start empty here.
                shareActivity.boardNames = new ArrayList<String>();
                shareActivity.boardItems = new ArrayList<BoardItem>();
                shareActivity.groupNames = new ArrayList<String>();
                // When several items were shared, the incoming intent is processed now and the
                // loading state is hidden.
                if (shareActivity.isMultipleSend) {
                    shareActivity.handleIncomingIntent();
                    shareActivity.hideLoading();
                }
                final View viewById = shareActivity.findViewById(R.id.iv_search_reset);
                viewById.setOnClickListener(shareActivity);
                viewById.setOnTouchListener(shareActivity);
                final EditText view2 = (EditText)shareActivity.findViewById(R.id.edit_search);
                // The search box takes at most 10 characters on one line. Its typing is handled by
                // SearchTextWatcher with code 0 and its editor action by EditorActionHandler.
                view2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
                view2.addTextChangedListener(new SearchTextWatcher(shareActivity, 0));
                view2.setSingleLine(true);
                view2.setImeOptions(6);
                view2.setOnEditorActionListener(new EditorActionHandler(view2, 0));
                break;
            }
            case 17: {
                // Message mode (shareMode 1). When thumbnailCache is empty, contacts are loaded in
                // the background and needsCleanup is set.
                shareActivity.shareMode = 1;
                if (NhWithApp.thumbnailCache.isEmpty()) {
                    shareActivity.needsCleanup = true;
                    new ContactLoadTask().execute(new Context[] { shareActivity });
                }
                ((TextView)shareActivity.findViewById(R.id.tv_title)).setText(R.string.sns_share_message);
                shareActivity.findViewById(R.id.layout_menu).setVisibility(0);
                shareActivity.findViewById(R.id.layout_message).setVisibility(0);
                shareActivity.findViewById(R.id.layout_content).setVisibility(0);
                shareActivity.findViewById(R.id.layout_sns_choice).setVisibility(8);
                final View viewById2 = shareActivity.findViewById(R.id.iv_contact_receiver);
                // The activity handles clicks and touches on the contact-receiver button.
                viewById2.setOnClickListener(shareActivity);
                viewById2.setOnTouchListener(shareActivity);
                final View viewById3 = shareActivity.findViewById(R.id.iv_search_receiver);
                // Employee search needs both the setting and user type "E". Otherwise the search
                // button is hidden and hasPendingContacts is left unchanged.
                if (NhWithApp.instance.getBooleanSetting(shareActivity.getString(R.string.key_option_search_employee)) && NhWithApp.userType.equals("E")) {
                    shareActivity.hasPendingContacts = true;
                    viewById3.setOnClickListener(shareActivity);
                    viewById3.setOnTouchListener(shareActivity);
                }
                else {
                    viewById3.setVisibility(8);
                }
                // The receiver label is one line, is not long-clickable, and sends clicks and
                // touches to the activity.
                final TextView textView = (TextView)shareActivity.findViewById(R.id.tv_receiver_names);
                textView.setOnTouchListener(shareActivity);
                textView.setOnClickListener(shareActivity);
                textView.setSingleLine(true);
                textView.setLongClickable(false);
                ((Switch)shareActivity.findViewById(R.id.sw_validity)).setOnCheckedChangeListener(shareActivity);
                // New maps discard any earlier selection. Branches 3, 5 and 15 read these maps, so
                // this setup has to run before them.
                shareActivity.selectedContacts = new HashMap<>();
                shareActivity.pendingContacts = new HashMap<>();
                // The expiry date starts as today. Calendar fields 1, 2 and 5 are year, zero-based
                // month and day of month.
                final Calendar instance2 = Calendar.getInstance();
                shareActivity.selectedYear = instance2.get(1);
                shareActivity.selectedMonth = instance2.get(2);
                shareActivity.selectedDay = instance2.get(5);
                // As in board mode, content that was shared in is handled now and the loading
                // state is hidden.
                if (shareActivity.isMultipleSend) {
                    shareActivity.handleIncomingIntent();
                    shareActivity.hideLoading();
                    break;
                }
                break;
            }
            default: {
                final int defaultIndex = ShareActivity.DEFAULT_INDEX;
                // Resets the evaluation option to 0, so board sends in branch 14 omit evalType for
                // boards that are not WLOG.
                shareActivity.setEvalOption(0);
                break;
            }
        }
    }
}
