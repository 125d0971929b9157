/*
 * Builds a settings screen: onCreate secures the window, colours the status bar area, and
 * registers the activity as both click and touch listener on each menu row, then shows an update
 * entry when the stored version settings are ahead of the running version. A tap reaches onClick,
 * which posts a SettingsMenuRunnable carrying a numeric action code to run shortly after the
 * press. Meanwhile onTouch uses the shared touchActive and pressedViewId fields so that only one
 * row can be pressed at a time. A result for request 6001 that comes back OK also posts such a
 * runnable.
 */
package com.brisabex.with.more;

import app.work.constraints.WindowInsetsHelper;

import util.JsonMapperProvider;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import compat.ColorCompat;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;

import app.ui.FontScaleActivity;

import app.handlers.SettingsMenuRunnable;

public class SettingsActivity extends FontScaleActivity {
	/**
	 * Set on the first ACTION_DOWN over a tracked row and cleared only by ACTION_UP or
	 * ACTION_CANCEL on that same row, so it blocks presses on any other row in between.
	 */
	public boolean touchActive = false;
	/**
	 * Id of the row that set touchActive; 0 means no row is held.
	 */
	public int pressedViewId = 0;
	public static final int NO_ID = 0;

	@SuppressLint("ClickableViewAccessibility")
	@SuppressWarnings("deprecation")
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);

		// FLAG_SECURE keeps the screen out of screenshots and shows it blank in the recent-apps
		// list.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		// app content 전체를 status bar 아래에서 그려지게 함.
		Window window = getWindow();
		// On API 35 and up the window draws under the status bar, so a plain view sized to the
		// bar's height and filled with status_bar_color is pinned to the top of the decor view to
		// give the bar its colour; older releases set the colour directly.
		if(Build.VERSION.SDK_INT >= 35){
			WindowInsetsHelper.disableDecorFitsSystemWindows(window);
			int statusBarHeight = 0;
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			// If the platform dimen is not found the height stays 0, and the added view takes no
			// space.
			if (resourceId > 0) {
				statusBarHeight = getResources().getDimensionPixelSize(resourceId);
			}

			View statusBarBackground = new View(this);
			statusBarBackground.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
			params.gravity = Gravity.TOP;

			FrameLayout root = (FrameLayout) window.getDecorView();
			root.addView(statusBarBackground, params);
		}else{
			window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
		}

		View view = findViewById(R.id.btn_exit);
		view.setOnClickListener(this);
		view.setOnTouchListener(this);

		view = findViewById(R.id.layout_push);
		view.setOnClickListener(this);
		view.setOnTouchListener(this);

		view = findViewById(R.id.layout_lock);
		view.setOnClickListener(this);
		view.setOnTouchListener(this);

		view = findViewById(R.id.layout_use_terms);
		view.setOnClickListener(this);
		view.setOnTouchListener(this);

		view = findViewById(R.id.layout_privacy_policy);
		view.setOnClickListener(this);
		view.setOnTouchListener(this);

		view = findViewById(R.id.layout_personal_info_usage_guide);
		view.setOnClickListener(this);
		view.setOnTouchListener(this);

		view = findViewById(R.id.layout_privacy_use);
		view.setOnClickListener(this);
		view.setOnTouchListener(this);

		view = findViewById(R.id.layout_help);
		view.setOnClickListener(this);
		view.setOnTouchListener(this);

		view = findViewById(R.id.layout_web_password_reset);
		view.setOnClickListener(this);
		view.setOnTouchListener(this);

		view = findViewById(R.id.layout_open_license);
		view.setOnClickListener(this);
		view.setOnTouchListener(this);

		// For user type "E" the service section stays in its layout default state and the leave
		// row gets no listeners, so its branches in onClick and onTouch are never reached.
		if (!NhWithApp.userType.equals("E")) {
			findViewById(R.id.layout_service).setVisibility(View.VISIBLE);

			view = findViewById(R.id.layout_service_leave);
			view.setOnClickListener(this);
			view.setOnTouchListener(this);
		}

		NhWithApp nhWithApp = NhWithApp.instance;
		String nowVersion = nhWithApp.getAppVersion();

		TextView tv_ver_now = (TextView) findViewById(R.id.tv_ver_now);
		JsonMapperProvider.setJoinedText(getString(R.string.app_version_now), "  ", nowVersion, tv_ver_now);

		String oldVersion = nhWithApp.getStringSettingOrDefault(getString(R.string.key_app_version),
				getString(R.string.app_default_version));

		// The update entry is considered only when the stored version differs from the running
		// one; equal strings skip both float parses.
		if (!nowVersion.equals(oldVersion)) {
			// Float.valueOf throws NumberFormatException if a stored or current version is not a
			// plain decimal string such as "2.3".
			Float least = Float.valueOf(nhWithApp.getStringSettingOrDefault(getString(R.string.key_app_version_least),
					getString(R.string.app_default_version)));
			Float now = Float.valueOf(nowVersion);

			// Example: running "2.3" with least "2.5" shows the entry here; with least "2.0" the
			// stored version decides, so "2.4" shows it and "2.1" does not.
			if (least > now) {
				view = findViewById(R.id.tv_app_update);
				view.setVisibility(View.VISIBLE);
				view.setOnClickListener(this);
				view.setOnTouchListener(this);
			} else {
				Float old = Float.valueOf(oldVersion);
				if (old > now) {
					view = findViewById(R.id.tv_app_update);
					view.setVisibility(View.VISIBLE);
					view.setOnClickListener(this);
					view.setOnTouchListener(this);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_exit) {
			// Posting rather than running directly lets the press feedback draw first; the exit
			// action waits 100 ms, every other row 10 ms.
			view.postDelayed(new SettingsMenuRunnable(this, 4), 100);
		} else if (id == R.id.layout_push) {
			view.postDelayed(new SettingsMenuRunnable(this, 1), 10);
		} else if (id == R.id.layout_lock) {
			view.postDelayed(new SettingsMenuRunnable(this, 5), 10);
		} else if (id == R.id.layout_use_terms) {
			view.postDelayed(new SettingsMenuRunnable(this, 7), 10);
		} else if (id == R.id.layout_privacy_policy) {
			view.postDelayed(new SettingsMenuRunnable(this, 8), 10);
		} else if (id == R.id.layout_personal_info_usage_guide) {
			view.postDelayed(new SettingsMenuRunnable(this, 9), 10);
		} else if (id == R.id.layout_privacy_use) {
			view.postDelayed(new SettingsMenuRunnable(this, 11), 10);
		} else if (id == R.id.layout_help) {
			view.postDelayed(new SettingsMenuRunnable(this, 10), 10);
		} else if (id == R.id.layout_web_password_reset) {
			view.postDelayed(new SettingsMenuRunnable(this, 0), 10);
		} else if (id == R.id.layout_service_leave) {
			view.postDelayed(new SettingsMenuRunnable(this, 6), 10);
		} else if (id == R.id.layout_open_license) {
			view.postDelayed(new SettingsMenuRunnable(this, 2), 10);
		} else if (id == R.id.tv_app_update) {
			view.postDelayed(new SettingsMenuRunnable(this, 12), 10);
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 6001:
			if (resultCode == RESULT_OK) {
				// A new Handler binds to the current thread's looper, which is the main thread
				// inside onActivityResult.
				Handler handler = new Handler();
				handler.postDelayed(new SettingsMenuRunnable(this, 3), 100);
			}
			break;
		default:
			break;
		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public final boolean onTouch(View v, MotionEvent event) {
		// 버튼 더블 클릭 방지
		int action = event.getAction();
		int id = v.getId();

		// The id list must match the rows wired in onCreate; a row left out here falls through to
		// super.onTouchEvent and loses the single-press guard.
		if (id == R.id.btn_exit || id == R.id.layout_lock || id == R.id.layout_use_terms
				|| id == R.id.layout_privacy_policy || id == R.id.layout_personal_info_usage_guide
				|| id == R.id.layout_help || id == R.id.layout_privacy_use || id == R.id.tv_app_update
				|| id == R.id.layout_web_password_reset || id == R.id.layout_service_leave || id == R.id.layout_push
				|| id == R.id.layout_open_license) {
			if (action == MotionEvent.ACTION_DOWN) {
				// Returning true consumes this press, so a second row touched while the first is
				// held never gets its click.
				if (touchActive) {
					return true;
				} else {
					touchActive = true;
					pressedViewId = id;
					return false;
				}
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
					&& pressedViewId == id) {
				touchActive = false;
				pressedViewId = 0;
			}
		} else {
			return super.onTouchEvent(event);
		}
		// Returning false lets the view's normal touch handling run and fire onClick.
		return false;
	}
}
