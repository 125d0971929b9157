/*
 * Searches one node type by keyword and lists the results in pages. startSearch checks nodeType
 * and the keyword, then resets the paging state (offset, preTotal, searchResults and hasMore)
 * before requestSearch posts user, device, token, node type, keyword, a limit of 20, offset and
 * preTotal to the search endpoint. Both the success side and the error side of that request go to
 * ArticleSearchListener instances, and a ListScrollListener receives the list's scroll events.
 * Clicks post delayed SearchActivityAction or DeferredTapTask runnables, and onTouch shares
 * touchLocked and touchedId so only one control handles a gesture at a time.
 */
package com.brisabex.with.etask;

import app.work.constraints.WindowInsetsHelper;

import util.JsonMapperProvider;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.emoji2.text.DeferredTapTask;

import app.callbacks.GlideRequests;
import app.ui.FontScaleActivity;
import app.ui2.ArticleSearchListener;
import app.ui2.EditorActionHandler;
import app.ui2.SearchActivityAction;

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.view.HeightResizeListView;

import network.JsonRequest;

import java.util.ArrayList;

import listeners.ListScrollListener;

import util.UrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class ETaskSearchActivity extends FontScaleActivity implements AdapterView.OnItemClickListener {
   public static final int INITIAL_STATE = 0;
   public String nodeType = null;
   public ArrayList searchResults = null;
   /**
    * Paging cursor sent as the offset; startSearch resets it to 0 for each new keyword.
    */
   public int offset = 0;
   /**
    * Sent with every request and reset to 0 together with offset.
    */
   public int preTotal = 0;
   /**
    * Holds the last keyword accepted by startSearch.
    */
   public String searchKeyword = "";
   public String userName = null;
   public boolean touchLocked = false;
   public int touchedId = 0;
   public boolean hasMore = false;

   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      this.setContentView(R.layout.activity_etask_search);
      // FLAG_SECURE: block screenshots and screen recording
      this.getWindow().addFlags(8192);
      Window window = this.getWindow();
      if(Build.VERSION.SDK_INT >= 35) {
         // On API 35+ a view of status bar height supplies the status bar colour
         WindowInsetsHelper.disableDecorFitsSystemWindows(window);
         int identifier = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
         int statusBarHeight = identifier > 0 ? this.getResources().getDimensionPixelSize(identifier) : 0;
         View statusBar = new View(this);
         statusBar.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));
         FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, statusBarHeight);
         params.gravity = 48;
         ((FrameLayout)window.getDecorView()).addView(statusBar, params);
      }
      else {
         window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
      }
      Intent intent = this.getIntent();
      if(intent != null) {
         this.userName = intent.getStringExtra(this.getString(R.string.key_user_name));
         this.nodeType = intent.getStringExtra(this.getString(R.string.key_node_type));
      }
      // Without a user name the title is just the search label; otherwise it is the name and the
      // label joined by a space.
      if(this.userName == null) {
         ((TextView)this.findViewById(R.id.tv_title)).setText(R.string.search);
      }
      else {
         TextView title = this.findViewById(R.id.tv_title);
         JsonMapperProvider.setJoinedText(this.userName, " ", this.getString(R.string.search), title);
      }
      View exit = this.findViewById(R.id.btn_exit);
      exit.setOnClickListener(this);
      exit.setOnTouchListener(this);
      View search = this.findViewById(R.id.iv_search);
      search.setOnClickListener(this);
      search.setOnTouchListener(this);
      EditText keyword = this.findViewById(R.id.et_title);
      keyword.setSingleLine(true);
      keyword.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
      keyword.setOnEditorActionListener(new EditorActionHandler(this, keyword, 1));
      HeightResizeListView list = this.findViewById(R.id.list_article);
      list.setOnItemClickListener(this);
      list.setOnScrollListener(new ListScrollListener(this, 1));
      this.searchResults = new ArrayList();
      this.hasMore = false;
      this.overlay = this.findViewById(R.id.layout_loading_view);
      this.overlay.setOnTouchListener(this);
      ImageView loading = this.findViewById(R.id.iv_loading);
      try {
         GlideRequests glide = (GlideRequests)Glide.with(this);
         glide.loadLoadingPlaceholder().into(new DrawableImageViewTarget(loading));
      }
      catch(IllegalArgumentException e) { e.printStackTrace(); }
      return;
   }

   public void onClick(View view) {
      int viewId = view.getId();
      if(viewId == R.id.btn_exit) {
         view.postDelayed(new SearchActivityAction(this, 0), 100L);
      }
      else if(viewId == R.id.iv_search) {
         EditText keyword = this.findViewById(R.id.et_title);
         // The keyboard is hidden at once, and the click's work runs 10 ms later through
         // SearchActivityAction with code 1.
         NhWithApp.instance.hideKeyboard(keyword);
         view.postDelayed(new SearchActivityAction(this, 1), 10L);
      }
      return;
   }

   // Lets only one view at a time take a touch gesture
   public final boolean onTouch(View view, MotionEvent event) {
      int action = event.getAction();
      int viewId = view.getId();
      // The loading overlay consumes every touch while it is shown.
      if(viewId == R.id.layout_loading_view) {
         return true;
      }
      else if(viewId != R.id.btn_exit && viewId != R.id.iv_search) {
         if(viewId == R.id.list_article) {
            // The list takes the lock on down and releases it only on its own up or cancel. Move
            // always passes through, and any other action is consumed.
            if(action == MotionEvent.ACTION_DOWN) {
               if(!this.touchLocked) {
                  this.touchLocked = true;
                  this.touchedId = viewId;
                  return false;
               }
               else {
                  return true;
               }
            }
            else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
               if(this.touchedId == viewId) {
                  this.touchLocked = false;
                  this.touchedId = 0;
                  return false;
               }
               else {
                  return true;
               }
            }
            else {
               return action != MotionEvent.ACTION_MOVE;
            }
         }
      }
      else {
         // A button down while another control holds the lock is consumed. An up from a button
         // that does not own the lock is not consumed; it falls through to onTouchEvent.
         if(action == MotionEvent.ACTION_DOWN) {
            if(!this.touchLocked) {
               this.touchLocked = true;
               this.touchedId = viewId;
               return false;
            }
            else {
               return true;
            }
         }
         else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if(this.touchedId == viewId) {
               this.touchLocked = false;
               this.touchedId = 0;
               return false;
            }
         }
      }
      return super.onTouchEvent(event);
   }

   public final void onDestroy() {
      super.onDestroy();
      if(this.searchResults != null) {
         this.searchResults.clear();
         this.searchResults = null;
      }
      return;
   }

   public static void startSearch(ETaskSearchActivity activityContext) {
      // A null nodeType shows a data error toast and sends no request.
      if(activityContext.nodeType == null) {
         NhWithApp.showAppToast(activityContext.getString(R.string.data_error));
      }
      else {
         EditText titleInput = activityContext.findViewById(R.id.et_title);
         String val = JsonMapperProvider.getTrimmedText(titleInput);
         if(val.isEmpty()) {
            NhWithApp.showAppToast(activityContext.getString(R.string.msg_title_hint));
         }
         else {
            // Each new keyword restarts paging from offset 0 with an empty result list before the
            // first request is sent.
            activityContext.showOverlay();
            activityContext.searchKeyword = val;
            activityContext.offset = 0;
            activityContext.preTotal = 0;
            activityContext.searchResults.clear();
            activityContext.hasMore = false;
            activityContext.requestSearch(activityContext.searchKeyword);
         }
      }
      return;
   }

   public final void requestSearch(String keyword) {
      final NhWithApp app = NhWithApp.instance;
      JSONObject postData = new JSONObject();
      int currentOffset = this.offset;
      try {
        postData.put("userId", NhWithApp.userId);
        postData.put("deviceId", NhWithApp.deviceId);
        postData.put("token", app.getStringSetting("token"));
        postData.put(this.getString(R.string.key_node_type), this.nodeType);
        // The keyword is trimmed again here because requestSearch accepts any string.
        postData.put(this.getString(R.string.key_search_user), keyword.trim());
        // The page size sent as the limit is fixed at 20.
        postData.put(this.getString(R.string.key_board_list_limit), 20);
        postData.put(this.getString(R.string.key_board_list_offset), currentOffset);
        postData.put(this.getString(R.string.key_board_list_preTotal), this.preTotal);
      }
      catch(JSONException e) {
         this.hideOverlay();
         return;
      }
      final String url = UrlBuilder.build(NhWithApp.apiBaseUrl, this.getString(R.string.api_book_search));
      // Separate ArticleSearchListener instances handle the response and the error.
      JsonRequest request = new JsonRequest(1, url, postData, new ArticleSearchListener(this), new ArticleSearchListener(this));
      request.setRetryPolicy(NhWithApp.retryPolicy);
      NhWithApp.requestQueue.add(request);
      return;
   }

   public final void onItemClick(AdapterView parent, View view, final int position, long id) {
      // The tap is posted 10 ms later as a DeferredTapTask carrying the row position and code 8.
      view.postDelayed(new DeferredTapTask(this, position, 8), 10L);
   }
}
