/*
 * Lists the group boxes, lets a new one be named in an inline panel, and opens an existing one in
 * GroupBoxEditActivity. onCreate sets up the window, the loading image, four buttons and the
 * panel, then starts a LoadTask with this activity and 4, which onDestroy cancels. Button clicks
 * only post a GroupBoxTask with codes 0 to 4, and nameEntered picks 3 or 4 for the add button.
 * openEditor remembers the item in editingItem and starts the editor with request code 1019. The
 * result either drops the item when the returned member count is 0 or stores the new count, then
 * posts GroupBoxTask 5. Back closes the panel before it closes the screen.
 */
package com.brisabex.with.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.GroupItem;

import app.work.constraints.WindowInsetsHelper;

import app.callbacks.GlideRequests;
import app.home.GroupBoxAdapter;
import app.home.GroupBoxTask;
import app.home.GroupBoxesListener;
import app.task.LoadTask;
import app.ui.FontScaleActivity;

import java.util.ArrayList;

public class GroupBoxesActivity extends FontScaleActivity implements GroupBoxesListener {
    
    public static final int NONE = 0;
    public static final int DEFAULT_ZERO = 0;
    
    /**
     * Entries are removed when an edited group comes back with 0 members; cleared and dropped in
     * onDestroy.
     */
    public ArrayList groups = null;
    /**
     * Set by openEditor and matched against the groupId a 1019 result returns; cleared after every
     * 1019 result and in onDestroy.
     */
    public GroupItem editingItem = null;
    /**
     * Picks GroupBoxTask 3 over 4 for the add button; reset to false in onCreate, in onDestroy and
     * whenever the panel is hidden.
     */
    public boolean nameEntered = false;
    public LoadTask loadTask = null;

    public boolean pressed = false;
    public int pressedViewId = NONE;
    // 그룹 설정 페이지로 이동
    public final void openEditor(GroupItem item) {
        // Puts the item's id, name and member count under the keys GroupBoxEditActivity reads.
        // editingItem is set even when the launch throws and is only logged; no result then
        // arrives, so the item stays until the next openEditor or onDestroy.
        Intent intent = new Intent(GroupBoxesActivity.this, GroupBoxEditActivity.class);
        intent.putExtra("GROUP_BOX", item.groupId);
        intent.putExtra("groupName", item.groupName);
        intent.putExtra("memberCount", item.memberCount);
        try {
            startActivityForResult(intent, 1019);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        editingItem = item;
    }
    
    // 그룹 신설 메뉴 보이기 또는 숨기기 처리
    public final void setNewBoxPanelVisible(boolean divider_visible) {
        // Showing only changes visibility and keeps any typed name; hiding also empties et_name,
        // hides the keyboard and clears nameEntered, so a reopened panel starts blank.
        View layout_new = findViewById(R.id.layout_group_box_new);
        if (divider_visible) {
            layout_new.setVisibility(View.VISIBLE);
        } else {
            layout_new.setVisibility(View.GONE);
            // 입력 값 초기화
            EditText name = (EditText)findViewById(R.id.et_name);
            name.setText("");
            NhWithApp.instance.hideKeyboard(name);
            nameEntered = false;
        }
    }
    
    // 그룹함 전체 리스트 새로고침 처리 메서드
    public final void refreshList() {
        // Needs a GroupBoxAdapter attached to list_group_box; both the changed and the invalidated
        // notifications are sent.
        ListView list_group_box = (ListView) findViewById(R.id.list_group_box);
        GroupBoxAdapter adapter = (GroupBoxAdapter) list_group_box.getAdapter();
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetInvalidated();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_boxes);
        
        // 화면 캡처 방지
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // 버젼별 대응 처리
        Window window = getWindow();
        // Status bar handling matches the other group screens.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowInsetsHelper.disableDecorFitsSystemWindows(window);
            // 상태 바 높이 구하기
            int statusHeight = 0;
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
        overlay = findViewById(R.id.layout_loading_view);
        overlay.setOnTouchListener(this);
        ImageView loadingImageView = (ImageView)findViewById(R.id.iv_loading);
        try {
            GlideRequests requests = (GlideRequests) Glide.with(GroupBoxesActivity.this);
            requests.loadLoadingPlaceholder().into(new DrawableImageViewTarget(loadingImageView));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // 닫기 버튼 클릭 이벤트 처리
        View exitButton = findViewById(R.id.iv_exit);
        exitButton.setOnClickListener(this);
        exitButton.setOnTouchListener(this);
        // 그룹 추가 버튼 클릭 이벤트 처리
        View addButton = findViewById(R.id.iv_box_add);
        addButton.setOnClickListener(this);
        addButton.setOnTouchListener(this);
        // 그룹 신설 버튼 클릭 이벤트 처리
        View done_button = findViewById(R.id.iv_new_add);
        done_button.setOnClickListener(this);
        done_button.setOnTouchListener(this);
        // 그룹 신설 취소 버튼 클릭 이벤트 처리
        View close_button = findViewById(R.id.iv_new_cancel);
        close_button.setOnClickListener(this);
        close_button.setOnTouchListener(this);
        
        View new_panel = findViewById(R.id.layout_group_box_new);
        // The panel gets only a touch listener, and onTouch returns true for it, so touches on its
        // background are consumed instead of passing to views beneath.
        new_panel.setOnTouchListener(this);
        
        EditText et_name = (EditText)findViewById(R.id.et_name);
        et_name.setSingleLine(true);
        nameEntered = false;
        // Load Task 시작
        loadTask = new LoadTask(GroupBoxesActivity.this, 4);
        loadTask.execute();
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
        
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        
        if (groups != null) {
            groups.clear();
            groups = null;
        }
        
        editingItem = null;
        nameEntered = false;
    }
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1019) {
            if (resultCode == RESULT_OK && data != null) {
                String groupId = data.getStringExtra("groupId");
                // groupId is null-checked first, and only the item being edited is updated; a
                // result for another id changes nothing but still clears editingItem below.
                if (groupId != null && editingItem != null && groupId.equals(editingItem.groupId)) {
                    // 그룹 삭제 처리할 수 있도록 그룹 인원 수 0 명인 경우 삭제 처리
                    int count = data.getIntExtra("memberCount", 0);
                    if (count == 0) {
                        if (editingItem.listGroup != null && !editingItem.listGroup.isEmpty()) {
                            editingItem.listGroup.clear();
                        }
                        editingItem.listGroup = null;
                        groups.remove(editingItem);
                    } else {
                        editingItem.memberCount = count;
                    }
                    // The follow-up GroupBoxTask 5 runs 10 ms later through the overlay's handler,
                    // and RESULT_OK tells this screen's caller that a group changed.
                    overlay.postDelayed(new GroupBoxTask(GroupBoxesActivity.this, 5), 10);
                    setResult(RESULT_OK);
                }
            }
            // Cleared for every 1019 result, whether it matched, was cancelled or carried no data.
            editingItem = null;
        }
    }
    
    // 그룹 신설 패널이 보이는 경우 Activity를 종료하지 않고 패널만 닫는다.
    @Override
    public final void onBackPressed() {
        View layout_new = findViewById(R.id.layout_group_box_new);
        if (layout_new.getVisibility() == View.VISIBLE) {
            setNewBoxPanelVisible(false);
        } else {
            super.onBackPressed();
        }
    }
    
    // 그룹함 버튼 클릭 이벤트 리스너
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_exit) { // 닫기 버튼 클릭 이벤트 처리
            v.postDelayed(new GroupBoxTask(GroupBoxesActivity.this, 0), 100);
        } else if (id == R.id.iv_box_add) { // 그룹 추가 버튼 클릭 이벤트 처리
            v.postDelayed(new GroupBoxTask(GroupBoxesActivity.this, 1), 10);
        } else if (id == R.id.iv_new_cancel) { // 그룹 신설 취소 버튼 클릭 이벤트 처리
            v.postDelayed(new GroupBoxTask(GroupBoxesActivity.this, 2), 10);
        } else if (id == R.id.iv_new_add) { // 그룹 신설 버튼 클릭 이벤트 처리
            if (nameEntered) { // 그룹명이 입력된 경우
                v.postDelayed(new GroupBoxTask(GroupBoxesActivity.this, 3), 10);
            } else { // 그룹명이 입력되지 않은 경우
                v.postDelayed(new GroupBoxTask(GroupBoxesActivity.this, 4), 10);
            }
        }
    }
    
    // 중복 터치 방지 처리
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // The list uses the static NhWithApp pair shared with GroupBoxEditActivity, so a press
        // still recorded there blocks new presses here; the listed buttons share this instance's
        // pressed fields. Example: ACTION_DOWN on iv_box_add sets pressed, and an ACTION_DOWN on
        // iv_new_add before it lifts returns true, so only the first button gets a click.
        int action = event.getAction();
        int viewId = v.getId();
        if (viewId == R.id.list_group_box) {
            if (action == MotionEvent.ACTION_DOWN) {
                if (NhWithApp.pendingStorageFlag) {
                    return true;
                } else {
                    NhWithApp.pendingStorageFlag = true;
                    NhWithApp.lastRequestCode = v.getId();
                    return false;
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (NhWithApp.lastRequestCode == v.getId()) {
                    NhWithApp.pendingStorageFlag = false;
                    NhWithApp.lastRequestCode = 0;
                    return false;
                }
                return true;
            } else if (action == MotionEvent.ACTION_MOVE) {
                return false;
            }
            return true;
        } else if (viewId == R.id.btn_exit || viewId == R.id.iv_box_add
                || viewId == R.id.iv_new_cancel || viewId == R.id.iv_new_add) {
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
        } else if (viewId == R.id.layout_loading_view || viewId == R.id.layout_group_box_new) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }
    
}
