/*
 * Searches a board's posts by keyword and keeps the results in posts, with paging state held in
 * fields. search checks the typed text, resets the offset, page counters and time bounds, and
 * calls requestSearch with forSearch true. requestSearch sends a JSON body asking for 20 posts at
 * listOffset, newest first, and adds the fromDttm, toDttm and currentDttm bounds only for
 * load-more calls. Results come back to PostSearchResponseHandler codes 2 and 0, and scrolling
 * goes to ListScrollListener code 7. onActivityResult merges edits or removals from the post
 * screen into posts; a board.edit receiver is registered in onCreate and released in onDestroy.
 */
package com.brisabex.with.group;

import app.work.constraints.WindowInsetsHelper;

import util.JsonMapperProvider;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.emoji2.text.DeferredTapTask;

import compat.ColorCompat;

import receiver.ActivityHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.view.HeightResizeListView;

import app.ui.FontScaleActivity;

import network.JsonRequest;

import java.util.ArrayList;

import listeners.ListScrollListener;

import app.callbacks.GlideRequests;

import util.UrlBuilder;
import util.ReceiverCompat;

import org.json.JSONException;
import org.json.JSONObject;

import app.group.tasks.PostListAdapter2;
import app.group.tasks.PostSearchResponseHandler;
import app.group.tasks.PostSearchAction;

import app.home.PostListAdapter;

import app.ui2.EditorActionHandler;

/**
 * Both click and touch listeners come from this activity; onTouch lets one control at a time take
 * a press, and onClick posts PostSearchAction tasks.
 */
public class PostSearchActivity extends FontScaleActivity implements AdapterView.OnItemClickListener {
    public static final int INITIAL_FLAG = 0;
    private static final int REQ_POST_DISPLAY = 2001;

    /**
     * Created in onCreate, emptied by search before each new keyword, and set to null in
     * onDestroy.
     */
    public ArrayList posts = null;
    /**
     * Edits returned from the post screen are applied to this object; while it is null they are
     * ignored.
     */
    public PostItem selectedPost = null;
    /**
     * search resets both page counters to INITIAL_FLAG before a new keyword is requested.
     */
    public int loadedPage = INITIAL_FLAG;
    public int requestedPage = INITIAL_FLAG;
    public int counter = 0;
    public String groupId = "";
    public String boardId = "";
    /**
     * Defaults to "TEXT" when the extra is missing; only the exact value "MARKET" sets isMarket.
     */
    public String boardType = "";
    public String searchKeyword = "";
    public String groupName = null;
    public String groupUserId = null;
    /**
     * Set by openUrl and cleared in onResume, so the activity count raised for the browser is
     * lowered exactly once.
     */
    public boolean returnedFromBrowser = false;
    /**
     * Registered in onCreate for the "board.edit" action and unregistered in onDestroy.
     */
    public ActivityHolder boardEditReceiver = null;
    public boolean isMarket = false;
    /**
     * Sent as the list offset in every request; search resets it to 0.
     */
    public int listOffset = 0;
    public long fromDttm = 0;  // post 리스트 시작지점의(가장 과거시점) regDttm 를 담을 변수
    public long toDttm = 0;    // post 리스트 종료시점의(가장 현재시점) regDttm 를 담을 변수
    public long currentDttm = 0;   // (더보기로 조회할때 최신에 새로 등록된 글로 인해 중복되는 데이터가 발생하는 현상 체크용) 현재 사용자가 post 리스트에 "더보기"로 조회를 시작한 시간 (로컬 서버)
    public boolean touchActive = false;
    public int touchedId = 0;
    /**
     * Reset to false in onCreate and again in each new search.
     */
    public boolean endReached = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_search);
        // FLAG_SECURE keeps the window out of screenshots and screen recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // 운체제 버전 가져오기
        int sdkVer = android.os.Build.VERSION.SDK_INT;

        // SDK VER 35 이상 (Android 15)
        Window window = this.getWindow();

        // 35 버전 이상
        if (sdkVer >= 35) {
            // Edge-to-Edge 모드
            WindowInsetsHelper.disableDecorFitsSystemWindows(window);
            // From API 35 the window draws behind the status bar, so a strip with the bar's height
            // is painted in the status bar color; if the system dimen is not found, the height
            // stays 0 and the strip is invisible.
            int statusBarHeight = 0;
            int statusResId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (statusResId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(statusResId);
            }
            View view = new View(this);
            view.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            // The strip is pinned to the top of the decor FrameLayout so it sits exactly under the
            // status bar.
            layoutParams.gravity = Gravity.TOP;
            ((FrameLayout) window.getDecorView()).addView(view, layoutParams);
        } else {
            // else SDK VER 34 이하 (Android 14)
            window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
        }

        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");
        // Missing ids become "" and a missing type becomes "TEXT", so later string calls on these
        // fields do not meet null.
        if (groupId == null) groupId = "";
        boardId = intent.getStringExtra("boardId");
        if (boardId == null) boardId = "";
        boardType = intent.getStringExtra("boardType");
        if (boardType == null) boardType = "TEXT";
        // groupName and groupUserId have no fallback and stay null when the extras are absent.
        groupName = intent.getStringExtra(this.getString(R.string.key_group_name));
        groupUserId = intent.getStringExtra(this.getString(R.string.key_group_user_id));

        View btnExit = findViewById(R.id.btn_exit);
        btnExit.setOnClickListener(this);
        btnExit.setOnTouchListener(this);
        View ivSearch = findViewById(R.id.iv_search);
        ivSearch.setOnClickListener(this);
        ivSearch.setOnTouchListener(this);
        View ivSearchVoice = findViewById(R.id.iv_search_voice);
        ivSearchVoice.setOnClickListener(this);
        ivSearchVoice.setOnTouchListener(this);
        EditText etName = findViewById(R.id.et_name);
        etName.setSingleLine(true);
        // With the search action set, EditorActionHandler code 3 receives the keyboard's search
        // key.
        etName.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etName.setOnEditorActionListener(new EditorActionHandler(this
            , etName, 3));
        HeightResizeListView listView = findViewById(R.id.list_article);
        listView.setOnItemClickListener(this);
        // ListScrollListener code 7 receives the list's scroll events, where loading more results
        // is handled.
        listView.setOnScrollListener(new ListScrollListener(this, 7));

        posts = new ArrayList<>();

        // 게시물 수정 intent 수신을 위한 리시버 등록
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("board.edit");
        boardEditReceiver = new ActivityHolder(this, 5);
        // Below API 31 (S) the receiver is registered directly; from S up the call goes through
        // ReceiverCompat.
        if (sdkVer < Build.VERSION_CODES.S) {
            this.registerReceiver(boardEditReceiver, intentFilter);
        } else {
            ReceiverCompat.registerReceiver(this, boardEditReceiver, intentFilter);
        }

        // The comparison is exact and case-sensitive.
        if (boardType.equals("MARKET")) {
            isMarket = true;
        } else {
            isMarket = false;
        }

        endReached = false;

        // 로딩 뷰 설정
        overlay = findViewById(R.id.layout_loading_view);
        // onTouch consumes every touch on the overlay, so the list and buttons are blocked while
        // it is shown.
        overlay.setOnTouchListener(this);
        ImageView ivLoading = findViewById(R.id.iv_loading);
        DrawableImageViewTarget gifTarget = new DrawableImageViewTarget(ivLoading);
        // If Glide refuses the request with IllegalArgumentException, it is only logged and the
        // overlay has no animation.
        try {
            ((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(gifTarget);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // PostSearchAction code 5 runs on its own thread, started before the list is cleared
        // below.
        Thread thread = new Thread(new PostSearchAction(this, 5));
        thread.start();

        // Frees Glide's memory cache of images loaded for the result list.
        Glide.get(this).clearMemory();

        if (posts != null) {
            posts.clear();
            posts = null;
        }
        selectedPost = null;

        // Unregisters the receiver that onCreate registered and sets the field to null so it is
        // never unregistered twice.
        if (boardEditReceiver != null) {
            unregisterReceiver(boardEditReceiver);
            boardEditReceiver = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // openUrl raised the app-wide activity count; the flag makes sure only the first resume
        // afterwards lowers it.
        if (returnedFromBrowser) {
            returnedFromBrowser = false;
            // 브라우저 실행시 증가시킨 실행 카운트 원복
            NhWithApp.instance.decrementActivityCount();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Cancels every queued request that carries the tag set in requestSearch, so results are
        // not delivered while the screen is stopped.
        NhWithApp.requestQueue.cancelAll(this.getString(R.string.tag_group_board_search));
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode
        , String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 3 is the request code for the microphone permission; an empty result, as when the dialog
        // is dismissed, counts as refusal.
        if (requestCode == 3) {
            // 수락 권한 체크
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                NhWithApp.instance.startVoiceSearchActivity(this);
            } else {
                // 권한 거부시
                NhWithApp.showToast(this.getString(R.string.permission_voice_refusal));
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Changes are applied only when the returned JSON parses to a PostItem and a post was
        // selected; remove deletes the selected object from posts, and an edit copies four fields
        // and marks the post read.
        if (requestCode == REQ_POST_DISPLAY) {
            if (data != null) {
                // 작성글 보기 화면에서 작성글을 수정하거나 삭제했으면 데이터 반영
                String jsonPost = data.getStringExtra(this.getString(R.string.key_item_post));
                boolean removed = data.getBooleanExtra(this.getString(R.string.key_item_remove), false);
                if (jsonPost != null) {
                    PostItem postItem = (PostItem) UrlBuilder.fromJson(jsonPost, PostItem.class);
                    if (selectedPost != null) {
                        if (postItem != null) {
                            if (removed) {
                                // 삭제시
                                posts.remove(selectedPost);
                            } else {
                                // 수정시
                                selectedPost.title = postItem.title;
                                selectedPost.readCnt = postItem.readCnt;
                                selectedPost.replyCnt = postItem.replyCnt;
                                selectedPost.pinned = postItem.pinned;
                                selectedPost.read = true;
                            }
                            // The list refresh is posted through the overlay view 10 ms later as
                            // PostSearchAction code 3.
                            overlay.postDelayed(new PostSearchAction(this, 3), 10L);
                        }
                    }
                }
            }
            // RESULT_OK is passed on to this activity's caller whether or not any post data came
            // back.
            if (resultCode == Activity.RESULT_OK) {
                // 게시물 등록, 수정 후 호출 함수로 회신
                this.setResult(Activity.RESULT_OK);
            }
        } else if (requestCode == 9000) {
            if (resultCode == RESULT_OK) {
                String searchKeyword = data.getStringExtra("voice_text");
                if (searchKeyword != null) {
                    EditText etName = findViewById(R.id.et_name);
                    etName.setText(searchKeyword);

                    // 마이크 버튼 클릭 후 이벤트로 실행
                    overlay.postDelayed(new PostSearchAction(this, 4), 10L);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Exit waits 100 ms; search (code 1) and voice search (code 2) wait 10 ms after the
        // keyboard is hidden.
        if (id == R.id.btn_exit) {
            v.postDelayed(new PostSearchAction(this, 0), 100L);
        } else if (id == R.id.iv_search) {
            EditText etName = findViewById(R.id.et_name);
            NhWithApp.instance.hideKeyboard(etName);
            v.postDelayed(new PostSearchAction(this, 1), 10L);
        } else if (id == R.id.iv_search_voice) {
            EditText etName = findViewById(R.id.et_name);
            NhWithApp.instance.hideKeyboard(etName);
            v.postDelayed(new PostSearchAction(this, 2), 10L);
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        int id = v.getId();
        if (id == R.id.layout_loading_view) {
            return true;
        } else if (id == R.id.btn_exit
            || id == R.id.iv_search
            || id == R.id.iv_search_voice) {
            // For these buttons, a DOWN while another control holds the guard is swallowed; an UP
            // or CANCEL from a control that does not hold the guard, and every other action, falls
            // through to the activity's onTouchEvent.
            if (action == MotionEvent.ACTION_DOWN) {
                if (touchActive)
                    return true;
                touchActive = true;
                touchedId = id;
                return false;
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (touchedId == id) {
                    touchActive = false;
                    touchedId = 0;
                    return false;
                }
            }
        } else if (id == R.id.list_article) {
            if (action == MotionEvent.ACTION_DOWN) {
                if (touchActive)
                    return true;
                touchActive = true;
                touchedId = id;
                return false;
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (touchedId == id) {
                    touchActive = false;
                    touchedId = 0;
                    return false;
                } else return true;
            } else if (action == MotionEvent.ACTION_MOVE) {
                return false;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A null URL is ignored. After the browser starts, the activity count is raised and flagged so
     * that onResume can undo it.
     */
    public final void openUrl(String url) {
        if (url == null) return;
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
        NhWithApp.instance.incrementActivityCount();
        returnedFromBrowser  = true;
    }

    /**
     * Static helper that takes the activity explicitly. An empty keyword shows a hint toast and
     * sends no request.
     */
    public static void search(PostSearchActivity activity) {
        EditText etName = activity.findViewById(R.id.et_name);
        String searchText = JsonMapperProvider.getTrimmedText(etName);
        if (searchText.isEmpty()) {
            NhWithApp.showAppToast(activity.getString(R.string.group_post_search_hit));
            return;
        }
        activity.showOverlay();
        activity.searchKeyword = searchText;

        // Every paging field goes back to its start value, so the first page of a new keyword
        // never reuses offsets or time bounds from the last one.
        activity.loadedPage = INITIAL_FLAG;
        activity.requestedPage = INITIAL_FLAG;
        activity.posts.clear();

        activity.endReached = false;
        activity.listOffset = 0;
        activity.fromDttm = 0;  // post 리스트 시작지점의(가장 과거시점) regDttm 를 담을 변수
        activity.toDttm = 0; // post 리스트 종료시점의(가장 현재시점) regDttm 를 담을 변수
        activity.currentDttm = 0; // 더보기 호출 시간
        activity.requestSearch(activity.searchKeyword,true);
    }

    /**
     * Builds a JSON body: 20 posts from listOffset, sorted by regDttm descending. For example,
     * listOffset 0 asks for the newest 20 matches.
     */
    public final void requestSearch(String searchKeyword, boolean forSearch) {
        NhWithApp appInst = NhWithApp.instance;
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("userId", NhWithApp.userId);
            paramJson.put("deviceId", NhWithApp.deviceId);
            paramJson.put("token", appInst.getStringSetting("token"));
            paramJson.put("groupId", NhWithApp.urlEncode(groupId));
            paramJson.put("boardId", boardId);
            paramJson.put("boardType", boardType);
            // The keyword is trimmed again here, since callers may pass it straight in.
            paramJson.put(this.getString(R.string.key_search_article), searchKeyword.trim());
            paramJson.put(this.getString(R.string.key_search_orderby), "regDttm desc");
            paramJson.put(this.getString(R.string.key_board_list_limit), 20);
            paramJson.put(this.getString(R.string.key_board_list_offset), listOffset);
            // A new search leaves out all three time bounds instead of sending them as 0.
            if (forSearch == false) {
                // 더보기 호출인 경우(forSearch <- false)
                paramJson.put(this.getString(R.string.key_group_board_from_dttm), fromDttm);
                paramJson.put(this.getString(R.string.key_group_board_to_dttm), toDttm);
                paramJson.put(this.getString(R.string.key_group_board_current_dttm), currentDttm);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = UrlBuilder.build(NhWithApp.apiBaseUrl, this.getString(R.string.api_post_search));
        // The two PostSearchResponseHandler instances, codes 2 and 0, are the request's two
        // callbacks.
        JsonRequest request = new JsonRequest(
            1
            , url
            , paramJson
            , new PostSearchResponseHandler(this, 2)
            , new PostSearchResponseHandler(this, 0)
        );
        request.setRetryPolicy(NhWithApp.retryPolicy);
        // This tag is what onStop cancels by.
        request.setTag(this.getString(R.string.tag_group_board_search));

        NhWithApp.requestQueue.add(request);

    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position is passed on to a DeferredTapTask with code 13, posted 10 ms later.
        view.postDelayed(new DeferredTapTask(this, position, 13), 10L);
    }

    public static void refreshAdapters (PostSearchActivity activity) {
        HeightResizeListView listView = activity.findViewById(R.id.list_article);
        // The adapter class is chosen from groupId: empty means PostListAdapter, otherwise
        // PostListAdapter2. The cast assumes the list holds the matching type.
        if (activity.groupId == null || activity.groupId.isEmpty()) {
            PostListAdapter adapter = (PostListAdapter) listView.getAdapter();
            adapter.notifyDataSetChanged();
            // Both notifications are sent: changed for the current data, then invalidated so the
            // list rebuilds its views.
            adapter.notifyDataSetInvalidated();
        } else {
            PostListAdapter2 adapter = (PostListAdapter2) listView.getAdapter();
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetInvalidated();
        }
    }

}
