/*
 * Shows one board post: its body in a web view, attachments, a poll, like and vote controls, the
 * comment entry with a picture or emoticon, and a full-screen image view. onCreate sets up the
 * window, registers this activity as the click listener, reads the intent extras into the public
 * fields and posts a first PostActionRunnable step. Clicks become integer action codes that
 * PostActionRunnable runs about 10 ms later, while network replies go to PostViewResponseHandler
 * or ActivityHolder instances chosen by an integer kind. Those helper classes read and write the
 * public fields, so the fields are the state shared between this screen and its callbacks. Leaving
 * for another app raises the app's activity count, and onResume or onActivityResult lowers it
 * again.
 */
package com.brisabex.with.posts;

import com.google.gson.Gson;
import app.work.constraints.WindowInsetsHelper;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.contact.ContactDetailActivity;
import com.brisabex.with.data.AttachFile;
import com.brisabex.with.data.BoardArticle;
import com.brisabex.with.data.BoardArticleContents;
import com.brisabex.with.data.Poll;
import com.brisabex.with.data.PollEvaluation;
import com.brisabex.with.data.PollItem;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.view.HeightResizeListView;

import app.adapter2.ArticleListAdapter;
import app.adapter2.EmoticonItem;
import app.callbacks.ActionClickListener;
import app.callbacks.GlideRequests;
import app.handlers.FullscreenChromeClient;
import app.callbacks2.PollItemAdapter;
import app.callbacks2.PostActionRunnable;
import app.callbacks2.PostAttachRunnable;
import app.callbacks2.PostViewClickListener;
import app.callbacks2.PostViewResponseHandler;
import app.callbacks2.PostWebViewClient;
import app.db.WithDatabase;
import app.response.ActivityHolder;
import app.ui.DownloadActivity;
import app.ui.ImageDownloadTask;

import java.util.ArrayList;
import java.util.Locale;

import network.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

import util.UrlBuilder;

/**
 * 게시물 상세보기: 글 내용, 첨부파일, 댓글, 투표, 좋아요. Requests and their replies are handled by the
 * app.callbacks2 classes (PostViewResponseHandler, PostActionRunnable, DeferredAction ...).
 */
public class PostViewActivity extends DownloadActivity implements AdapterView.OnItemClickListener {
    // Vote count text colours: blue while the user can still vote, gray once voted.
    public static final int COLOR_BLUE = 0xFF337AFF;
    public static final int COLOR_GRAY = 0xFF7A7A7A;

    /**
     * The loaded post, null until a reply fills it. onClick, evaluatePoll and handleBack check it
     * for null first, while updatePinButton reads boardContents.article without a check, so it may
     * only run once the post is loaded.
     */
    public BoardArticleContents boardContents = null;
    // The list item the post was opened from; it goes back to the list with its new counts.
    public PostItem postItem = null;
    /**
     * Taken from postItem when one was passed, otherwise from the "articleId" extra; if it is
     * still null, onCreate shows a data error toast and posts action 18 instead of loading.
     */
    public String articleId = null;
    public String groupId = null;
    public String groupUserId = null;
    public String hostType = null;
    public String boardType = null;
    public boolean hiddenWriter = false;
    public boolean hiddenReplyWriter = false;
    public Bitmap pictureBitmap = null;
    /**
     * updatePoll copies poll into pollInfo, and clearContents sets all three poll fields back to
     * null before a new load; pollEvaluation.evaluation feeds both the item list and the checked
     * item sent by evaluatePoll.
     */
    public Poll poll = null;
    public Poll pollInfo = null;
    public PollEvaluation pollEvaluation = null;
    // 이미지 보기: the image shown, the attachment it came from and its rotation in degrees
    public AttachFile attachFile = null;
    /**
     * Non-null only while an image is chosen; showImageView, saveImage and downloadPostImage all
     * return at once on null, and hideImageView clears it.
     */
    public String imageUrl = null;
    /**
     * Reset to 0 each time a new image is taken from the post body and each time the image view is
     * hidden.
     */
    public int pendingCount = 0;
    // 댓글 첨부: a cropped picture, a picked GIF or an emoticon
    public Uri captureUri = null;
    public Bitmap commentImage = null;
    public Uri commentImageUri = null;
    public String emoticonCode = null;
    // 1: 이미지 저장, 2: 사진 찍기/앨범 – the action a permission result resumes.
    public int permissionRequestType = 0;
    /**
     * Text zoom in percent, applied to both text web views. It is replaced in onCreate by the
     * stored setting, so 100 is only its value before that read.
     */
    public int textZoom = 100;
    /**
     * Sent back by handleBack under key_item_remove, so the opening list can drop the post.
     */
    public boolean itemRemoved = false;
    /**
     * Set only after openWebLink started another app; onResume clears it and lowers the activity
     * count once, so the count is lowered once for each raise.
     */
    public boolean needsRefresh = false;
    /**
     * When true, back closes the screen with super.onBackPressed, skipping the image view and
     * emoticon checks and the result built by handleBack.
     */
    public boolean directExit = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_view);

        // FLAG_SECURE keeps the post out of screenshots and the recent-apps preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // On API 35 and above the status bar colour is no longer applied through
        // setStatusBarColor, so a coloured view of the status bar's height is laid over the top of
        // the decor view.
        Window window = getWindow();
        // From API 35 the status bar colour is drawn as a strip on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsHelper.disableDecorFitsSystemWindows(window);
            // The height comes from the platform dimension "status_bar_height"; if that lookup
            // finds nothing (id 0), the strip gets height 0 and stays invisible.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
            View strip = new View(this);
            strip.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
            params.gravity = Gravity.TOP;
            ((FrameLayout) window.getDecorView()).addView(strip, params);
        } else {
            window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
        }

        // overlay is the loading layer used by showOverlay; it also serves as the view that the
        // deferred PostActionRunnable steps are posted on.
        overlay = findViewById(R.id.layout_loading_view);
        overlay.setOnTouchListener(this);
        try {
            ((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(new DrawableImageViewTarget((ImageView) findViewById(R.id.iv_loading)));
        } catch (IllegalArgumentException ie) {
            ie.printStackTrace();
        }

        // All of these views share onClick below, so each id must exist in activity_post_view; a
        // missing view makes findViewById return null and the loop throw.
        final int[] buttons = {R.id.btn_exit, R.id.tv_font_zoom_in, R.id.tv_font_zoom_out, R.id.tv_edit, R.id.tv_remove,
                R.id.iv_picture, R.id.tv_writer_name, R.id.tv_board_title, R.id.iv_like, R.id.iv_vote, R.id.tv_report,
                R.id.btn_poll_vote, R.id.btn_poll_result, R.id.btn_comment_image, R.id.btn_emoticon, R.id.btn_send,
                R.id.iv_comment_image_remove, R.id.iv_emoticon_remove, R.id.tv_emoticon_1, R.id.tv_emoticon_2,
                R.id.tv_emoticon_3, R.id.iv_exit_image, R.id.tv_image_rotate, R.id.iv_save_image};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }

        HeightResizeListView listView = (HeightResizeListView) findViewById(R.id.list_attach_file);
        listView.setExpanded(true);
        listView.setOnItemClickListener(this);
        ((HeightResizeListView) findViewById(R.id.list_item)).setExpanded(true);
        ((GridView) findViewById(R.id.grid_emoticon)).setOnItemClickListener(this);

        // The zoom stored by changeFontZoom, so a size chosen on one post is used for the next
        // one.
        textZoom = NhWithApp.instance.getIntSettingWithDefault(getString(R.string.board_font_size));
        WebView webView = (WebView) findViewById(R.id.wv_contents);
        // The body and poll comment views use PostWebViewClient kind 0, and the image view uses
        // kind 1.
        webView.setWebViewClient(new PostWebViewClient(this, 0));
        webView.setWebChromeClient(new FullscreenChromeClient(null, this));
        // A long press on an image opens it in the image view.
        registerForContextMenu(webView);
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setTextZoom(textZoom);
        // Loads skip the WebView cache, so a post that was read again after an edit is not drawn
        // from an older copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Only the body view turns JavaScript on; the poll comment view and the picture view keep
        // the WebView default, where it is off.
        settings.setJavaScriptEnabled(true);
        // A poll shows its comments in a second web view.
        webView = (WebView) findViewById(R.id.wv_poll_reply);
        webView.setWebViewClient(new PostWebViewClient(this, 0));
        webView.getSettings().setTextZoom(textZoom);
        webView = (WebView) findViewById(R.id.wv_picture);
        webView.setWebViewClient(new PostWebViewClient(this, 1));
        webView.setBackgroundColor(Color.BLACK);
        settings = webView.getSettings();
        // Pinch zoom stays on for the picture, and setDisplayZoomControls(false) hides the
        // on-screen zoom buttons.
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        Intent intent = getIntent();
        // The list item arrives as JSON under key_item_post; handleBack returns it under the same
        // key with its counts updated.
        String json = intent.getStringExtra(getString(R.string.key_item_post));
        if (json != null) {
            postItem = (PostItem) UrlBuilder.fromJson(json, PostItem.class);
        }
        groupId = intent.getStringExtra("groupId");
        groupUserId = intent.getStringExtra(getString(R.string.key_group_user_id));
        hostType = intent.getStringExtra("hostType");
        boardType = intent.getStringExtra("boardType");
        hiddenWriter = intent.getBooleanExtra("hidden_writer", false);
        hiddenReplyWriter = intent.getBooleanExtra("hidden_reply_writer", false);
        // With a postItem, its articleId wins over the "articleId" extra, but a boardType extra
        // still wins over postItem.boardType.
        if (postItem == null) {
            articleId = intent.getStringExtra("articleId");
        } else {
            articleId = postItem.articleId;
            if (boardType == null) boardType = postItem.boardType;
        }
        // The writer edits and deletes the post; a web page may grant it with canModify.
        if (intent.getBooleanExtra("canModify", false) || (postItem != null && NhWithApp.userId.equals(postItem.userId))) {
            findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
        }
        if (hiddenWriter) {
            findViewById(R.id.iv_picture).setVisibility(View.GONE);
        }

        // Both paths leave the next step to PostActionRunnable after a short delay: action 18
        // after the data error toast, or action 17 once the loading overlay is showing.
        if (articleId == null) {
            NhWithApp.showToast(getString(R.string.data_error));
            overlay.postDelayed(new PostActionRunnable(this, 18), 10L);
        } else {
            showOverlay();
            overlay.postDelayed(new PostActionRunnable(this, 17), 20L);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Balances the count raised when a link or the share sheet was opened in another app.
        if (needsRefresh) {
            needsRefresh = false;
            NhWithApp.decrementActivityCount();
        }
    }

    @Override
    public final void onDestroy() {
        // Bitmaps are recycled and set to null so any later check treats them as gone and does not
        // draw a recycled bitmap.
        super.onDestroy();
        WebView webView = (WebView) findViewById(R.id.wv_contents);
        unregisterForContextMenu(webView);
        webView.destroy();
        if (commentImage != null) {
            commentImage.recycle();
            commentImage = null;
        }
        if (pictureBitmap != null) {
            pictureBitmap.recycle();
            pictureBitmap = null;
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // The loading overlay consumes every touch while a request runs.
        if (v.getId() == R.id.layout_loading_view) return true;
        return super.onTouch(v, event);
    }

    @Override
    public final void onClick(View v) {
        // Codes set here are run by PostActionRunnable after 10 ms. The final else branch handles
        // its ids directly and returns before anything is posted.
        int id = v.getId();
        int action;
        if (id == R.id.btn_fix) action = 0;
        else if (id == R.id.iv_save_image) action = 2;
        else if (id == R.id.iv_sns) action = 3;
        else if (id == R.id.tv_report) action = 4;
        else if (id == R.id.btn_poll_result) action = 5;
        else if (id == R.id.btn_comment_image) action = 6;
        else if (id == R.id.iv_comment_image_remove) action = 7;
        else if (id == R.id.btn_emoticon) action = 9;
        else if (id == R.id.iv_emoticon_remove) action = 10;
        else if (id == R.id.tv_image_rotate) action = 11;
        else if (id == R.id.tv_remove) action = 20;
        else if (id == R.id.tv_edit) action = 21;
        else if (id == R.id.tv_font_zoom_in) action = 22;
        else if (id == R.id.tv_font_zoom_out) action = 23;
        else if (id == R.id.btn_send) action = 24;
        else if (id == R.id.iv_picture || id == R.id.tv_writer_name) {
            // Nothing happens for a hidden writer, or before the post is loaded, because the next
            // step needs the article.
            if (hiddenWriter || boardContents == null || boardContents.article == null) return;
            action = 19;
        } else if (id == R.id.tv_board_title) {
            // 링크 게시물: the shared page opens on the web
            if (boardContents == null || boardContents.article == null || boardContents.article.ogUrl == null) return;
            action = 8;
        } else {
            // Views not named in any branch fall through here and do nothing.
            if (id == R.id.btn_exit) onBackPressed();
            else if (id == R.id.iv_exit_image) hideImageView();
            else if (id == R.id.iv_like) evaluatePoll(v, "LIKE");
            else if (id == R.id.iv_vote) evaluatePoll(v, "VOTE");
            else if (id == R.id.tv_emoticon_1) loadEmoticonList(1);
            else if (id == R.id.tv_emoticon_2) loadEmoticonList(2);
            else if (id == R.id.tv_emoticon_3) loadEmoticonList(3);
            else if (id == R.id.btn_poll_vote) {
                // The chosen item is sent after a confirmation (ActionClickListener 9).
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(((TextView) v).getText());
                builder.setPositiveButton(getString(R.string.dialog_yes), new ActionClickListener(this, v, 9));
                builder.setNegativeButton(getString(R.string.request_cancel), null);
                builder.show();
            }
            return;
        }
        v.postDelayed(new PostActionRunnable(this, action), 10L);
    }

    /**
     * An attachment row opens the file; an emoticon cell becomes the comment's emoticon.
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The chosen attachment is kept in attachFile for PostAttachRunnable 0, which runs with
        // the progress shown.
        if (parent.getId() == R.id.list_attach_file) {
            attachFile = (AttachFile) parent.getItemAtPosition(position);
            if (attachFile == null) return;
            showProgress();
            view.postDelayed(new PostAttachRunnable(this, 0), 10L);
        } else {
            EmoticonItem item = (EmoticonItem) parent.getItemAtPosition(position);
            if (item == null) return;
            // The code is the drawable name given by loadEmoticonList, e.g. "emoticon_2_05" for
            // the fifth icon of set 2.
            emoticonCode = item.label;
            ((ImageView) findViewById(R.id.iv_emoticon)).setImageResource(item.iconResId);
            findViewById(R.id.layout_emoticon_image).setVisibility(View.VISIBLE);
            view.postDelayed(new PostAttachRunnable(this, 2), 10L);
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only a long press on an image in the post body counts. No menu items are added, so the
        // press opens the image view (action 15) rather than a menu.
        if (v.getId() == R.id.wv_contents) {
            WebView.HitTestResult result = ((WebView) v).getHitTestResult();
            if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                imageUrl = result.getExtra();
                // attachFile is cleared so downloadPostImage names the file after the URL's last
                // path segment instead of an attachment.
                attachFile = null;
                pendingCount = 0;
                findViewById(R.id.tv_image_rotate).setVisibility(View.VISIBLE);
                v.postDelayed(new PostActionRunnable(this, 15), 10L);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Album pick: the MIME type decides, e.g. "image/gif" ends with "gif" and is attached
            // as it is, while "image/jpeg" goes on to cropping with action 13.
            case 1007:
                // 앨범에서 고른 사진: a GIF is attached as it is, any other picture is cropped first.
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    String type = getContentResolver().getType(uri);
                    if (type != null && type.endsWith("gif")) {
                        // Any earlier comment picture is dropped first, and its bitmap recycled,
                        // so only one picture is attached at a time.
                        clearCommentImage(this);
                        commentImageUri = uri;
                        ((ImageView) findViewById(R.id.iv_comment_image)).setImageURI(uri);
                        findViewById(R.id.layout_comment_image).setVisibility(View.VISIBLE);
                    } else {
                        captureUri = uri;
                        overlay.postDelayed(new PostActionRunnable(this, 13), 10L);
                    }
                }
                // The activity count is lowered whatever the result, including a cancelled pick.
                NhWithApp.decrementActivityCount();
                break;
            case 1018:
                // The camera shot goes on to cropping; a cancelled shot drops its file.
                if (resultCode == RESULT_OK && captureUri != null) {
                    overlay.postDelayed(new PostActionRunnable(this, 13), 10L);
                } else if (captureUri != null) {
                    NhWithApp.instance.deleteUriContent(captureUri);
                }
                NhWithApp.decrementActivityCount();
                break;
            case 1008:
                // Result 1008 goes on to action 12 only on RESULT_OK with a capture Uri; the
                // activity count is lowered in every case.
                if (resultCode == RESULT_OK && captureUri != null) {
                    overlay.postDelayed(new PostActionRunnable(this, 12), 10L);
                }
                NhWithApp.decrementActivityCount();
                break;
            case 2002:
                // 댓글 수정: the post is read again with the edited comment.
                if (resultCode == RESULT_OK) {
                    // Marking RESULT_OK here tells the opener that something changed, even if the
                    // post is never read again.
                    setResult(RESULT_OK);
                    showOverlay();
                    overlay.postDelayed(new PostActionRunnable(this, 17), 10L);
                }
                break;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; an empty array, as given for a cancelled
        // request, counts as a refusal.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode) {
            case 1:
            case 7:
                // Storage or media permission: resumes saving an image or picking a picture.
                if (permissionRequestType == 1) {
                    if (granted) saveImage();
                    else NhWithApp.showToast(getString(R.string.permission_image_save_refusal));
                } else if (granted) {
                    captureUri = NhWithApp.instance.startPendingPicker(this, true);
                } else {
                    NhWithApp.instance.onPermissionDenied();
                }
                break;
            case 2:
                if (granted) {
                    // The returned Uri is kept in captureUri so result 1018 can crop it or delete
                    // it.
                    captureUri = NhWithApp.instance.pickMedia(this, 12, true, null);
                } else {
                    NhWithApp.instance.onCameraPermissionDenied();
                }
                break;
        }
    }

    @Override
    public final void onBackPressed() {
        // After the editor was opened the screen just closes; the editor reports the change.
        if (directExit) {
            super.onBackPressed();
            return;
        }
        // Back first closes an open image view or emoticon panel.
        if (findViewById(R.id.layout_image_view).getVisibility() == View.VISIBLE) {
            hideImageView();
            return;
        }
        View emoticonLayout = findViewById(R.id.layout_emoticon);
        if (emoticonLayout.getVisibility() == View.VISIBLE) {
            emoticonLayout.setVisibility(View.GONE);
            return;
        }
        handleBack(this);
    }

    /**
     * Hands the post back to the screen that opened it (list counts, removal, its group) and
     * closes.
     */
    public static void handleBack(PostViewActivity activity) {
        // The itemRemoved flag, articleId, boardType and groupId are always sent back; the post
        // JSON is added only when the screen was opened with a list item.
        Intent data = new Intent();
        if (activity.postItem != null) {
            // Likes, the user's own evaluation and the pin state are copied from the loaded
            // article, so the list shows them without reloading; a post that never loaded sends
            // back the item as it arrived.
            if (activity.boardContents != null && activity.boardContents.article != null) {
                BoardArticle article = activity.boardContents.article;
                activity.postItem.likeCnt = article.likeCnt;
                activity.postItem.evaluated = article.evaluated;
                activity.postItem.pinned = article.pinned;
            }
            data.putExtra(activity.getString(R.string.key_item_post), new Gson().toJson(activity.postItem));
        }
        data.putExtra(activity.getString(R.string.key_item_remove), activity.itemRemoved);
        data.putExtra("articleId", activity.articleId);
        data.putExtra("boardType", activity.boardType);
        data.putExtra("groupId", activity.groupId);
        activity.setResult(RESULT_OK, data);
        activity.finish();
    }

    /**
     * Reports to the web page that opened the post (hostType openArticle) whether it was removed.
     */
    public static void sendArticleOpenResult(PostViewActivity activity, boolean success, String message) {
        // The result is set but the screen is not finished here; closing is up to the caller. Note
        // that success is stored under the same key as removal.
        Intent data = new Intent();
        data.putExtra("articleId", activity.articleId);
        data.putExtra(activity.getString(R.string.key_item_remove), success);
        data.putExtra("message", message);
        activity.setResult(RESULT_OK, data);
    }

    // 게시물 요청: the reply is drawn by PostViewResponseHandler 11, a timeout by 12.
    public static void requestArticle(PostViewActivity activity) {
        activity.showOverlay();
        RequestParams params = new RequestParams();
        params.put("userId", NhWithApp.userId);
        params.put("deviceId", NhWithApp.deviceId);
        params.put("token", NhWithApp.instance.getStringSetting("token"));
        params.put("articleId", activity.articleId);
        // The credentials and articleId go in the URL query built from the RequestParams' string
        // form; the request has no body.
        String url = String.format(activity.getString(R.string.format_url_param), NhWithApp.apiBaseUrl, activity.getString(R.string.api_post_item), params);
        // A success goes to PostViewResponseHandler kind 11 and an error to kind 12, and both run
        // on the shared request queue with the app's retry policy.
        JsonRequest request = new JsonRequest(0, url, null, new PostViewResponseHandler(activity, 11), new PostViewResponseHandler(activity, 12));
        request.setRetryPolicy(NhWithApp.retryPolicy);
        NhWithApp.requestQueue.add(request);
    }

    /**
     * Asks for the share address of the post; ActivityHolder (default kind) hands it on, to other
     * apps with type 0 or as a message with type 1.
     */
    public static void requestShare(PostViewActivity activity, int type) {
        RequestParams params = new RequestParams();
        params.put("userId", NhWithApp.userId);
        params.put("deviceId", NhWithApp.deviceId);
        params.put("token", NhWithApp.instance.getStringSetting("token"));
        params.put("articleId", activity.articleId);
        String url = String.format(activity.getString(R.string.format_url_param), NhWithApp.apiBaseUrl, activity.getString(R.string.api_sns_share), params);
        // Unlike requestArticle, no overlay is shown; errors go to PostViewResponseHandler kind 0.
        JsonRequest request = new JsonRequest(0, url, null, new ActivityHolder(activity, type, 11), new PostViewResponseHandler(activity, 0));
        request.setRetryPolicy(NhWithApp.retryPolicy);
        NhWithApp.requestQueue.add(request);
    }

    // Before a (re)loaded post is drawn: the views a previous load filled are emptied.
    public final void clearContents() {
        poll = null;
        pollInfo = null;
        pollEvaluation = null;
        ((HeightResizeListView) findViewById(R.id.list_attach_file)).setAdapter(null);
        findViewById(R.id.layout_files).setVisibility(View.GONE);
        findViewById(R.id.v_empty).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_like).setVisibility(View.GONE);
    }

    // 작성자 사진: the stored contact photo, round, or the default face.
    public final void loadPicture(String userId) {
        ImageView pictureView = (ImageView) findViewById(R.id.iv_picture);
        // The photo comes from the local database; it is kept in pictureBitmap so onDestroy can
        // recycle it, and a null result falls back to the default face.
        pictureBitmap = WithDatabase.getInstance(this).getPhoto(userId);
        if (pictureBitmap == null) {
            pictureView.setImageResource(R.drawable.profile_person);
        } else {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), pictureBitmap);
            drawable.setCircular(true);
            drawable.setAntiAlias(true);
            pictureView.setImageDrawable(drawable);
        }
    }

    /**
     * The pin icon shows whether the post is pinned; the vote box belongs to VOTE boards.
     */
    public final void updatePinButton() {
        BoardArticle article = boardContents.article;
        // Full opacity means pinned and 0.4 means not pinned. "VOTE".equals also handles a null
        // evalType, which hides the vote box.
        findViewById(R.id.btn_fix).setAlpha(article.pinned ? 1.0f : 0.4f);
        findViewById(R.id.layout_opt_2).setVisibility("VOTE".equals(article.evalType) ? View.VISIBLE : View.GONE);
    }

    /**
     * 설문: end time, the items (checkable while the poll runs), the vote and result buttons.
     */
    public final void updatePoll() {
        pollInfo = poll;
        // A poll runs only while it is started and its end time, in epoch milliseconds, is still
        // ahead; e.g. an end one hour from now with started true gives running, and any past end
        // gives closed.
        boolean running = poll != null && poll.started && poll.endDttm > System.currentTimeMillis();
        ((TextView) findViewById(R.id.tv_poll_end)).setText(poll == null ? "" : NhWithApp.formatDateTime(poll.endDttm));

        // The adapter gets the user's evaluation items, or null when none was loaded. Its replies
        // go to PostViewResponseHandler kind 0.
        PollItemAdapter adapter = new PollItemAdapter(this, pollEvaluation == null ? null : pollEvaluation.evaluation);
        adapter.readOnly = true;
        adapter.showRemove = false;
        // A closed poll only marks the user's choice.
        adapter.showCheckBox = !running;
        adapter.listener = new PostViewResponseHandler(this, 0);
        ((HeightResizeListView) findViewById(R.id.list_item)).setAdapter(adapter);

        findViewById(R.id.btn_poll_vote).setVisibility(running ? View.VISIBLE : View.GONE);
        // Results show when the poll opens them to everyone or the user wrote the post. The userId
        // check runs only when openResult is false, and then needs boardContents.article.
        boolean resultOpen = poll != null && (poll.openResult || NhWithApp.userId.equals(boardContents.article.userId));
        findViewById(R.id.btn_poll_result).setVisibility(resultOpen ? View.VISIBLE : View.GONE);
    }

    /**
     * Likes, votes or answers the poll (the checked item); PostViewResponseHandler 9 then reads
     * the post again.
     */
    public final void evaluatePoll(View view, String evalType) {
        // Without a loaded post there is no articleId to send, so nothing happens.
        if (boardContents == null || boardContents.article == null) return;
        JSONObject param = new JSONObject();
        try {
            param.put("userId", NhWithApp.userId);
            param.put("deviceId", NhWithApp.deviceId);
            param.put("token", NhWithApp.instance.getStringSetting("token"));
            param.put("articleId", boardContents.article.articleId);
            param.put("evalType", evalType);
            // Only POLL adds item ids. Each put under the same key replaces the one before, so the
            // request carries a single item id, the last checked one.
            if ("POLL".equals(evalType) && pollEvaluation != null && pollEvaluation.evaluation != null) {
                for (PollItem item : pollEvaluation.evaluation) {
                    if (item.evaluated) param.put(getString(R.string.board_poll_item_id), item.itemId);
                }
            }
        } catch (JSONException e) {
            NhWithApp.showToast(getString(R.string.error_device_info));
            e.printStackTrace();
            return;
        }
        showOverlay();
        // The body is the JSON object, at the evaluate path joined to the API base URL; kind 9
        // handles success and kind 10 errors.
        JsonRequest request = new JsonRequest(1, UrlBuilder.build(NhWithApp.apiBaseUrl, getString(R.string.api_post_evaluate)), param,
                new PostViewResponseHandler(this, 9), new PostViewResponseHandler(this, 10));
        request.setRetryPolicy(NhWithApp.retryPolicy);
        NhWithApp.requestQueue.add(request);
    }

    // PDF 첨부파일: shown by the PDF viewer page.
    public final void openFileViewer(String url) {
        Intent intent = new Intent(this, FileWebViewActivity.class);
        intent.putExtra(getString(R.string.recommend_url), getString(R.string.format_pdf_view_url));
        // The file URL is URL-encoded and added as the "file" parameter after the user query,
        // which is passed as post data to the viewer page.
        intent.putExtra(getString(R.string.recommend_url_post_data), NhWithApp.instance.buildUserQuery(null) + "&file=" + NhWithApp.urlEncode(url));
        startActivity(intent);
    }

    // 링크 게시물: the linked page in the browser
    public static void openWebLink(PostViewActivity activity, Uri uri) {
        try {
            // If no app can open the link, the count and flag stay as they were, so onResume has
            // nothing to balance.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return;
        }
        NhWithApp.incrementActivityCount();
        activity.needsRefresh = true;
    }

    // Contact details only for users whose userType contains "E".
    public static void openContactDetail(PostViewActivity activity, String userId) {
        // A null userId, or a userType without "E", leaves the screen as it is. NhWithApp.userType
        // must be non-null.
        if (userId == null || !NhWithApp.userType.contains("E")) return;
        Intent intent = new Intent(activity, ContactDetailActivity.class);
        intent.putExtra("userId", userId);
        activity.startActivity(intent);
    }

    public final void showImageView() {
        // The progress is hidden before the null check, so a missing image still ends the wait.
        hideProgress();
        if (imageUrl == null) return;
        // The image is stretched to the full width with its height kept in proportion. imageUrl is
        // placed into the src attribute exactly as it is.
        String html = "<html><head><meta charset=\"utf-8\"/><style type=\"text/css\">html, body {width:100%; height:100%; margin:0; padding:0;}"
                + " div.box { position:relative; width:100%; height:100%; } div.box > img { position:relative; max-width:100%;"
                + " width:100%; height:auto; margin:auto; top:0; bottom:0; left:0; right:0;}</style></head><body><div class=\"box\"><img src=\""
                + imageUrl + "\" /></div></body></html>";
        ((WebView) findViewById(R.id.wv_picture)).loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "UTF-8", null);
        findViewById(R.id.layout_image_view).setVisibility(View.VISIBLE);
    }

    public final void hideImageView() {
        findViewById(R.id.layout_image_view).setVisibility(View.GONE);
        ((WebView) findViewById(R.id.wv_picture)).loadDataWithBaseURL(null, "", "text/html; charset=utf-8", "UTF-8", null);
        imageUrl = null;
        pendingCount = 0;
    }

    // 이미지 저장: an image inside the post is a data URL, a file is downloaded.
    public final void saveImage() {
        if (imageUrl == null) return;
        // An image embedded in the post as a data: URL is decoded and saved here at once; any
        // other URL is downloaded by action 1.
        if (imageUrl.startsWith("data:")) {
            if (NhWithApp.instance.saveBase64Image(imageUrl)) NhWithApp.showAppToast(getString(R.string.save_image_ok));
            else NhWithApp.showAppToast(getString(R.string.save_image_fail));
        } else {
            overlay.postDelayed(new PostActionRunnable(this, 1), 10L);
        }
    }

    // The image in the image view goes to the pictures folder under its file name.
    public final void downloadPostImage() {
        if (imageUrl == null) return;
        // Without an attachment the name is the URL's last path segment, e.g.
        // ".../files/photo.jpg" gives "photo.jpg"; a URL without a path gives null.
        String fileName = attachFile == null ? Uri.parse(imageUrl).getLastPathSegment() : attachFile.fileName;
        new ImageDownloadTask(this, fileName).execute(imageUrl);
    }

    public final void showStoragePermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permission_title));
        builder.setMessage(getString(R.string.permission_storage));
        // PostViewClickListener kind 0 handles yes and kind 1 handles no.
        builder.setPositiveButton(getString(R.string.dialog_yes), new PostViewClickListener(this, 0));
        builder.setNegativeButton(getString(R.string.dialog_no), new PostViewClickListener(this, 1));
        builder.show();
    }

    // 이모티콘 탭: the first count sets are offered.
    public final void setEmoticonTabs(int count) {
        // The first count tabs show and the rest are hidden, e.g. count 2 shows tabs 1 and 2;
        // count 0 hides all three, and 3 or more shows all.
        final int[] tabs = {R.id.tv_emoticon_1, R.id.tv_emoticon_2, R.id.tv_emoticon_3};
        for (int i = 0; i < tabs.length; i++) {
            findViewById(tabs[i]).setVisibility(i < count ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fills the emoticon grid with set number set: the drawables emoticon_[set]_01, _02 ... in
     * order; the drawable name is the emoticon code sent with the comment.
     */
    public final void loadEmoticonList(int set) {
        ArrayList<EmoticonItem> items = new ArrayList<EmoticonItem>();
        // The loop stops at the first missing index, so a gap ends the set. E.g. with set 2, i=1
        // looks up "emoticon_2_01"; i=10 gives "emoticon_2_10", and %02d only pads, so i=100 gives
        // "emoticon_2_100".
        for (int i = 1; ; i++) {
            String name = String.format(Locale.US, "emoticon_%d_%02d", set, i);
            int resId = getResources().getIdentifier(name, getString(R.string.drawable), getPackageName());
            if (resId == 0) break;
            EmoticonItem item = new EmoticonItem();
            item.iconResId = resId;
            item.label = name;
            items.add(item);
        }
        ((GridView) findViewById(R.id.grid_emoticon)).setAdapter(new ArticleListAdapter(this, items, 0));
        final int[] tabs = {R.id.tv_emoticon_1, R.id.tv_emoticon_2, R.id.tv_emoticon_3};
        for (int i = 0; i < tabs.length; i++) {
            // Tab set-1 is marked selected, so sets 1 to 3 match the three tabs and any other
            // number selects none.
            findViewById(tabs[i]).setSelected(i == set - 1);
        }
    }

    public static void clearCommentImage(PostViewActivity activity) {
        ((ImageView) activity.findViewById(R.id.iv_comment_image)).setImageDrawable(null);
        activity.findViewById(R.id.layout_comment_image).setVisibility(View.GONE);
        // The bitmap is recycled here, not left to onDestroy, because a new picture replaces it;
        // the Uri is cleared as well so neither kind of picture stays attached.
        if (activity.commentImage != null) {
            activity.commentImage.recycle();
            activity.commentImage = null;
        }
        activity.commentImageUri = null;
    }

    public static void clearEmoticonImage(PostViewActivity activity) {
        ((ImageView) activity.findViewById(R.id.iv_emoticon)).setImageDrawable(null);
        activity.findViewById(R.id.layout_emoticon_image).setVisibility(View.GONE);
        // A null code means the comment is sent without an emoticon.
        activity.emoticonCode = null;
    }

    // 글자 크기: 10 steps up or down, kept for the next post.
    public static void changeFontZoom(PostViewActivity activity, boolean increase) {
        WebView webView = (WebView) activity.findViewById(R.id.wv_contents);
        // The step starts from the body view's current zoom, not the field, e.g. 100 becomes 110
        // going up or 90 going down, and the new value applies to both text views.
        activity.textZoom = webView.getSettings().getTextZoom() + (increase ? 10 : -10);
        webView.getSettings().setTextZoom(activity.textZoom);
        ((WebView) activity.findViewById(R.id.wv_poll_reply)).getSettings().setTextZoom(activity.textZoom);
        // Stored under board_font_size, the setting onCreate reads for the next post.
        NhWithApp.instance.putIntSetting(activity.textZoom, activity.getString(R.string.board_font_size));
    }
}
