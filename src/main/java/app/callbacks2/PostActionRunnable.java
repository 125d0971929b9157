/*
 * Runs one action of the post detail screen against a PostViewActivity; the integer id given at
 * construction selects the action. Each case reads and writes public fields of that activity, such
 * as boardContents, postItem, commentImage, captureUri and pendingCount. A case may call back into
 * the activity, show a dialog whose choices go to PostViewClickListener with a sub-id, start
 * another activity, or queue a Volley request. That request's success and error responses go to
 * PostViewResponseHandler with ids 7 and 8. Any id without its own case, including negative ones,
 * submits the comment being written.
 */
package app.callbacks2;

import com.android.volley.toolbox.JsonObjectRequest;
import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.posts.PollResultActivity;
import com.brisabex.with.posts.PostViewActivity;
import com.brisabex.with.posts.PostWriteActivity;

import app.leave.DismissClickListener;
import util.UrlBuilder;
import util.JsonMapperProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 게시물 상세보기 화면 이벤트 처리기
 * </pre>
 */
public final class PostActionRunnable implements Runnable {
    /**
     * 처리 유형
     */
    public final int actionId;
    /**
     * 부모 액티비티 참조
     */
    public final PostViewActivity activity;

    /**
     * 생성자
     * @param activity 부모 액티비티
     */
    public PostActionRunnable(PostViewActivity activity, int actionId) {
        // Both fields are final, so one instance always performs the same action on the same
        // activity; another action needs a new instance.
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        PostViewActivity a = this.activity;
        // Ids 0 to 23 have their own cases; every other value falls to the default branch, which
        // posts a comment.
        switch (this.actionId) {
            case 1: // 게시물 내 이미지 다운로드
                a.downloadPostImage();
                break;
            case 2: // 저장소 권한 확인 후 이미지 저장
                // Below Android 6.0 (API 23) storage permissions are granted at install time, so
                // the image is saved without any runtime check.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    a.saveImage();
                }
                else {
                    // Set to 1 before any check, so the activity holds this value whichever branch
                    // follows: immediate save, rationale dialog or permission request.
                    a.permissionRequestType = 1;
                    // From API 33 (TIRAMISU) storage access is split into per-media permissions,
                    // so the older read/write storage pair is checked only below that level.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        // Saving goes ahead only when both read and write storage are granted; if
                        // either is missing, the rationale-or-request path below runs instead.
                        if (PermissionCompat.checkReadStoragePermission(a) == PackageManager.PERMISSION_GRANTED && PermissionCompat.checkWriteStoragePermission(a) == PackageManager.PERMISSION_GRANTED) {
                            a.saveImage();
                        }
                        else {
                            // 권한 부여가 되지 않음
                            if (PermissionCompat.shouldShowStorageRationale(a)) {
                                // When a rationale is due, an explanatory dialog is shown instead
                                // of asking the system directly.
                                a.showStoragePermissionDialog();
                            }
                            else {
                                final String[] permissions = {
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                };
                                // Both storage permissions are requested together; nothing is
                                // saved during this call.
                                PermissionCompat.requestStoragePermissions(a, permissions);
                            }
                        }
                    }
                    else {
                        // On API 33 and above, all three media permissions (audio, images and
                        // video) must be granted before saving.
                        if (PermissionCompat.checkReadMediaAudioPermission(a) == PackageManager.PERMISSION_GRANTED && PermissionCompat.checkReadMediaImagesPermission(a) == PackageManager.PERMISSION_GRANTED &&
                                PermissionCompat.checkReadMediaVideoPermission(a) == PackageManager.PERMISSION_GRANTED) {
                            a.saveImage();
                        }
                        else {
                            // 권한 부여가 되지 않음
                            if (PermissionCompat.shouldShowReadMediaAudioRationale(a) || PermissionCompat.shouldShowReadMediaImagesRationale(a) || PermissionCompat.shouldShowReadMediaVideoRationale(a)) {
                                a.showStoragePermissionDialog();
                            }
                            else {
                                final String[] permissions = {
                                        Manifest.permission.READ_MEDIA_AUDIO,
                                        Manifest.permission.READ_MEDIA_IMAGES,
                                        Manifest.permission.READ_MEDIA_VIDEO
                                };
                                // The three media permissions go out in one request; the image is
                                // not saved in this call.
                                PermissionCompat.requestMediaPermissions(a, permissions);
                            }
                        }
                    }
                }
                break;
            case 3: // 게시물 공유
                // Sharing needs loaded article content; while boardContents, its article or the
                // content is null, the action does nothing.
                if (a.boardContents == null || a.boardContents.article == null || a.boardContents.article.content == null) {
                    break;
                }
                // Options come from the post_share_option array, and the chosen index is handled
                // by PostViewClickListener with sub-id 2. The negative button has an empty label.
                new AlertDialog.Builder(a).setTitle(a.getString(R.string.post_share)).setCancelable(true)
                        .setItems(a.getResources().getTextArray(R.array.post_share_option), new PostViewClickListener(a, 2))
                        .setNegativeButton("", null).show();
                break;
            case 4: // 게시물 신고
                // Same content guard as sharing: without loaded article content, no report dialog
                // is shown.
                if (a.boardContents == null || a.boardContents.article == null || a.boardContents.article.content == null) {
                    break;
                }
                // Report reasons come from post_report_option and are handled by
                // PostViewClickListener sub-id 3.
                new AlertDialog.Builder(a).setTitle(a.getString(R.string.post_report)).setCancelable(true)
                        .setItems(a.getResources().getTextArray(R.array.post_report_option), new PostViewClickListener(a, 3))
                        .setNegativeButton("", null).show();
                break;
            case 5: { // 투표 결과 화면 열기
                Intent intent = new Intent(a, PollResultActivity.class);
                // The article id and title come from postItem when present, otherwise from
                // boardContents; with neither, the poll result screen is not opened.
                if (a.postItem == null) {
                    if (a.boardContents == null) {
                        break;
                    }
                    intent.putExtra("articleId", a.boardContents.article.articleId);
                    intent.putExtra(a.getString(R.string.board_item_title), a.boardContents.article.title);
                }
                else {
                    intent.putExtra("articleId", a.postItem.articleId);
                    intent.putExtra(a.getString(R.string.board_item_title), a.postItem.title);
                }
                intent.putExtra("groupId", a.groupId);
                // The participant-open flag is true when the current user wrote the post (userId
                // equals postItem.userId). Otherwise it is pollInfo.openParticipant, or false when
                // no poll info is loaded. When postItem is null the author check is skipped.
                if (a.postItem != null && NhWithApp.userId.equals(a.postItem.userId)) {
                    intent.putExtra(a.getString(R.string.board_poll_chamyeo_open), true);
                }
                else if (a.pollInfo == null) {
                    intent.putExtra(a.getString(R.string.board_poll_chamyeo_open), false);
                }
                else {
                    intent.putExtra(a.getString(R.string.board_poll_chamyeo_open), a.pollInfo.openParticipant);
                }
                a.startActivity(intent);
                break;
            }
            case 6: // 덧글 이미지 첨부
                // Comment image source choices come from comment_image_option and are handled by
                // PostViewClickListener sub-id 5.
                new AlertDialog.Builder(a).setTitle(a.getString(R.string.comment_image_option_title))
                        .setCancelable(true)
                        .setItems(a.getResources().getTextArray(R.array.comment_image_option), new PostViewClickListener(a, 5))
                        .setNegativeButton("", null).show();
                break;
            case 7: // 덧글 이미지 삭제
                PostViewActivity.clearCommentImage(a);
                break;
            case 8: // 링크 게시물 웹 연계
                // The article's ogUrl string is parsed into a Uri and handed to the activity's
                // static openWebLink helper.
                PostViewActivity.openWebLink(a, Uri.parse(a.boardContents.article.ogUrl));
                break;
            case 9: { // 이모티콘 메뉴 클릭
                View emoticonLayout = a.findViewById(R.id.layout_emoticon);
                // Works as a toggle: a visible emoticon panel is hidden, and a hidden one is shown
                // after the keyboard is closed and tabs are prepared.
                if (emoticonLayout.getVisibility() == View.VISIBLE) {
                    a.findViewById(R.id.layout_emoticon).setVisibility(View.GONE);
                }
                else {
                    EditText commentText = (EditText) a.findViewById(R.id.et_comment);
                    NhWithApp.instance.hideKeyboard(commentText);
                    // Reads "level1" from the private (mode 0) settings preferences; the empty
                    // default skips tab setup and list loading, but the panel still opens.
                    String level = a.getSharedPreferences(a.getString(R.string.pref_settings), 0)
                            .getString("level1", "");
                    if (!level.isEmpty()) {
                        // Two fixed level strings select emoticon set 3 or 2; any other non-empty
                        // level uses set 1. Tabs are set before the list for the same set is
                        // loaded.
                        if (level.equals("NH\ub18d\ud611\uc740\ud589")) {
                            a.setEmoticonTabs(3);
                            a.loadEmoticonList(3);
                        }
                        else if (level.equals("NH\ub18d\ud611\uc0dd\uba85")) {
                            a.setEmoticonTabs(2);
                            a.loadEmoticonList(2);
                        }
                        else {
                            a.setEmoticonTabs(1);
                            a.loadEmoticonList(1);
                        }
                    }
                    emoticonLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 10: // 이모티콘 삭제
                PostViewActivity.clearEmoticonImage(a);
                break;
            case 11: { // 이미지보기 게시물 회전
                // Rotation applies only while the image viewer layout is shown; if it is gone, the
                // progress indicator is hidden and nothing is rendered.
                if (a.findViewById(R.id.layout_image_view).getVisibility() == View.GONE) {
                    a.hideProgress();
                    break;
                }
                StringBuilder html = new StringBuilder();
                // pendingCount serves as the rotation angle and steps 0 to 90 to 180 to 270 and
                // back to 0 on each call; any other value also resets to 0. Four calls starting
                // from 0 return to 0.
                if (a.pendingCount == 0) {
                    a.pendingCount = 90;
                }
                else if (a.pendingCount == 90) {
                    a.pendingCount = 180;
                }
                else if (a.pendingCount == 180) {
                    a.pendingCount = 270;
                }
                else {
                    a.pendingCount = 0;
                }
                // At 0 degrees the image is positioned relatively with no transform. Other angles
                // use absolute positioning, a max width and height of 100% and a -webkit-transform
                // rotate by that many degrees, so the rotated image stays inside the box.
                if (a.pendingCount == 0) {
                    html.append("<html><head>    <meta charset=\"utf-8\"/>    <style type=\"text/css\">        html, body {width:100%; height:100%; margin:0; padding:0;}        div.box { position:relative; width:100%; height:100%; }        div.box > img { position:relative; max-width:100%;        width:100%; height:auto; margin:auto; top:0; bottom:0; left:0; right:0;}    </style></head><body>        <div class=\"box\">            <img src=\"");
                }
                else {
                    html.append("<html><head>    <meta charset=\"utf-8\"/>    <style type=\"text/css\">        html, body {width:100%; height:100%; margin:0; padding:0;}        div.box { position:relative; width:100%; height:100%; }        div.box > img { -webkit-transform: rotate(");
                    html.append(a.pendingCount);
                    html.append("deg); position:absolute; max-width:100%; max-height:100%;        width:100%; height:auto; margin:auto; top:0; bottom:0; left:0; right:0;}    </style></head><body>        <div class=\"box\">            <img src=\"");
                }
                // The current imageUrl becomes the img src; the page is then loaded with a null
                // base URL and a null history URL.
                html.append(a.imageUrl);
                html.append("\" />        </div></body></html>");
                ((WebView) a.findViewById(R.id.wv_picture))
                        .loadDataWithBaseURL(null, html.toString(), "text/html; charset=utf-8", "UTF-8", null);
                // Clearing is safe here because the WebView was given its own String from
                // toString().
                html.delete(0, html.length());
                break;
            }
            case 12: { // 카메라에서 캡처된 이미지 로딩
                // Loads the camera capture from captureUri; if no bitmap results, nothing changes
                // and the capture file is kept.
                Bitmap bitmap = NhWithApp.instance.loadBitmapFromUri(a.captureUri);
                if (bitmap != null) {
                    // The first image reveals the comment image layout; a replacement recycles the
                    // previous bitmap first, releasing its pixel memory before the field points at
                    // the new one.
                    if (a.commentImage == null) {
                        a.findViewById(R.id.layout_comment_image).setVisibility(View.VISIBLE);
                    }
                    else {
                        a.commentImage.recycle();
                        a.commentImage = null;
                    }
                    a.commentImage = bitmap;
                    ((ImageView) a.findViewById(R.id.iv_comment_image)).setImageBitmap(a.commentImage);
                    // The captured file is deleted only after its bitmap has been decoded and
                    // shown.
                    NhWithApp.instance.deleteUriContent(a.captureUri);
                }
                break;
            }
            case 13: // 선택된 이미지 처리
                // startCrop's returned Uri replaces captureUri, so later reads such as case 12 use
                // that location.
                a.captureUri = NhWithApp.instance.startCrop(a, a.captureUri);
                break;
            case 14: // 이미지보기 게시물 저장
                a.saveImage();
                break;
            case 15:
                a.showImageView();
                break;
            case 16:
                a.hideProgress();
                break;
            case 17: // 게시물 요청
                PostViewActivity.requestArticle(a);
                break;
            case 18:
                // itemRemoved is cleared before onBackPressed, so the back handling sees false.
                a.itemRemoved = false;
                a.onBackPressed();
                break;
            case 19: // 작성자 연락처 상세보기
                // The contact detail opened is that of the article author, by
                // boardContents.article.userId.
                PostViewActivity.openContactDetail(a, a.boardContents.article.userId);
                break;
            case 20: // 게시물 삭제 확인창 열기
                AlertDialog.Builder builder = new AlertDialog.Builder(a);
                builder.setTitle(a.getString(R.string.board_delete_title));
                builder.setMessage(a.getString(R.string.board_item_delete));
                // Yes runs PostViewClickListener sub-id 4; cancel uses DismissClickListener with
                // id 23.
                builder.setPositiveButton(a.getString(R.string.dialog_yes), new PostViewClickListener(a, 4));
                builder.setNegativeButton(a.getString(R.string.request_cancel), new DismissClickListener(23));
                builder.show();
                break;
            case 21: // 게시물 수정 화면 열기
                Intent intent = new Intent(a, PostWriteActivity.class);
                intent.putExtra(a.getString(R.string.key_group_user_id), a.groupUserId);
                intent.putExtra("hostType", a.hostType);
                // Edit data comes from postItem when it exists, otherwise from boardContents;
                // without boardContents or its article, the editor is not opened and this screen
                // stays.
                String groupId = null;
                if (a.postItem == null) {
                    if (a.boardContents == null || a.boardContents.article == null) {
                        break;
                    }
                    // The activity's groupId takes precedence; the value in boardContents is used
                    // only when the activity's is null.
                    if (a.groupId == null) {
                        groupId = a.boardContents.groupId;
                    }
                    else {
                        groupId = a.groupId;
                    }
                    intent.putExtra(a.getString(R.string.key_mode), 1);
                    intent.putExtra("articleId", a.boardContents.article.articleId);
                    intent.putExtra(a.getString(R.string.key_board_name), a.boardContents.boardName);
                    intent.putExtra("groupId", groupId);
                    intent.putExtra(a.getString(R.string.key_board_attach_auth), a.boardContents.attachAllowed);
                    if (a.boardContents.article.evalType != null) {
                        intent.putExtra("evalType", a.boardContents.article.evalType);
                    }
                }
                else {
                    // The board type picks the editor mode: "WLOG" gives 6, "WLOGEVENT" gives 10
                    // plus recipient id and name, and anything else gives 1.
                    switch (a.postItem.boardType) {
                        case "WLOG":
                            intent.putExtra(a.getString(R.string.key_mode), 6);
                            break;
                        case "WLOGEVENT":
                            intent.putExtra(a.getString(R.string.key_mode), 10);
                            intent.putExtra("recipientId", a.postItem.recipientId);
                            intent.putExtra("recipientName", a.postItem.recipientName);
                            break;
                        default:
                            intent.putExtra(a.getString(R.string.key_mode), 1);
                    }
                    intent.putExtra("articleId", a.postItem.articleId);
                    intent.putExtra(a.getString(R.string.key_board_name), a.postItem.boardName);
                    // Unlike the boardContents path, groupId here is always the activity's own
                    // value, even when null.
                    intent.putExtra("groupId", a.groupId);
                    intent.putExtra(a.getString(R.string.key_board_attach_auth), a.postItem.attachAllowed);
                    if (a.postItem.evalType != null) {
                        intent.putExtra("evalType", a.postItem.evalType);
                    }
                }
                // A failure to start the editor is only logged; this screen still closes below.
                try {
                    a.startActivity(intent);
                }
                catch (ActivityNotFoundException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // directExit is set before onBackPressed so the back handling sees it when this
                // screen leaves.
                a.directExit = true;
                a.onBackPressed();
                break;
            case 22: // 글 자 키우기
                // The zoom grows only while textZoom is below 200 and shrinks only while above 60
                // (case 23); the step size is decided in changeFontZoom.
                if (a.textZoom < 200) {
                    PostViewActivity.changeFontZoom(a, true);
                }
                break;
            case 23: // 글자줄이기
                if (a.textZoom > 60) {
                    PostViewActivity.changeFontZoom(a, false);
                }
                break;
            case 0: // 게시물 고정
                // Pinning needs the loaded article, because its pinned flag picks the dialog
                // message.
                if (a.boardContents == null || a.boardContents.article == null) {
                    break;
                }
                builder = new AlertDialog.Builder(a);
                builder.setTitle(a.getString(R.string.board_fix_title));
                // Pinned posts get the turn-off text and others the turn-on text; yes goes to
                // PostViewClickListener sub-id 6, cancel to DismissClickListener 24.
                if (a.boardContents.article.pinned) {
                    builder.setMessage(a.getString(R.string.board_fix_top_off));
                }
                else {
                    builder.setMessage(a.getString(R.string.board_fix_top_on));
                }
                builder.setPositiveButton(a.getString(R.string.dialog_yes), new PostViewClickListener(a, 6));
                builder.setNegativeButton(a.getString(R.string.request_cancel), new DismissClickListener(24));
                builder.show();
                break;
            default: // 덧글 등록
                // The comment is the trimmed text of the input box. With no text, no bitmap, no
                // emoticon and no image Uri, a hint toast is shown and nothing is sent.
                String comment = JsonMapperProvider.getTrimmedText((EditText) a.findViewById(R.id.et_comment));
                if (comment.isEmpty() && a.commentImage == null && a.emoticonCode == null && a.commentImageUri == null) {
                    NhWithApp.showAppToast(a.getString(R.string.board_comment_hint));
                    break;
                }
                // 네트워크 통신 시작
                a.showProgress();
                // The HTML body is built in a fixed order: optional image, optional emoticon tag,
                // then the text.
                StringBuilder html = new StringBuilder();
                // A decoded bitmap takes precedence over commentImageUri. Only when commentImage
                // is null is the Uri read as Base64 and labelled image/gif; a bitmap is encoded
                // with argument 100 and labelled image/jpeg.
                if (a.commentImage == null) {
                    if (a.commentImageUri != null) {
                        String imageCode = NhWithApp.instance.readUriAsBase64(a.commentImageUri);
                        // If the image cannot be encoded, the progress is hidden, a failure toast
                        // is shown and run returns before any request is built.
                        if (imageCode == null) {
                            a.hideProgress();
                            comment = a.getString(R.string.attach_image_fail);
                            NhWithApp.showAppToast(comment);
                            return;
                        }
                        html.append("<img src=\"data:image/gif;base64,");
                        html.append(imageCode);
                        html.append("\" style=\"border:0px solid black; height:auto; width:auto; max-width:100%\" vspace=\"0\" /><br>");
                    }
                }
                else {
                    String imageCode = NhWithApp.instance.encodeBitmapToBase64(a.commentImage, 100);
                    if (imageCode == null) {
                        a.hideProgress();
                        comment = a.getString(R.string.attach_image_fail);
                        NhWithApp.showAppToast(comment);
                        return;
                    }
                    html.append("<img src=\"data:image/jpeg;base64,");
                    html.append(imageCode);
                    html.append("\" style=\"border:0px solid black; height:auto; width:auto; max-width:100%\" vspace=\"0\" /><br>");
                }
                // The emoticon is sent as a with-emoji attribute on an img with an empty src,
                // placed after any picture and before the text.
                if (a.emoticonCode != null) {
                    html.append("<img src=\"\" with-emoji=\"" + a.emoticonCode + "\">\n");
                }
                // Newlines become HTML breaks, so "a\nb" is sent as "a<br>b".
                comment = comment.replace("\n", "<br>");
                html.append(comment);
                comment = html.toString();
                // 댓글 등록
                JSONObject requestParams = new JSONObject();
                try {
                    requestParams.put("userId", NhWithApp.userId);
                    requestParams.put("deviceId", NhWithApp.deviceId);
                    requestParams.put("token", NhWithApp.instance.getStringSetting("token"));
                    requestParams.put("articleId", a.boardContents.article.articleId);
                    // The comment number is sent as 0 under the board_comment_no key, and the
                    // assembled HTML goes under board_content.
                    requestParams.put(a.getString(R.string.board_comment_no), 0);
                    requestParams.put(a.getString(R.string.board_content), comment);
                }
                catch (JSONException e) {
                    // On a JSON error the progress is hidden, a device-info toast is shown and
                    // nothing is queued.
                    a.hideProgress();
                    NhWithApp.showToast(a.getString(R.string.error_device_info));
                    e.printStackTrace();
                    break;
                }
                // Method 1 is Volley's POST; the URL is the comment API path joined to the base
                // URL. Success goes to PostViewResponseHandler 7 and errors to 8.
                JsonObjectRequest request = new JsonObjectRequest(1,
                        UrlBuilder.build(NhWithApp.apiBaseUrl, a.getString(R.string.api_post_comment)), requestParams, new PostViewResponseHandler(a, 7), new PostViewResponseHandler(a, 8));
                // 요청에 대한 재접속정책 설정
                request.setRetryPolicy(NhWithApp.retryPolicy);
                // 요청큐에 요청 추가
                NhWithApp.requestQueue.add(request);
                // StringBuilder 객체 Dispose
                html.delete(0, html.length());
        }
    }
}
