/*
 * Searches for users by group, region (si-do, then gu) and grade, which are picked with four
 * spinners, and requests the results in pages as JSON. onItemSelected stores each spinner choice
 * in the selected* fields. A si-do change also shows the loading overlay and posts
 * IdeologySearchTask code 4, and the search button does the same with code 3. requestUsers turns
 * the stored choices into request parameters and queues a tagged request, and onStop cancels any
 * request with that tag. The overlay swallows touches, the other views share one touch lock, and
 * onDestroy empties every list and the app's preview and file caches.
 */
package com.brisabex.with.more;

import network.JsonRequest;
import app.work.constraints.WindowInsetsHelper;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.emoji2.text.DeferredTapTask;

import app.callbacks.GlideRequests;
import app.contact.ContactAdapter;
import app.handlers.IdeologySearchResponseHandler;
import app.handlers.IdeologySearchTask;
import app.ui.FontScaleActivity;

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.IdeologyGroup;
import com.brisabex.with.data.JobTitleLevel;
import com.brisabex.with.view.HeightResizeListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import listeners.ListScrollListener;

public class IdeologySearchActivity extends FontScaleActivity
  implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener
{
  /**
   * Spinner position 0 means no choice; the same 0 is also written into touchedViewId to release
   * the touch lock.
   */
  public static final int NO_SELECTION = 0;
  public ArrayList<ContactItem> results = null;
  public ContactAdapter contactAdapter = null;

  /**
   * groups is read one behind the spinner position (position n gives groups[n-1]), while siDoList
   * and guList are read at the spinner position itself.
   */
  public ArrayList<IdeologyGroup> groups = null;
  public ArrayList siDoList = null;
  public ArrayList guList = null;
  public ArrayList<JobTitleLevel> gradeList = null;
  /**
   * An empty string means no filter, and requestUsers then sends an empty value for that key.
   */
  public String selectedGroupId = "";
  public String selectedSiDo = "";
  public String selectedGu = "";
  /**
   * Holds the raw grade spinner position; requestUsers maps it to gradeList[position-1].
   */
  public int selectedGradePosition = NO_SELECTION;

  /**
   * Sent as the offset and preTotal paging values, with the page limit fixed at 100.
   */
  public int listOffset = 0;
  public int listPreTotal = 0;

  public boolean touchHeld = false;
  public int touchedViewId = NO_SELECTION;
  public boolean requestInProgress = false;

  public final void requestUsers()
  {
    NhWithApp localNhWithAppHelper = NhWithApp.instance;
    RequestParams params = new RequestParams();
    // userId, deviceId and the stored token go with every request.
    params.put("userId", NhWithApp.userId);
    params.put("deviceId", NhWithApp.deviceId);
    params.put("token", localNhWithAppHelper.getStringSetting("token"));
    
    if (this.selectedGroupId.isEmpty())
    {
      params.put("groupId", "");
    }
    else
    {
      // The group id is encoded by NhWithApp.urlEncode, while the region names below use
      // URLEncoder with UTF-8.
      params.put("groupId", NhWithApp.urlEncode(this.selectedGroupId));
    }
    
    if (this.selectedSiDo.isEmpty())
    {
      params.put(getString(R.string.key_addr_1), "");
    }
    else
    {
      String str2 = this.selectedSiDo;
      
      try
      {
        str2 = URLEncoder.encode(str2, "UTF-8");
      }
      catch (UnsupportedEncodingException localUnsupportedEncodingException2)
      {
        localUnsupportedEncodingException2.printStackTrace();
      }
      
      params.put(getString(R.string.key_addr_1), str2);
    }
    
    if (this.selectedGu.isEmpty())
    {
      params.put(getString(R.string.key_addr_2), "");
    }
    else
    {
      String str3 = this.selectedGu;
      
      try
      {
        str3 = URLEncoder.encode(str3, "UTF-8");
      }
      catch (UnsupportedEncodingException localUnsupportedEncodingException3)
      {
        localUnsupportedEncodingException3.printStackTrace();
      }
      
      params.put(getString(R.string.key_addr_2), str3);
    }
    
    // Example: grade position 3 reads gradeList.get(2) and sends its jobLevelFrom and jobLevelTo,
    // while position 0 sends the full range 0 to 9999.
    if (this.selectedGradePosition != NO_SELECTION)
    {
      if (this.gradeList == null)
      {
        // If grades are not loaded yet, the method returns and queues no request.
        return;
      }
      JobTitleLevel item = null;
      
      try
      {
        item = (JobTitleLevel)this.gradeList.get(this.selectedGradePosition - 1);
      }
      catch (IndexOutOfBoundsException localObject)
      {
        ((IndexOutOfBoundsException) localObject).printStackTrace();
      }
      
      // An index out of range is caught above and leaves item null, which ends the method the same
      // way with no request.
      if (item == null)
      {
        return;
      }
      params.put(getString(R.string.key_job_level_from), item.jobLevelFrom);
      params.put(getString(R.string.key_job_level_to), item.jobLevelTo);
    }
    else
    {
      params.put(getString(R.string.key_job_level_from), 0);
      params.put(getString(R.string.key_job_level_to), 9999);
    }
    
    params.put(getString(R.string.key_board_list_limit), 100);
    params.put(getString(R.string.key_board_list_offset), this.listOffset);
    params.put(getString(R.string.key_board_list_preTotal), this.listPreTotal);
    
    // The URL is filled in from a format resource using the base URL, the endpoint path and the
    // string form of params.
    String paramUrl = String.format(getString(R.string.format_url_param), NhWithApp.apiBaseUrl, getString(R.string.api_ideology_users), params);
    
    // Two IdeologySearchResponseHandler instances, codes 1 and 2, receive the callbacks; the tag
    // matches the one that onStop cancels.
    JsonRequest jsonObjectRequest = new JsonRequest(0, paramUrl, null, new IdeologySearchResponseHandler(this, 1), new IdeologySearchResponseHandler(this, 2));
    jsonObjectRequest.setRetryPolicy(NhWithApp.retryPolicy);
    jsonObjectRequest.setTag(getString(R.string.tag_more_ideology));
    
    NhWithApp.requestQueue.add(jsonObjectRequest);
  }

  @Override
  public void onClick(View view)
  {
    int id = view.getId();
    if(id == R.id.btn_exit) {
      // Each button posts its own IdeologySearchTask code: exit 1 after 100 ms, write 2 after 10
      // ms.
      view.postDelayed(new IdeologySearchTask(this, 1), 100L);
    } else if(id == R.id.iv_menu_write) {
      view.postDelayed(new IdeologySearchTask(this, 2), 10L);
    } else if(id == R.id.bt_search) {
      // The overlay is shown before task 3 is posted, so touches are blocked while the search
      // runs.
      showProgress();
      view.postDelayed(new IdeologySearchTask(this, 3), 10L);
    }
  }

  @Override
  public final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_ideology_search);
    getWindow().addFlags(8192);
    Window w = getWindow();
    if (Build.VERSION.SDK_INT >= 35) {
      WindowInsetsHelper.disableDecorFitsSystemWindows(w);
      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
      int statusBarHeight = 0;
      if (resourceId > 0) {
        statusBarHeight = getResources().getDimensionPixelSize(resourceId);
      }
      View statusBarView = new View(this);
      statusBarView.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
      lp.gravity = Gravity.TOP;
      ((FrameLayout) w.getDecorView()).addView(statusBarView, lp);
    } else {
      // Below API 35 the status bar colour is set directly on the window.
      w.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
    }
    this.overlay = findViewById(R.id.layout_loading_view);
    // Routing the overlay to onTouch lets it consume every touch while it is visible.
    this.overlay.setOnTouchListener(this);
    ImageView loadingView = (ImageView)findViewById(R.id.iv_loading);
    // A failed Glide load is caught and logged, so the screen still opens without the loading
    // image.
    try
    {
      ((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(new DrawableImageViewTarget(loadingView));
    }
    catch (IllegalArgumentException e)
    {
      e.printStackTrace();
    }
    View exitButton = findViewById(R.id.btn_exit);exitButton.setOnClickListener(this);exitButton.setOnTouchListener(this);
    View writeButton = findViewById(R.id.iv_menu_write);writeButton.setOnClickListener(this);writeButton.setOnTouchListener(this);
    // bt_search is not listed in onTouch, so its touch events reach the final fallback there.
    View searchButton = findViewById(R.id.bt_search);searchButton.setOnClickListener(this);searchButton.setOnTouchListener(this);
    
    // Each spinner is both a selection listener and a touch listener, so it takes part in the
    // shared touch lock.
    Spinner localSpinner1 = (Spinner)findViewById(R.id.sp_group_name);
    localSpinner1.setOnItemSelectedListener(this);
    localSpinner1.setOnTouchListener(this);
    Spinner localSpinner2 = (Spinner)findViewById(R.id.sp_si_do);
    localSpinner2.setOnItemSelectedListener(this);
    localSpinner2.setOnTouchListener(this);
    Spinner localSpinner3 = (Spinner)findViewById(R.id.sp_gu);
    localSpinner3.setOnItemSelectedListener(this);
    localSpinner3.setOnTouchListener(this);
    Spinner localSpinner4 = (Spinner)findViewById(R.id.sp_grade);
    localSpinner4.setOnItemSelectedListener(this);
    localSpinner4.setOnTouchListener(this);
    
    this.requestInProgress = false;
    // Starts with an empty result list before IdeologySearchTask code 0 is posted to run 20 ms
    // later.
    this.results = new ArrayList();
    
    this.overlay.postDelayed(new IdeologySearchTask(this, 0), 20L);
    
    HeightResizeListView listView = (HeightResizeListView)findViewById(R.id.list_search);
    listView.setOnItemClickListener(this);
    listView.setOnTouchListener(this);
    // The scroll listener is built with code 12 and a reference to this activity.
    listView.setOnScrollListener(new ListScrollListener(this, 12));
  }

  @Override
  public final void onDestroy()
  {
    super.onDestroy();
    
    if (this.groups != null)
    {
      this.groups.clear();
      this.groups = null;
    }
    
    if (this.siDoList != null)
    {
      this.siDoList.clear();
      this.siDoList = null;
    }
    
    if (this.guList != null)
    {
      this.guList.clear();
      this.guList = null;
    }
    
    if (this.results != null)
    {
      this.results.clear();
      this.results = null;
    }
    
    if (this.gradeList != null)
    {
      this.gradeList.clear();
      this.gradeList = null;
    }

    NhWithApp helper = NhWithApp.instance;
    // Also clears the app-wide preview cache and file cache, not only this screen's lists.
    helper.clearPreviewCache();
    NhWithApp.fileCache.clear();
  }

  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id)
  {
    
      // Only user type "E" gets a response to a tapped result; for anyone else the tap does
      // nothing.
      if (!NhWithApp.userType.equals("E"))
      {
        return;
      }
      
      // Posts a DeferredTapTask with the tapped position and code 25 to run 10 ms later.
      view.postDelayed(new DeferredTapTask(this, position, 25), 10L);
  }

  @Override
  public final void onItemSelected(AdapterView parent, View view, int position, long id)
  {
    int viewId = parent.getId();
    
    if (viewId == R.id.sp_group_name)
    {
      // Position 0 clears the group filter; any other position n picks groups[n-1], so position 1
      // is the first group.
      if (position == NO_SELECTION)
      {
        this.selectedGroupId = "";
        return;
      }
      
      IdeologyGroup item = null;
      
      if (this.groups != null)
      {
        try
        {
          item = (IdeologyGroup)this.groups.get(position - 1);
        }
        catch (IndexOutOfBoundsException localObject)
        {
          ((IndexOutOfBoundsException) localObject).printStackTrace();
        }
        
        // If groups is null or the index is out of range, selectedGroupId keeps its previous
        // value.
        if (item != null)
        {
          this.selectedGroupId = item.groupId;
        }
      }
      
      return;
    }
    
    if (viewId == R.id.sp_si_do)
    {
      if (this.siDoList != null)
      {
        String item = null;
        
        try
        {
          // The item is read even at position 0, so it can be compared with the current choice.
          item = (String)this.siDoList.get(position);
        }
        catch (IndexOutOfBoundsException localObject)
        {
          ((IndexOutOfBoundsException) localObject).printStackTrace();
        }
        
        if (item != null)
        {
          // Only a change does any work; picking the same name again does nothing.
          if (!item.equals(this.selectedSiDo))
          {
            
            this.showProgress();
            
            if (position == NO_SELECTION)
            {
              // At position 0 the filter becomes empty instead of the text shown in that first
              // entry.
              this.selectedSiDo = "";
            }
            else
            {
              this.selectedSiDo = item;
            }
            
            // Task 4 runs 10 ms later, after the overlay is already showing.
            view.postDelayed(new IdeologySearchTask(this, 4), 10);
          }
        }
      }
      return;
    }
    
    if (viewId == R.id.sp_gu)
    {
      if (position == NO_SELECTION)
      {
        this.selectedGu = "";
        return;
      }
      
      if (this.guList != null)
      {
        try
        {
          // The gu list is indexed directly by position; an index out of range keeps the previous
          // value.
          this.selectedGu = (String)this.guList.get(position);
        }
        catch (IndexOutOfBoundsException localObject)
        {
          ((IndexOutOfBoundsException) localObject).printStackTrace();
        }
      }
      return;
    }
    
    if (viewId == R.id.sp_grade)
    {
      // Stored raw and checked only when requestUsers runs.
      this.selectedGradePosition = position;
      return;
    }
    
    return;
  }

  @Override
  public final void onNothingSelected(AdapterView parent)
  {
    
  }

  @Override
  public final void onStart()
  {
    super.onStart();
    // Font scaling is applied again on every start.
    applyFontScale();
  }

  @Override
  public final void onStop()
  {
    super.onStop();
    // Cancelling the tagged requests means no responses arrive after the screen stops.
    NhWithApp.requestQueue.cancelAll(getString(R.string.tag_more_ideology));
  }

  @Override
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    int act = paramMotionEvent.getAction();
    int id = paramView.getId();
    // The loading overlay swallows every touch; otherwise only the view that
    // received ACTION_DOWN handles the rest of the gesture.
    if (id == R.id.layout_loading_view) {
      // The overlay consumes every event so nothing under it reacts while it is shown.
      return true;
    }
    if (id == R.id.btn_exit || id == R.id.iv_menu_write
        || id == R.id.sp_group_name || id == R.id.sp_si_do
        || id == R.id.sp_gu || id == R.id.sp_grade) {
    	// A first ACTION_DOWN takes the lock and returns false, so the button or spinner handles
    	// the press as usual; a press on a second view while one is held is consumed.
    	if (act == MotionEvent.ACTION_DOWN) {
    	      if (!this.touchHeld) {
    	        this.touchHeld = true;
    	        this.touchedViewId = id;
    	        return false;
    	      }
    	      return true;
    	    } else if (act == MotionEvent.ACTION_MOVE) {
    	    } else if ((act == MotionEvent.ACTION_UP) || (act == MotionEvent.ACTION_CANCEL)) {
    	      if (this.touchedViewId == id) {
    	        this.touchHeld = false;
    	        this.touchedViewId = NO_SELECTION;
    	        return false;
    	      }
    	    }
    	    // Returning false lets clicks and spinner popups go ahead normally.
    	    return false;
    }
    if (id == R.id.list_search) {
    	if (act == MotionEvent.ACTION_DOWN) {
	      if (!this.touchHeld) {
	    	  this.touchHeld = true;
	    	  this.touchedViewId = id;
	        return false;
	      }
	      return true;
	    } else if (act == MotionEvent.ACTION_MOVE) {
	      // Moves always pass through so the list can scroll; ACTION_UP or ACTION_CANCEL from a
	      // view that does not hold the lock is consumed, and so is any other action.
	      return false;
	    } else if ((act == MotionEvent.ACTION_UP) || (act == MotionEvent.ACTION_CANCEL)) {
	      if (this.touchedViewId == id) {
	        this.touchHeld = false;
	        this.touchedViewId = NO_SELECTION;
	        return false;
	      }
	      return true;
	    }
	    return true;
    }
    // Any other view falls through to Activity.onTouchEvent.
    return super.onTouchEvent(paramMotionEvent);
  }
}
