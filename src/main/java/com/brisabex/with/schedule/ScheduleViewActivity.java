/*
 * Shows one schedule entry decoded from a JSON intent extra, in a secure window with a tinted
 * status bar and a loading overlay. When the entry belongs to the signed-in user, the remove and
 * edit buttons are shown and wired. Clicks queue ScheduleViewAction with codes 0 to 2, removal
 * goes to ActivityTask with code 18, and request 4000 returning RESULT_OK queues code 3. onTouch
 * lets only one header button be pressed at a time through touchLocked and touchedId.
 */
package com.brisabex.with.schedule;

import app.work.constraints.WindowInsetsHelper;

import android.annotation.SuppressLint;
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

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ScheduleItem;

import app.ui.FontScaleActivity;

import java.util.Calendar;
import java.util.Locale;

import app.callbacks.GlideRequests;

import util.UrlBuilder;

import tasks.ActivityTask;

import app.schedule.ScheduleViewAction;

/**
 * 일정 보기 액티비티
 */
public class ScheduleViewActivity extends FontScaleActivity {
	/**
	 * String ids ordered Sunday to Saturday, so Calendar.DAY_OF_WEEK minus one indexes them:
	 * SUNDAY is 1 and gives index 0, and a Wednesday gives 4 and index 3.
	 */
	public static final int[] WEEKDAY_NAMES = {
			R.string.sunday, R.string.monday, R.string.tuesday, R.string.wednesday,
			R.string.thursday, R.string.friday, R.string.saturday
	};

    /**
     * Stays null when the intent has no JSON extra; onCreate then fills no detail views and wires
     * only exit and share.
     */
    public ScheduleItem schedule = null;
	/**
	 * Press lock for the four header views: touchLocked is set on the first ACTION_DOWN, and
	 * touchedId holds that view's id, with 0 meaning none.
	 */
	public boolean touchLocked = false;
	public int touchedId = 0;

	// 액티비티 시작
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_schedule_view);

		// 보안: 스크린샷 캡쳐 방지
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		Window window = getWindow();
		// On Android 15 and later a View of the system status_bar_height, or 0 if that dimen is
		// missing, paints the bar color at the top of the decor view; older versions set the color
		// on the window.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			WindowInsetsHelper.disableDecorFitsSystemWindows(window);
	        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	    	int statusBarHeight = 0;
	        if (resourceId > 0) {
	        	statusBarHeight = getResources().getDimensionPixelSize(resourceId);
	        }
	        View statusBarView = new View(this);
	        statusBarView.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));
	        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
	        params.gravity = Gravity.TOP;
	        ((FrameLayout) window.getDecorView()).addView(statusBarView, params);
		} else {
			window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
		}

		String key = getString(R.string.key_item_schedule);
		Intent intent = getIntent();
		String json = intent.getStringExtra(key);
		// UrlBuilder.fromJson parses the extra under key_item_schedule into a ScheduleItem.
		if (json != null) schedule = (ScheduleItem)UrlBuilder.fromJson(json, ScheduleItem.class);

		// 상단 레이아웃 버튼 리스너
		View v = findViewById(R.id.btn_exit);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		
		v = findViewById(R.id.layout_share_members);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);

		if (schedule != null) {
			// 본인 일정은 버튼 표시
			if (NhWithApp.userId.equals(schedule.userId)) {
				v = findViewById(R.id.btn_remove);
				v.setVisibility(View.VISIBLE);
				v.setOnClickListener(this);
				v.setOnTouchListener(this);

				v = findViewById(R.id.btn_edit);
				v.setVisibility(View.VISIBLE);
				v.setOnClickListener(this);
				v.setOnTouchListener(this);
			}
			
			// 기본정보
			TextView tv = (TextView)findViewById(R.id.tv_schedule_title);
			tv.setText(schedule.title);
			
			tv = (TextView)findViewById(R.id.tv_place);
			String location = schedule.location;
			// A null location or content is shown as empty text.
			if (location == null) location = "";
			tv.setText(location);

			tv = (TextView)findViewById(R.id.tv_content);
			String content = schedule.content;
			if (content == null) content = "";
			tv.setText(content);
			
			tv = (TextView)findViewById(R.id.tv_member_count);
			// Counts below 2, including 0, use the singular format_count; 2 and above use
			// format_counts, and both are filled with the count.
			if (schedule.participantCount < 2) {
				tv.setText(String.format(getString(R.string.format_count), schedule.participantCount));
			} else {
				tv.setText(String.format(getString(R.string.format_counts), schedule.participantCount));
			}
			
			tv = (TextView)findViewById(R.id.tv_writer_name);
			tv.setText(schedule.writer);
			
			// Times are epoch milliseconds read in the device's default time zone. Calendar.MONTH
			// is zero based, so a start in March gives 2, which prints as 03 after adding one.
			Calendar cal = Calendar.getInstance();
			long beginTime = schedule.startDttm;
			cal.setTimeInMillis(beginTime);
			int byear = cal.get(Calendar.YEAR);
			int bmonth = cal.get(Calendar.MONTH);
			int bday = cal.get(Calendar.DAY_OF_MONTH);
			int bweek = cal.get(Calendar.DAY_OF_WEEK);
			
			tv = (TextView)findViewById(R.id.tv_begin_time);
			// All-day entries print only the date, while timed entries add NhWithApp.formatTime24
			// of the same millis. Korean uses its own word order and suffixes; every other
			// language gets the On form here and the By form for the end.
			if (schedule.allDay) {
				if ("ko".equals(NhWithApp.language)) {
					tv.setText(String.format(Locale.getDefault(), "%04d년 %02d월 %02d일(%s)에서",
							byear, bmonth + 1, bday, getString(WEEKDAY_NAMES[bweek - 1])));
				} else {
					tv.setText(String.format(Locale.getDefault(), "On %04d/%02d/%02d(%s)",
							byear, bmonth + 1, bday, getString(WEEKDAY_NAMES[bweek - 1])));
				}
			} else {
				if ("ko".equals(NhWithApp.language)) {
					tv.setText(String.format(Locale.getDefault(), "%04d년 %02d월 %02d일(%s) %s 에서", byear, bmonth + 1,
							bday, getString(WEEKDAY_NAMES[bweek - 1]), NhWithApp.formatTime24(schedule.startDttm)));
				} else {
					tv.setText(String.format(Locale.getDefault(), "On %04d/%02d/%02d(%s) %s", byear, bmonth + 1,
							bday, getString(WEEKDAY_NAMES[bweek - 1]), NhWithApp.formatTime24(schedule.startDttm)));
				}
			}
	
			// The same Calendar is reset to the end time, so the begin fields must already have
			// been read.
			cal.setTimeInMillis(schedule.endDttm);
			int endyear = cal.get(Calendar.YEAR);
			int endmonth = cal.get(Calendar.MONTH);
			int endday = cal.get(Calendar.DAY_OF_MONTH);
			int endweek = cal.get(Calendar.DAY_OF_WEEK);
	
			tv = (TextView)findViewById(R.id.tv_end_time);
			if (schedule.allDay) {
				if ("ko".equals(NhWithApp.language)) {
					tv.setText(String.format(Locale.getDefault(), "%04d년 %02d월 %02d일(%s)까지",
							endyear, endmonth + 1, endday, getString(WEEKDAY_NAMES[endweek - 1])));
				} else {
					tv.setText(String.format(Locale.getDefault(), "By %04d/%02d/%02d(%s)",
							endyear, endmonth + 1, endday, getString(WEEKDAY_NAMES[endweek - 1])));
				}
			} else {
				if ("ko".equals(NhWithApp.language)) {
					tv.setText(String.format(Locale.getDefault(), "%04d년 %02d월 %02d일(%s) %s 까지", endyear,
							endmonth + 1, endday, getString(WEEKDAY_NAMES[endweek - 1]), NhWithApp.formatTime24(schedule.endDttm)));
				} else {
					tv.setText(String.format(Locale.getDefault(), "By %04d/%02d/%02d(%s) %s", endyear,
							endmonth + 1, endday, getString(WEEKDAY_NAMES[endweek - 1]), NhWithApp.formatTime24(schedule.endDttm)));
				}
			}
				
			tv = (TextView)findViewById(R.id.tv_alarm);
			// The alarm value fills the schedule_notice_time_before format.
			tv.setText(String.format(getString(R.string.schedule_notice_time_before), schedule.alarm));
		}

		// 로딩
		overlay = findViewById(R.id.layout_loading_view);
		overlay.setOnTouchListener(this);
		ImageView iv = (ImageView)findViewById(R.id.iv_loading);
		DrawableImageViewTarget imageViewTarget = new DrawableImageViewTarget(iv);
		// A failed placeholder load is only printed, so onCreate still finishes.
		try {
			((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(imageViewTarget);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	// 레이아웃 해제
	@Override
	public final void onDestroy() {
		super.onDestroy();

		schedule = null;
	}

	// 버튼 클릭 처리
	@Override
	public void onClick (View view) {
		int id = view.getId();
		// Exit waits 100 ms and the others 10 ms. Remove passes the clicked view to ActivityTask
		// with code 18 instead of using ScheduleViewAction.
		if (id == R.id.btn_exit) {								// 일정 상세 취소 클릭
			view.postDelayed(new ScheduleViewAction(this, 0), 100);
		} else if (id == R.id.btn_remove) {						// 일정 삭제 클릭
			view.postDelayed(new ActivityTask(this, view, 18, false), 10);
		} else if (id == R.id.btn_edit) {						// 일정 수정 클릭
			view.postDelayed(new ScheduleViewAction(this, 1), 10);
		} else if (id == R.id.layout_share_members) {			// 멤버 공유하기
			view.postDelayed(new ScheduleViewAction(this, 2), 10);
		}
	}

	// 이전 액티비티 결과 처리
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request 4000 with RESULT_OK queues code 3, after 100 ms; other results are ignored.
		if (requestCode == 4000) {
			if (resultCode == RESULT_OK) {
				overlay.postDelayed(new ScheduleViewAction(this, 3), 100);
			}
		}
	}

	// 터치 이벤트 처리
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// For the header views, a DOWN while another view holds the lock falls through to true and
		// is swallowed. Every non-DOWN event returns false, so MOVE, and an UP from a view without
		// the lock, are passed on. Only an UP or CANCEL from the holder frees the lock.
		boolean skip = true;
		int action = event.getAction();

		int id = view.getId();
		// The loading overlay swallows every touch, so views under it get none while it is shown.
		if (id == R.id.layout_loading_view) {
			return skip;
		} else if (id == R.id.btn_exit || id == R.id.btn_remove ||
				id == R.id.btn_edit || id == R.id.layout_share_members) {
			if (action == MotionEvent.ACTION_DOWN) {
				if (!touchLocked) {
					touchLocked = true;
					touchedId = id;
					return false;
				}
			} else {
				if ((action == MotionEvent.ACTION_UP ||
						action == MotionEvent.ACTION_CANCEL) && touchedId == id) {
					touchLocked = false;
					touchedId = 0;
				}
				return false;
			}
		} else {
			// Views with any other id fall back to the activity's own onTouchEvent.
			return super.onTouchEvent(event);
		}
		return skip;
	}
}
