/*
 * Runs the user actions of GroupTweetActivity, picked by action: going back, clearing the attached
 * image, posting a new article, opening the post editor, closing and paging the image viewer,
 * saving an image, and opening the member screen, group info screen or option dialogs. Posting
 * builds an HTML body and a JSON payload, then queues a Volley POST whose results go to
 * GroupTweetResponseHandler. Dialogs it opens pass clicks to GroupTweetDialogClickListener with
 * action 0, 1, 2, 3, 4 or 5, which may queue further tasks. Paging reads and writes imageIndex on
 * the activity.
 */
package app.group.tasks;

import com.google.gson.Gson;
import com.android.volley.toolbox.JsonObjectRequest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;

import util.UrlBuilder;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.group.GroupInfoActivity;
import com.brisabex.with.group.GroupTweetActivity;
import com.brisabex.with.member.GroupMemberActivity;
import com.brisabex.with.posts.PostWriteActivity;
import com.brisabex.with.view.InputEditText;

import org.json.JSONException;
import org.json.JSONObject;

public final class GroupTweetTask implements Runnable {
    public final int action;
    public final GroupTweetActivity owner;

    public GroupTweetTask(GroupTweetActivity groupTweetActivity, int i) {
        this.action = i;
        this.owner = groupTweetActivity;
    }

    @Override
    public final void run() {
        int i = this.action;
        GroupTweetActivity groupTweetActivity = this.owner;
        String encodeBitmapToBase64;
        String encodeBitmapToBase642;
        switch (i) {
            case 0:
                int backState = GroupTweetActivity.defaultState;
                // Going through onBackPressed applies the activity's own back handling instead of
                // finishing the activity directly.
                groupTweetActivity.onBackPressed();
                return;
            case 1:
                int clearState = GroupTweetActivity.defaultState;
                groupTweetActivity.clearBoardImage();
                return;
            case 2:
                StringBuilder stringBuilder;
                int length;
                int postState = GroupTweetActivity.defaultState;
                // Content is trimmed first, so text made only of spaces or newlines counts as
                // empty. A post needs text, a bitmap or an image Uri; otherwise only a hint toast
                // appears and nothing is sent.
                String content = ((InputEditText) groupTweetActivity.findViewById(R.id.et_content)).getText().toString().trim();
                length = content.length();
                if (length == 0 && groupTweetActivity.boardBitmap == null && groupTweetActivity.boardImageUri == null) {
                    NhWithApp.showAppToast(groupTweetActivity.getString(R.string.msg_edit_hint));
                } else {
                    // Every failure branch below calls hideOverlay before returning. On success,
                    // the overlay is left showing while the request is in flight.
                    groupTweetActivity.showOverlay();
                    stringBuilder = new StringBuilder();
                    // A bitmap wins over a Uri when both are set. The bitmap is embedded as JPEG
                    // base64 data and the Uri's content as GIF base64 data, each as an inline img
                    // tag placed ahead of the text. A null encoding result aborts the post with a
                    // toast.
                    if (groupTweetActivity.boardBitmap != null) {
                        NhWithApp.instance.getClass();
                        encodeBitmapToBase64 = NhWithApp.encodeBitmapToBase64(groupTweetActivity.boardBitmap, 100);
                        if (encodeBitmapToBase64 == null) {
                            groupTweetActivity.hideOverlay();
                            NhWithApp.showAppToast(groupTweetActivity.getString(R.string.attach_image_fail));
                            return;
                        }
                        stringBuilder.append("<img src=\"data:image/jpeg;base64,");
                        stringBuilder.append(encodeBitmapToBase64);
                        stringBuilder.append("\" style=\"border:0px solid black; height:auto; width:auto; max-width:100%\" vspace=\"0\" /><br>");
                    } else if (groupTweetActivity.boardImageUri != null) {
                        encodeBitmapToBase642 = NhWithApp.instance.readUriAsBase64(groupTweetActivity.boardImageUri);
                        if (encodeBitmapToBase642 == null) {
                            groupTweetActivity.hideOverlay();
                            NhWithApp.showAppToast(groupTweetActivity.getString(R.string.attach_image_fail));
                            return;
                        }
                        stringBuilder.append("<img src=\"data:image/gif;base64,");
                        stringBuilder.append(encodeBitmapToBase642);
                        stringBuilder.append("\" style=\"border:0px solid black; height:auto; width:auto; max-width:100%\" vspace=\"0\" /><br>");
                    }
                    // Newlines become <br> so line breaks survive in the HTML body. The image tag,
                    // if any, stays before the text.
                    stringBuilder.append(content.replace("\n", "<br>"));
                    // Title rules: a 60-character text gives its first 47 characters joined with
                    // "..." by UrlBuilder.build; a text of 1 to 50 characters is used whole; an
                    // image-only post, whose length is 0, gets a fixed placeholder title. The
                    // variable encodeBitmapToBase642 is reused here to hold the title.
                    if (length > 50) {
                        encodeBitmapToBase642 = UrlBuilder.build(content.substring(0, 47), "...");
                    } else if (length == 0) {
                        encodeBitmapToBase642 = "제목없음";
                    } else {
                        encodeBitmapToBase642 = content;
                    }
                    // Session fields identify the user, device and token. The articleId is sent
                    // empty, the post is unpinned, all four push-related flags are true, and
                    // evalType is LIKE. Several keys are read from string resources.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("userId", NhWithApp.userId);
                        jsonObject.put("deviceId", NhWithApp.deviceId);
                        jsonObject.put("token", NhWithApp.instance.getStringSetting("token"));
                        jsonObject.put("articleId", "");
                        jsonObject.put("boardId", groupTweetActivity.boardId);
                        jsonObject.put(groupTweetActivity.getString(R.string.board_item_title), encodeBitmapToBase642);
                        jsonObject.put(groupTweetActivity.getString(R.string.board_pinned), false);
                        jsonObject.put(groupTweetActivity.getString(R.string.board_wake_up_push), true);
                        jsonObject.put(groupTweetActivity.getString(R.string.board_use_push_reply), true);
                        jsonObject.put(groupTweetActivity.getString(R.string.board_use_push), true);
                        jsonObject.put("evalType", "LIKE");
                        jsonObject.put(groupTweetActivity.getString(R.string.board_content), stringBuilder.toString());
                    } catch (JSONException e) {
                        // If building the payload fails, the overlay is hidden, a device-info
                        // error toast appears, and no request is queued.
                        groupTweetActivity.hideOverlay();
                        NhWithApp.showToast(groupTweetActivity.getString(R.string.error_device_info));
                        e.printStackTrace();
                        stringBuilder.delete(0, stringBuilder.length());
                        return;
                    }
                    // Method 1 is a POST; handlers 10 and 11 on GroupTweetResponseHandler receive the
                    // success and error results.
                    JsonObjectRequest request = new JsonObjectRequest(1, UrlBuilder.build(NhWithApp.apiBaseUrl, groupTweetActivity.getString(R.string.api_post_item)), jsonObject, new GroupTweetResponseHandler(groupTweetActivity, 10), new GroupTweetResponseHandler(groupTweetActivity, 11));
                    // The shared retry policy governs resends. The tag lets pending group tweet
                    // requests be cancelled together through RequestQueue.cancelAll.
                    request.setRetryPolicy(NhWithApp.retryPolicy);
                    request.setTag(groupTweetActivity.getString(R.string.tag_group_tweet));
                    NhWithApp.requestQueue.add(request);
                    stringBuilder.delete(0, stringBuilder.length());
                }
                return;
            case 3:
                int writeState = GroupTweetActivity.defaultState;
                groupTweetActivity.getClass();
                // Opens the editor in mode 5 for this board, with request code 2000. A failed
                // launch is only logged, with no message to the user.
                Intent intent = new Intent(groupTweetActivity, PostWriteActivity.class);
                intent.putExtra(groupTweetActivity.getString(R.string.key_mode), 5);
                intent.putExtra(groupTweetActivity.getString(R.string.key_group_user_id), groupTweetActivity.groupItem.userId);
                intent.putExtra("boardId", groupTweetActivity.boardId);
                try {
                    groupTweetActivity.startActivityForResult(intent, 2000);
                    return;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return;
                }
            case 4:
                int hideState = GroupTweetActivity.defaultState;
                groupTweetActivity.hideImageView();
                return;
            case 5:
                // Below API 23, permissions are granted at install time, so the image is saved
                // straight away with no checks.
                if (Build.VERSION.SDK_INT < 23) {
                    int saveState = GroupTweetActivity.defaultState;
                    groupTweetActivity.saveImage();
                    return;
                }
                // On every API 23+ path, pendingPermissionAction is set to 1, whether the save
                // happens now or waits for a permission prompt.
                groupTweetActivity.pendingPermissionAction = 1;
                // API 23 to 32 checks read and write storage, and API 33 and up checks the three
                // READ_MEDIA permissions instead. In both, a result of 0 from PermissionCheck is
                // treated as granted, and all the listed permissions must be granted before
                // saving.
                if (Build.VERSION.SDK_INT < 33) {
                    if (PermissionCheck.checkReadStoragePermission(groupTweetActivity) == 0 && PermissionCheck.checkWriteStoragePermission(groupTweetActivity) == 0) {
                        groupTweetActivity.saveImage();
                        return;
                    } else if (PermissionCheck.shouldShowWriteStorageRationale(groupTweetActivity)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(groupTweetActivity);
                        builder.setTitle(groupTweetActivity.getString(R.string.permission_title));
                        builder.setMessage(groupTweetActivity.getString(R.string.permission_storage));
                        builder.setPositiveButton(groupTweetActivity.getString(R.string.dialog_yes), new GroupTweetDialogClickListener(groupTweetActivity, 5));
                        builder.setNegativeButton(groupTweetActivity.getString(R.string.dialog_no), new GroupTweetDialogClickListener(groupTweetActivity, 0));
                        builder.show();
                        return;
                    } else {
                        PermissionCheck.requestPermissionsWithCode1(groupTweetActivity, new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.WRITE_EXTERNAL_STORAGE"});
                        return;
                    }
                } else if (PermissionCheck.checkReadAudioPermission(groupTweetActivity) == 0 && PermissionCheck.checkReadImagesPermission(groupTweetActivity) == 0 && PermissionCheck.checkReadMediaVideoPermission(groupTweetActivity) == 0) {
                    groupTweetActivity.saveImage();
                    return;
                } else if (PermissionCheck.shouldShowReadAudioRationale(groupTweetActivity) || PermissionCheck.shouldShowReadImagesRationale(groupTweetActivity) || PermissionCheck.shouldShowReadVideoRationale(groupTweetActivity)) {
                    AlertDialog.Builder mediaBuilder = new AlertDialog.Builder(groupTweetActivity);
                    mediaBuilder.setTitle(groupTweetActivity.getString(R.string.permission_title));
                    mediaBuilder.setMessage(groupTweetActivity.getString(R.string.permission_storage));
                    mediaBuilder.setPositiveButton(groupTweetActivity.getString(R.string.dialog_yes), new GroupTweetDialogClickListener(groupTweetActivity, 1));
                    mediaBuilder.setNegativeButton(groupTweetActivity.getString(R.string.dialog_no), new GroupTweetDialogClickListener(groupTweetActivity, 2));
                    mediaBuilder.show();
                    return;
                } else {
                    PermissionCheck.requestPermissionsWithCode7(groupTweetActivity, new String[]{"android.permission.READ_MEDIA_AUDIO",
                            "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"});
                    return;
                }
            case 6:
                // Paging backwards stops at 0. From index 0 the index becomes -1, is reset to 0,
                // and nothing reloads.
                groupTweetActivity.imageIndex--;
                if (groupTweetActivity.imageIndex < 0) {
                    groupTweetActivity.imageIndex = 0;
                    return;
                }
                // The current post is looked up at imagePostIndex in postList. If the caught
                // exception is raised, the item stays null and no page loads.
                PostItem postItem = null;
                try {
                    postItem = (PostItem) groupTweetActivity.postList.get(groupTweetActivity.imagePostIndex);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                if (postItem != null) {
                    groupTweetActivity.loadImagePage(postItem, groupTweetActivity.imageIndex);
                    return;
                }
                return;
            case 7:
                // Forward paging is clamped to imageCount - 1. With 3 images at index 2, the index
                // becomes 3, is put back to 2, and no page loads.
                groupTweetActivity.imageIndex++;
                if (groupTweetActivity.imageIndex >= groupTweetActivity.imageCount) {
                    groupTweetActivity.imageIndex = groupTweetActivity.imageCount - 1;
                    return;
                }
                PostItem nextPostItem = null;
                try {
                    nextPostItem = (PostItem) groupTweetActivity.postList.get(groupTweetActivity.imagePostIndex);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                if (nextPostItem != null) {
                    groupTweetActivity.loadImagePage(nextPostItem, groupTweetActivity.imageIndex);
                    return;
                }
                return;
            case 8:
                // Both groupItem and groupBoard must be loaded. The member screen gets the total
                // memberCount, whereas GroupActivityTask passes subscriberCount plus the
                // subscriber flag.
                if (!(groupTweetActivity.groupItem == null || groupTweetActivity.groupBoard == null)) {
                    Intent memberIntent = new Intent(groupTweetActivity, GroupMemberActivity.class);
                    memberIntent.putExtra("groupId", groupTweetActivity.groupItem.groupId);
                    memberIntent.putExtra(groupTweetActivity.getString(R.string.key_group_member_count), groupTweetActivity.groupBoard.memberCount);
                    groupTweetActivity.startActivity(memberIntent);
                    return;
                }
                return;
            case 9:
                int inviteState = GroupTweetActivity.defaultState;
                // Invite choices go to GroupTweetDialogClickListener action 4, which acts only on
                // item positions 0 and 1.
                new AlertDialog.Builder(groupTweetActivity).setTitle(groupTweetActivity.getString(R.string.group_invite_choice)).setCancelable(true).setItems(groupTweetActivity.getResources().getTextArray(R.array.group_invite_option), new GroupTweetDialogClickListener(groupTweetActivity, 4)).setNegativeButton("", null).show();
                return;
            case 10:
                if (!(groupTweetActivity.groupItem == null || groupTweetActivity.groupBoard == null)) {
                    Intent infoIntent = new Intent(groupTweetActivity, GroupInfoActivity.class);
                    // groupItem is passed as a Gson JSON string. The push-article extra is added
                    // only when usePush is true, so the receiving screen can find it absent. The
                    // result comes back under request code 1006.
                    infoIntent.putExtra(groupTweetActivity.getString(R.string.key_item_group), new Gson().toJson(groupTweetActivity.groupItem));
                    infoIntent.putExtra(groupTweetActivity.getString(R.string.key_group_member_visible), groupTweetActivity.groupBoard.showMemberCnt);
                    infoIntent.putExtra(groupTweetActivity.getString(R.string.board_use_push), groupTweetActivity.groupBoard.usePush);
                    if (groupTweetActivity.groupBoard.usePush) {
                        infoIntent.putExtra(groupTweetActivity.getString(R.string.board_use_push_article), groupTweetActivity.groupBoard.pushAlertArticle);
                    }
                    groupTweetActivity.startActivityForResult(infoIntent, 1006);
                    return;
                }
                return;
            default:
                int optionState = GroupTweetActivity.defaultState;
                // Image option choices go to GroupTweetDialogClickListener action 3. Its positions
                // 0 and 1 start the camera or the media picker through GroupTweetDelayedTask.
                new AlertDialog.Builder(groupTweetActivity).setTitle(groupTweetActivity.getString(R.string.comment_image_option_title)).setCancelable(true).setItems(groupTweetActivity.getResources().getTextArray(R.array.comment_image_option), new GroupTweetDialogClickListener(groupTweetActivity, 3)).setNegativeButton("", null).show();
                return;
        }
    }
}
