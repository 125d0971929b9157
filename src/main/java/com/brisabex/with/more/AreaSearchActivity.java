/*
 * Lets the user pick a region on a map of Korea, then a sub-area from a list, and shows the
 * members found there. onCreate binds this activity as the click and touch listener for every map
 * piece, zoom-in piece, button and list. onClick and onItemClick turn each tap into a runnable
 * posted on the tapped view with an integer code, and that runnable does the work. The static
 * helpers searchArea and loadAreaUsers build query URLs from the activity's state and queue JSON
 * requests whose handlers receive the activity, and goBack undoes one level of the map, area list
 * and member list path. searchArea must set areaName before loadAreaUsers reads it, and touch
 * handling shares one gate across all registered views.
 */
package com.brisabex.with.more;

import app.work.constraints.WindowInsetsHelper;
import app.ui.FontScaleActivity;
import app.util.ScheduleViewRef;
import app.adapter2.ArticleListAdapter;
import app.contact.ContactAdapter;
import app.handlers.AreaMapZoomRunnable;
import app.handlers.AreaSearchResponseHandler;
import app.handlers.RegionClickTask;
import app.callbacks.GlideRequests;
import compat.ColorCompat;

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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.view.HeightResizeListView;

import network.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import listeners.ListScrollListener;

import util.UrlBuilder;

// 지도에서 지역을 골라 해당 지역의 회원을 조회
public class AreaSearchActivity extends FontScaleActivity implements AdapterView.OnItemClickListener {
	/**
	 * Reset value that goBack writes into listOffset and listPreTotal.
	 */
	public static final int ZERO_VALUE = 0;

	/**
	 * Seventeen province-level area names in a fixed order; the array is public and per instance,
	 * and no method here changes it.
	 */
	public final String[] areaNames = {
			"서울특별시",
			"부산광역시",
			"대구광역시",
			"인천광역시",
			"광주광역시",
			"대전광역시",
			"울산광역시",
			"세종특별자치시",
			"경기도",
			"강원도",
			"충청북도",
			"충청남도",
			"전라북도",
			"전라남도",
			"경상북도",
			"경상남도",
			"제주특별자치도"
	};

	/**
	 * Adapter behind list_area. goBack and onDestroy clear its items and set it to null, while
	 * onItemClick and goBack read it without a null check, so those paths need it set.
	 */
	public ArticleListAdapter areaAdapter = null;
	/**
	 * Raw list of member rows, created in onCreate; goBack clears it when leaving the member
	 * level, and onDestroy clears it and drops it.
	 */
	public ArrayList memberList = null;
	/**
	 * goBack calls notifyDataSetChanged on this adapter right after clearing memberList, so it
	 * must be set whenever the member layout is visible.
	 */
	public ContactAdapter memberAdapter = null;

	/**
	 * Top-level area of the current search, stored unencoded by searchArea. loadAreaUsers encodes
	 * it again as the first address parameter, and goBack shows it as the title when returning to
	 * the area list.
	 */
	public String areaName = "";

	public String subAreaName = "";	// 지역 목록에서 선택한 하위 지역

	/**
	 * Paging values sent with every loadAreaUsers call next to a fixed limit of 100; goBack sets
	 * both to zero when the member list closes, so the next sub-area starts from the first page.
	 */
	public int listOffset = 0;
	public int listPreTotal = 0;
	/**
	 * Touch gate shared by all map pieces, buttons and both lists. It is set on the first
	 * ACTION_DOWN and cleared only by UP or CANCEL from the view whose id is kept in
	 * touchedViewId, so one gesture at a time can reach a click handler.
	 */
	public boolean touchPending = false;
	public int touchedViewId = 0;
	/**
	 * Cleared by goBack on either level.
	 */
	public boolean searching = false;

	/**
	 * Builds the screen, colours the status bar according to the platform level, and wires every
	 * interactive view back to this activity; the loading overlay and its image are set up last.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_search);
		// FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		Window window = getWindow();
		// From API 35 the window is drawn behind the status bar and setStatusBarColor no longer
		// paints it, so the colour comes from an extra view laid over the top of the decor view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			// Android 15 이상: 상태바 영역 확장
			WindowInsetsHelper.disableDecorFitsSystemWindows(window);

			// 상태바 높이의 뷰를 상단에 추가
			int statusBarHeight = 0;
			// The height is read from the platform dimen resource; if that is not found,
			// resourceId is 0 and the coloured strip stays 0 px tall.
			int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
			}

			// 상태바 색상 적용
			View statusBar = new View(this);
			statusBar.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));

			FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
			fl.gravity = Gravity.TOP;
			// The cast assumes the decor view is a FrameLayout; MATCH_PARENT width with TOP
			// gravity pins the strip across the top edge, above the content.
			FrameLayout decorView = (FrameLayout) window.getDecorView();
			decorView.addView(statusBar, fl);
		}
		else {	
			// Android 14 이하 : 상태바 색상 변경 가능
			window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
		}

		// The exit and previous-level buttons need both bindings: the click posts the work, and
		// the touch listener takes part in the single-touch gate in onTouch.
		View v = findViewById(R.id.iv_exit);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		v = findViewById(R.id.iv_prev_level);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);

		// Each region is drawn as several numbered pieces, for example v_gyeong_gi_1 to
		// v_gyeong_gi_5. A piece added to the layout needs a binding here and an entry in the id
		// lists of both onClick and onTouch, or its tap does nothing or skips the gate.
		findViewById(R.id.v_seoul).setOnClickListener(this);
		UrlBuilder.setClickListeners(this, R.id.v_gyeong_gi_1, this, R.id.v_gyeong_gi_2, this);
		UrlBuilder.setClickListeners(this, R.id.v_gyeong_gi_3, this, R.id.v_gyeong_gi_4, this);
		findViewById(R.id.v_gyeong_gi_5).setOnClickListener(this);
		findViewById(R.id.v_gyeong_gi_1).setOnTouchListener(this);
		UrlBuilder.setTouchListeners(this, R.id.v_gyeong_gi_2, this, R.id.v_gyeong_gi_3, this);
		UrlBuilder.setTouchListeners(this, R.id.v_gyeong_gi_4, this, R.id.v_gyeong_gi_5, this);
		UrlBuilder.setClickListeners(this, R.id.v_incheon_1, this, R.id.v_incheon_2, this);
		UrlBuilder.setClickListeners(this, R.id.v_incheon_3, this, R.id.v_incheon_4, this);
		UrlBuilder.setTouchListeners(this, R.id.v_incheon_1, this, R.id.v_incheon_2, this);
		UrlBuilder.setTouchListeners(this, R.id.v_incheon_3, this, R.id.v_incheon_4, this);

		UrlBuilder.setClickListeners(this, R.id.v_gangwondo_1, this, R.id.v_gangwondo_2, this);
		UrlBuilder.setClickListeners(this, R.id.v_gangwondo_3, this, R.id.v_gangwondo_4, this);
		UrlBuilder.setClickListeners(this, R.id.v_gangwondo_5, this, R.id.v_gangwondo_6, this);
		UrlBuilder.setTouchListeners(this, R.id.v_gangwondo_1, this, R.id.v_gangwondo_2, this);
		UrlBuilder.setTouchListeners(this, R.id.v_gangwondo_3, this, R.id.v_gangwondo_4, this);
		UrlBuilder.setTouchListeners(this, R.id.v_gangwondo_5, this, R.id.v_gangwondo_6, this);

		UrlBuilder.setClickListeners(this, R.id.v_chungcheong_namdo_1, this, R.id.v_chungcheong_namdo_2, this);
		UrlBuilder.setClickListeners(this, R.id.v_chungcheong_namdo_3, this, R.id.v_chungcheong_namdo_4, this);
		UrlBuilder.setClickListeners(this, R.id.v_chungcheong_namdo_5, this, R.id.v_chungcheong_namdo_6, this);
		UrlBuilder.setTouchListeners(this, R.id.v_chungcheong_namdo_1, this, R.id.v_chungcheong_namdo_2, this);
		UrlBuilder.setTouchListeners(this, R.id.v_chungcheong_namdo_3, this, R.id.v_chungcheong_namdo_4, this);
		UrlBuilder.setTouchListeners(this, R.id.v_chungcheong_namdo_5, this, R.id.v_chungcheong_namdo_6, this);

		findViewById(R.id.v_sejongsi).setOnClickListener(this);
		findViewById(R.id.v_sejongsi).setOnTouchListener(this);
		UrlBuilder.setClickListeners(this, R.id.v_daejeon_1, this, R.id.v_daejeon_2, this);
		findViewById(R.id.v_daejeon_3).setOnClickListener(this);
		findViewById(R.id.v_daejeon_1).setOnTouchListener(this);
		UrlBuilder.setTouchListeners(this, R.id.v_daejeon_2, this, R.id.v_daejeon_3, this);

		UrlBuilder.setClickListeners(this, R.id.v_chungcheong_bugdo_1, this, R.id.v_chungcheong_bugdo_2, this);
		UrlBuilder.setClickListeners(this, R.id.v_chungcheong_bugdo_3, this, R.id.v_chungcheong_bugdo_4, this);
		findViewById(R.id.v_chungcheong_bugdo_5).setOnClickListener(this);
		findViewById(R.id.v_chungcheong_bugdo_1).setOnTouchListener(this);
		UrlBuilder.setTouchListeners(this, R.id.v_chungcheong_bugdo_2, this, R.id.v_chungcheong_bugdo_3, this);
		UrlBuilder.setTouchListeners(this, R.id.v_chungcheong_bugdo_4, this, R.id.v_chungcheong_bugdo_5, this);
		UrlBuilder.setClickListeners(this, R.id.v_gyeongsang_bugdo_1, this, R.id.v_gyeongsang_bugdo_2, this);
		UrlBuilder.setClickListeners(this, R.id.v_gyeongsang_bugdo_3, this, R.id.v_gyeongsang_bugdo_4, this);
		findViewById(R.id.v_gyeongsang_bugdo_5).setOnClickListener(this);
		findViewById(R.id.v_gyeongsang_bugdo_1).setOnTouchListener(this);
		UrlBuilder.setTouchListeners(this, R.id.v_gyeongsang_bugdo_2, this, R.id.v_gyeongsang_bugdo_3, this);
		UrlBuilder.setTouchListeners(this, R.id.v_gyeongsang_bugdo_4, this, R.id.v_gyeongsang_bugdo_5, this);

		findViewById(R.id.v_daegu).setOnClickListener(this);
		findViewById(R.id.v_daegu).setOnTouchListener(this);
		UrlBuilder.setClickListeners(this, R.id.v_gyeongsang_namdo_1, this, R.id.v_gyeongsang_namdo_2, this);
		UrlBuilder.setClickListeners(this, R.id.v_gyeongsang_namdo_3, this, R.id.v_gyeongsang_namdo_4, this);
		UrlBuilder.setClickListeners(this, R.id.v_gyeongsang_namdo_5, this, R.id.v_gyeongsang_namdo_6, this);
		UrlBuilder.setTouchListeners(this, R.id.v_gyeongsang_namdo_1, this, R.id.v_gyeongsang_namdo_2, this);
		UrlBuilder.setTouchListeners(this, R.id.v_gyeongsang_namdo_3, this, R.id.v_gyeongsang_namdo_4, this);
		UrlBuilder.setTouchListeners(this, R.id.v_gyeongsang_namdo_5, this, R.id.v_gyeongsang_namdo_6, this);

		findViewById(R.id.v_ulsan).setOnClickListener(this);
		findViewById(R.id.v_ulsan).setOnTouchListener(this);
		UrlBuilder.setClickListeners(this, R.id.v_busan_1, this, R.id.v_busan_2, this);
		UrlBuilder.setClickListeners(this, R.id.v_busan_3, this, R.id.v_busan_4, this);
		UrlBuilder.setTouchListeners(this, R.id.v_busan_1, this, R.id.v_busan_2, this);
		UrlBuilder.setTouchListeners(this, R.id.v_busan_3, this, R.id.v_busan_4, this);

		UrlBuilder.setClickListeners(this, R.id.v_jeonla_bugdo_1, this, R.id.v_jeonla_bugdo_2, this);
		UrlBuilder.setClickListeners(this, R.id.v_jeonla_bugdo_3, this, R.id.v_jeonla_bugdo_4, this);
		findViewById(R.id.v_jeonla_bugdo_5).setOnClickListener(this);
		findViewById(R.id.v_jeonla_bugdo_1).setOnTouchListener(this);
		UrlBuilder.setTouchListeners(this, R.id.v_jeonla_bugdo_2, this, R.id.v_jeonla_bugdo_3, this);
		UrlBuilder.setTouchListeners(this, R.id.v_jeonla_bugdo_4, this, R.id.v_jeonla_bugdo_5, this);
		UrlBuilder.setClickListeners(this, R.id.v_jeonla_namdo_1, this, R.id.v_jeonla_namdo_2, this);
		UrlBuilder.setClickListeners(this, R.id.v_jeonla_namdo_3, this, R.id.v_jeonla_namdo_4, this);
		UrlBuilder.setClickListeners(this, R.id.v_jeonla_namdo_5, this, R.id.v_jeonla_namdo_6, this);
		UrlBuilder.setTouchListeners(this, R.id.v_jeonla_namdo_1, this, R.id.v_jeonla_namdo_2, this);
		UrlBuilder.setTouchListeners(this, R.id.v_jeonla_namdo_3, this, R.id.v_jeonla_namdo_4, this);
		UrlBuilder.setTouchListeners(this, R.id.v_jeonla_namdo_5, this, R.id.v_jeonla_namdo_6, this);

		findViewById(R.id.v_gwangju).setOnClickListener(this);
		findViewById(R.id.v_gwangju).setOnTouchListener(this);
		findViewById(R.id.v_jejudo).setOnClickListener(this);
		findViewById(R.id.v_jejudo).setOnTouchListener(this);

		// The zoom-in views registered here should match the list in resetZoomIn. v_zoom_in
		// itself is not hidden there.
		v = findViewById(R.id.v_zoom_in);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		v = findViewById(R.id.v_zoom_in_seoul);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		v = findViewById(R.id.v_zoom_in_gyeong_gi);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		v = findViewById(R.id.v_zoom_in_incheon);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		v = findViewById(R.id.v_zoom_in_gangwondo);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		v = findViewById(R.id.v_zoom_in_gangwondo_2);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		v = findViewById(R.id.v_zoom_in_chung_nam);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		v = findViewById(R.id.v_zoom_in_chung_nam_2);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		v = findViewById(R.id.v_zoom_in_sejongsi);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		v = findViewById(R.id.v_zoom_in_daejeon);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		v = findViewById(R.id.v_zoom_in_chung_bug);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		v = findViewById(R.id.v_zoom_in_chung_bug_2);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		v = findViewById(R.id.v_zoom_in_gyeong_bug);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		v = findViewById(R.id.v_zoom_in_gyeong_bug_2);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		v = findViewById(R.id.v_zoom_in_daegu);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		v = findViewById(R.id.v_zoom_in_gyeong_nam);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		v = findViewById(R.id.v_zoom_in_gyeong_nam_2);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		v = findViewById(R.id.v_zoom_in_gyeong_nam_3);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		v = findViewById(R.id.v_zoom_in_ulsan);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		v = findViewById(R.id.v_zoom_in_busan);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		v = findViewById(R.id.v_zoom_in_jeon_bug);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		v = findViewById(R.id.v_zoom_in_jeon_nam);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		v = findViewById(R.id.v_zoom_in_gwangju);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		v = findViewById(R.id.v_zoom_in_jejudo);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);

		// Both lists share the same touch gate as the map; list_members also gets a
		// ListScrollListener that holds this activity.
		ListView lv = (ListView) findViewById(R.id.list_area);
		lv.setOnItemClickListener(this);
		lv.setOnTouchListener(this);

		HeightResizeListView hrlv = (HeightResizeListView) findViewById(R.id.list_members);
		hrlv.setOnItemClickListener(this);
		hrlv.setOnTouchListener(this);
		hrlv.setOnScrollListener(new ListScrollListener(this, 11));

		// memberList is created once here; goBack only empties it.
		memberList = new ArrayList();

		// onTouch swallows every event on this overlay, so while showOverlay has it visible
		// nothing underneath can be tapped.
		overlay = findViewById(R.id.layout_loading_view);
		overlay.setOnTouchListener(this);
		// Glide.with throws IllegalArgumentException for a destroyed activity; the exception is
		// only printed, so a failed image load does not abort onCreate.
		ImageView iv = (ImageView) findViewById(R.id.iv_loading);
		try {
			((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(new DrawableImageViewTarget(iv));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the area items and member rows before dropping the references, then empties the
	 * app-wide thumbnail cache, the same cache goBack clears when it leaves the member list.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();

		if (areaAdapter != null) {
			if (areaAdapter.items != null)
				areaAdapter.items.clear();
			areaAdapter = null;
		}
		if (memberList != null) {
			memberList.clear();
			memberList = null;
		}

		NhWithApp.clearThumbnailCache();
	}

	/**
	 * Dispatches on the tapped view's id. No work runs inside the callback: each branch posts a
	 * runnable on the view with this activity and an integer code. AreaMapZoomRunnable and
	 * RegionClickTask each read their own codes, so one number can mean different things. For
	 * example, code 0 goes to RegionClickTask for the daejeon pieces but to AreaMapZoomRunnable
	 * for v_zoom_in_jejudo. Ids that match no branch do nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_exit) {
			// Exit waits 100 ms; every other tap below waits 10 ms.
			v.postDelayed(new RegionClickTask(this, 21), 100);
		}
		else if (v.getId() == R.id.iv_prev_level) {
			// The previous-level button uses AreaMapZoomRunnable code 2, and a list_area tap in
			// onItemClick uses code 1 of the same class.
			v.postDelayed(new AreaMapZoomRunnable(this, 2), 10);
		}
		else if (v.getId() == R.id.v_seoul) {
			// The Seoul, Gyeonggi, Incheon, Gangwon, Chungnam and Sejong pieces map to
			// AreaMapZoomRunnable codes 3 to 8 in that order; the other regions go to
			// RegionClickTask.
			v.postDelayed(new AreaMapZoomRunnable(this, 3), 10);
		}
		else if (v.getId() == R.id.v_gyeong_gi_1 || v.getId() == R.id.v_gyeong_gi_2 || v.getId() == R.id.v_gyeong_gi_3 || v.getId() == R.id.v_gyeong_gi_4 || v.getId() == R.id.v_gyeong_gi_5) {
			v.postDelayed(new AreaMapZoomRunnable(this, 4), 10);
		}
		else if (v.getId() == R.id.v_incheon_1 || v.getId() == R.id.v_incheon_2 || v.getId() == R.id.v_incheon_3 || v.getId() == R.id.v_incheon_4) {
			v.postDelayed(new AreaMapZoomRunnable(this, 5), 10);
		}
		else if (v.getId() == R.id.v_gangwondo_1 || v.getId() == R.id.v_gangwondo_2 || v.getId() == R.id.v_gangwondo_3 || v.getId() == R.id.v_gangwondo_4 || v.getId() == R.id.v_gangwondo_5 || v.getId() == R.id.v_gangwondo_6) {
			v.postDelayed(new AreaMapZoomRunnable(this, 6), 10);
		}
		else if (v.getId() == R.id.v_chungcheong_namdo_1 || v.getId() == R.id.v_chungcheong_namdo_2 || v.getId() == R.id.v_chungcheong_namdo_3 || v.getId() == R.id.v_chungcheong_namdo_4 || v.getId() == R.id.v_chungcheong_namdo_5 || v.getId() == R.id.v_chungcheong_namdo_6) {
			v.postDelayed(new AreaMapZoomRunnable(this, 7), 10);
		}
		else if (v.getId() == R.id.v_daejeon_1 || v.getId() == R.id.v_daejeon_2 || v.getId() == R.id.v_daejeon_3) {
			// Region taps use RegionClickTask codes 0 to 9 and 11. Code 10 is posted by
			// onBackPressed and code 21 by the exit button.
			v.postDelayed(new RegionClickTask(this, 0), 10);
		}
		else if (v.getId() == R.id.v_sejongsi) {
			v.postDelayed(new AreaMapZoomRunnable(this, 8), 10);
		}
		else if (v.getId() == R.id.v_chungcheong_bugdo_1 || v.getId() == R.id.v_chungcheong_bugdo_2 || v.getId() == R.id.v_chungcheong_bugdo_3 || v.getId() == R.id.v_chungcheong_bugdo_4 || v.getId() == R.id.v_chungcheong_bugdo_5) {
			v.postDelayed(new RegionClickTask(this, 1), 10);
		}
		else if (v.getId() == R.id.v_gyeongsang_bugdo_1 || v.getId() == R.id.v_gyeongsang_bugdo_2 || v.getId() == R.id.v_gyeongsang_bugdo_3 || v.getId() == R.id.v_gyeongsang_bugdo_4 || v.getId() == R.id.v_gyeongsang_bugdo_5) {
			v.postDelayed(new RegionClickTask(this, 2), 10);
		}
		else if (v.getId() == R.id.v_daegu) {
			v.postDelayed(new RegionClickTask(this, 3), 10);
		}
		else if (v.getId() == R.id.v_gyeongsang_namdo_1 || v.getId() == R.id.v_gyeongsang_namdo_2 || v.getId() == R.id.v_gyeongsang_namdo_3 || v.getId() == R.id.v_gyeongsang_namdo_4 || v.getId() == R.id.v_gyeongsang_namdo_5 || v.getId() == R.id.v_gyeongsang_namdo_6) {
			v.postDelayed(new RegionClickTask(this, 4), 10);
		}
		else if (v.getId() == R.id.v_ulsan) {
			v.postDelayed(new RegionClickTask(this, 5), 10);
		}
		else if (v.getId() == R.id.v_busan_1 || v.getId() == R.id.v_busan_2 || v.getId() == R.id.v_busan_3 || v.getId() == R.id.v_busan_4) {
			v.postDelayed(new RegionClickTask(this, 6), 10);
		}
		else if (v.getId() == R.id.v_jeonla_bugdo_1 || v.getId() == R.id.v_jeonla_bugdo_2 || v.getId() == R.id.v_jeonla_bugdo_3 || v.getId() == R.id.v_jeonla_bugdo_4 || v.getId() == R.id.v_jeonla_bugdo_5) {
			v.postDelayed(new RegionClickTask(this, 7), 10);
		}
		else if (v.getId() == R.id.v_jeonla_namdo_1 || v.getId() == R.id.v_jeonla_namdo_2 || v.getId() == R.id.v_jeonla_namdo_3 || v.getId() == R.id.v_jeonla_namdo_4 || v.getId() == R.id.v_jeonla_namdo_5 || v.getId() == R.id.v_jeonla_namdo_6) {
			v.postDelayed(new RegionClickTask(this, 8), 10);
		}
		else if (v.getId() == R.id.v_gwangju) {
			v.postDelayed(new RegionClickTask(this, 9), 10);
		}
		else if (v.getId() == R.id.v_jejudo) {
			v.postDelayed(new RegionClickTask(this, 11), 10);
		}
		else if (v.getId() == R.id.v_zoom_in) {
			// v_zoom_in posts its runnable without the overlay. Every other zoom-in piece below
			// calls showOverlay first, so the overlay is up before its runnable runs 10 ms later,
			// and further taps are swallowed.
			v.postDelayed(new RegionClickTask(this, 12), 10);
		}
		else if (v.getId() == R.id.v_zoom_in_seoul) {
			showOverlay();
			v.postDelayed(new RegionClickTask(this, 13), 10);
		}
		else if (v.getId() == R.id.v_zoom_in_gyeong_gi) {
			showOverlay();
			v.postDelayed(new RegionClickTask(this, 14), 10);
		}
		else if (v.getId() == R.id.v_zoom_in_incheon) {
			showOverlay();
			v.postDelayed(new RegionClickTask(this, 15), 10);
		}
		else if (v.getId() == R.id.v_zoom_in_gangwondo || v.getId() == R.id.v_zoom_in_gangwondo_2) {
			// Split zoom-in pieces of one region, such as the _2 and _3 views, share one code.
			showOverlay();
			v.postDelayed(new RegionClickTask(this, 16), 10);
		}
		else if (v.getId() == R.id.v_zoom_in_chung_nam || v.getId() == R.id.v_zoom_in_chung_nam_2) {
			showOverlay();
			v.postDelayed(new RegionClickTask(this, 17), 10);
		}
		else if (v.getId() == R.id.v_zoom_in_sejongsi) {
			showOverlay();
			v.postDelayed(new RegionClickTask(this, 18), 10);
		}
		else if (v.getId() == R.id.v_zoom_in_daejeon) {
			showOverlay();
			v.postDelayed(new RegionClickTask(this, 19), 10);
		}
		else if (v.getId() == R.id.v_zoom_in_chung_bug || v.getId() == R.id.v_zoom_in_chung_bug_2) {
			showOverlay();
			v.postDelayed(new RegionClickTask(this, 20), 10);
		}
		else if (v.getId() == R.id.v_zoom_in_gyeong_bug || v.getId() == R.id.v_zoom_in_gyeong_bug_2) {
			showOverlay();
			// The zoom-in codes run from 12 to 29 and skip 21, which the exit button uses.
			v.postDelayed(new RegionClickTask(this, 22), 10);
		}
		else if (v.getId() == R.id.v_zoom_in_daegu) {
			showOverlay();
			v.postDelayed(new RegionClickTask(this, 23), 10);
		}
		else if (v.getId() == R.id.v_zoom_in_gyeong_nam || v.getId() == R.id.v_zoom_in_gyeong_nam_2 || v.getId() == R.id.v_zoom_in_gyeong_nam_3) {
			showOverlay();
			v.postDelayed(new RegionClickTask(this, 24), 10);
		}
		else if (v.getId() == R.id.v_zoom_in_ulsan) {
			showOverlay();
			v.postDelayed(new RegionClickTask(this, 25), 10);
		}
		else if (v.getId() == R.id.v_zoom_in_busan) {
			showOverlay();
			v.postDelayed(new RegionClickTask(this, 26), 10);
		}
		else if (v.getId() == R.id.v_zoom_in_jeon_bug) {
			showOverlay();
			v.postDelayed(new RegionClickTask(this, 27), 10);
		}
		else if (v.getId() == R.id.v_zoom_in_jeon_nam) {
			showOverlay();
			v.postDelayed(new RegionClickTask(this, 28), 10);
		}
		else if (v.getId() == R.id.v_zoom_in_gwangju) {
			showOverlay();
			v.postDelayed(new RegionClickTask(this, 29), 10);
		}
		else if (v.getId() == R.id.v_zoom_in_jejudo) {
			showOverlay();
			// The Jeju zoom-in piece is the only zoom-in routed to AreaMapZoomRunnable, with code
			// 0.
			v.postDelayed(new AreaMapZoomRunnable(this, 0), 10);
		}
	}

	/**
	 * applyFontScale runs on every start, including returns from other activities, not only on
	 * first creation.
	 */
	@Override
	public final void onStart() {
		super.onStart();
		applyFontScale();
	}

	/**
	 * Returning true swallows the event, and returning false lets the view handle it as usual,
	 * which is what lets onClick fire. The three branches cover the overlay, the map pieces and
	 * buttons, and the two lists; the last two share touchPending and touchedViewId, so only one
	 * registered view at a time can be pressed.
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// The overlay consumes everything, so taps cannot reach the map or lists beneath it.
		if (v.getId() == R.id.layout_loading_view)
			return true;
		else if (v.getId() == R.id.iv_exit || v.getId() == R.id.iv_prev_level ||
			v.getId() == R.id.v_seoul||
			v.getId() == R.id.v_gyeong_gi_1 || v.getId() == R.id.v_gyeong_gi_2 || v.getId() == R.id.v_gyeong_gi_3 || v.getId() == R.id.v_gyeong_gi_4 || v.getId() == R.id.v_gyeong_gi_5 ||
			v.getId() == R.id.v_incheon_1 || v.getId() == R.id.v_incheon_2 || v.getId() == R.id.v_incheon_3 || v.getId() == R.id.v_incheon_4 ||
			v.getId() == R.id.v_gangwondo_1 || v.getId() == R.id.v_gangwondo_2 || v.getId() == R.id.v_gangwondo_3 || v.getId() == R.id.v_gangwondo_4 || v.getId() == R.id.v_gangwondo_5 || v.getId() == R.id.v_gangwondo_6 ||
			v.getId() == R.id.v_chungcheong_namdo_1 || v.getId() == R.id.v_chungcheong_namdo_2 || v.getId() == R.id.v_chungcheong_namdo_3 || v.getId() == R.id.v_chungcheong_namdo_4 || v.getId() == R.id.v_chungcheong_namdo_5 || v.getId() == R.id.v_chungcheong_namdo_6 ||
			v.getId() == R.id.v_sejongsi ||
			v.getId() == R.id.v_daejeon_1 || v.getId() == R.id.v_daejeon_2 || v.getId() == R.id.v_daejeon_3 ||
			v.getId() == R.id.v_chungcheong_bugdo_1 || v.getId() == R.id.v_chungcheong_bugdo_2 || v.getId() == R.id.v_chungcheong_bugdo_3 || v.getId() == R.id.v_chungcheong_bugdo_4 || v.getId() == R.id.v_chungcheong_bugdo_5 ||
			v.getId() == R.id.v_gyeongsang_bugdo_1 || v.getId() == R.id.v_gyeongsang_bugdo_2 || v.getId() == R.id.v_gyeongsang_bugdo_3 || v.getId() == R.id.v_gyeongsang_bugdo_4 || v.getId() == R.id.v_gyeongsang_bugdo_5 ||
			v.getId() == R.id.v_daegu ||
			v.getId() == R.id.v_gyeongsang_namdo_1 || v.getId() == R.id.v_gyeongsang_namdo_2 || v.getId() == R.id.v_gyeongsang_namdo_3 || v.getId() == R.id.v_gyeongsang_namdo_4 || v.getId() == R.id.v_gyeongsang_namdo_5 || v.getId() == R.id.v_gyeongsang_namdo_6 ||
			v.getId() == R.id.v_ulsan ||
			v.getId() == R.id.v_busan_1 || v.getId() == R.id.v_busan_2 || v.getId() == R.id.v_busan_3 || v.getId() == R.id.v_busan_4 ||
			v.getId() == R.id.v_jeonla_bugdo_1 || v.getId() == R.id.v_jeonla_bugdo_2 || v.getId() == R.id.v_jeonla_bugdo_3 || v.getId() == R.id.v_jeonla_bugdo_4 || v.getId() == R.id.v_jeonla_bugdo_5 ||
			v.getId() == R.id.v_jeonla_namdo_1 || v.getId() == R.id.v_jeonla_namdo_2 || v.getId() == R.id.v_jeonla_namdo_3 || v.getId() == R.id.v_jeonla_namdo_4 || v.getId() == R.id.v_jeonla_namdo_5 || v.getId() == R.id.v_jeonla_namdo_6 ||
			v.getId() == R.id.v_gwangju ||
			v.getId() == R.id.v_jejudo ||
			v.getId() == R.id.v_zoom_in ||
			v.getId() == R.id.v_zoom_in_seoul ||
			v.getId() == R.id.v_zoom_in_gyeong_gi || v.getId() == R.id.v_zoom_in_incheon ||
			v.getId() == R.id.v_zoom_in_gangwondo || v.getId() == R.id.v_zoom_in_gangwondo_2 ||
			v.getId() == R.id.v_zoom_in_chung_nam || v.getId() == R.id.v_zoom_in_chung_nam_2 ||
			v.getId() == R.id.v_zoom_in_sejongsi || v.getId() == R.id.v_zoom_in_daejeon ||
			v.getId() == R.id.v_zoom_in_chung_bug || v.getId() == R.id.v_zoom_in_chung_bug_2 ||
			v.getId() == R.id.v_zoom_in_gyeong_bug || v.getId() == R.id.v_zoom_in_gyeong_bug_2 ||
			v.getId() == R.id.v_zoom_in_daegu ||
			v.getId() == R.id.v_zoom_in_gyeong_nam || v.getId() == R.id.v_zoom_in_gyeong_nam_2 || v.getId() == R.id.v_zoom_in_gyeong_nam_3 ||
			v.getId() == R.id.v_zoom_in_ulsan ||
			v.getId() == R.id.v_zoom_in_busan ||
			v.getId() == R.id.v_zoom_in_jeon_bug || v.getId() == R.id.v_zoom_in_jeon_nam ||
			v.getId() == R.id.v_zoom_in_gwangju || v.getId() == R.id.v_zoom_in_jejudo) {
			// Example: a finger goes down on v_seoul, which sets touchPending, stores v_seoul in
			// touchedViewId and returns false so the press proceeds. A second finger going down on
			// v_daegu meanwhile returns true, so v_daegu gets no click. Lifting from v_seoul
			// clears the gate, while an UP from any other view leaves it set.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (touchPending) {
					return true;		// 중복 터치 방지
				} else {
					touchPending = true;
					touchedViewId = v.getId();
					return false;
				}
			} else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && touchedViewId == v.getId()) {
				touchPending = false;
				touchedViewId = 0;
			}
			// MOVE and all other actions pass through unhandled for map pieces and buttons.
			return false;
		}
		else if (v.getId() == R.id.list_area || v.getId() == R.id.list_members) {
			// Lists differ from map pieces in three ways. UP or CANCEL from a list that did not
			// open the gate is swallowed, and MOVE passes so the list can scroll. Any other action
			// value is swallowed, including the unmasked pointer-down and pointer-up of a second
			// finger.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (touchPending) {
					return true;		// 중복 터치 방지
				} else {
					touchPending = true;
					touchedViewId = v.getId();
					return false;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				if (touchedViewId == v.getId()) {
					touchPending = false;
					touchedViewId = 0;
					return false;
				} else {
					// Swallowed so this list does not finish a tap while another view holds the
					// gate.
					return true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE)
				return false;
			else
				return true;
		}
		// Only views missing from the lists above reach here; their result comes from the
		// superclass onTouchEvent.
		return super.onTouchEvent(event);
	}

	/**
	 * Hides the 23 region zoom-in pieces with GONE, so they take no layout space and receive no
	 * touches until something makes them visible again.
	 */
	public final void resetZoomIn() {
		findViewById(R.id.v_zoom_in_seoul).setVisibility(View.GONE);
		findViewById(R.id.v_zoom_in_gyeong_gi).setVisibility(View.GONE);
		findViewById(R.id.v_zoom_in_incheon).setVisibility(View.GONE);
		findViewById(R.id.v_zoom_in_gangwondo).setVisibility(View.GONE);
		findViewById(R.id.v_zoom_in_gangwondo_2).setVisibility(View.GONE);
		findViewById(R.id.v_zoom_in_chung_nam).setVisibility(View.GONE);
		findViewById(R.id.v_zoom_in_chung_nam_2).setVisibility(View.GONE);
		findViewById(R.id.v_zoom_in_sejongsi).setVisibility(View.GONE);
		findViewById(R.id.v_zoom_in_daejeon).setVisibility(View.GONE);
		findViewById(R.id.v_zoom_in_chung_bug).setVisibility(View.GONE);
		findViewById(R.id.v_zoom_in_chung_bug_2).setVisibility(View.GONE);
		findViewById(R.id.v_zoom_in_gyeong_bug).setVisibility(View.GONE);
		findViewById(R.id.v_zoom_in_gyeong_bug_2).setVisibility(View.GONE);
		findViewById(R.id.v_zoom_in_daegu).setVisibility(View.GONE);
		findViewById(R.id.v_zoom_in_gyeong_nam).setVisibility(View.GONE);
		findViewById(R.id.v_zoom_in_gyeong_nam_2).setVisibility(View.GONE);
		findViewById(R.id.v_zoom_in_gyeong_nam_3).setVisibility(View.GONE);
		findViewById(R.id.v_zoom_in_ulsan).setVisibility(View.GONE);
		findViewById(R.id.v_zoom_in_busan).setVisibility(View.GONE);
		findViewById(R.id.v_zoom_in_jeon_bug).setVisibility(View.GONE);
		findViewById(R.id.v_zoom_in_jeon_nam).setVisibility(View.GONE);
		findViewById(R.id.v_zoom_in_gwangju).setVisibility(View.GONE);
		findViewById(R.id.v_zoom_in_jejudo).setVisibility(View.GONE);
	}

	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		// The tapped text is stored in subAreaName before the overlay goes up and
		// AreaMapZoomRunnable code 1 is posted; areaAdapter is read without a null check here.
		if (parent.getId() == R.id.list_area) {		// 지역 목록
			subAreaName = areaAdapter.getTextItem(position);
			showOverlay();
			v.postDelayed(new AreaMapZoomRunnable(this, 1), 10);
		}
		else if (parent.getId() == R.id.list_members) {
			// Member rows pass the tapped position and code 24 to DeferredTapTask.
			v.postDelayed(new DeferredTapTask(this, position, 24), 10);
		}
	}

	@Override
	public final void onBackPressed() {
		// While layout_result is visible, Back is routed to RegionClickTask code 10 instead of
		// closing the activity; at the map level Back keeps its default behaviour.
		View layoutResult = findViewById(R.id.layout_result);
		if (layoutResult.getVisibility() == View.VISIBLE) {
			layoutResult.postDelayed(new RegionClickTask(this, 10), 10);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Starts the request for a top-level area. query is saved unencoded in areaName, then
	 * URL-encoded into the key_addr_1 parameter and placed in the format_url_param pattern after
	 * the API base URL and endpoint. Nothing is awaited: the result arrives later through the
	 * AreaSearchResponseHandler listeners.
	 */
	public static void searchArea(AreaSearchActivity searchActivity, String query) {
		searchActivity.areaName = query;

		String areaStr = query;
		try {
			// URLEncoder form-encodes, so a space becomes + (for example "a b" becomes "a+b") and
			// each non-ASCII character becomes %XX escapes of its UTF-8 bytes. UTF-8 support is
			// required on every Java platform, and if the catch ever ran, the raw query would be
			// sent.
			areaStr = URLEncoder.encode(areaStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put(searchActivity.getString(R.string.key_addr_1), areaStr);

		String paramFormat = searchActivity.getString(R.string.format_url_param);
		String endPoint = searchActivity.getString(R.string.api_office_address_2);
		// params fills the pattern after the base URL and endpoint; its values were URL-encoded
		// before they were put in.
		String urlForApi = String.format(paramFormat, NhWithApp.apiBaseUrl, endPoint, params);

		// Built with request method code 0 and no body. The two listener slots get
		// AreaSearchResponseHandler codes 0 and 1, then the shared retry policy is applied and the
		// request joins the app-wide queue.
		JsonRequest request = new JsonRequest(0, urlForApi, null, new AreaSearchResponseHandler(searchActivity, 0), new AreaSearchResponseHandler(searchActivity, 1));
		request.setRetryPolicy(NhWithApp.retryPolicy);
		NhWithApp.requestQueue.add(request);
	}

	/**
	 * Fetches one page of members for areaName plus the sub-area passed as query, so searchArea
	 * must already have set areaName. The caller supplies the sub-area, because subAreaName is not
	 * read here. Identity fields come from NhWithApp, and paging comes from listOffset and
	 * listPreTotal.
	 */
	public static void loadAreaUsers(AreaSearchActivity searchActivity, String query) {
		RequestParams params = new RequestParams();
		params.put("userId", NhWithApp.userId);
		params.put("deviceId", NhWithApp.deviceId);
		// The token is read from the saved app settings on each call, so a token refreshed
		// elsewhere is picked up on the next page.
		params.put("token", NhWithApp.instance.getStringSetting("token"));
		String areaStr = searchActivity.areaName;
		try {
			areaStr = URLEncoder.encode(areaStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Both address values are encoded the same way as in searchArea, with the raw string kept
		// if encoding fails.
		params.put(searchActivity.getString(R.string.key_addr_1), areaStr);
		String subAreaStr = query;
		try {
			subAreaStr = URLEncoder.encode(subAreaStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put(searchActivity.getString(R.string.key_addr_2), subAreaStr);
		// The limit is fixed at 100. Right after goBack resets the counters, offset and preTotal
		// are both 0, which asks for the first page.
		params.put(searchActivity.getString(R.string.key_board_list_limit), 100);
		params.put(searchActivity.getString(R.string.key_board_list_offset), searchActivity.listOffset);
		params.put(searchActivity.getString(R.string.key_board_list_preTotal), searchActivity.listPreTotal);

		String paramFormat = searchActivity.getString(R.string.format_url_param);
		String endPoint = searchActivity.getString(R.string.api_area_users);
		String urlForApi = String.format(paramFormat, NhWithApp.apiBaseUrl, endPoint, params);

		// The listener slots get a ScheduleViewRef built with the sub-area query, 14 and false,
		// and AreaSearchResponseHandler code 2.
		JsonRequest request = new JsonRequest(0, urlForApi, null, new ScheduleViewRef(searchActivity, query, 14, false), new AreaSearchResponseHandler(searchActivity, 2));
		request.setRetryPolicy(NhWithApp.retryPolicy);
		NhWithApp.requestQueue.add(request);
	}

	/**
	 * Steps back one level. From the member list it returns to the sub-area list of the same area
	 * and resets paging; from the sub-area list it returns to the map and drops the area adapter.
	 */
	public static void goBack(AreaSearchActivity searchActivity) {
		searchActivity.searching = false;
		View layoutMembers = searchActivity.findViewById(R.id.layout_members);
		TextView tvArea = (TextView) searchActivity.findViewById(R.id.tv_area);
		// memberAdapter is notified right after the clear, because a ListView whose adapter data
		// changes without notification throws on its next layout.
		if (layoutMembers.getVisibility() == View.VISIBLE) {
			if (searchActivity.memberList != null) {
				NhWithApp.clearThumbnailCache();
				searchActivity.memberList.clear();
				searchActivity.memberAdapter.notifyDataSetChanged();
			}
			searchActivity.findViewById(R.id.v_search_line).setVisibility(View.GONE);
			layoutMembers.setVisibility(View.GONE);
			searchActivity.findViewById(R.id.list_area).setVisibility(View.VISIBLE);
			TextView tvSearchCount = (TextView) searchActivity.findViewById(R.id.tv_search_count);
			tvSearchCount.setText("");
			tvArea.setText(searchActivity.areaName);
			tvArea.setVisibility(View.VISIBLE);
			// Zeroing both counters makes the next loadAreaUsers call request the first page
			// again.
			searchActivity.listOffset = ZERO_VALUE;
			searchActivity.listPreTotal = ZERO_VALUE;
		} else {
			// This branch reads areaAdapter without a null check, so it must run only while a
			// sub-area list is loaded; afterwards areaAdapter stays null until a new list is set.
			searchActivity.findViewById(R.id.iv_prev_level).setVisibility(View.GONE);
			tvArea.setText("");
			tvArea.setVisibility(View.GONE);
			if (searchActivity.areaAdapter.items != null)
				searchActivity.areaAdapter.items.clear();
			// The list is notified before the reference is dropped, so list_area does not keep
			// drawing the removed rows.
			searchActivity.areaAdapter.notifyDataSetChanged();
			searchActivity.areaAdapter = null;
			searchActivity.findViewById(R.id.layout_result).setVisibility(View.GONE);
			// Hiding layout_result also turns Back into a normal close, since onBackPressed checks
			// its visibility.
			searchActivity.findViewById(R.id.layout_map).setVisibility(View.VISIBLE);
		}
	}
}
