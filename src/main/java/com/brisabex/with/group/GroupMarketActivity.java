/*
 * Shows a group's posts in a list. The group comes from the intent, either as a JSON extra or as
 * an id looked up in the local database. Button clicks and item taps do not act directly: they
 * post MarketActionTask or DeferredTapTask with an action code on a view's queue. fetchArticles
 * builds a JSON POST body with the paging offset and an optional time window and sends it through
 * the shared Volley queue under the tag "group", which onStop cancels. onTouch lets only one
 * control be pressed at a time through pressActive and pressedViewId.
 */
package com.brisabex.with.group;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.emoji2.text.DeferredTapTask;

import app.ui.FontScaleActivity;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.view.HeightResizeListView;

import app.db.WithDatabase;

import app.leave.TaskRunnable;

import app.work.constraints.WindowInsetsHelper;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import listeners.ListScrollListener;

import app.callbacks.GlideRequests;

import org.json.JSONException;
import org.json.JSONObject;

import app.group.tasks.MarketActionTask;
import app.group.tasks.MarketResponseHandler;

import util.UrlBuilder;

/**
 * 그룹 게시글 목록 Activity.
 */
public class GroupMarketActivity extends FontScaleActivity implements AdapterView.OnItemClickListener {
    public static final int DEFAULT_STATE   = 0;

    /**
     * The group being shown. It is resolved in onCreate and needed by fetchArticles, which reads
     * its id and board type.
     */
    public GroupItem group             = null;
    /**
     * Raw list of loaded posts; it is created in onCreate and released in onDestroy.
     */
    public ArrayList postList          = null;
    /**
     * The post opened for detail; onActivityResult copies returned values into this object.
     */
    public PostItem selectedPost       = null;
    public int pageIndex               = 0;
    public int totalCount              = 0;

    /** 목록 조회 시작 위치(offset). */
    public int listOffset              = 0;

    /**
     * Time-window values sent by fetchArticles unless initMode is true; all of them start at 0 in
     * onCreate.
     */
    public long fromDttm               = 0L;
    public long toDttm                 = 0L;
    public long currentDttm            = 0L;

    /**
     * Single-press lock shared by onTouch: pressActive is set on the first down, and pressedViewId
     * names the view that holds the lock.
     */
    public boolean pressActive         = false;
    public int pressedViewId           = 0;
    
    public boolean isLoading           = false;
    
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 2001 with data is handled; the detail screen returns the post as JSON under
        // key_item_post.
        if(requestCode == 2001 && data != null) {
            final String jsonStr = data.getStringExtra(getString(R.string.key_item_post));
            if(jsonStr != null) {
                final PostItem item = (PostItem) UrlBuilder.fromJson(jsonStr, PostItem.class);
                // Both objects must exist. The values are copied onto the existing selectedPost
                // instead of replacing it, so every reference to that object sees the update.
                if(selectedPost != null && item != null) {
                    // 상세 화면에서 변경된 값을 선택된 게시글에 반영한다.
                    selectedPost.title      = item.title;
                    selectedPost.readCnt    = item.readCnt;
                    selectedPost.replyCnt   = item.replyCnt;
                    selectedPost.likeCnt    = item.likeCnt;
                    selectedPost.pinned     = item.pinned;
                    overlay.postDelayed(new MarketActionTask(this, 3), 10L);
                }
            }
        }
    }

    /**
     * 이벤트 처리 담당(General click controller)
     * @param view 이벤트가 발생된 View 객체
     */
    @Override // i/f.View.OnClickListener
    public void onClick(final View view) {
        final int id = view.getId();
        if(id == R.id.btn_exit) {
            view.postDelayed(new MarketActionTask(this, 0), 100L);
        } else if(id == R.id.btn_refresh) {
            // 로딩 화면을 표시하고 다시 조회한다.
            showOverlay();
            // The overlay is shown first, and the reload runs 10 ms later from the view's queue.
            view.postDelayed(new MarketActionTask(this, 1), 10L);
        } else if(id == R.id.btn_search) {
            view.postDelayed(new MarketActionTask(this, 2), 10L);
        }
    }
    
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_market);
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // FLAG_SECURE옵션은 현재 Window가 스크린샷이나 화면녹화시에 표시되지 않도록 하는 기능.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // API 35 이상에서는 상태바 높이의 View를 DecorView 위에 추가해 상태바 색을 표시한다.
            WindowInsetsHelper.disableDecorFitsSystemWindows(window);
            // Same status bar handling as the other screens: a strip of the system status bar
            // height, or 0 if that size is not found, coloured and pinned to the top of the decor
            // view.
            final int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            final int statusBarHeight = statusBarId > 0 ? getResources().getDimensionPixelSize(statusBarId) : 0;
            View view = new View(this);
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.status_bar_color));
            ViewGroup.LayoutParams viewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            ((FrameLayout.LayoutParams) viewParams).gravity = Gravity.TOP;
            FrameLayout rootView = ((FrameLayout)window.getDecorView());
            rootView.addView(view, viewParams);
        } else {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));
        }

        // A fresh empty list for each creation; onDestroy clears it and sets it to null.
        postList = new ArrayList();
        // 로딩 화면 --------------------------
        overlay = findViewById(R.id.layout_loading_view);
        overlay.setOnTouchListener(this);
        final ImageView imageView = findViewById(R.id.iv_loading);
        try {
            ((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(new DrawableImageViewTarget(imageView));
        } catch (final IllegalArgumentException exception) {
            exception.printStackTrace();
        }
        // ---------------------------------------------------------
        // 상위 화면에서 전달된 그룹 정보 parsing.
        final Intent intent = getIntent();
        if(intent != null) {
            final String groupId = intent.getStringExtra("groupId");
            // A groupId extra takes precedence and is looked up in the local database; the JSON
            // group extra is parsed only when there is no groupId.
            if(groupId == null) {
                // json 형식의 그룹 정보.
                final String jsonStr = intent.getStringExtra(getString(R.string.key_group));
                if(jsonStr != null) {
                    group = (GroupItem) UrlBuilder.fromJson(jsonStr, GroupItem.class);
                }
            } else {
                final WithDatabase database = WithDatabase.getInstance(this);
                group = database.getGroup(groupId);
                // When the database has no such group, TaskRunnable is posted with the id after 20
                // ms, and group stays null, so updateTitle is skipped below.
                if(group == null) {
                    overlay.postDelayed(new TaskRunnable(this, 21, groupId), 20L);
                }
            }
        }
        // --------------------------------------------------------------------------
        View view = findViewById(R.id.btn_exit);
        // Each button uses this activity for both clicks and touches, so onTouch can apply the
        // single-press lock before onClick runs.
        view.setOnClickListener(this);
        view.setOnTouchListener(this);

        view = findViewById(R.id.btn_refresh);
        view.setOnClickListener(this);
        view.setOnTouchListener(this);

        view = findViewById(R.id.btn_search);
        view.setOnClickListener(this);
        view.setOnTouchListener(this);
        final HeightResizeListView listView = (HeightResizeListView)findViewById(R.id.list_market);
        listView.setOnItemClickListener(this);
        // The list's scroll events go to ListScrollListener with this activity.
        listView.setOnScrollListener(new ListScrollListener(this, 3));
        // --------------------------------------------------------------------------
        pageIndex       = 0;
        // Paging and time-window state start from zero, so the first fetch begins at offset 0 with
        // no window.
        totalCount      = 0;
        isLoading       = false;
        listOffset      = 0;
        fromDttm        = 0L;
        toDttm          = 0L;
        currentDttm     = 0L;
        // --------------------------------------------------------------------------
        if(group != null) {
            updateTitle();
        }
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Task 4 runs on a new background thread, off the main thread.
        new Thread(new MarketActionTask(this, 4)).start();
        Glide.get(this).clearMemory();
        // The list is emptied and dropped; code that runs after this must cope with postList being
        // null.
        if(postList != null) {
            postList.clear();
            postList = null;
        }
        selectedPost = null;
    }
    
    /**
     * Callback method to be invoked when an item in this AdapterView has been clicked.
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override // i/f.AdapterView.OnItemClickListener
    public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        // The tapped position is passed to a task that runs 10 ms later on the overlay's queue.
        overlay.postDelayed(new DeferredTapTask(this, position, 9), 10L);
    }
    
    /**
     * 그룹 이름을 화면 상단 제목에 표시한다.
     */
    public final void updateTitle() {
        // The task is posted before the null check, so it is queued even when group is null and
        // the title is blanked.
        overlay.postDelayed(new MarketActionTask(this, 5), 20L);
        final TextView textView = (TextView)findViewById(R.id.tv_title);
        if(group == null) {
            textView.setText("");
            return;
        }
        // A single line keeps long group names from wrapping the header.
        textView.setSingleLine(true);
        textView.setText(group.groupName);
    }

    /**
     * 그룹 게시글 목록을 서버에 요청한다.
     * @param initMode true이면 조회 기간(from/to/current) 값을 보내지 않는다.
     */
    public final void fetchArticles(final boolean initMode) {
        // group must not be null here, because its id and board type are read without a check.
        final NhWithApp application = NhWithApp.instance;
        final JSONObject postData = new JSONObject();
        try {
            postData.put("userId", NhWithApp.userId);
            postData.put("deviceId", NhWithApp.deviceId);
            postData.put("token", application.getStringSetting("token"));
            // Only the group id is URL-encoded inside the JSON body.
            postData.put("groupId", NhWithApp.urlEncode(group.groupId));
            postData.put("boardId", "");
            postData.put("boardType", group.boardType);
            // The page size is fixed at 20 and listOffset gives the start position; for example,
            // offset 40 with limit 20 asks for up to 20 items starting at position 40.
            postData.put(getString(R.string.key_board_list_limit), 20);
            postData.put(getString(R.string.key_board_list_offset), listOffset);
            if(!initMode) {
                postData.put(getString(R.string.key_group_board_from_dttm), fromDttm);
                postData.put(getString(R.string.key_group_board_to_dttm), toDttm);
                postData.put(getString(R.string.key_group_board_current_dttm), currentDttm);
            }
        } catch(final JSONException ex) {
            // A JSON error is only logged; the request still goes out with the fields added so
            // far.
            ex.printStackTrace();
        }
        final String url = UrlBuilder.build(NhWithApp.apiBaseUrl, getString(R.string.api_post_articles));
        // Method 1 is Volley's POST; the handler with code 1 gets the response and the one with
        // code 2 gets the error.
        final JsonObjectRequest request = new JsonObjectRequest(
            1,
            url,
            postData,
            new MarketResponseHandler(this, 1),
            new MarketResponseHandler(this, 2));
        request.setRetryPolicy(NhWithApp.retryPolicy);
        // Activity 종료시 request 취소에 사용하는 tag.
        request.setTag("group");
        // The "group" tag set above lets onStop cancel this request.
        NhWithApp.requestQueue.add(request);
    }
    
    @Override
    public final void onStop() {
        // Cancelling every request tagged "group" when the screen stops means Volley delivers none
        // of their responses to the handlers afterwards.
        super.onStop();
        // 진행 중인 request 취소
        NhWithApp.requestQueue.cancelAll("group");
    }
    
    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        final int action = event.getAction();
        final int vId = view.getId();
        if(vId == R.id.layout_loading_view) {
            // 로딩 화면은 터치 이벤트를 소비한다.
            return true;
        } else if(vId == R.id.list_market) {
            // 다른 View가 눌린 상태이면 이벤트를 막는다.
            if(action == MotionEvent.ACTION_DOWN) {
                // Example: a finger down on the list while btn_refresh holds the lock is consumed
                // here, so the list gets no press.
                if(pressActive == true) {
                    return true;
                }
                pressActive = true;
                pressedViewId = vId;
            } else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // An up or cancel from a view that does not hold the lock is consumed; moves pass
                // through, and any other action is consumed.
                if(pressedViewId == vId) {
                    pressActive = false;
                    pressedViewId = 0;
                } else {
                    return true;
                }
            } else if(action != MotionEvent.ACTION_MOVE) {
                return true;
            }
            return false;
        } else if(vId == R.id.btn_exit || vId == R.id.btn_refresh || vId == R.id.btn_search) {
            // Buttons take the lock the same way, but their up or cancel is never consumed, so a
            // click can still complete.
            if(action == MotionEvent.ACTION_DOWN) {
                if(pressActive == true) {
                    return true;
                }
                pressActive = true;
                pressedViewId = vId;

            } else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if(pressedViewId == vId) {
                    pressActive = false;
                    pressedViewId = 0;
                }
            }
            return false;
        }
        // Views other than these fall back to the activity's own touch handling.
        return super.onTouchEvent(event);
    }
}
