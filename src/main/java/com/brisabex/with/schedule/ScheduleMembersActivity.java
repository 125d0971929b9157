/*
 * Shows a searchable list of schedule members in a secure window with a loading overlay, and hands
 * most of the work to ScheduleMembersAction. That action is queued with an integer code: 0 after
 * setup, 1 to 3 from the header buttons, and 4 after request 5000 returns RESULT_OK.
 * bindMemberList wraps the shared memberList in a ContactAdapter on the member ListView, and does
 * nothing while that list is null or empty. onTouch lets only one header button be pressed at a
 * time through touchLocked and touchedId, and keeps a similar app-wide lock in NhWithApp for the
 * member list.
 */
package com.brisabex.with.schedule;

import app.work.constraints.WindowInsetsHelper;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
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
import android.widget.ListView;

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;

import app.ui.FontScaleActivity;

import java.util.ArrayList;

import app.callbacks.GlideRequests;
import app.callbacks.EditorActionHandler;
import app.callbacks.SearchTextWatcher;

import app.contact.ContactAdapter;

import tasks.ActivityTask;

import app.schedule.ScheduleMembersAction;

/**
 * 일정 멤버 선택 액티비티
 */
public class ScheduleMembersActivity extends FontScaleActivity implements AdapterView.OnItemClickListener {
	public static final int DEFAULT_STATE;
	/**
	 * Source list for bindMemberList. It is created empty in onCreate before action code 0 is
	 * queued, and cleared then set to null in onDestroy, so code reading it after destroy sees
	 * null.
	 */
	public ArrayList memberList = null;
	/**
	 * In this class this list and pendingMembers are only touched by onDestroy, which clears and
	 * nulls them; clearing also empties the list for any other holder of the same object.
	 */
	public ArrayList filteredMembers = null;
	public ContactAdapter memberAdapter = null;
	public ArrayList pendingMembers = null;
	/**
	 * Replaced in onCreate by the intent extra under key_schedule_calendar_id; when that extra is
	 * absent getStringExtra returns null, which overwrites this empty default.
	 */
	public String calendarId = "";   // 일정 캘린더 ID

	/**
	 * Touch lock shared by the three header buttons: touchLocked is set on the first ACTION_DOWN,
	 * and touchedId names the view holding it, with 0 meaning none.
	 */
	public boolean touchLocked = false;
	public int touchedId = 0;

	static {
		DEFAULT_STATE = 0;
	}

	// 액티비티 시작
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_schedule_members);

		// 보안: 스크린샷 캡쳐 방지
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		Window window = getWindow();
		// From Android 15 the window is drawn edge to edge, so a plain View of the system
		// status_bar_height is pinned to the top of the decor view to paint the bar color. If that
		// dimen is not found the height stays 0 and the strip shows nothing. Older versions color
		// the bar through the window instead.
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

		// 로딩
		overlay = findViewById(R.id.layout_loading_view);
		overlay.setOnTouchListener(this);
		ImageView iv = (ImageView)findViewById(R.id.iv_loading);
		DrawableImageViewTarget imageViewTarget = new DrawableImageViewTarget(iv);
		// A failed placeholder load is only printed, so the rest of setup still runs.
		try {
			((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(imageViewTarget);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		// 일정 ID 획득
		Intent intent = getIntent();
		String key = getString(R.string.key_schedule_calendar_id);
		calendarId = intent.getStringExtra(key);

		// 상단 레이아웃 버튼 리스너
		View v = findViewById(R.id.btn_exit);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);

		v = findViewById(R.id.iv_search_reset);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);

		v = findViewById(R.id.iv_menu_write);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);

		// 검색 입력창
		EditText edit = (EditText)findViewById(R.id.edit_search);
		InputFilter[] FilterArray = new InputFilter[1];
		// Search input is capped at 10 characters by the length filter.
		FilterArray[0] = new InputFilter.LengthFilter(10);
		edit.setFilters(FilterArray);
		edit.addTextChangedListener(new SearchTextWatcher(this, 5));
		edit.setSingleLine(true);
		edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		edit.setOnEditorActionListener(new EditorActionHandler(edit, 7));
		// Any user type other than "E" gets the general search hint; "E" keeps the layout's hint.
		if (!NhWithApp.userType.equals("E")) {
			edit.setHint(getString(R.string.contact_search_hit_general));
		}

		// 멤버 리스트
		memberList = new ArrayList();
		// The list must exist before action code 0 runs; postDelayed queues it on the UI thread at
		// least 20 ms later, so it runs after onCreate has returned.
		overlay.postDelayed(new ScheduleMembersAction(this, 0), 20);
	}

	// Hides the loading overlay when the member list could not be loaded.
	public final void onLoadFailed() {
		hideOverlay();
	}

	// 멤버 리스트 업데이트
	public final void bindMemberList() {
		// An early return leaves any adapter already on the ListView untouched.
		if ((memberList == null)||(memberList.isEmpty())) return;

		memberAdapter = new ContactAdapter(this, memberList);
		// From here the local ListView named memberList hides the field; the adapter already holds
		// the field's list.
		ListView memberList = (ListView)findViewById(R.id.list_member);
		memberList.setAdapter(memberAdapter);
		memberAdapter.notifyDataSetChanged();
		memberAdapter.notifyDataSetInvalidated();
	}

	// 레이아웃 해제
	@Override
	public final void onDestroy() {
		super.onDestroy();

		NhWithApp.clearThumbnailCache();

		if (memberAdapter != null) memberAdapter = null;
		if (pendingMembers != null) {
			pendingMembers.clear();
			pendingMembers = null;
		}
		if (memberList != null) {
			memberList.clear();
			memberList = null;
		}
		if (filteredMembers != null) {
			filteredMembers.clear();
			filteredMembers = null;
		}
	}

	// 아이템 선택 처리
	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// The position indexes straight into the adapter, which exists only once bindMemberList
		// has run with a non-empty list; the chosen ContactItem goes to ActivityTask with code 17
		// after 10 ms.
		ContactItem item = memberAdapter.getItem(pos);
		v.postDelayed(new ActivityTask(this, item, 17, false), 10);
	}

	// 버튼 클릭 처리
	@Override
	public void onClick (View view) {
		int id = view.getId();
		if (id == R.id.btn_exit) {								// 취소 버튼 클릭
			// Exit waits 100 ms, while search reset and write wait 10 ms.
			view.postDelayed(new ScheduleMembersAction(this, 1), 100);
		} else if (id == R.id.iv_search_reset) {				// 검색 리셋
			view.postDelayed(new ScheduleMembersAction(this, 2), 10);
		} else if (id == R.id.iv_menu_write) {					// 쓰기 메뉴 클릭
			view.postDelayed(new ScheduleMembersAction(this, 3), 10);
		}
	}

	// 이전 액티비티 결과 처리
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request 5000 with RESULT_OK queues action code 4; other results are ignored.
		if ((requestCode == 5000)
				&&(resultCode == RESULT_OK)) {
			overlay.postDelayed(new ScheduleMembersAction(this,4), 10);
		}
	}

	// 터치 이벤트 처리
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// Returning true consumes the event and false lets the view handle it, so the default true
		// swallows any case not let through below. Trace: a DOWN on btn_exit sets the lock and
		// returns false. A DOWN on iv_menu_write while btn_exit is held finds the lock set and is
		// swallowed. The UP on btn_exit matches touchedId, clears the lock and returns false, so
		// its click can proceed.
		boolean skip = true;
		int action = event.getAction();

		int id = view.getId();
 		// The loading overlay swallows every touch, so views under it get none while it is shown.
 		if (id == R.id.layout_loading_view) {
			return skip;
		} else if (id == R.id.btn_exit ||
				id == R.id.iv_menu_write || id == R.id.iv_search_reset) {
			if (action == MotionEvent.ACTION_DOWN) {
				if (!touchLocked) {
					touchLocked = true;
					touchedId = id;
					return false;
				}
			} else if (action == MotionEvent.ACTION_UP ||
					action == MotionEvent.ACTION_CANCEL) {
				if (touchedId == id) {
					touchLocked = false;
					touchedId = 0;
					return false;
				}
			}
		} else if (id == R.id.list_member) {
			if (action == MotionEvent.ACTION_DOWN) {
				// The member list keeps the same kind of lock in NhWithApp's pendingStorageFlag
				// and lastRequestCode, storing the list's view id. MOVE is always passed on, so
				// the list still receives drags.
				if (!NhWithApp.pendingStorageFlag) {
					NhWithApp.pendingStorageFlag = true;
					NhWithApp.lastRequestCode = id;
					return false;
				}
			} else if (action == MotionEvent.ACTION_UP ||
					action == MotionEvent.ACTION_CANCEL) {
				if (NhWithApp.lastRequestCode == id) {
					NhWithApp.pendingStorageFlag = false;
					NhWithApp.lastRequestCode = 0;
					return false;
				}
			} else if (action == MotionEvent.ACTION_MOVE) {
				return false;
			}
		} else {
			// Views with any other id fall back to the activity's own onTouchEvent.
			return super.onTouchEvent(event);
		}
		return skip;
	}
}
