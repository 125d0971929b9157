/*
 * Shows and toggles the push-notification setting for a single group's posts. onCreate reads the
 * group id and the current push flag from the Intent, then sets the checkbox and the on/off text
 * to match. A click on the checkbox shows the loading overlay and posts GroupSettingAction code 1
 * after 20 ms, and exit posts code 0 after 100 ms. onTouch lets only one of the two guarded views
 * be pressed at a time and makes the overlay take every touch.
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
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.R;

import app.ui.FontScaleActivity;

import app.callbacks.GlideRequests;

import app.group.tasks.GroupSettingAction;

/**
 * 그룹 게시물 푸시 설정
 */
public class GroupSettingActivity extends FontScaleActivity {
	public static final int DEFAULT_VALUE = 0;
	
	/** 게시물 푸시 체크박스 */
	public CheckBox pushCheckBox = null;
	/** 그룹 푸시 문구 */
	public TextView pushStatusText = null;
	
	/** 그룹 ID */
	public String groupId = null;
	/** 그룹 푸시 설정값 */
	public boolean pushEnabled = false;
	
	/** 이 값이 true 일 경우 다음 터치 다운 이벤트는 무시됨 */
	public boolean touchActive = false;
	/** 이벤트를 발생시킨 View 의 id */
	public int touchedViewId = 0;

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		final int DELAY = 20;
		final int DELAY2 = 100;
		
		if (viewId == R.id.btn_exit) {
			v.postDelayed(new GroupSettingAction(this, 0), DELAY2);
			
		} else if (viewId == R.id.cb_push) {
			// The overlay is shown before the action is posted, so a second tap on the checkbox is
			// blocked while the change is handled.
			showOverlay();
			v.postDelayed(new GroupSettingAction(this, 1), DELAY);
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		final int RESOURCE = R.layout.activity_group_setting;
		
		super.onCreate(savedInstanceState);
		setContentView(RESOURCE);
		
		// 상태바 설정
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		preventCutout:
		{
			Window window = getWindow();
			final int APIS = Build.VERSION_CODES.VANILLA_ICE_CREAM;
			if (Build.VERSION.SDK_INT < APIS) {
				window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
				break preventCutout;
			}
			
			WindowInsetsHelper.disableDecorFitsSystemWindows(window);
			
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			int statusBarHeight = 0;
			if (resourceId > 0) {
				statusBarHeight = getResources().getDimensionPixelSize(resourceId);
			}
			
			View view = new View(this);
			view.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));
			
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
			layoutParams.gravity = Gravity.TOP;
			
			FrameLayout decorView = (FrameLayout)window.getDecorView();
			decorView.addView(view, layoutParams);
		}
		
		overlay = findViewById(R.id.layout_loading_view);
		overlay.setOnTouchListener(this);
		
		ImageView view = (ImageView)findViewById(R.id.iv_loading);
		DrawableImageViewTarget p = new DrawableImageViewTarget(view);
		try {
			((GlideRequests)Glide.with(this)).loadLoadingPlaceholder().into(p);
		} catch (IllegalArgumentException emIllegalArgument) {
			emIllegalArgument.printStackTrace();
		}
		
		Intent intent = getIntent();
		if (intent != null) {
			groupId = intent.getStringExtra("groupId");
			// The flag's extra key is the board_use_push_article string resource, not a literal.
			pushEnabled = intent.getBooleanExtra(getString(R.string.board_use_push_article), false);
		}
		
		View v = findViewById(R.id.btn_exit);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		
		pushCheckBox = (CheckBox)findViewById(R.id.cb_push);
		pushCheckBox.setOnClickListener(this);
		pushCheckBox.setOnTouchListener(this);
		
		pushStatusText = (TextView)findViewById(R.id.tv_push);
		
		// The text is chosen from the incoming flag alone, before the checkbox is set.
		if (pushEnabled) {
			pushStatusText.setText(R.string.push_on);
		} else {
			pushStatusText.setText(R.string.push_off);
		}
		
		// Setting the checked state here does not call the OnClickListener, so loading the screen
		// does not post GroupSettingAction.
		pushCheckBox.setChecked(pushEnabled);
	}
	
	/**
	 * The overlay consumes every touch, and views other than exit and the checkbox go to the
	 * activity's onTouchEvent. For those two, the first ACTION_DOWN records the view and returns
	 * false so its click still fires; a later down is consumed until that view's UP or CANCEL
	 * clears the flags.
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
		if (viewId != R.id.btn_exit && viewId != R.id.cb_push) {
			return super.onTouchEvent(event);
		}
		if (action == MotionEvent.ACTION_DOWN) {
			if (touchActive) {
				return true;
			}
			touchActive = true;
			touchedViewId = viewId;
			return false;
		}
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& touchedViewId == viewId) {
			touchActive = false;
			touchedViewId = 0;
		}
		return false;
	}
}
