/*
 * Lets a group member switch a group between open and private and, for an open group, choose its
 * category. onCreate reads the group id, member type and category from the launching Intent and
 * sets the toggle backgrounds and status text to match. For a "USER" or "HOME" member it may show
 * the loading overlay and post a GroupOpenSettingTask with code 0 or 1. Each click on exit, send
 * or either toggle posts a GroupOpenSettingTask with its own code, while loadCategories sends the
 * category request whose replies go to GroupOpenCallback. Spinner choices are kept in
 * selectedCategory, and onTouch uses touchActive and touchedViewId so that only one guarded button
 * can be pressed at a time.
 */
package com.brisabex.with.group;

import app.work.constraints.WindowInsetsHelper;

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
import android.widget.Spinner;
import android.widget.TextView;

import app.ui.FontScaleActivity;

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.GroupCategory;

import app.callbacks.GlideRequests;

import app.group.tasks.GroupOpenSettingTask;
import app.group.tasks.GroupOpenCallback;

import network.JsonRequest;

import java.util.ArrayList;

public class GroupOpenSettingActivity extends FontScaleActivity implements AdapterView.OnItemSelectedListener {
	public static final int DEFAULT_VALUE = 0;
	
	/** 그룹 오픈 토글 버튼 */
	public View openButton = null;
	/** 그룹 비밀 토글 버튼 */
	public View privateButton = null;
	/** 그룹 상태 문구 */
	public TextView openStatusText = null;
	/** 그룹 분류 레이아웃 */
	public View categoryLayout = null;
	/** 분류 spinner */
	public Spinner categorySpinner = null;
	/** 분류 선택 안내 텍스트 */
	public View categoryChoiceText = null;
	
	/** 분류 목록 */
	public ArrayList<GroupCategory> categories = null;
	/** 분류명 목록 */
	public ArrayList<String> categoryNames = null;
	
	/** 그룹 ID */
	public String groupId = null;
	/** 그룹 분류 ID */
	public String groupCategory = null;
	/** 그룹 멤버 유형 */
	public String memberType = null;
	
	/** 선택된 분류 인덱스. 처음값은 onCreate 에서 -1 로 설정 */
	public int selectedCategoryIndex = -1;
	/** 선택된 분류 값. onCreate 에서 null 로 설정 */
	public String selectedCategory = null;
	
	public int pendingCount = 0;
	/** 이 값이 true 일 경우 다음 터치 다운 이벤트는 무시됨 */
	public boolean touchActive = false;
	/** 이벤트를 발생시킨 View 의 id */
	public int touchedViewId = 0;
	
	/**
	 * Builds the category request from the static app state and this activity's strings, then adds
	 * it to the shared request queue, so it returns before any reply arrives. Both callbacks wrap
	 * the same activity and differ only by the code passed in (1 or 2).
	 */
	public static void loadCategories(GroupOpenSettingActivity act) {
		// Method code 0 is passed to JsonRequest. Success and failure both go to
		// GroupOpenCallback, with codes 1 and 2 telling them apart.
		final int METHOD = 0;
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", NhWithApp.userId);
		requestParams.put("deviceId", NhWithApp.deviceId);
		// The function value is always "WITHHOME", whatever the activity's own memberType is.
		requestParams.put(act.getString(R.string.key_group_function), "WITHHOME");
		requestParams.put("token", NhWithApp.instance.getStringSetting("token"));
		
		// The parameters reach the server only through this URL: format_url_param combines the
		// base URL, the category API path and the string form of requestParams, and no request
		// body is sent (the third argument below is null).
		String baseUrl = String.format(act.getString(R.string.format_url_param), NhWithApp.apiBaseUrl, act.getString(R.string.api_home_group_categories), requestParams);
		JsonRequest request = new JsonRequest(METHOD, baseUrl, null, new GroupOpenCallback(act, 1), new GroupOpenCallback(act, 2));
		// The shared retry policy decides how often a failed request is sent again before the
		// failure callback runs.
		request.setRetryPolicy(NhWithApp.retryPolicy);
		NhWithApp.requestQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		// Each branch posts its task instead of running it at once, so the click handler returns
		// first and the task runs on a later pass of the UI thread. Exit waits 100 ms and the
		// other buttons wait 10 ms; a click on any other view does nothing.
		final int viewId = v.getId();
		final int DELAY = 10;
		final int DELAY2 = 100;
		
		if (viewId == R.id.btn_exit) {
			v.postDelayed(new GroupOpenSettingTask(this, 2), DELAY2);
			
		} else if (viewId == R.id.btn_send) {
			v.postDelayed(new GroupOpenSettingTask(this, 3), DELAY);
			
		} else if (viewId == R.id.tv_group_open) {
			v.postDelayed(new GroupOpenSettingTask(this, 4), DELAY);
			
		} else if (viewId == R.id.tv_group_private) {
			v.postDelayed(new GroupOpenSettingTask(this, 5), DELAY);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		final int RESOURCE = R.layout.activity_group_open_setting;
		
		super.onCreate(savedInstanceState);
		setContentView(RESOURCE);
		
		// 상태바 설정
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		// Below Android 15 (VANILLA_ICE_CREAM) the status bar colour is set directly and the
		// labelled break skips the rest of the block. From Android 15 on, the window is drawn
		// under the status bar, so a plain View in the status bar colour is placed at the top of
		// the decor view instead.
		preventCutout:
		{
			Window window = getWindow();
			final int APIS = Build.VERSION_CODES.VANILLA_ICE_CREAM;
			if (Build.VERSION.SDK_INT < APIS) {
				window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
				break preventCutout;
			}
			
			WindowInsetsHelper.disableDecorFitsSystemWindows(window);
			
			// If the system has no "status_bar_height" dimension, the identifier is 0 and the
			// strip added below has zero height, so nothing is coloured.
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			int statusBarHeight = 0;
			if (resourceId > 0) {
				statusBarHeight = getResources().getDimensionPixelSize(resourceId);
			}
			
			View view = new View(this);
			view.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));
			
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
			layoutParams.gravity = Gravity.TOP;
			
			// This cast requires the window's decor view to be a FrameLayout, which is why the
			// layout params are FrameLayout ones with TOP gravity.
			FrameLayout decorView = (FrameLayout)window.getDecorView();
			decorView.addView(view, layoutParams);
		}
		
		// Extras that are missing stay null. A null memberType falls through to the final else
		// branch in this method, which only shows the invalid-status hint.
		Intent intent = getIntent();
		if (intent != null) {
			groupId = intent.getStringExtra("groupId");
			memberType = intent.getStringExtra(getString(R.string.key_group_member_type));
			groupCategory = intent.getStringExtra(getString(R.string.key_group_category));
		}
		
		overlay = findViewById(R.id.layout_loading_view);
		// The overlay's touches go to onTouch, which returns true for it, so while the overlay is
		// visible it takes every touch meant for the views beneath it.
		overlay.setOnTouchListener(this);
		
		ImageView view = (ImageView)findViewById(R.id.iv_loading);
		DrawableImageViewTarget p = new DrawableImageViewTarget(view);
		// If loading the animated placeholder throws IllegalArgumentException, the trace is
		// printed and the screen is built without the animation.
		try {
			((GlideRequests)Glide.with(this)).loadLoadingPlaceholder().into(p);
		} catch (IllegalArgumentException emIllegalArgument) {
			emIllegalArgument.printStackTrace();
		}
		
		View v = findViewById(R.id.btn_exit);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		
		v = findViewById(R.id.btn_send);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		
		openButton = findViewById(R.id.tv_group_open);
		privateButton = findViewById(R.id.tv_group_private);

		openStatusText = (TextView)findViewById(R.id.tv_group_open_status);
		categoryLayout = findViewById(R.id.layout_category);
		
		categorySpinner = (Spinner)findViewById(R.id.sp_category);
		categorySpinner.setOnItemSelectedListener(this);
		
		// The spinner's id is not one of the four guarded ids in onTouch, so its touches go on to
		// the activity's onTouchEvent and it is never blocked by the touch guard.
		categorySpinner.setOnTouchListener(this);
		
		categoryChoiceText = findViewById(R.id.tv_group_category_choice_des);
		
		// The selection starts empty on each create, and it stays empty until onItemSelected sees
		// a category other than "NONE".
		selectedCategoryIndex = -1;
		selectedCategory = null;
		
		// For "USER" the open toggle is shown off and the private toggle on. The overlay and task
		// 0 run only when the category is null or does not contain "WITHFARM". For example, a
		// "WITHFARM_X" category shows the toggles but sends no request.
		if ("USER".equals(memberType)) {
			openStatusText.setText(R.string.group_not_open_status_hint);
			openButton.setBackgroundResource(R.drawable.phone_open_off);
			privateButton.setBackgroundResource(R.drawable.phone_private_on);

			openButton.setOnClickListener(this);
			openButton.setOnTouchListener(this);
			privateButton.setOnClickListener(this);
			privateButton.setOnTouchListener(this);
			
			if (groupCategory == null || !groupCategory.contains("WITHFARM")) {
				showOverlay();
				openButton.postDelayed(new GroupOpenSettingTask(this, 0), 20);
			}
			
		} else if ("HOME".equals(memberType)) {
			openStatusText.setText(R.string.group_open_status_hint);
			openButton.setBackgroundResource(R.drawable.phone_open_on);
			privateButton.setBackgroundResource(R.drawable.phone_private_off);
			
			openButton.setOnClickListener(this);
			openButton.setOnTouchListener(this);
			privateButton.setOnClickListener(this);
			privateButton.setOnTouchListener(this);
			
			// For "HOME" the category must be non-null and must not contain "WITHFARM". Only then
			// is the category layout made visible and task 1 posted, so a null category leaves the
			// layout as the XML defines it.
			if (groupCategory != null && !groupCategory.contains("WITHFARM")) {
				showOverlay();
				categoryLayout.setVisibility(View.VISIBLE);
				openButton.postDelayed(new GroupOpenSettingTask(this, 1), 20);
			}
			
		} else {
			// For any other member type, the toggles get no listeners and cannot be used.
			openStatusText.setText(R.string.group_open_invalid_status_hint);
		}
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		
		// Both lists are cleared and released on destroy, and onItemSelected reads categories by
		// position, so selection events must stop before this runs.
		if (categories != null) {
			categories.clear();
			categories = null;
		}
		if (categoryNames != null) {
			categoryNames.clear();
			categoryNames = null;
		}
		
		// Removing the adapter unhooks the category data from the spinner before the field is
		// dropped.
		categorySpinner.setAdapter(null);
		categorySpinner = null;
		
		selectedCategory = null;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The position is used directly as an index into categories, so the spinner entries must
		// be in the same order as that list. An index outside the list prints a trace, leaves gc
		// null and returns with the selection unchanged.
		if (parent.getId() == R.id.sp_category) {
			
			// "NONE" 분류 선택시 분류 선택 안내 표시, 선택값은 null 설정.
			// 그외는 선택된 분류 값을 저장.
			
			GroupCategory gc = null;
			try {
				gc = categories.get(position);
			} catch (IndexOutOfBoundsException emIndexOutOfBounds) {
				emIndexOutOfBounds.printStackTrace();
			}
			if (gc == null) {
				return;
			}
			
			// A "NONE" entry clears selectedCategory and shows the choice hint. Any other entry
			// stores its category code and hides the hint.
			if ("NONE".equals(gc.category)) {
				categoryChoiceText.setVisibility(View.VISIBLE);
				selectedCategory = null;
			} else {
				selectedCategoryIndex = 1;
				categoryChoiceText.setVisibility(View.GONE);
				selectedCategory = gc.category;
			}
		}
	}

	/**
	 * When nothing is selected the previous selection is kept.
	 */
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * The overlay consumes every touch. Views other than exit, send and the two toggles go to the
	 * activity's onTouchEvent. For the four guarded views, the first ACTION_DOWN records the view
	 * and returns false so its click still fires, and any later ACTION_DOWN while touchActive is
	 * set is consumed. For example, holding exit and then tapping send blocks send's click. Only
	 * an UP or CANCEL from the recorded view clears the guard.
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();
		final int viewId = v.getId();
		
		if (viewId == R.id.layout_loading_view) {
			// 이 View 에 대한 clickListener 는 따로 없음.
			// View 의 onTouch handler 만 있음.
			return true;
		}
		if (viewId != R.id.btn_exit && viewId != R.id.btn_send
				&& viewId != R.id.tv_group_open && viewId != R.id.tv_group_private) {
			return super.onTouchEvent(event);
		}
		if (action == MotionEvent.ACTION_DOWN) {
			if (touchActive) {
				return true;
			}
			touchActive = true;
			touchedViewId = v.getId();
			return false;
		}
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& touchedViewId == v.getId()) {
			touchActive = false;
			touchedViewId = 0;
		}
		return false;
	}
}
