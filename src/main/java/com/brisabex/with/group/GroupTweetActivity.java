/*
 * Runs the short-post board of one group. onCreate prepares the window, wires the buttons in its
 * id list to onClick and resolves the group from the local database, a server lookup or a JSON
 * extra, and then updateGroupInfo queues the first loads. Button taps become numbered actions for
 * GroupTweetTask and row taps arrive in onItemClick. The static methods build the server requests,
 * whose replies come back through the app.group.tasks handlers; those handlers share this
 * activity's public paging, image-view and picture fields. resetList clears the paging state
 * before a fresh load, and finishWithResult tells the calling screen that posts changed.
 */
package com.brisabex.with.group;

import com.google.gson.Gson;
import app.work.constraints.WindowInsetsHelper;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.contact.ContactDetailActivity;
import com.brisabex.with.data.GroupBoard;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.posts.PostViewActivity;
import com.brisabex.with.posts.PostWriteActivity;
import com.brisabex.with.view.HeightResizeListView;

import app.ui.DownloadActivity;
import app.ui.ImageDownloadTask;
import app.ui.ItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import listeners.ListScrollListener;

import app.callbacks.GlideRequests;
import app.response.ActivityHolder;

import util.UrlBuilder;

import network.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

import app.db.WithDatabase;

import app.group.tasks.ActivityResultTask;
import app.group.tasks.GroupTweetDialogListener;
import app.group.tasks.GroupTweetResponseHandler;
import app.group.tasks.GroupTweetTask;
import app.group.tasks.GroupTweetTask2;
import app.group.tasks.PairCallback;
import app.group.tasks.PostImageAdapter;
import app.group.tasks.TweetActionResponseHandler;
import app.group.tasks.TweetListAdapter;

import app.leave.TaskRunnable;

/**
 * 한줄(WLOG) 그룹 게시판: 짧은 글 목록, 바로 쓰기(글 + 사진 한 장), 좋아요, 공유, 초대, 이미지 보기.
 * The requests and their replies are handled by the app.group.tasks classes.
 */
public class GroupTweetActivity extends DownloadActivity implements ItemClickListener, PairCallback {
    public static final int defaultState = 0;
    public static final int DEFAULT_MODE = 0;

    /**
     * Stays null when no group could be resolved; updateGroupInfo is then not called, and the page
     * request hides the overlay and returns.
     */
    public GroupItem groupItem = null;
    public GroupBoard groupBoard = null;
    /**
     * Sent unchanged as boardId in every page request.
     */
    public String boardId = "";
    public ArrayList<PostItem> postList = null;
    /**
     * Handed to TweetListAdapter as userBitmaps. onDestroy recycles every bitmap in it, while
     * clearBitmapCache only empties the map.
     */
    public HashMap<String, Bitmap> bitmapCache = null;
    // 바로 쓰기에 첨부할 사진: 비트맵 또는 (GIF) Uri 중 하나만 쓴다.
    public Bitmap boardBitmap = null;
    public Uri boardImageUri = null;
    /**
     * Set from the picker calls in onRequestPermissionsResult and checked by the 1018 and 1008
     * results before their follow-up tasks are posted.
     */
    public Uri cameraImageUri = null;
    public boolean writable = false;
    /**
     * Offset sent with each page request; resetList sets it back to 0.
     */
    public int listOffset = 0;
    public int totalCount = 0;
    /**
     * fromDttm, toDttm and currentDttm are sent only with continuation pages (reset false) and are
     * zeroed by resetList.
     */
    public long fromDttm = 0;
    public long toDttm = 0;
    public long currentDttm = 0;
    // 이미지 보기: imagePostIndex 글의 imageIndex 번째 이미지 (imageCount 개 중)
    public int imagePostIndex = -1;
    public int imageIndex = -1;
    public int imageCount = 0;
    // 1: 이미지 저장, 2: 사진 선택 – the action a permission result resumes.
    public int pendingPermissionAction = 0;
    /**
     * pendingFlag and refreshRequested are both cleared by finishRefresh; setupAdapter clears
     * refreshRequested, and resetList sets it to true.
     */
    public boolean pendingFlag = false;
    public boolean refreshRequested = false;
    /**
     * Set only after a link opened successfully from a row; onResume clears it and lowers the
     * app's activity count once.
     */
    public boolean needsRefreshOnResume = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_tweet);

        // FLAG_SECURE keeps posts and images out of screenshots and the recent-apps preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        Window window = getWindow();
        // From API 35 the status bar colour is drawn as a strip on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Content now draws under the status bar, so a coloured strip of the status bar's
            // height is laid over the top of the decor view.
            WindowInsetsHelper.disableDecorFitsSystemWindows(window);
            // The system dimension is looked up by name; when it is not found the id is 0, the
            // height becomes 0 and the strip takes no space.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
            View strip = new View(this);
            strip.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
            params.gravity = Gravity.TOP;
            ((FrameLayout) window.getDecorView()).addView(strip, params);
        } else {
            // Before API 35 the window colours the status bar itself.
            window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
        }

        // overlay is inherited state; with this activity as its touch listener, onTouch swallows
        // every touch on it.
        overlay = findViewById(R.id.layout_loading_view);
        overlay.setOnTouchListener(this);
        // If Glide rejects the request, only the loading image stays empty; the screen carries on.
        try {
            ((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(new DrawableImageViewTarget((ImageView) findViewById(R.id.iv_loading)));
        } catch (IllegalArgumentException ie) {
            ie.printStackTrace();
        }

        // Each of these ids is mapped to an action in onClick; btn_info and tv_title share one
        // action, and btn_refresh is handled there directly.
        final int[] buttons = {R.id.btn_exit, R.id.btn_refresh, R.id.btn_write, R.id.btn_info, R.id.tv_title,
                R.id.tv_member_count, R.id.iv_group_invite, R.id.btn_camera, R.id.btn_clear, R.id.btn_send,
                R.id.iv_exit_image, R.id.iv_image_prev, R.id.iv_image_next, R.id.iv_save_image};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }

        HeightResizeListView listTweet = (HeightResizeListView) findViewById(R.id.list_tweet);
        listTweet.setOnScrollListener(new ListScrollListener(this, 5));

        // Full-size images are shown in this WebView on black, with pinch zoom but no on-screen
        // zoom buttons.
        WebView wv = (WebView) findViewById(R.id.wv_picture);
        wv.setBackgroundColor(0xFF000000);
        WebSettings s = wv.getSettings();
        s.setSupportZoom(true);
        s.setBuiltInZoomControls(true);
        s.setDisplayZoomControls(false);

        // Both are created before the group is resolved, because onDestroy iterates bitmapCache
        // without a null check.
        postList = new ArrayList<PostItem>();
        bitmapCache = new HashMap<String, Bitmap>();

        Intent intent = getIntent();
        // A launch without an intent reaches neither branch, so groupItem stays null and the error
        // toast is shown.
        String groupId = intent == null ? null : intent.getStringExtra("groupId");
        // A "groupId" extra is looked up in the local database, and asked from the server when
        // it is not stored; otherwise the group comes as JSON.
        if (groupId != null) {
            // A group found locally is shown at once, without a server round trip.
            groupItem = WithDatabase.getInstance(this).getGroup(groupId);
            if (groupItem == null) {
                showOverlay();
                // Kind 22 carries the group id and runs 20 ms later; the return skips
                // updateGroupInfo, so this path does not show the group here.
                overlay.postDelayed(new TaskRunnable(this, 22, groupId), 20L);
                return;
            }
        } else if (intent != null && intent.getStringExtra(getString(R.string.key_group)) != null) {
            // When the JSON cannot be mapped, groupItem stays null and the toast below follows.
            groupItem = (GroupItem) UrlBuilder.fromJson(intent.getStringExtra(getString(R.string.key_group)), GroupItem.class);
        }

        if (groupItem == null) {
            NhWithApp.showToast(getString(R.string.group_info_error));
        } else {
            updateGroupInfo();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Balances the count raised when the share sheet or a link was opened.
        if (needsRefreshOnResume) {
            needsRefreshOnResume = false;
            NhWithApp.decrementActivityCount();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Every request tagged with tag_group_tweet is dropped when the screen stops, so replies
        // for it are not delivered.
        NhWithApp.requestQueue.cancelAll(getString(R.string.tag_group_tweet));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Kind 1 of GroupTweetTask2 runs on its own thread while the rest of the teardown
        // continues.
        new Thread(new GroupTweetTask2(this, 1)).start();
        Glide.get(this).clearMemory();

        if (postList != null) {
            postList.clear();
        }
        // The bitmaps are recycled before the map is cleared; nothing may draw them after this
        // point.
        for (Bitmap bitmap : bitmapCache.values()) {
            if (bitmap != null) bitmap.recycle();
        }
        bitmapCache.clear();
        if (boardBitmap != null) {
            boardBitmap.recycle();
            boardBitmap = null;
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
        // Maps the tapped view to an action code for GroupTweetTask; for example btn_send gives 2
        // and btn_camera gives 11.
        int id = v.getId();
        int action;
        if (id == R.id.btn_exit) action = 0;
        else if (id == R.id.btn_clear) action = 1;
        else if (id == R.id.btn_send) action = 2;
        else if (id == R.id.btn_write) action = 3;
        else if (id == R.id.iv_exit_image) action = 4;
        else if (id == R.id.iv_save_image) action = 5;
        else if (id == R.id.iv_image_prev) action = 6;
        else if (id == R.id.iv_image_next) action = 7;
        else if (id == R.id.tv_member_count) action = 8;
        else if (id == R.id.iv_group_invite) action = 9;
        else if (id == R.id.btn_info || id == R.id.tv_title) action = 10;
        else if (id == R.id.btn_camera) action = 11;
        else {
            // Refresh shows the overlay and reloads the board rights and the list at once, but
            // only when a group is known.
            if (id == R.id.btn_refresh && groupItem != null) {
                showOverlay();
                reloadList();
            }
            return;
        }
        // Posting 10 ms later lets the click event finish before the action runs.
        v.postDelayed(new GroupTweetTask(this, action), 10L);
    }

    /**
     * A tap inside a list row (TweetListAdapter tags each clickable child with its row).
     */
    @Override
    public final void onItemClick(View view, int pos) {
        // A stale position, for example after the list was cleared, falls outside postList and the
        // tap is ignored.
        PostItem item;
        try {
            item = postList.get(pos);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return;
        }

        int id = view.getId();
        if (id == R.id.iv_picture || id == R.id.tv_writer_name) {
            // Contact details only for users whose userType contains "E".
            if (NhWithApp.userType.contains("E")) {
                Intent intent = new Intent(this, ContactDetailActivity.class);
                intent.putExtra("userId", item.userId);
                startActivity(intent);
            }
        } else if (id == R.id.iv_more_menu) {
            // 수정/삭제 – a post with replies can only be edited.
            if (item.replyCnt == 0) {
                // GroupTweetDialogListener kind 2 gets the tweet_more_menu_2 items; the edit-only
                // menu below uses kind 1.
                new AlertDialog.Builder(this).setTitle("").setCancelable(true)
                        .setItems(getResources().getTextArray(R.array.tweet_more_menu_2), new GroupTweetDialogListener(this, item, 2))
                        .setNegativeButton("", null).show();
            } else {
                new AlertDialog.Builder(this).setTitle("").setCancelable(true)
                        .setItems(getResources().getTextArray(R.array.tweet_more_menu_edit), new GroupTweetDialogListener(this, item, 1))
                        .setNegativeButton("", null).show();
            }
        } else if (id == R.id.layout_tweet_share) {
            // Kind 0 of the dialog listener receives the chosen share option for this post.
            new AlertDialog.Builder(this).setTitle(getString(R.string.board_sns_share)).setCancelable(true)
                    .setItems(getResources().getTextArray(R.array.post_share_option), new GroupTweetDialogListener(this, item, 0))
                    .setNegativeButton("", null).show();
        } else if (id == R.id.layout_like) {
            // If any field cannot be put, a toast is shown and no request is sent.
            JSONObject param = new JSONObject();
            try {
                param.put("userId", NhWithApp.userId);
                param.put("deviceId", NhWithApp.deviceId);
                param.put("token", NhWithApp.instance.getStringSetting("token"));
                param.put("articleId", item.articleId);
                param.put("evalType", item.evalType);
            } catch (JSONException je) {
                NhWithApp.showToast(getString(R.string.error_device_info));
                je.printStackTrace();
                return;
            }
            // The overlay stays up until one of the two handlers answers.
            showOverlay();
            // TweetActionResponseHandler receives the post and its row position;
            // GroupTweetResponseHandler kind 6 takes errors.
            JsonRequest request = new JsonRequest(1, UrlBuilder.build(NhWithApp.apiBaseUrl, getString(R.string.api_post_evaluate)), param,
                    new TweetActionResponseHandler(this, item, pos), new GroupTweetResponseHandler(this, 6));
            request.setRetryPolicy(NhWithApp.retryPolicy);
            request.setTag(getString(R.string.tag_group_tweet));
            NhWithApp.requestQueue.add(request);
        } else if (id == R.id.layout_single_image) {
            // A single-image row opens the image view at its first image.
            onRangeChanged(pos, 0);
        } else if (id == R.id.layout_og) {
            // A post without an og link does nothing here.
            if (item.ogUrl == null) return;
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.ogUrl)));
            } catch (ActivityNotFoundException ae) {
                ae.printStackTrace();
                return;
            }
            // The count is raised only after the link opened; onResume lowers it again through
            // needsRefreshOnResume.
            NhWithApp.incrementActivityCount();
            needsRefreshOnResume = true;
        } else {
            // tv_contents, tv_date, layout_reply: the post reader
            Intent intent = new Intent(this, PostViewActivity.class);
            // The whole post travels as Gson JSON; the reader answers under request code 2001.
            intent.putExtra(getString(R.string.key_item_post), new Gson().toJson(item));
            if (groupItem != null) {
                intent.putExtra(getString(R.string.key_group_user_id), groupItem.userId);
                intent.putExtra("groupId", groupItem.groupId);
            }
            try {
                startActivityForResult(intent, 2001);
            } catch (ActivityNotFoundException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An image of a post was tapped (PostImageAdapter): opens the image view at that image.
     */
    @Override
    public final void onRangeChanged(int pos, int imgPos) {
        PostItem item;
        try {
            item = postList.get(pos);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return;
        }
        // A post without images never opens the image view.
        if (item.images == null || item.images.isEmpty()) return;
        // The state is set before loadImagePage, which reads imageCount. Example: tapping the
        // second of three images gives imgPos 1 and the title "2 / 3".
        imagePostIndex = pos;
        imageCount = item.images.size();
        imageIndex = imgPos;
        loadImagePage(item, imgPos);
        findViewById(R.id.layout_image_view).setVisibility(View.VISIBLE);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1006:
                // 그룹 정보 화면: deleted, changed or renamed group
                if (resultCode == RESULT_OK) {
                    // Kind 0 of ActivityResultTask receives the result data, which may be null
                    // here.
                    overlay.postDelayed(new ActivityResultTask(this, data, 0), 10L);
                }
                break;
            // The activity count is lowered for this request whatever the result; the follow-up
            // task runs only on RESULT_OK with data.
            case 1007:
                if (resultCode == RESULT_OK && data != null) {
                    overlay.postDelayed(new ActivityResultTask(this, data, 1), 10L);
                }
                NhWithApp.decrementActivityCount();
                break;
            case 1018:
                // The camera shot goes on to cropping; a cancelled shot drops its file.
                if (resultCode == RESULT_OK && cameraImageUri != null) {
                    // Kind 7 of GroupTweetTask2 handles the shot; the stored Uri stays set for it.
                    overlay.postDelayed(new GroupTweetTask2(this, 7), 10L);
                } else if (cameraImageUri != null) {
                    NhWithApp.instance.deleteUriContent(cameraImageUri);
                }
                NhWithApp.decrementActivityCount();
                break;
            // Same pattern as 1018, with kind 6, but a failed result keeps the file.
            case 1008:
                if (resultCode == RESULT_OK && cameraImageUri != null) {
                    overlay.postDelayed(new GroupTweetTask2(this, 6), 10L);
                }
                NhWithApp.decrementActivityCount();
                break;
            case 2000:
                // A post was written or edited in the full editor.
                if (resultCode == RESULT_OK) {
                    // The list reloads from the first page, and the caller learns that a post was
                    // written.
                    showOverlay();
                    resetList();
                    finishWithResult(true);
                }
                break;
            case 2001:
                // The post reader hands back the post with its counts, or that it was removed.
                if (data == null) break;
                // A result without a post or without an articleId changes nothing.
                boolean removed = data.getBooleanExtra(getString(R.string.key_item_remove), false);
                String postData = data.getStringExtra(getString(R.string.key_item_post));
                PostItem changed = postData == null ? null : (PostItem) UrlBuilder.fromJson(postData, PostItem.class);
                if (changed == null || changed.articleId == null) break;
                // Posts are matched by articleId; removing inside the for-each loop works only
                // because the loop breaks right after it.
                for (PostItem item : postList) {
                    if (changed.articleId.equals(item.articleId)) {
                        if (removed) {
                            postList.remove(item);
                            finishWithResult(true);
                        } else {
                            // Only the counts and the evaluated mark are copied; the text of the
                            // post is left as it is.
                            item.replyCnt = changed.replyCnt;
                            item.likeCnt = changed.likeCnt;
                            item.evaluated = changed.evaluated;
                        }
                        refreshTweetAdapter(this);
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as from a cancelled request, counts as a refusal.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode) {
            case 1:
            case 7:
                // Storage or media permission: resumes saving an image or picking a picture.
                if (pendingPermissionAction == 1) {
                    if (granted) saveImage();
                    else NhWithApp.showToast(getString(R.string.permission_image_save_refusal));
                } else if (granted) {
                    cameraImageUri = NhWithApp.instance.startPendingPicker(this, true);
                } else {
                    NhWithApp.instance.onPermissionDenied();
                }
                break;
            case 2:
                // Request 2 opens pickMedia on a grant and keeps the Uri it returns.
                if (granted) {
                    cameraImageUri = NhWithApp.instance.pickMedia(this, 12, true, null);
                } else {
                    NhWithApp.instance.onCameraPermissionDenied();
                }
                break;
        }
    }

    @Override
    public final void onBackPressed() {
        // Back first closes an open image view.
        if (!hideImageView()) {
            super.onBackPressed();
        }
    }

    /**
     * Shows the group's title and loads its board rights and first page of posts.
     */
    public final void updateGroupInfo() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setSingleLine(true);
        tvTitle.setText(groupItem.groupName);
        showOverlay();
        // Kind 2 is queued 20 ms ahead of kind 0; the overlay stays up until a reply hides it.
        overlay.postDelayed(new GroupTweetTask2(this, 2), 10L);
        overlay.postDelayed(new GroupTweetTask2(this, 0), 30L);
    }

    // 목록 비우고 첫 페이지부터 다시 불러오기
    public final void resetList() {
        if (postList != null) {
            postList.clear();
        }
        // loadedCount is inherited state and is reset together with the local paging fields.
        loadedCount = 0;
        totalCount = 0;
        listOffset = 0;
        fromDttm = 0;
        toDttm = 0;
        currentDttm = 0;
        pendingFlag = false;
        // Stays true until setupAdapter or finishRefresh clears it.
        refreshRequested = true;
        // The adapter is notified at once so the emptied list shows before the new page arrives.
        refreshTweetAdapter(this);
        overlay.postDelayed(new GroupTweetTask2(this, 3), 10L);
    }

    // 게시판 권한과 목록 다시 불러오기
    public final void reloadList() {
        // Kind 2 is queued before resetList queues kind 3 with the same delay, so it runs first.
        overlay.postDelayed(new GroupTweetTask2(this, 2), 10L);
        resetList();
    }

    // 결과 데이터 설정: newPost tells the caller that a post was written or removed.
    public final void finishWithResult(boolean newPost) {
        // Without a group no result is set, and the caller keeps whatever result was set before.
        if (groupItem == null) return;
        Intent data = new Intent();
        // setupAdapter passes false when only the group's view time changed; writing, editing or
        // removing a post passes true.
        data.putExtra(getString(R.string.key_post_new), newPost);
        data.putExtra("groupId", groupItem.groupId);
        setResult(RESULT_OK, data);
    }

    public final void clearBitmapCache() {
        // Only empties the map; unlike onDestroy, it does not recycle the bitmaps.
        if (bitmapCache != null) {
            bitmapCache.clear();
        }
    }

    // 바로 쓰기 비우기: text and picked picture
    public final void clearBoardImage() {
        ((TextView) findViewById(R.id.et_content)).setText("");
        findViewById(R.id.layout_board_image).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.iv_board_image)).setImageDrawable(null);
        // The bitmap is recycled before the reference is dropped, and the GIF Uri is cleared too,
        // so neither picture stays attached.
        if (boardBitmap != null) {
            boardBitmap.recycle();
            boardBitmap = null;
        }
        boardImageUri = null;
    }

    // 이미지 뷰 숨김; false when it was not open.
    public final boolean hideImageView() {
        View view = findViewById(R.id.layout_image_view);
        // Returns false when the image view is already hidden, so onBackPressed falls through to
        // the default back handling.
        if (view.getVisibility() == View.GONE) return false;
        view.setVisibility(View.GONE);
        ((WebView) findViewById(R.id.wv_picture)).loadDataWithBaseURL(null, "", "text/html; charset=utf-8", "UTF-8", null);
        // The indexes go back to -1, so saveImage finds no image until the view is opened again.
        imagePostIndex = -1;
        imageIndex = -1;
        imageCount = 0;
        return true;
    }

    public final void loadImagePage(PostItem item, int imgPos) {
        TextView tv = (TextView) findViewById(R.id.tv_title_image);
        // One image shows no counter; otherwise the position is one-based, for example imgPos 0 of
        // 3 gives "1 / 3".
        tv.setText(imageCount == 1 ? "" : String.format(Locale.getDefault(), "%d / %d", imgPos + 1, imageCount));
        // An out-of-range index leaves the page as it was, after the title has already been
        // updated.
        if (item.images == null || imgPos < 0 || imgPos >= item.images.size()) return;

        // Quotes in the URL become &quot; so they cannot end the src attribute, for example a"b
        // becomes a&quot;b.
        String html = "<html><head><meta charset=\"utf-8\"/></head><body style=\"margin:0\"><img src=\""
                + item.images.get(imgPos).replace("\"", "&quot;") + "\" style=\"width:100%; height:auto\"/></body></html>";
        ((WebView) findViewById(R.id.wv_picture)).loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "UTF-8", null);

        // The arrows are hidden at either end.
        findViewById(R.id.iv_image_prev).setVisibility(imgPos == 0 ? View.GONE : View.VISIBLE);
        // With a single image both arrows hide, since imgPos 0 is also imageCount - 1.
        findViewById(R.id.iv_image_next).setVisibility(imgPos == imageCount - 1 ? View.GONE : View.VISIBLE);
    }

    // A row with several images shows them in a grid, one column per image.
    public final void bindImageGrid(GridView grid, int pos) {
        PostItem item;
        try {
            item = postList.get(pos);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return;
        }
        PostImageAdapter adapter = new PostImageAdapter(this, pos, item);
        // Image taps in the grid come back to onRangeChanged with the row and image position.
        adapter.clickListener = this;
        grid.setAdapter(adapter);
        grid.setNumColumns(adapter.getCount());
        if (adapter.getCount() > 0) {
            // The grid is as wide as its cells, measured from the first one.
            View cell = adapter.getView(0, null, grid);
            // Measuring with 0, 0 (unspecified in both directions) gives the cell's natural width.
            // Example: 3 images with 120 px cells make the grid 360 px wide.
            cell.measure(0, 0);
            ViewGroup.LayoutParams params = grid.getLayoutParams();
            params.width = adapter.getCount() * cell.getMeasuredWidth();
            grid.setLayoutParams(params);
        }
        adapter.notifyDataSetChanged();
    }

    // 이미지 저장: the image shown in the image view
    public final void saveImage() {
        String url;
        try {
            // With the image view closed the indexes are -1 and the lookup throws; a post without
            // an image list throws too. Both cases save nothing.
            url = postList.get(imagePostIndex).images.get(imageIndex);
        } catch (IndexOutOfBoundsException | NullPointerException e) {
            e.printStackTrace();
            return;
        }
        // The file name is the text after the last '/', for example .../img/a.jpg gives a.jpg; a
        // URL without '/' keeps its whole text.
        new ImageDownloadTask(this, url.substring(url.lastIndexOf('/') + 1)).execute(url);
    }

    /**
     * Requests one page of 20 posts; reset starts from the newest posts, otherwise the stored
     * offset and time window continue the list.
     */
    public static void requestPostList(GroupTweetActivity activity, boolean reset) {
        // Without a group the overlay is hidden and no request is sent.
        if (activity.groupItem == null) {
            activity.hideOverlay();
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("userId", NhWithApp.userId);
            param.put("deviceId", NhWithApp.deviceId);
            param.put("token", NhWithApp.instance.getStringSetting("token"));
            // Only the group id is URL-encoded inside the JSON body.
            param.put("groupId", NhWithApp.urlEncode(activity.groupItem.groupId));
            param.put("boardId", activity.boardId);
            param.put("boardType", activity.groupItem.boardType);
            param.put(activity.getString(R.string.key_board_list_limit), 20);
            param.put(activity.getString(R.string.key_board_list_offset), activity.listOffset);
            if (!reset) {
                param.put(activity.getString(R.string.key_group_board_from_dttm), activity.fromDttm);
                param.put(activity.getString(R.string.key_group_board_to_dttm), activity.toDttm);
                param.put(activity.getString(R.string.key_group_board_current_dttm), activity.currentDttm);
            }
        } catch (JSONException e) {
            // A failed put is only logged; the request still goes out with the fields added so
            // far.
            e.printStackTrace();
        }
        // Kind 4 of GroupTweetResponseHandler takes the page and kind 5 takes errors.
        JsonRequest request = new JsonRequest(1, UrlBuilder.build(NhWithApp.apiBaseUrl, activity.getString(R.string.api_post_articles)), param,
                new GroupTweetResponseHandler(activity, 4), new GroupTweetResponseHandler(activity, 5));
        request.setRetryPolicy(NhWithApp.retryPolicy);
        request.setTag(activity.getString(R.string.tag_group_tweet));
        NhWithApp.requestQueue.add(request);
    }

    // The first page binds the list adapter.
    public static void setupAdapter(GroupTweetActivity activity) {
        // The adapter shares postList and bitmapCache, so later changes to them only need a
        // notify.
        TweetListAdapter adapter = new TweetListAdapter();
        adapter.activity = activity;
        adapter.listener = activity;
        adapter.gridHelper = activity;
        adapter.items = activity.postList;
        adapter.userBitmaps = activity.bitmapCache;
        adapter.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        HeightResizeListView lv = (HeightResizeListView) activity.findViewById(R.id.list_tweet);
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        activity.refreshRequested = false;

        // Opening the group marks its new posts read, and the caller is told so.
        if (activity.groupItem != null && activity.groupItem.lastArticleDttm > activity.groupItem.viewDttm
                && WithDatabase.getInstance(activity).updateGroupViewTime(activity.groupItem.groupId)) {
            activity.finishWithResult(false);
        }
    }

    // A page came back without posts: the list is complete.
    public static void finishRefresh(GroupTweetActivity activity) {
        activity.pendingFlag = false;
        activity.refreshRequested = false;
        refreshTweetAdapter(activity);
    }

    public static void refreshTweetAdapter(GroupTweetActivity activity) {
        // Before the first page has bound a TweetListAdapter, this does nothing.
        ListAdapter adapter = ((HeightResizeListView) activity.findViewById(R.id.list_tweet)).getAdapter();
        if (adapter instanceof TweetListAdapter) {
            ((TweetListAdapter) adapter).notifyDataSetChanged();
            ((TweetListAdapter) adapter).notifyDataSetInvalidated();
        }
    }

    // 글 수정 (WLOG editor mode 6)
    public static void openPostWrite(GroupTweetActivity activity, PostItem item) {
        Intent intent = new Intent(activity, PostWriteActivity.class);
        // The editor answers under request code 2000, which reloads this list.
        intent.putExtra(activity.getString(R.string.key_mode), 6);
        intent.putExtra("articleId", item.articleId);
        intent.putExtra(activity.getString(R.string.key_board_name), item.boardName);
        intent.putExtra(activity.getString(R.string.key_board_attach_auth), item.attachAllowed);
        // evalType is passed only when the post has one.
        if (item.evalType != null) {
            intent.putExtra("evalType", item.evalType);
        }
        if (activity.groupItem != null) {
            intent.putExtra(activity.getString(R.string.key_group_user_id), activity.groupItem.userId);
            intent.putExtra("groupId", activity.groupItem.groupId);
        }
        try {
            activity.startActivityForResult(intent, 2000);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the group's invitation (link and text); ActivityHolder kind 9 then shares it, to
     * other apps with flag 0 or as a message with flag 1.
     */
    public static void requestInvite(GroupTweetActivity activity, int flag) {
        // The caller must have a group; groupItem is read here without a check.
        JSONObject param = new JSONObject();
        try {
            param.put("userId", NhWithApp.userId);
            param.put("deviceId", NhWithApp.deviceId);
            param.put("token", NhWithApp.instance.getStringSetting("token"));
            param.put("groupId", activity.groupItem.groupId);
        } catch (JSONException e) {
            activity.hideOverlay();
            NhWithApp.showToast(activity.getString(R.string.error_device_info));
            e.printStackTrace();
            return;
        }
        // The flag travels with ActivityHolder kind 9; GroupTweetResponseHandler kind 9 takes
        // errors.
        JsonRequest request = new JsonRequest(1, UrlBuilder.build(NhWithApp.apiBaseUrl, activity.getString(R.string.api_group_invite)), param,
                new ActivityHolder(activity, flag, 9), new GroupTweetResponseHandler(activity, 9));
        request.setRetryPolicy(NhWithApp.retryPolicy);
        NhWithApp.requestQueue.add(request);
    }

    /**
     * Asks for the share address of a post; TweetActionResponseHandler hands it on to share,
     * to other apps with flag 0 or as a message with flag 1.
     */
    public static void requestShare(GroupTweetActivity activity, int flag, PostItem item) {
        RequestParams params = new RequestParams();
        params.put("userId", NhWithApp.userId);
        params.put("deviceId", NhWithApp.deviceId);
        params.put("token", NhWithApp.instance.getStringSetting("token"));
        params.put("articleId", item.articleId);
        // RequestParams is rendered into the address through format_url_param; the request carries
        // a null body.
        String url = String.format(activity.getString(R.string.format_url_param), NhWithApp.apiBaseUrl, activity.getString(R.string.api_sns_share), params);
        JsonRequest request = new JsonRequest(0, url, null,
                new TweetActionResponseHandler(activity, flag, item), new GroupTweetResponseHandler(activity, 7));
        request.setRetryPolicy(NhWithApp.retryPolicy);
        request.setTag(activity.getString(R.string.tag_group_tweet));
        NhWithApp.requestQueue.add(request);
    }
}
