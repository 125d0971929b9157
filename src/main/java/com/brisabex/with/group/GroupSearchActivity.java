/*
 * Searches groups by keyword and can limit the search to one category passed in the Intent. A
 * search starts from the search icon, the keyboard's search action or a voice result; startSearch
 * then resets the paging fields and calls requestGroups, which sends a JSON body with a page size
 * of 20 and the current offset and preTotal. Replies and errors both go to
 * GroupSearchResponseHandler, and list taps are handed to a DeferredTapTask. openUrl sets
 * pendingRefresh after opening an outside viewer, and onResume clears it and ends the
 * external-view state. Buttons and the list share one touch guard, so only one press is handled at
 * a time.
 */
package com.brisabex.with.group;

import app.work.constraints.WindowInsetsHelper;

import util.JsonMapperProvider;

import android.content.ActivityNotFoundException;
import android.content.Intent;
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
import android.widget.TextView;

import androidx.emoji2.text.DeferredTapTask;

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.view.HeightResizeListView;

import app.ui.FontScaleActivity;

import app.ui2.EditorActionHandler;

import app.group.tasks.GroupSearchResponseHandler;
import app.group.tasks.GroupSearchRunnable;

import network.JsonRequest;

import java.util.ArrayList;

import listeners.ListScrollListener;

import app.callbacks.GlideRequests;

import util.UrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 그룹 찾기. 그룹 분류별 찾기도 지원.
 */
public class GroupSearchActivity extends FontScaleActivity implements AdapterView.OnItemClickListener {
	public static final int DEFAULT_VALUE = 0;
	
	/** 검색 결과 목록 */
	public ArrayList searchResults = null;
	public int resultCount = 0;
	/** 검색 요청의 목록 offset 값 */
	public int searchOffset = 0;
	/** 검색 요청의 목록 preTotal 값 */
	public int searchPreTotal = 0;
	/** 검색할 keyword. 검색 실행시 설정 */
	public String searchKeyword = "";
	
	/** 그룹 분류 코드. 설정되어 있으면 검색 요청에 포함됨. */
	public String categoryFilter = null;
	
	/** 외부 화면을 띄운 뒤 true 로 설정되고, onResume 에서 처리후 false 로 돌아감. */
	public Boolean pendingRefresh = false;
	
	/** 이 값이 true 일 경우 다음 터치 다운 이벤트는 무시됨 */
	public boolean touchActive = false;
	/** 이벤트를 발생시킨 View 의 id */
	public int touchedViewId = 0;
	/**
	 * startSearch sets this to false so that each new keyword begins with no further pages
	 * expected.
	 */
	public boolean hasMoreResults = false;

	/**
	 * 입력된 검색어로 처음부터 검색을 시작함. 검색어가 비어 있으면 안내만 표시.
	 */
	public static void startSearch(GroupSearchActivity activity) {
		// Surrounding blanks are trimmed, so input such as "   " counts as empty: it shows the
		// hint toast and no request is sent.
		String keyword = JsonMapperProvider.getTrimmedText((EditText)activity.findViewById(R.id.et_search));
		if (keyword.isEmpty()) {
			NhWithApp.showToast(activity.getString(R.string.group_search_hit));
			return;
		}
		// The overlay is shown before the request so that touches are blocked until the reply
		// arrives.
		activity.showOverlay();
		activity.searchKeyword = keyword;
		// Offset and preTotal go back to 0 and the old results are cleared, so a new keyword
		// always asks for the first page. searchResults must already exist, which onCreate
		// ensures.
		activity.searchOffset = 0;
		activity.searchPreTotal = 0;
		activity.searchResults.clear();
		activity.hasMoreResults = false;
		activity.requestGroups(activity.searchKeyword);
	}
	
	/**
	 * A null URL does nothing. If no activity can handle the URL, the exception is printed, but
	 * beginExternalView and pendingRefresh still run after the try block, and onResume later
	 * balances them with endExternalView.
	 */
	public final void openUrl(String url) {
		if (url == null) {
			return;
		}
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (IllegalStateException emIllegalState) {
			emIllegalState.printStackTrace();
		} catch (ActivityNotFoundException emActivityNotFound) {
			emActivityNotFound.printStackTrace();
		}
		NhWithApp.beginExternalView();
		pendingRefresh = Boolean.TRUE;
	}
	
	/**
	 * Builds the JSON body from the static user state and token. The category key is included only
	 * when categoryFilter is set, and limit is fixed at 20. For example, the first page sends
	 * offset 0 and preTotal 0. If a JSONException occurs, the overlay is hidden and no request is
	 * sent.
	 */
	public final void requestGroups(String keyword) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", NhWithApp.userId);
			params.put("deviceId", NhWithApp.deviceId);
			params.put("token", NhWithApp.instance.getStringSetting("token"));
			if (categoryFilter != null) {
				params.put(getString(R.string.key_group_category), categoryFilter);
			}
			params.put(getString(R.string.key_group_search), keyword);
			params.put(getString(R.string.key_board_list_limit), 20);
			params.put(getString(R.string.key_board_list_offset), searchOffset);
			params.put(getString(R.string.key_board_list_preTotal), searchPreTotal);
		} catch (JSONException emJSON) {
			hideOverlay();
			return;
		}
		
		// Unlike the category request in the other activity, the parameters travel in the body
		// (method code 1), and the URL carries only the groups API path.
		String url = UrlBuilder.build(NhWithApp.apiBaseUrl, getString(R.string.api_home_groups));
		// The same handler type is used for success and failure, each with its own instance bound
		// to this activity.
		JsonRequest request = new JsonRequest(1, url, params, new GroupSearchResponseHandler(this), new GroupSearchResponseHandler(this));
		request.setRetryPolicy(NhWithApp.retryPolicy);
		NhWithApp.requestQueue.add(request);
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 음성 검색 결과
		if (requestCode == 9000) {
			if (resultCode == RESULT_OK) {
				String voiceText = data.getStringExtra("voice_text");
				if (voiceText != null) {
					EditText editUserQuery = (EditText)findViewById(R.id.et_search);
					editUserQuery.setText(voiceText);
					editUserQuery.postDelayed(new GroupSearchRunnable(this, 3), 10);
				}
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		final int DELAY = 10;
		final int DELAY2 = 100;
		
		if (viewId == R.id.btn_exit) {
			v.postDelayed(new GroupSearchRunnable(this, 0), DELAY2);
			
		} else if (viewId == R.id.iv_search) {
			EditText editUserQuery = (EditText)findViewById(R.id.et_search);
			NhWithApp.instance.hideKeyboard(editUserQuery);
			v.postDelayed(new GroupSearchRunnable(this, 1), DELAY);
			
		} else if (viewId == R.id.iv_search_voice) {
			EditText editUserQuery = (EditText)findViewById(R.id.et_search);
			NhWithApp.instance.hideKeyboard(editUserQuery);
			v.postDelayed(new GroupSearchRunnable(this, 2), DELAY);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		final int RESOURCE = R.layout.activity_group_search;
		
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
		
		String groupName = null;
		
		// 그룹 분류가 전달되면 해당 분류의 그룹만 검색함.
		
		Intent intent = getIntent();
		if (intent != null) {
			groupName = intent.getStringExtra(getString(R.string.key_group_name));
			// A category extra makes every request from this screen send that category. Without
			// the extra, categoryFilter stays null and all groups are searched.
			categoryFilter = intent.getStringExtra(getString(R.string.key_group_category));
		}
		if (groupName == null) {
			groupName = getString(R.string.group);
		}
		
		TextView textTitle = (TextView)findViewById(R.id.tv_title);
		// The title inserts the group name extra into format_group_search, falling back to the
		// "group" string when the extra is missing.
		textTitle.setText(String.format(getString(R.string.format_group_search), groupName));
		
		View v = findViewById(R.id.btn_exit);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		
		v = findViewById(R.id.iv_search);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		
		v = findViewById(R.id.iv_search_voice);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		
		EditText editUserQuery = (EditText)findViewById(R.id.et_search);
		editUserQuery.setSingleLine(true);
		editUserQuery.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// The keyboard's search action is sent to EditorActionHandler with code 2, since the box
		// is single-line and shows a search key.
		editUserQuery.setOnEditorActionListener(new EditorActionHandler(this, editUserQuery, 2));
		
		HeightResizeListView listView = (HeightResizeListView)findViewById(R.id.list_group);
		listView.setOnItemClickListener(this);
		// The scroll listener receives this activity and code 4.
		listView.setOnScrollListener(new ListScrollListener(this, 4));
		
		// The results list is created last, so startSearch and onItemClick must not run before
		// onCreate finishes.
		searchResults = new ArrayList();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();

		(new Thread(new GroupSearchRunnable(this, 4))).start();
		Glide.get(this).clearMemory();
		
		if (searchResults != null) {
			searchResults.clear();
			searchResults = null;
		}
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (searchResults == null) {
			return;
		}
		
		// The tapped position is passed to a DeferredTapTask posted after 10 ms, so the list
		// finishes handling the click before the task runs.
		view.postDelayed(new DeferredTapTask(this, position, 10), 10);
	}
	
	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 음성 검색 권한 요청 결과
		if (requestCode == 3) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				NhWithApp.instance.startVoiceSearchActivity(this);
				return;
			}
			NhWithApp.showToast(getString(R.string.permission_voice_refusal));
		}
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		// The flag is set by openUrl. Clearing it here means endExternalView runs once for each
		// external view, however many times onResume is called.
		if (pendingRefresh) {
			pendingRefresh = Boolean.FALSE;
			NhWithApp.endExternalView();
		}
	}
	
	/**
	 * The overlay consumes all touches. For the three buttons, the first ACTION_DOWN records the
	 * view and later downs are consumed until that view sends UP or CANCEL; other actions, such as
	 * a move, go to the activity's onTouchEvent. The list uses the same flags and always returns
	 * false, so scrolling and item clicks still work. Because the flags are shared, pressing a
	 * list row blocks a button press that starts before the row is released.
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();
		final int viewId = v.getId();
		
		if (viewId == R.id.layout_loading_view) {
			return true;
		}
		if (viewId == R.id.btn_exit || viewId == R.id.iv_search || viewId == R.id.iv_search_voice) {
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
				return false;
			}
			return super.onTouchEvent(event);
		}
		if (viewId == R.id.list_group) {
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
		return super.onTouchEvent(event);
	}
}
