/*
 * Presents the group passed in the intent on a capture-blocked screen with two
 * HeightResizeListView lists, list_group_view and list_group_box, the second swapped for a
 * placeholder text whenever selectedBoxes is empty. onCreate reads the group id, name and member
 * count, loads the placeholder image into the loading overlay, wires the exit and done buttons and
 * posts GroupBoxEditActionRunnable with 0. Exit later posts the same runnable with 1, and done
 * posts it with 2. onTouch gates the lists through static NhWithApp fields and the buttons through
 * this instance's pressed fields, and it swallows every touch on the overlay.
 */
package com.brisabex.with.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.view.HeightResizeListView;

import app.work.constraints.WindowInsetsHelper;

import app.callbacks.GlideRequests;
import app.home.GroupBoxEditActionRunnable;
import app.home.GroupClickListener;
import app.home.GroupItemAdapter;
import app.ui.FontScaleActivity;

import compat.ColorCompat;

import java.util.ArrayList;

public class GroupBoxEditActivity extends FontScaleActivity implements GroupClickListener {
    
    public static final int NONE = 0;
    
    public ArrayList groups = null;
    /**
     * Must be non-null before refreshViews runs, since its emptiness decides whether tv_box_none
     * or the selected list is shown; emptied and dropped in onDestroy.
     */
    public ArrayList selectedBoxes = null;
    
    public String groupId = null;
    public int memberCount = 0;

    /**
     * Gate the buttons checked in onTouch; the lists use the static pair in NhWithApp instead.
     */
    public boolean pressed = false;
    public int pressedViewId = NONE;
    public final void refreshGroupLists() {
        refreshViews();
    }

    // 그룹 목록 새로고침
    public final void refreshViews() {
        // 그룹함 아이템 새로고침
        HeightResizeListView content = (HeightResizeListView)findViewById(R.id.list_group_view);
        GroupItemAdapter adapter = (GroupItemAdapter)content.getAdapter();
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetInvalidated();
        
        // 그룹그룹 선택된 아이템 새로고침
        HeightResizeListView detail_content = (HeightResizeListView)findViewById(R.id.list_group_box);
        // Three cases: an empty selection shows tv_box_none and hides the list; a non-empty
        // selection while the list is hidden swaps them back; a non-empty selection with the list
        // already shown changes no visibility. Both adapters are notified afterwards in every
        // case.
        if (selectedBoxes.isEmpty()) {
            findViewById(R.id.tv_box_none).setVisibility(View.VISIBLE);
            detail_content.setVisibility(View.GONE);
        } else if (detail_content.getVisibility() == View.GONE) {
            findViewById(R.id.tv_box_none).setVisibility(View.GONE);
            detail_content.setVisibility(View.VISIBLE);
        }
        adapter = (GroupItemAdapter)detail_content.getAdapter();
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetInvalidated();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_box_edit);
        
        // 화면 캡처 방지
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // 버젼별 대응 처리
        Window window = getWindow();
        // As in the other group screens, API 35 and up paints the status bar with a top view sized
        // by the platform status_bar_height, or 0 if that dimen is absent.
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
        
        // The extras use the same keys that GroupBoxesActivity.openEditor writes; the name is kept
        // only for the title.
        Intent intent = getIntent();
        groupId = intent.getStringExtra("GROUP_BOX");
        String groupName = intent.getStringExtra("groupName");
        memberCount = intent.getIntExtra("memberCount", 0);
        
        overlay = findViewById(R.id.layout_loading_view);
        overlay.setOnTouchListener(this);
        
        ImageView loadingImageView = (ImageView)findViewById(R.id.iv_loading);
        try {
            GlideRequests requests = (GlideRequests) Glide.with(GroupBoxEditActivity.this);
            requests.loadLoadingPlaceholder().into(new DrawableImageViewTarget(loadingImageView));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        View exitButton = findViewById(R.id.iv_exit);
        exitButton.setOnClickListener(this);
        exitButton.setOnTouchListener(this);

        View doneButton = findViewById(R.id.tv_done);
        doneButton.setOnClickListener(this);
        doneButton.setOnTouchListener(this);
        
        // The title is formatted unless groupId equals the literal GROUP_BOX; a null groupId also
        // gets a formatted title, because equals is called on the literal.
        if (!"GROUP_BOX".equals(groupId)) {
            TextView title = findViewById(R.id.tv_title);
            title.setText(String.format(getString(R.string.format_group_box_title), groupName));
        }
        
        HeightResizeListView list_detail = findViewById(R.id.list_group_box);
        list_detail.setExpanded(true);
        HeightResizeListView list_group = findViewById(R.id.list_group_view);
        list_group.setExpanded(true);
        
        // The first action, GroupBoxEditActionRunnable with 0, runs 20 ms later through the
        // overlay's handler, after onCreate has returned.
        overlay.postDelayed(new GroupBoxEditActionRunnable(GroupBoxEditActivity.this, 0), 20);
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
        
        if (selectedBoxes != null) {
            selectedBoxes.clear();
            selectedBoxes = null;
        }
        
        if (groups != null) {
            groups.clear();
            groups = null;
        }
    }
    
    // 닫기 및 완료 버튼
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_exit) {
            v.postDelayed(new GroupBoxEditActionRunnable(GroupBoxEditActivity.this, 1), 100);
        } else if (id == R.id.tv_done) {
            // Done shows the overlay before posting action 2, and since onTouch consumes every
            // touch on the overlay, further taps are blocked from this point on.
            showOverlay();
            v.postDelayed(new GroupBoxEditActionRunnable(GroupBoxEditActivity.this, 2), 10);
        }
    }
    
    // 중복 터치 방지 처리
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Both lists use the static NhWithApp pair, shared with GroupBoxesActivity, as the owner:
        // ACTION_DOWN is consumed while pendingStorageFlag is already set, and otherwise it sets
        // the flag and stores this view's id. ACTION_UP or ACTION_CANCEL from the owner clears
        // both and resets the id to 0; from any other view it is consumed. ACTION_MOVE passes so
        // the lists can scroll, and any other action is consumed.
        int action = event.getAction();
        int viewId = v.getId();
        if (viewId == R.id.list_group_view || viewId == R.id.list_group_box) {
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
        } else if (viewId == R.id.btn_exit || viewId == R.id.tv_done) {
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
        } else if (viewId == R.id.layout_loading_view) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }
}
