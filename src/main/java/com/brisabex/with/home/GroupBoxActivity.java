/*
 * Shows the boxes of one group in a title-less window that blocks screen capture, with a loading
 * overlay showing a Glide placeholder while a LoadTask built with this activity and 3 runs. Group
 * id, name and member count come from intent extras. The exit button, edit button and list send
 * their clicks and touches here, and each click only posts a runnable that acts a few milliseconds
 * later. Results for request codes 1019 and 1016 restart the load, remove the selected entry from
 * boxes, or pass the returned data to a DispatchTask on the UI thread. The pressed and
 * pressedViewId pair lets one of these views own a touch at a time.
 */
package com.brisabex.with.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.emoji2.text.DeferredTapTask;

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;

import app.work.constraints.WindowInsetsHelper;

import app.callbacks.GlideRequests;
import app.home.GroupBoxActionRunnable;
import app.home.GroupAdapter;
import app.task.LoadTask;
import app.task2.DispatchTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class GroupBoxActivity extends Activity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
    
    public static final int NONE = 0;
    
    public ArrayList boxes = null;
    /**
     * Maps String keys to Bitmap values, as clearBitmapCache casts them; created in onCreate, then
     * recycled and dropped in onDestroy.
     */
    public HashMap bitmapCache = null;
    
    public String groupId = null;
    public String groupName = null;
    public int memberCount = 0;
    public LoadTask loadTask = null;
    /**
     * Index into boxes used when a delete result arrives; -1 means no selection and is restored
     * after the delete and whenever a 1016 result is not RESULT_OK.
     */
    public int selectedPosition = -1;
    /**
     * Set when a 1019 result reloads this group; the next RESULT_OK 1016 result with data copies
     * it into that data under key_group_box_change and clears it, so the change is reported once.
     */
    public boolean groupChanged = false;
    /**
     * Pairs the activity-count increment in openUrl with a single decrement in onResume.
     */
    public boolean awaitingExternalApp = false;
    /**
     * Shared by exit, edit and the list in onTouch: while true, a new ACTION_DOWN on any of them
     * is consumed until the owner stored in pressedViewId sees ACTION_UP or ACTION_CANCEL.
     */
    public boolean pressed = false;
    public int pressedViewId = NONE;
    
    /**
     * Recycles each non-null bitmap before clearing the map, because clearing first would drop the
     * only references to them; afterwards none of these bitmaps may be drawn. A null cache makes
     * this a no-op.
     */
    public final void clearBitmapCache() {
        if (bitmapCache == null) return;
        
        Set keys = bitmapCache.keySet();
        for (Object key : keys) {
            Bitmap bitmap = (Bitmap)bitmapCache.get((String)key);
            if (bitmap != null) bitmap.recycle();
        }
        
        bitmapCache.clear();
    }
    
    /**
     * A null url returns before anything is counted. Launch failures are only logged and both
     * catches fall through, so the count increment and awaitingExternalApp are set whether or not
     * another app opened; the matching decrement happens at the next onResume.
     */
    public final void openUrl(String url) {
        if (url == null) return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        
        NhWithApp.instance.incrementActivityCount();
        awaitingExternalApp = true;
    }
    
    // 그룹 전체 리스트 새로고침 처리 메서드
    public final void refreshList() {
        // Reads the adapter back from the list each time, so it needs a GroupAdapter attached;
        // notifyDataSetChanged is followed by notifyDataSetInvalidated, which tells observers the
        // old data is no longer valid.
        ListView list_group = (ListView) findViewById(R.id.list_group);
        GroupAdapter adapter = (GroupAdapter) list_group.getAdapter();
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetInvalidated();
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 타이틀바 삭제
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // 컨텐츠영역 지정
        setContentView(R.layout.activity_group_box);
        
        // 배경 흐림 해제 및 화면 캡처 방지
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        
        // 버젼별 대응 처리
        Window window = getWindow();
        // From API 35 the status bar colour comes from a plain view of status-bar height pinned to
        // the top of the decor view; older versions set the colour on the window directly.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowInsetsHelper.disableDecorFitsSystemWindows(window);
            int statusHeight = 0;
            // If the platform dimen is not found, the id is 0, the height stays 0 and the added
            // view takes no space.
            int statusResId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (statusResId > 0) statusHeight = getResources().getDimensionPixelSize(statusResId);

            // 상태 바 영역에 배경색 뷰 추가
            View statusBarView = new View(this);
            statusBarView.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
            params.gravity = Gravity.TOP;

            FrameLayout decorView = (FrameLayout) window.getDecorView();
            decorView.addView(statusBarView, params);
        } else {
            window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
        }
        
        // Glide 로딩
        View overlay = findViewById(R.id.layout_loading_view);
        overlay.setOnTouchListener(this);
        ImageView loading_view = (ImageView)findViewById(R.id.iv_loading);
        try {
            // Casts the Glide request manager to GlideRequests; an IllegalArgumentException from
            // Glide is only logged and the loading image stays empty.
            GlideRequests requests = (GlideRequests) Glide.with(GroupBoxActivity.this);
            requests.loadLoadingPlaceholder().into(new DrawableImageViewTarget(loading_view));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        
        Intent intent = getIntent();
        if (intent != null) {
            groupId = intent.getStringExtra("GROUP_BOX");
            groupName = intent.getStringExtra("groupName");
            memberCount = intent.getIntExtra("memberCount", 0);
        }
        
        if (this.groupName != null) {
            TextView title = (TextView) findViewById(R.id.tv_title);
            title.setText(groupName);
        }
        
        // 그룹 이벤트 리스너 등록
        View exitButton = findViewById(R.id.iv_group_box_exit);
        exitButton.setOnClickListener(this);
        exitButton.setOnTouchListener(this);
        
        View editButton = findViewById(R.id.tv_group_edit);
        editButton.setOnClickListener(this);
        editButton.setOnTouchListener(this);
        
        ListView list = (ListView)findViewById(R.id.list_group);
        list.setOnItemClickListener(this);
        list.setOnTouchListener(this);
        bitmapCache = new HashMap();
        
        // The task reference is kept so a 1019 result or the back button can cancel it.
        loadTask = new LoadTask(GroupBoxActivity.this, 3);
        loadTask.execute();
        
        selectedPosition = -1; // 선택한 항목 위치
        groupChanged = false; // 그룹 변경 여부
    }
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK with data whose groupId equals this screen's groupId counts; any other
        // 1019 result is ignored.
        if (requestCode == 1019) {
            if (resultCode == RESULT_OK && data != null && groupId != null) {
                String id = data.getStringExtra("groupId");
                if (groupId.equals(id)) {
                    View overlay = findViewById(R.id.layout_loading_view);
                    overlay.setVisibility(View.VISIBLE);
                    // The running load is cancelled and its reference dropped before a new one
                    // starts, so loadTask only points at the newest task.
                    if (loadTask != null) {
                        loadTask.cancel(true);
                        loadTask = null;
                    }
                    loadTask = new LoadTask(GroupBoxActivity.this, 3);
                    loadTask.execute();

                    setResult(RESULT_OK);
                    groupChanged = true;
                }

            }
        } else if (requestCode == 1016) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (groupChanged) {
                        String groupChangedKey = getString(R.string.key_group_box_change);
                        data.putExtra(groupChangedKey, true);
                        groupChanged = false;
                    }

                    // The returned data becomes this screen's result before branching, so it is
                    // passed up on every path below, including the DispatchTask ones.
                    setResult(RESULT_OK, data);

                    String groupId = data.getStringExtra("groupId");
                    // Data without a groupId goes to a DispatchTask with 7 on the UI thread and
                    // skips the delete handling.
                    if (groupId == null) {
                        runOnUiThread(new DispatchTask(GroupBoxActivity.this, 7, data));
                        return;
                    }
                    // 그룹 삭제 요청이 있는 경우 전체 그룹 목록에서 선택한 번째 아이템 삭제
                    boolean isDelete = data.getBooleanExtra(getString(R.string.key_group_delete), false);
                    // With key_group_delete set, the entry at selectedPosition is removed; -1 or a
                    // past-the-end index throws IndexOutOfBoundsException, which is only logged,
                    // and the title and list are refreshed anyway. Example: with three boxes and
                    // selectedPosition 1 the second box goes, and when a name is known the title
                    // becomes that name followed by (2).
                    if (isDelete) {
                        try {
                            boxes.remove(selectedPosition);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }

                        if (groupName != null) {
                            TextView title = (TextView) findViewById(R.id.tv_title);
                            // %,d inserts the default locale's grouping separator, so a group
                            // named Team with 1200 boxes shows as Team(1,200) in an English
                            // locale.
                            title.setText(String.format(Locale.getDefault(), "%s(%,d)", groupName, boxes.size()));
                        }
                        refreshList();
                        selectedPosition = -1;
                    } else {
                        runOnUiThread(new DispatchTask(GroupBoxActivity.this, 8, groupId));
                    }
                }
            } else {
                // 변경사항이 없으므로 선택 위치 초기화
                selectedPosition = -1;
            }
        }
    }
    
    // 호출 순서 : onCreate -> onStart -> onResume -> onPause
    // Activity가 실행되고 호출된다.
    @Override
    public final void onStart() {
        super.onStart();
    }
    
    @Override
    public final void onResume() {
        // Activity와 사용자가 상호작용할 수 있도록 포그라운드에 표시 중인 상태
        super.onResume();
        // The flag makes this a single decrement per openUrl call; resumes without it change
        // nothing.
        if (awaitingExternalApp) {
            awaitingExternalApp = false;
            NhWithApp.instance.decrementActivityCount();
        }
    }
    
    @Override
    public final void onPause() {
        // Activity가 더 활성 상태이던 Resume 상태에서 더 낮은 수준 상태로 들어간 것을 뜻한다.(ex :다른 Activity가 다시 시작될 때)
        // 사용자가 잠시 Activity를 벗어나고 있다는 것에 대한 표시를 한다.
        super.onPause();
    }
    
    @Override
    public final void onStop() {
        super.onStop();
    }
    
    // Activity가 종료되고 호출 된다.
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (boxes != null) {
            boxes.clear();
            boxes = null;
        }
        clearBitmapCache();
        bitmapCache = null;
    }
    
    // 사용자가 Back Button을 눌렀을 때 호출되는 메서드
    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Group 리스트 Load Task 중지
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }
    
    // 닫기/편집 버튼 이벤트 리스너
    @Override
    public void onClick(View v) {
        // Each action is posted to the view's handler, 100 ms later for exit and 20 ms for edit,
        // so it runs after the current touch event is finished; the runnable gets this activity
        // and 0 or 1.
        int id = v.getId();
        if (id == R.id.iv_group_box_exit) {
            v.postDelayed(new GroupBoxActionRunnable(GroupBoxActivity.this, 0), 100);
        } else if (id == R.id.tv_group_edit) {
            v.postDelayed(new GroupBoxActionRunnable(GroupBoxActivity.this, 1), 20);
        }
    }
    
    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        view.postDelayed(new DeferredTapTask(GroupBoxActivity.this, position, 15), 10);
    }
    
    // 중복 터치 방지 처리
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Lets one view own the gesture. Example: ACTION_DOWN on exit sets pressed and stores its
        // id; an ACTION_DOWN on edit before exit lifts returns true, so edit gets no click;
        // ACTION_UP on exit then clears both fields. An ACTION_UP from a view that is not the
        // owner falls through: the buttons return false and the list returns true.
        int action = event.getAction();
        int viewId = v.getId();
        if (viewId == R.id.iv_group_box_exit || viewId == R.id.tv_group_edit) {
            if (action == MotionEvent.ACTION_DOWN) {
                if (!pressed) {
                    pressed = true;
                    pressedViewId = v.getId();
                    return false;
                } else {
                    return true;
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (pressedViewId == v.getId()) {
                    pressed = false;
                    pressedViewId = NONE;
                    return false;
                }
            }
            
            return false;
        } else if (viewId == R.id.list_group) {
            if (action == MotionEvent.ACTION_DOWN) {
                if (!pressed) {
                    pressed = true;
                    pressedViewId = v.getId();
                    return false;
                } else {
                    return true;
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (pressedViewId == v.getId()) {
                    pressed = false;
                    pressedViewId = NONE;
                    return false;
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                // Moves pass through so the list can still scroll; any other action, such as a
                // second pointer going down, is consumed below.
                return false;
            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }
    
}
