/*
 * Runs a screen that lists one group's posts, fetched a page at a time through JSON requests, and
 * lets the user open, rate, edit and zoom into the images of each post. The group comes from the
 * local database by id or from JSON in the launching intent. Once it is known, showGroupTitle
 * calls resetList, which empties the shared items list, zeroes the paging fields and posts delayed
 * PraiseActionTask runnables on the loading overlay. Buttons map to PraiseActionTask codes. Item
 * callbacks index into items and either start other screens, send an evaluate request or open a
 * WebView image viewer whose state is held in selectedIndex, imageIndex and imageCount. Every
 * request is tagged "praise" so onStop can cancel them together, and results for request codes
 * 2000 and 2001 reload the list or patch it.
 */
package com.brisabex.with.group;

import com.google.gson.Gson;
import app.work.constraints.WindowInsetsHelper;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import compat.ColorCompat;

import receiver.ActivityHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.contact.ContactDetailActivity;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.posts.PostViewActivity;
import com.brisabex.with.posts.PostWriteActivity;
import com.brisabex.with.view.HeightResizeListView;

import app.ui.DownloadActivity;
import app.ui.ImageDownloadTask;
import app.ui.ItemClickListener;
import app.ui.GridItemListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import listeners.ListScrollListener;

import app.callbacks.GlideRequests;

import util.UrlBuilder;
import util.ReceiverCompat;

import network.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

import app.db.WithDatabase;

import app.group.tasks.PraiseActionTask;
import app.group.tasks.PraiseDialogListener;
import app.group.tasks.PraiseResponseHandler;
import app.group.tasks.PraiseAdapter;
import app.group.tasks.PairCallback;
import app.group.tasks.PostImageAdapter;

import app.leave.TaskRunnable;

import evaluate.EvaluateListener;

/**
 * Shared state lives in public fields, and the static fetchPosts, openPostWrite and
 * refreshAdapters reach it through their owner argument.
 */
public class PraiseActivity extends DownloadActivity implements ItemClickListener, GridItemListener, PairCallback {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Delay in milliseconds before the main reload runnable runs; the refresh button and
     * showGroupTitle both use it.
     */
    public final int refreshDelay = 120;
    public View headerView = null;
    public GroupItem group = null;
    /**
     * Raw list of PostItem; each position-based callback casts its element and treats an
     * out-of-range position as no item.
     */
    public ArrayList items = null;
    /**
     * Maps String keys to Bitmap; clearCache recycles each bitmap before emptying the map, so no
     * bitmap taken from here may be drawn after a reset.
     */
    public HashMap bitmapCache = null;
    /**
     * Post last opened in PostViewActivity under request code 2001; that result is applied to this
     * same object or removes it from items.
     */
    public PostItem pendingItem = null;
    public boolean initialized = false;
    public boolean pendingReload = false;
    /**
     * Set in onStop when the loading overlay was still visible, meaning a load was cut off by the
     * request cancel there.
     */
    public boolean reloadOnResume = false;
    /**
     * When true, tapping the writer name does nothing; it is also passed to PostViewActivity
     * together with hiddenReplyWriter.
     */
    public boolean hiddenWriter = false;
    public boolean hiddenReplyWriter = false;
    public String boardId = "";
    /**
     * Paging state that fetchPosts sends; resetList sets every one of these back to zero.
     */
    public int loadedCount = 0;
    public int pageNumber = 0;
    public int listOffset = 0;
    /**
     * The three time bounds are only sent when fetchPosts is called with reset false.
     */
    public long fromDttm = 0;
    public long toDttm = 0;
    public long currentDttm = 0;
    public ActivityHolder refreshReceiver = null;
    public Animation slideAnimation = null;
    /**
     * -1 means no post is open in the image viewer, and getSelectedItem then returns null.
     */
    public int selectedIndex = -1;
    public int imageIndex = -1;
    public int imageCount = 0;
    /**
     * touchActive and touchedId let only one header or viewer button be pressed at a time;
     * onActivityResult also clears them, so a press left open when another screen started does not
     * block later presses.
     */
    public boolean touchActive = false;
    public int touchedId = 0;
    /**
     * resetList sets this to false; no other method shown here writes it.
     */
    public boolean pagingBusy = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_praise);

        // Keeps the window content out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        Window window = this.getWindow();

        // From API 35 the window draws edge to edge, so a plain view the height of the system
        // status_bar_height dimension is laid over the top of the decor view to colour the status
        // bar; older versions colour it with setStatusBarColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsHelper.disableDecorFitsSystemWindows(window);

            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = 0;
            // If the dimension is not found the view gets zero height and the bar is left
            // uncoloured.
            if (resourceId > 0) height = getResources().getDimensionPixelSize(resourceId);

            View mView = new View(this);
            mView.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
            params.gravity = Gravity.TOP;

            FrameLayout decor = (FrameLayout) window.getDecorView();
            decor.addView(mView, params);
        } else {
            window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
        }

        // onTouch returns true for this view, so the overlay swallows every touch and blocks the
        // list while it is shown.
        overlay = this.findViewById(R.id.layout_loading_view);
        overlay.setOnTouchListener(this);

        ImageView ivLoading = (ImageView) findViewById(R.id.iv_loading);
        // Glide.with throws IllegalArgumentException for a destroyed activity; the spinner is then
        // just left empty.
        try {
            ((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(new DrawableImageViewTarget(ivLoading));
        } catch (IllegalArgumentException ie) {
            ie.printStackTrace();
        }

        items = new ArrayList();
        bitmapCache = new HashMap();

        initialized = false;

        // Each button gets both listeners: onTouch filters overlapping presses and onClick
        // dispatches the action.
        View btnExit = findViewById(R.id.btn_exit);
        btnExit.setOnClickListener(this);
        btnExit.setOnTouchListener(this);

        View btnRefresh   = findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(this);
        btnRefresh.setOnTouchListener(this);

        View btnWrite = findViewById(R.id.btn_write);
        btnWrite.setOnClickListener(this);
        btnWrite.setOnTouchListener(this);

        View ivExitImage = findViewById(R.id.iv_exit_image);
        ivExitImage.setOnClickListener(this);
        ivExitImage.setOnTouchListener(this);

        View ivPrev = findViewById(R.id.iv_image_prev);
        ivPrev.setOnClickListener(this);
        ivPrev.setOnTouchListener(this);

        View ivNext = findViewById(R.id.iv_image_next);
        ivNext.setOnClickListener(this);
        ivNext.setOnTouchListener(this);

        View ivSave = findViewById(R.id.iv_save_image);
        ivSave.setOnClickListener(this);
        ivSave.setOnTouchListener(this);
        ivSave.setVisibility(View.GONE);

        HeightResizeListView listPost = (HeightResizeListView) findViewById(R.id.list_post);
        listPost.setOnScrollListener(new ListScrollListener(this, 8));

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with the list as parent only for layout parameters; attachToRoot false leaves
        // it detached.
        headerView = inflater.inflate(R.layout.praise_header, listPost, false);

        Intent intent = this.getIntent();
        // A groupId extra takes precedence over the serialized group extra. When that id is not in
        // the local database, group stays null, showGroupTitle skips the title and first load, and
        // a TaskRunnable with code 26 for the id is posted after 20 ms.
        if (intent != null) {
            String groupId = intent.getStringExtra("groupId");
            if (groupId == null) {
                String groupInfo = intent.getStringExtra(getString(R.string.key_group));
                if (groupInfo != null) {
                    group = (GroupItem) UrlBuilder.fromJson(groupInfo, GroupItem.class);
                }
            } else {
                WithDatabase db = WithDatabase.getInstance(this);
                group = db.getGroup(groupId);
                if (group == null) {
                    TaskRunnable tr = new TaskRunnable(this, 26, groupId);
                    overlay.postDelayed(tr, 20);
                }
            }
        }

        // Does nothing when group is null; otherwise it also starts the first load.
        showGroupTitle();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("board.edit");
        // Receives only the board.edit broadcast action, until onDestroy unregisters it.
        refreshReceiver = new ActivityHolder(this, 6);
        // Before API 31 the receiver is registered directly; from 31 on registration goes through
        // ReceiverCompat.
        if (Build.VERSION.SDK_INT < 31) {
            this.registerReceiver(refreshReceiver, intentFilter);
        } else {
            ReceiverCompat.registerReceiver(this, refreshReceiver, intentFilter);
        }

        // Played by showImage when the viewer opens and cancelled by hideImageView.
        slideAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        selectedIndex = -1;
        imageIndex = -1;
        imageCount = 0;

        // Black background for the image viewer; pinch zoom is enabled while the on-screen zoom
        // buttons stay hidden.
        WebView wv = (WebView) findViewById(R.id.wv_picture);
        wv.setBackgroundColor(0xFF000000);
        // Touches here reach the last branch of onTouch and go on to the superclass.
        wv.setOnTouchListener(this);

        WebSettings s = wv.getSettings();
        s.setSupportZoom(true);
        s.setBuiltInZoomControls(true);
        s.setDisplayZoomControls(false);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // PraiseActionTask code 0 runs on a new background thread, not on the UI thread like the
        // other codes.
        new Thread(new PraiseActionTask(this, 0)).start();

        // Glide's memory cache is cleared, the receiver from onCreate is removed and clearCache
        // recycles the cached bitmaps.
        Glide.get(this).clearMemory();

        if (refreshReceiver != null) this.unregisterReceiver(refreshReceiver);

        clearCache();

        slideAnimation = null;
    }

    @Override
    public final void onStop() {
        super.onStop();

        // Every request from this screen carries the praise tag, so this drops pending list and
        // evaluate responses alike.
        NhWithApp.requestQueue.cancelAll("praise");
        reloadOnResume = overlay.getVisibility() == View.VISIBLE;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // A load cancelled by onStop is started again.
        if (reloadOnResume) {
            reloadOnResume = false;
            resetList(false, 10);
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        int id = v.getId();
        // For the listed buttons, the first ACTION_DOWN records the view and returns false so the
        // click can go ahead. A DOWN on any of them while another is held returns true and is
        // consumed, so no second click fires. Only UP or CANCEL on the recorded view releases the
        // lock. Example: hold exit, then press refresh; refresh's DOWN is consumed and its UP
        // leaves the lock, which clears when exit is released.
        if (id == R.id.layout_loading_view) return true;
        else if (id == R.id.btn_exit || id == R.id.btn_refresh || id == R.id.btn_write
                || id == R.id.iv_exit_image || id == R.id.iv_image_prev || id == R.id.iv_image_next || id == R.id.iv_save_image) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // click 시 중복 방지
                    if (!touchActive) {
                        touchActive = true;
                        touchedId = id;
                        return false;
                    } else return true;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (touchedId == id) {
                        touchActive = false;
                        touchedId = 0;
                    }
                    break;
            }
            return false;
        } else return super.onTouch(v, event);
    }

    @Override
    public void onClick(View v) {
        // Apart from refresh, each button only posts a PraiseActionTask with its own code, 3 to 8,
        // on the clicked view: after 100 ms for exit and 10 ms for the rest, so the action runs
        // after this handler returns.
        int id = v.getId();
        if (id == R.id.btn_exit) {
            v.postDelayed(new PraiseActionTask(this, 3), 100);
        } else if (id == R.id.btn_refresh) {
            // Refresh shows the overlay, then resetList(true, 120) posts code 1 at 10 ms and code
            // 2 at 120 ms.
            showOverlay();
            resetList(true, refreshDelay);
        } else if (id == R.id.btn_write) {
            v.postDelayed(new PraiseActionTask(this, 4), 10);
        } else if (id == R.id.iv_exit_image) {
            v.postDelayed(new PraiseActionTask(this, 5), 10);
        } else if (id == R.id.iv_image_prev) {
            v.postDelayed(new PraiseActionTask(this, 6), 10);
        } else if (id == R.id.iv_image_next) {
            v.postDelayed(new PraiseActionTask(this, 7), 10);
        } else if (id == R.id.iv_save_image) {
            v.postDelayed(new PraiseActionTask(this, 8), 10);
        }
    }

    @Override
    public final void onItemClick(View view, int pos) {
        // pos indexes items; an out-of-range position is logged and the tap is ignored.
        PostItem item;
        try {
            item = (PostItem) items.get(pos);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            item = null;
        }
        if (item == null) return;

        // The id of the view passed in picks the action; a view with any other id does nothing.
        int id = view.getId();

        if (id == R.id.layout_header) {
            final String userId = item.recipientId;
            // Contact details open only when NhWithApp.userType contains E; otherwise the tap has
            // no effect.
            if (NhWithApp.userType.contains("E")) {
                Intent intent = new Intent(this, ContactDetailActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }
        } else if (id == R.id.iv_more_menu) {
            // A post with no replies gets the tweet_more_menu_2 items and flag 0, and one with
            // replies gets tweet_more_menu_edit and flag 1, both handled by PraiseDialogListener.
            if (item.replyCnt == 0) {
                new AlertDialog.Builder(this).setTitle("").setCancelable(true)
                        .setItems(getResources().getTextArray(R.array.tweet_more_menu_2),
                                new PraiseDialogListener(this, item, DEFAULT_FLAG))
                        .setNegativeButton("", null).show();
            } else {
                new AlertDialog.Builder(this).setTitle("").setCancelable(true)
                        .setItems(getResources().getTextArray(R.array.tweet_more_menu_edit),
                                new PraiseDialogListener(this, item, 1))
                        .setNegativeButton("", null).show();
            }
        } else if (id == R.id.tv_contents || id == R.id.layout_reply) {
            Intent intent = new Intent(this, PostViewActivity.class);
            // The post goes over as JSON and its changes come back in onActivityResult under
            // request code 2001.
            Gson mapper = new Gson();
            intent.putExtra(getString(R.string.key_item_post), mapper.toJson(item));
            intent.putExtra(getString(R.string.key_group_user_id), group.userId);
            intent.putExtra("hidden_writer", hiddenWriter);
            intent.putExtra("hidden_reply_writer", hiddenReplyWriter);
            try {
                startActivityForResult(intent, 2001);
            } catch (ActivityNotFoundException ae) {
                ae.printStackTrace();
            } catch (IllegalArgumentException ie) {
                ie.printStackTrace();
            }
            // Recorded so onActivityResult can update or remove this exact object from items.
            pendingItem = item;
        } else if (id == R.id.tv_writer) {
            if (!hiddenWriter) {
                final String userId = item.userId;
                if (NhWithApp.userType.contains("E")) {
                    Intent intent = new Intent(this, ContactDetailActivity.class);
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                }
            }
        } else if (id == R.id.layout_like) {
            // The overlay blocks input while the request is pending; if building the parameters
            // fails it is hidden again at once and nothing is sent.
            showOverlay();

            JSONObject param = new JSONObject();
            try {
                NhWithApp app = NhWithApp.instance;
                param.put("userId", NhWithApp.userId);
                param.put("deviceId", NhWithApp.deviceId);
                param.put("token", app.getStringSetting("token"));
                param.put("articleId", item.articleId);
                param.put("evalType", item.evalType);
            } catch (JSONException je) {
                hideOverlay();
                NhWithApp.showToast(getString(R.string.error_device_info));
                je.printStackTrace();
                return;
            }

            final String url = UrlBuilder.build(NhWithApp.apiBaseUrl, this.getString(R.string.api_post_evaluate));

            // EvaluateListener receives the item and its row position for the success callback;
            // failures go to PraiseResponseHandler code 6.
            EvaluateListener listener = new EvaluateListener();
            listener.activity = this;
            listener.item = item;
            listener.position = pos;

            PraiseResponseHandler errorListener = new PraiseResponseHandler(this, 6);

            // Sent with method 1 and the praise tag, so onStop cancels it like the list requests.
            JsonRequest request = new JsonRequest(1, url, param, listener, errorListener);
            request.setRetryPolicy(NhWithApp.retryPolicy);
            request.setTag("praise");
            NhWithApp.requestQueue.add(request);
        } else if (id == R.id.layout_single_image) {
            // A post's single image opens the viewer at image 0.
            showImage(pos, 0, item);
        }
    }

    @Override
    public final void onGridItemSelected(GridView view, int pos) {
        // An out-of-range position is logged and ignored; otherwise a fresh PostImageAdapter for
        // that post's images is bound, with image clicks reported back to this activity.
        PostItem item;
        try {
            item = (PostItem) items.get(pos);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            item = null;
        }
        if (item == null) return;

        PostImageAdapter adapter = new PostImageAdapter(this, pos, item);
        adapter.clickListener = this;
        view.setAdapter(adapter);
        // On API 23 and above the grid becomes one row: one column per image, and its width is set
        // to the image count times the measured width of the first cell. Example: 3 images with a
        // 120 px cell give a 360 px grid. measure(0, 0) passes UNSPECIFIED for both sides, giving
        // the cell's natural size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setNumColumns(item.images.size());
            if (adapter != null) {
                final int totalWidth;
                GridView grid = view;
                PostImageAdapter xAdapter = adapter;
                // calculate the total column width by measuring a child view
                View listItem = adapter.getView(0, null, grid);
                listItem.measure(0, 0);
                ViewGroup.LayoutParams params = grid.getLayoutParams();
                totalWidth = xAdapter.getCount() * listItem.getMeasuredWidth();
                params.width = totalWidth;
                grid.setLayoutParams(params);
            }
        }
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetInvalidated();
    }

    @Override
    public final void onRangeChanged(int pos, int imgPos) {
        // Opens the viewer at image imgPos of the post at pos when that post exists and has an
        // image list.
        if (items == null)
            return;
        PostItem item;
        try {
            item = (PostItem) items.get(pos);
        } catch (IndexOutOfBoundsException ae) {
            ae.printStackTrace();
            item = null;
        }
        if (item != null && item.images != null) {
            showImage(pos, imgPos, item);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean accepted = false;

        // Request codes 1 and 7 both lead to saving the image on screen; only the first grant
        // result is checked, and an empty result array counts as refused.
        switch (requestCode) {
            case 1:
            case 7:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    accepted = true;

                if (accepted) {
                    saveImage();
                } else {
                    NhWithApp.showToast(getString(R.string.permission_image_save_refusal));
                }
                break;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        touchActive = false;
        touchedId = 0;

        switch (requestCode) {
            // A successful 2000 result reloads the whole list after 900 ms without the code 1 step
            // and reports to the caller that posts changed.
            case 2000:
                if (resultCode == RESULT_OK) {
                    showOverlay();
                    resetList(false, 900);
                    setResultData(true);
                }
                break;
            case 2001:
                boolean removed = false;
                // 삭제되었거나 갱신된 글 반영
                if (data != null) {
                    removed = data.getBooleanExtra(getString(R.string.key_item_remove), false);
                    String postData = data.getStringExtra(getString(R.string.key_item_post));
                    PostItem myItem;
                    if (postData != null) {
                        myItem = (PostItem) UrlBuilder.fromJson(postData, PostItem.class);
                        // The returned post is a new object parsed from JSON, so its reply count,
                        // like count and evaluated flag are copied onto pendingItem, the instance
                        // held in items. Both the removed and updated cases then post
                        // PraiseActionTask code 9.
                        if (pendingItem != null && myItem != null) {
                            if (removed) {
                                items.remove(pendingItem);
                            } else {
                                pendingItem.replyCnt = myItem.replyCnt;
                                pendingItem.likeCnt = myItem.likeCnt;
                                pendingItem.evaluated = myItem.evaluated;
                            }

                            overlay.postDelayed(new PraiseActionTask(this, 9), 10);
                        }
                    }
                }
                // The caller's result is set only for a removal with RESULT_OK; updated counts
                // alone do not flag a change.
                if (resultCode == RESULT_OK) {
                    if (removed) {
                        setResultData(true);
                    }
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onBackPressed() {
        // Back first closes an open image viewer and only leaves the screen when the viewer is
        // already hidden.
        if (!hideImageView())
            super.onBackPressed();
    }

    /**
     * With a group present this both starts the first load and sets the title on a single line.
     */
    public final void showGroupTitle() {
        if (group == null)
            return;
        resetList(true, refreshDelay);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setSingleLine(true);
        tvTitle.setText(group.groupName);
    }

    // 이미지 뷰 숨김 및 초기화
    public final boolean hideImageView() {
        View view = findViewById(R.id.layout_image_view);
        if (view.getVisibility() == View.GONE)
            return false;
        view.setVisibility(View.GONE);
        slideAnimation.cancel();
        WebView wv = (WebView) findViewById(R.id.wv_picture);
        // Loading an empty page drops the current image from the WebView.
        wv.loadDataWithBaseURL(null, "", "text/html; charset=utf-8", "UTF-8", null);
        selectedIndex = -1;
        imageIndex = -1;
        imageCount = 0;
        ((TextView) findViewById(R.id.tv_title_image)).setText("");
        // True tells onBackPressed the press was used to close the viewer.
        return true;
    }

    public final void showImage(int pos, int imgPos, PostItem item) {
        // selectedIndex is set before the empty check, so a post with no images leaves
        // selectedIndex on it while imageCount is 0 and the viewer stays closed.
        selectedIndex = pos;
        imageCount = item.images.size();
        if (imageCount == 0)
            return;
        // imageIndex is set before loadImagePage, which reads it to place the prev and next
        // buttons.
        imageIndex = imgPos;
        loadImagePage(item, imgPos);
        View view = findViewById(R.id.layout_image_view);
        view.startAnimation(slideAnimation);
        view.setVisibility(View.VISIBLE);
    }

    public final void loadImagePage(PostItem item, int imgPos) {
        TextView tv = (TextView) findViewById(R.id.tv_title_image);
        // The title is 1-based, for example imgPos 1 of 3 images shows 2 / 3; a single image gets
        // no title.
        if (imageCount == 1) {
            tv.setText("");
        } else {
            final String title = String.format(Locale.getDefault(), "%d / %d", imgPos + 1, imageCount);
            tv.setText(title);
        }

        if (item.images == null)
            return;
        String path;
        try {
            path = item.images.get(imgPos);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            path = null;
        }

        if (path == null)
            return;

        // The image is wrapped in a minimal page that sizes it to the full width; double quotes in
        // the path are escaped so it cannot end the src attribute.
        StringBuilder content = new StringBuilder();
        content.append("<html><head>")
                .append("    <meta charset=\"utf-8\"/>")
                .append("    <style type=\"text/css\">")
                .append("        html, body {width:100%; height:100%; margin:0; padding:0;}")
                .append("        div.box { position:relative; width:100%; height:100%; }")
                .append("        div.box > img { position:relative; max-width:100%;")
                .append("        width:100%; height:auto; margin:auto; top:0; bottom:0; left:0; right:0;}")
                .append("    </style>")
                .append("</head><body>")
                .append("        <div class=\"box\">")
                .append("            <img src=\"").append(path.replace("\"", "&quot;")).append("\" />")
                .append("        </div>")
                .append("</body></html>");

        WebView wv = (WebView) findViewById(R.id.wv_picture);
        wv.loadDataWithBaseURL(null, content.toString(), "text/html; charset=utf-8", "UTF-8", null);
        if (content.length() > 0)
            content.delete(0, content.length());

        // These read imageIndex, not imgPos, so imageIndex must already hold the page shown. Prev
        // hides on the first image and next on the last; with one image both hide.
        if (imageIndex == 0) {
            findViewById(R.id.iv_image_prev).setVisibility(View.GONE);
        } else {
            findViewById(R.id.iv_image_prev).setVisibility(View.VISIBLE);
        }

        if (imageIndex == (imageCount - 1)) {
            findViewById(R.id.iv_image_next).setVisibility(View.GONE);
        } else {
            findViewById(R.id.iv_image_next).setVisibility(View.VISIBLE);
        }
    }

    // 이미지 저장
    public final void saveImage() {
        // Saves the image at imageIndex of the post in the viewer; with no post or an out-of-range
        // index nothing happens.
        PostItem item = getSelectedItem();
        if (item != null && item.images != null) {
            String url;
            try {
                url = (String) item.images.get(imageIndex);
            } catch (IndexOutOfBoundsException ie) {
                ie.printStackTrace();
                url = null;
            }
            if (url != null) {
                // The file name is the text after the last slash, so a/b/photo.jpg gives
                // photo.jpg; with no slash lastIndexOf returns -1 and the whole string is used.
                int idx = url.lastIndexOf('/');
                ImageDownloadTask task = new ImageDownloadTask(this, url.substring(idx + 1));
                task.execute(url);
            }
        }
    }

    /**
     * Opens PostWriteActivity with mode value 10 for the given post, passing its article, board,
     * attachment permission, recipient and, when set, evalType. It is started without a request
     * code, so onActivityResult does not react when it closes; owner.group must be set.
     */
    public static void openPostWrite(PraiseActivity owner, PostItem item) {
        final String action = owner.getString(R.string.key_mode);
        final String userIdKey = owner.getString(R.string.key_group_user_id);

        final Intent intent = new Intent(owner, PostWriteActivity.class);
        intent.putExtra(action, 10);
        intent.putExtra(userIdKey, owner.group.userId);
        intent.putExtra("articleId", item.articleId);
        intent.putExtra(owner.getString(R.string.key_board_name), item.boardName);
        intent.putExtra(owner.getString(R.string.key_board_attach_auth), item.attachAllowed);
        if (item.evalType != null) {
            intent.putExtra("evalType", item.evalType);
        }
        intent.putExtra("recipientId", item.recipientId);
        intent.putExtra("recipientName", item.recipientName);

        try {
            owner.startActivity(intent);
        } catch (ActivityNotFoundException ae) {
            ae.printStackTrace();
        } catch (IllegalArgumentException ie) {
            ie.printStackTrace();
        }
    }

    // adapter 갱신
    public static void refreshAdapters(final PraiseActivity owner) {
        // ListView wraps its adapter in HeaderViewListAdapter once header views are added, so both
        // shapes are unwrapped; any other adapter, or none, makes this a no-op.
        HeightResizeListView lv = owner.findViewById(R.id.list_post);
        ListAdapter listAdapter = lv.getAdapter();
        PraiseAdapter adapter = null;
        if (listAdapter instanceof HeaderViewListAdapter) {
            adapter = (PraiseAdapter) ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
        } else if (listAdapter instanceof PraiseAdapter) {
            adapter = (PraiseAdapter) listAdapter;
        }
        if (adapter == null)
            return;
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetInvalidated();
    }

    // 항목 삭제
    public final void clearCache() {
        // items is null only before onCreate; bitmapCache is created together with it, so it is
        // non-null past this check.
        if (items == null)
            return;
        items.clear();
        final Set<String> keys = bitmapCache.keySet();
        for (String key : keys) {
            Bitmap bitmap = (Bitmap) bitmapCache.get(key);
            if (bitmap != null)
                bitmap.recycle();
        }
        bitmapCache.clear();
    }

    /**
     * saveImage uses this to find the post whose image the viewer is showing.
     */
    public final PostItem getSelectedItem() {
        PostItem item;
        try {
            // With selectedIndex -1 or a stale index, item is null.
            item = (PostItem) items.get(selectedIndex);
        } catch (IndexOutOfBoundsException ae) {
            ae.printStackTrace();
            item = null;
        }
        return item;
    }

    // 목록 다시 불러오기
    public final void resetList(boolean hideProgress, long delay) {
        // 목록 비우기 (갱신)
        clearCache();

        // Offset and time bounds return to zero so the next fetch starts again from the first
        // page.
        loadedCount = 0;
        fromDttm = 0;
        toDttm = 0;
        currentDttm = 0;
        pageNumber = 0;
        listOffset = 0;
        pagingBusy = false;

        // 지연 갱신 실행
        if (hideProgress) {
            // hideProgress adds PraiseActionTask code 1 at 10 ms; code 2 always follows after
            // delay ms. Refresh uses true and 120, onResume false and 10, and a 2000 result false
            // and 900.
            overlay.postDelayed(new PraiseActionTask(this, 1), 10);
        }
        overlay.postDelayed(new PraiseActionTask(this, 2), delay);
    }

    // 결과 데이터 설정
    public final void setResultData(boolean result) {
        // Reports RESULT_OK with the flag and group id to the screen that started this one;
        // without a group no result is set. Every call here passes true.
        if (group == null)
            return;
        Intent data = new Intent();
        data.putExtra(getString(R.string.key_post_new), result);
        data.putExtra("groupId", group.groupId);
        this.setResult(RESULT_OK, data);
    }

    /**
     * Builds one page request: limit 20 from listOffset under keys read from resources, with the
     * three time bounds added only when reset is false. The group id is passed through
     * NhWithApp.urlEncode before it goes into the JSON body.
     */
    public static void fetchPosts(final PraiseActivity owner, Boolean reset) {
        NhWithApp app = NhWithApp.instance;

        JSONObject param = new JSONObject();
        try {
            param.put("userId", NhWithApp.userId);
            param.put("deviceId", NhWithApp.deviceId);
            param.put("token", app.getStringSetting("token"));
            param.put("groupId", NhWithApp.urlEncode(owner.group.groupId));
            param.put("boardId", owner.boardId);
            param.put("boardType", owner.group.boardType);
            param.put(owner.getString(R.string.key_board_list_limit), 20);
            param.put(owner.getString(R.string.key_board_list_offset), owner.listOffset);
            if (!reset) {
                param.put(owner.getString(R.string.key_group_board_from_dttm), owner.fromDttm);
                param.put(owner.getString(R.string.key_group_board_to_dttm), owner.toDttm);
                param.put(owner.getString(R.string.key_group_board_current_dttm), owner.currentDttm);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String url = UrlBuilder.build(NhWithApp.apiBaseUrl, owner.getString(R.string.api_post_articles));

        // Success goes to PraiseResponseHandler code 4 and failure to code 5, and the praise tag
        // lets onStop cancel the request.
        PraiseResponseHandler listener = new PraiseResponseHandler(owner, 4);
        PraiseResponseHandler errorListener = new PraiseResponseHandler(owner, 5);

        JsonRequest request = new JsonRequest(1, url, param, listener, errorListener);
        request.setRetryPolicy(NhWithApp.retryPolicy);
        request.setTag("praise");
        NhWithApp.requestQueue.add(request);
    }
}
