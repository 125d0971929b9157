/*
 * Shows a paged list of groups for one board, with an optional category grid and popularity or
 * date order tabs, and hands most user actions to deferred GroupsActionTask and GroupsClickTask
 * objects picked by an integer code. onCreate finds the group either in the local database by id
 * or by parsing a JSON extra. It registers this activity as the click and touch listener of each
 * button, the list and the header, and calls setupCategory only when a group was found. Paging
 * state (listOffset, preTotalCount, endReached, isLoading) is shared with those tasks, the scroll
 * listener and the response handlers; resetAndLoad zeroes it before loadGroups queues a request
 * tagged "groups". The hasPressedView and pressedViewId pair lets one view's press be tracked at a
 * time, and dispatchTouchEvent takes over long horizontal swipes.
 */
package com.brisabex.with.group;

import network.JsonRequest;
import app.work.constraints.WindowInsetsHelper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.emoji2.text.DeferredTapTask;

import app.callbacks.GlideRequests;
import app.db.WithDatabase;
import app.group.tasks.GroupCategoryAdapter;
import app.group.tasks.GroupListAdapter;
import app.group.tasks.GroupsActionTask;
import app.group.tasks.GroupsClickTask;
import app.group.tasks.GroupsResponseHandler;
import app.leave.TaskRunnable;
import app.ui.FontScaleActivity;

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.GroupCategory;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.view.HeightResizeListView;

import java.util.ArrayList;

import listeners.ListScrollListener;

import util.UrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * setOnClickListener(this) and setOnTouchListener(this) compile only because FontScaleActivity
 * supplies the click and touch listener types, so this single instance gets events from every
 * wired view and tells them apart by view id.
 */
public class GroupsActivity extends FontScaleActivity implements AdapterView.OnItemClickListener {
	public static final int DEFAULT_VALUE = 0;

	public ArrayList<GroupCategory> categories = null;
	public GroupItem group = null;
	public ArrayList<GroupItem> groups = null;
	/**
	 * Sent as the list offset in loadGroups; each path that clears groups also sets it back to 0
	 * so the next request starts from the first page.
	 */
	public int listOffset = 0;
	public int preTotalCount = 0;
	/**
	 * A value of -1 means no category is selected; onItemClick compares the tapped grid position
	 * against it so that tapping the current category again does nothing.
	 */
	public int selectedCategoryPosition = -1;
	/**
	 * Passed to loadGroups by resetAndLoad; while it is null, loadGroups only hides the overlay
	 * and sends nothing.
	 */
	public String categoryId = null;
	public View headerView = null;
	public boolean isLoading = false;
	/**
	 * Used as the request ordering only for boards that are neither WITHFARM nor NACF; onClick
	 * changes it before posting a reload task.
	 */
	public String orderBy = null;
	/**
	 * Set by openUrl right after incrementing the app's activity count, so that onResume
	 * decrements that count exactly once on return.
	 */
	public boolean needsRefresh = false;
	/**
	 * Captured in onStop from the overlay's visibility, because onStop cancels pending "groups"
	 * requests; a visible overlay means a load was cut off and onResume must restart it.
	 */
	private boolean reloadOnResume = false;

	/**
	 * X position at ACTION_DOWN, used by dispatchTouchEvent to measure the swipe distance when the
	 * finger lifts.
	 */
	public float touchStartX = 0;
	/**
	 * Set while the category grid is touched; while it is true, onItemClick ignores items and
	 * dispatchTouchEvent skips swipe detection.
	 */
	public boolean isTouching = false;
	/**
	 * This field and pressedViewId form a single press slot: the first view to get ACTION_DOWN
	 * claims it, and only that view's UP or CANCEL frees it.
	 */
	public boolean hasPressedView = false;
	public int pressedViewId = 0;
	public boolean endReached = false;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groups);

		// 스크린샷 방지
		getWindow().addFlags(8192);

		// 상태바 구성
		// 상태바 색상 변경
		Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 35) // Android 15 대응
        {
            // 기기가 35이상이고, Edge-to-Edge 정책을 수행하고 있는 경우 우선 적용.
            WindowInsetsHelper.disableDecorFitsSystemWindows(window);
            // 상태바 높이를 얻기
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            // Stays 0 when the platform dimen lookup returns no id, which gives a bar of zero
            // height.
            int statusBarHeight = 0;
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            // 개발자가 직접 색상 지정하기, 없으면 영역이 침범함.
            View statusBarBackground = new View(this);
            statusBarBackground.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));
            // Full width and status bar height, pinned to the top of the decor FrameLayout, so the
            // colored view fills the area behind the status bar.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    statusBarHeight
            );
            params.gravity = Gravity.TOP;
            ((FrameLayout) window.getDecorView()).addView(statusBarBackground, params);
        } else {
            window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
        }


		overlay = findViewById(R.id.layout_loading_view);
		// onTouch returns true for this view, so while the overlay is shown it eats every touch
		// and the views under it get no input.
		overlay.setOnTouchListener(this);

		ImageView loading_image = findViewById(R.id.iv_loading);

		// A Glide failure is only logged, and the loading image stays empty.
		try
		{
			((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(new DrawableImageViewTarget(loading_image));
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}

		Intent intent = getIntent();
		String groupId = intent.getStringExtra("groupId");

		// A groupId extra wins and is resolved from the database; otherwise a JSON extra is
		// parsed. If neither yields a group, group stays null and setupCategory is not run.
		if(groupId == null)
		{
			String groupString = intent.getStringExtra(getString(R.string.key_group));

			if(groupString != null)
			{
				group = (GroupItem) UrlBuilder.fromJson(groupString, GroupItem.class);
			}
		}
		else
		{
			group = WithDatabase.getInstance(this).getGroup(groupId);

			// When the database has no such group, a TaskRunnable with code 25 and the id is
			// posted after 20 ms, and group is still null at this point.
			if(group == null)
			{
				overlay.postDelayed(new TaskRunnable(this, 25, groupId), 20);
			}
		}

		View exit_button = findViewById(R.id.btn_exit);
		exit_button.setOnClickListener(this);
		exit_button.setOnTouchListener(this);

		View search_button = findViewById(R.id.btn_search);
		search_button.setOnClickListener(this);
		search_button.setOnTouchListener(this);

		HeightResizeListView listView = (HeightResizeListView) findViewById(R.id.list_group);
		listView.setOnItemClickListener(this);
		listView.setOnTouchListener(this);
		listView.setOnScrollListener(new ListScrollListener(this, 6));

		// Inflated with the list as parent only for layout params and not attached;
		// setupOrderTabs, highlightOrder and showCategoryImage all read from headerView, so it
		// must exist before setupOrderTabs runs.
		headerView = getLayoutInflater().inflate(R.layout.groups_header, listView, false);

		setupOrderTabs();

		View iv_category = headerView.findViewById(R.id.iv_category);
		iv_category.setOnClickListener(this);
		iv_category.setOnTouchListener(this);

		// The lists and paging state are set up before setupCategory, which posts a task that runs
		// while this state is in use.
		groups = new ArrayList();
		categories = new ArrayList();
		selectedCategoryPosition = -1;
		preTotalCount = 0;
		listOffset = 0;
		isLoading = false;
		endReached = false;

		if(group != null)
		{
			setupCategory();
		}
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		// Code 3 runs on a new thread instead of being posted to a view, and it starts after
		// super.onDestroy while the lists below are being cleared.
		Thread thread = new Thread(new GroupsActionTask(this, 3));
		thread.start();

		Glide.get(this).clearMemory();

		if(groups != null)
		{
			groups.clear();
			groups = null;
		}

		if(categories != null)
		{
			categories.clear();
			categories = null;
		}

		preTotalCount = 0;
		listOffset = 0;
		selectedCategoryPosition = -1;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			// Request 1002 has three outcomes: with no data it clears the list and posts task 1; a
			// returned groupId updates that item's favorite flag in place without reloading; data
			// without a groupId clears the list and posts task 2.
			case 1002:
			{
				if(resultCode == RESULT_OK)
				{
					if(data == null)
					{
						preTotalCount = 0;
						listOffset = 0;
						groups.clear();
						refreshGroupAdapter();
						overlay.postDelayed(new GroupsActionTask(this, 1), 10);
					}
					else
					{
						String groupId = data.getStringExtra("groupId");

						if(groupId != null)
						{
							boolean favorite = data.getBooleanExtra(getString(R.string.key_group_favorite), false);
							ArrayList groups = this.groups;
							final int size = groups.size();

							// Stops at the first item whose groupId matches; if none matches, the
							// list and adapter stay as they are.
							for(int i=0; i < size; ++i)
							{
								GroupItem group = (GroupItem) groups.get(i);

								if(groupId.equals(group.groupId))
								{
									group.favorite = favorite;
									refreshGroupAdapter();
									break;
								}
							}
						}
						else
						{
							preTotalCount = 0;
							listOffset = 0;
							groups.clear();
							refreshGroupAdapter();
							overlay.postDelayed(new GroupsActionTask(this, 2), 10);
						}
					}

					// Passes RESULT_OK on to whatever started this activity, so that caller can
					// react too.
					setResult(RESULT_OK);
				}
				break;
			}
			
			// 1024 is the request code used by openFarmHouse; both codes clear the list and post
			// task 0 on success.
			case 1024:
			case 1025:
			{
				if(resultCode == RESULT_OK)
				{
					preTotalCount = 0;
					listOffset = 0;
					groups.clear();
					refreshGroupAdapter();
					overlay.postDelayed(new GroupsActionTask(this, 0), 10);
					setResult(RESULT_OK);
				}
				
				break;
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		final int id = view.getId();

		if(id == R.id.btn_exit)
		{
			// Exit waits 100 ms while the other buttons wait 10 ms.
			view.postDelayed(new GroupsActionTask(this, 7), 100);
		}
		else if(id == R.id.btn_search)
		{
			view.postDelayed(new GroupsActionTask(this, 8), 10);
		}
		else if(id == R.id.iv_category)
		{
			// Taps on the category image are ignored for NACF boards.
			if(!"NACF".equals(group.boardType))
			{
				view.postDelayed(new GroupsActionTask(this, 9), 10);
			}
		}
		else if(id == R.id.tv_popularity)
		{
			// showOverlay runs before the task is posted, so the overlay blocks input until the
			// reload finishes.
			if(!"POPULARITY".equals(orderBy)) // Ignore repeated presses
			{
				showOverlay();
				orderBy = "POPULARITY";
				highlightOrder("POPULARITY");
				view.postDelayed(new GroupsActionTask(this, 10), 10);
			}
		}
		else if(id == R.id.tv_recent)
		{
			if(!"DATE".equals(orderBy)) // Ignore repeated presses
			{
				showOverlay();
				orderBy = "DATE";
				highlightOrder("DATE");
				view.postDelayed(new GroupsActionTask(this, 11), 10);
			}
		}
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// Item clicks are ignored while the category grid is being touched
		if (this.isTouching)
			return;

		final int parentId = parent.getId();

		// List taps go to GroupsClickTask with mode 1; grid taps use mode 0 and show the overlay,
		// but only when the position differs from the current selection.
		if (parentId == R.id.list_group)
		{
			view.postDelayed(new GroupsClickTask(this, position, 1), 10);
		}
		else if (parentId == R.id.grid_category)
		{
			if (this.selectedCategoryPosition != position)
			{
				showOverlay();
				view.postDelayed(new GroupsClickTask(this, position, 0), 10);
			}
		}
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		if(needsRefresh)
		{
			needsRefresh = false;
			NhWithApp.instance.decrementActivityCount();
		}

		if(reloadOnResume)
		{
			reloadOnResume = false;
			resetAndLoad(this);
		}
	}


	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		// A horizontal swipe longer than 450px is handled here instead of reaching the views.
		int action = event.getAction();

		if(action == MotionEvent.ACTION_DOWN)
		{
			touchStartX = event.getX();
		}
		else if(action == MotionEvent.ACTION_UP)
		{
			if(!isTouching)
			{
				// Example: down at x=100 and up at x=600 gives 500, which is above 450, so task 5
				// runs; down at 600 and up at 100 gives -500, so task 6 runs; a 300 px move falls
				// through to normal dispatch.
				float deltaX = event.getX() - touchStartX;

				if(deltaX > 0)
				{
					if(deltaX > 450.0f)
					{
						overlay.postDelayed(new GroupsActionTask(this, 5), 10);
						// Returning true eats the UP, so the view pressed at DOWN never sees its
						// release; the press slot is freed here instead.
						hasPressedView = false;
						pressedViewId = 0;
						return true;
					}
				}
				else
				{
					if(Math.abs(deltaX) > 450.0f)
					{
						overlay.postDelayed(new GroupsActionTask(this, 6), 10);
						hasPressedView = false;
						pressedViewId = 0;
						return true;
					}
				}
			}
		}

		return super.dispatchTouchEvent(event);
	}


	@Override
	public final void onStop()
	{
		super.onStop();
		// Drops every queued or running request tagged "groups" by loadGroups, so no response
		// arrives after the stop.
		NhWithApp.requestQueue.cancelAll("groups");
		reloadOnResume = overlay.getVisibility() == View.VISIBLE;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		final int action = event.getAction();
		final int id = view.getId();

		// Both the loading overlay and the order tab container swallow touches, so they do not
		// reach the list beneath them.
		if (id == R.id.layout_loading_view || id == R.id.layout_order)
		{
			return true;
		}

		else if (id == R.id.btn_exit
			|| id == R.id.btn_search
			|| id == R.id.iv_category
			|| id == R.id.tv_popularity
			|| id == R.id.tv_recent)
		{
			// While another view holds the press slot, a new DOWN returns true and is consumed, so
			// no second button can be clicked at the same time; returning false lets the view
			// process its own click.
			if (action == MotionEvent.ACTION_DOWN)
			{
				if (this.hasPressedView)
					return true;
				else
				{
					this.hasPressedView = true;
					this.pressedViewId = id;
					return false;
				}
			}
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			{
				// Only the view that claimed the slot can free it; an UP from any other view
				// leaves the slot alone.
				if (this.pressedViewId == id)
				{
					this.hasPressedView = false;
					this.pressedViewId = 0;
					return false;
				}
			}
		}

		else if (id == R.id.grid_category)
		{
			// Set on every grid event, and cleared only by ACTION_UP here or on the list.
			this.isTouching = true;

			if (action == MotionEvent.ACTION_DOWN)
			{
				if (this.hasPressedView)
					return true;
				else
				{
					this.hasPressedView = true;
					this.pressedViewId = id;
				}
			}
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			{
				if (action == MotionEvent.ACTION_UP)
					this.isTouching = false;

				if (this.pressedViewId == id)
				{
					this.hasPressedView = false;
					this.pressedViewId = 0;
				}
			}

			// Always returns false so the grid still gets its own touch handling and item clicks.
			return false;
		}

		else if (id == R.id.list_group)
		{
			if (action == MotionEvent.ACTION_DOWN)
			{
				if (this.hasPressedView)
					return true;
				else
				{
					this.hasPressedView = true;
					this.pressedViewId = id;
				}
			}
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			{
				// A list UP also clears isTouching, so a flag left over from the grid does not
				// keep blocking list item clicks.
				if (action == MotionEvent.ACTION_UP)
					this.isTouching = false;

				if (this.pressedViewId == id)
				{
					this.hasPressedView = false;
					this.pressedViewId = 0;
				}
			}

			return false;
		}

		// Views not matched above fall through to the activity's own onTouchEvent.
		return super.onTouchEvent(event);
	}

	/**
	 * Static and taking the activity as an argument, so tasks and handlers holding a reference can
	 * restart loading; the adapter is refreshed only when there were items to remove.
	 */
	public static void resetAndLoad(GroupsActivity instance)
	{
		instance.preTotalCount = 0;
		instance.listOffset = 0;
		instance.endReached = false;

		if(instance.groups != null && !instance.groups.isEmpty())
		{
			instance.groups.clear();
			instance.refreshGroupAdapter();
		}

		instance.loadGroups(instance.categoryId);
	}

	public final void setupCategory()
	{
		// Boards other than WITHFARM show the category scroller and divider and wire the grid to
		// this activity.
		if(!"WITHFARM".equals(group.boardType))
		{
			View hsv_category = findViewById(R.id.hsv_category);
			hsv_category.setVisibility(View.VISIBLE);

			View v_line_category = findViewById(R.id.v_line_category);
			v_line_category.setVisibility(View.VISIBLE);

			GridView grid_category = (GridView) findViewById(R.id.grid_category);
			grid_category.setOnItemClickListener(this);
			grid_category.setOnTouchListener(this);
		}

		// Task code 4 is posted for every board type, 20 ms later.
		overlay.postDelayed(new GroupsActionTask(this, 4), 20);

		// WITHFARM fixes the category id to "WITHFARM" and keeps the logo; other boards hide the
		// logo, show the group name, and leave categoryId as it was.
		if("WITHFARM".equals(group.boardType))
		{
			categoryId = "WITHFARM";
		}
		else
		{
			View iv_logo = findViewById(R.id.iv_logo);
			iv_logo.setVisibility(View.GONE);

			TextView tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(group.groupName);
		}
	}

	public final void setupOrderTabs()
	{
		// Only WITHHOME boards get the order tabs, starting on POPULARITY to match the orderBy
		// value that loadGroups sends for such boards.
		if(group != null && "WITHHOME".equals(group.boardType))
		{
			View layout_order = headerView.findViewById(R.id.layout_order);
			layout_order.setVisibility(View.VISIBLE);
			layout_order.setOnTouchListener(this);

			View tv_popularity = headerView.findViewById(R.id.tv_popularity);
			tv_popularity.setOnClickListener(this);
			tv_popularity.setOnTouchListener(this);
			View tv_recent = headerView.findViewById(R.id.tv_recent);
			tv_recent.setOnClickListener(this);
			tv_recent.setOnTouchListener(this);

			orderBy = "POPULARITY";
			highlightOrder("POPULARITY");
		}
		else
		{
			View layout_order = headerView.findViewById(R.id.layout_order);
			layout_order.setVisibility(View.GONE);
		}
	}

	public final void showCategoryImage(String url)
	{
		ImageView iv_category = (ImageView) headerView.findViewById(R.id.iv_category);

		// A null or empty url hides the image instead of loading it.
		if(url == null || url.isEmpty())
		{
			iv_category.setVisibility(View.GONE);
		}
		else
		{
			if(iv_category.getVisibility() == View.GONE)
			{
				iv_category.setVisibility(View.VISIBLE);
			}

			try
			{
				((GlideRequests) Glide.with(this)).loadString(url).into(iv_category);
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		}
	}

	public final void scrollToSelectedCategory()
	{
		GridView grid_category = findViewById(R.id.grid_category);
		// getChildAt returns null for -1 or for a position with no attached child, and then
		// nothing scrolls.
		View selectedCategoryView = grid_category.getChildAt(selectedCategoryPosition);

		if(selectedCategoryView == null)
		{
			return;
		}

		// Assumes cells of equal width: a width of 200 at position 3 gives a scroll of 600.
		final int scroll_x = selectedCategoryView.getWidth() * selectedCategoryPosition;
		final HorizontalScrollView hsv_category = (HorizontalScrollView) findViewById(R.id.hsv_category);
		overlay.postDelayed(new DeferredTapTask( hsv_category, scroll_x, 11 ), 50);
		hsv_category.setFocusableInTouchMode(true);
		hsv_category.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
	}

	public final void highlightOrder(String order)
	{
		// Any value other than POPULARITY or DATE leaves both tabs unchanged.
		if("POPULARITY".equals(order))
		{
			TextView tv_popularity = (TextView) headerView.findViewById(R.id.tv_popularity);
			tv_popularity.setTextColor(getResources().getColor(R.color.h_5987d3));
			tv_popularity.setTypeface(null, Typeface.BOLD);
			TextView tv_recent = (TextView) headerView.findViewById(R.id.tv_recent);
			tv_recent.setTextColor(getResources().getColor(R.color.g_7a7a7a));
			tv_recent.setTypeface(null, Typeface.NORMAL);
		}
		else if("DATE".equals(order))
		{
			TextView tv_recent = (TextView) headerView.findViewById(R.id.tv_recent);
			tv_recent.setTextColor(getResources().getColor(R.color.h_5987d3));
			tv_recent.setTypeface(null, Typeface.BOLD);
			TextView tv_popularity = (TextView) headerView.findViewById(R.id.tv_popularity);
			tv_popularity.setTextColor(getResources().getColor(R.color.g_7a7a7a));
			tv_popularity.setTypeface(null, Typeface.NORMAL);
		}
	}

	public final void openFarmHouse()
	{
		Intent intent = new Intent(this, FarmHouseActivity.class);
		intent.putExtra(getString(R.string.farmer), true);
		intent.putExtra(getString(R.string.recommend_url), getString(R.string.url_farm_up));
		// Code 1024 is handled in onActivityResult, which clears and reloads the list on
		// RESULT_OK.
		startActivityForResult(intent, 1024);
	}

	public final void openUrl(String url)
	{
		// A null url returns before the activity count is touched.
		if(url == null)
		{
			return;
		}

		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (ActivityNotFoundException e)
		{
			e.printStackTrace();
		}

		// The count is raised even when starting the viewer failed and was only logged, and
		// onResume undoes it once through needsRefresh.
		NhWithApp.instance.incrementActivityCount();
		needsRefresh = true;
	}

	public final void refreshCategoryAdapter()
	{
		GridView grid_category = (GridView) findViewById(R.id.grid_category);
		// Assumes the grid already has a GroupCategoryAdapter set.
		GroupCategoryAdapter adapter = (GroupCategoryAdapter) grid_category.getAdapter();
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
	}

	public final void refreshGroupAdapter()
	{
		HeightResizeListView listView = (HeightResizeListView) findViewById(R.id.list_group);
		ListAdapter wrapperAdapter = listView.getAdapter();

		GroupListAdapter adapter = null;

		// A ListView that has header views wraps its adapter in HeaderViewListAdapter, so the real
		// adapter is unwrapped first; with no adapter set, nothing is notified.
		if (wrapperAdapter instanceof HeaderViewListAdapter)
		{
			adapter = (GroupListAdapter) ((HeaderViewListAdapter) wrapperAdapter).getWrappedAdapter();
		}
		else if (wrapperAdapter instanceof GroupListAdapter)
		{
			adapter = (GroupListAdapter) wrapperAdapter;
		}

		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
			adapter.notifyDataSetInvalidated();
		}
	}

	public final void loadGroups(String category)
	{
		// A missing category or group hides the overlay and sends no request.
		if(category == null || group == null)
		{
			hideOverlay();
			return;
		}

		JSONObject params = new JSONObject();

		try
		{
			params.put("userId", NhWithApp.userId);
			params.put("deviceId", NhWithApp.deviceId);
			params.put("token", NhWithApp.instance.getStringSetting("token"));
			params.put(getString(R.string.key_group_category), category);

			// WITHFARM always orders by POPULARITY and NACF by FAVORITE; any other board sends the
			// current orderBy.
			switch(group.boardType)
			{
				case "WITHFARM":
				{
					params.put("orderBy", "POPULARITY");
					break;
				}
				case "NACF":
				{
					params.put("orderBy", "FAVORITE");
					break;
				}
				default:
				{
					params.put("orderBy", orderBy);
					break;
				}
			}

			params.put("orderDirection", "DESC");
			// Asks for pages of 20 starting at listOffset, and sends preTotalCount along with it.
			params.put(getString(R.string.key_board_list_limit), 20);
			params.put(getString(R.string.key_board_list_offset), listOffset);
			params.put(getString(R.string.key_board_list_preTotal), preTotalCount);
		}
		catch (JSONException e)
		{
			// A JSON build failure hides the overlay so the screen does not stay blocked.
			hideOverlay();
			return;
		}

		String url = UrlBuilder.build(NhWithApp.apiBaseUrl, getString(R.string.api_home_groups));

		JsonRequest request = new JsonRequest(1, url, params, new GroupsResponseHandler(this, 4), new GroupsResponseHandler(this, 5));
		request.setRetryPolicy(NhWithApp.retryPolicy);
		// The tag lets onStop cancel this request with cancelAll("groups").
		request.setTag("groups");
		NhWithApp.requestQueue.add(request);
	}
}
