/*
 * Browses a tree of nodes one level at a time. Each level's node data is kept in nodeLevels and
 * the title picked at that level in categoryNames, both indexed by level with eleven slots.
 * requestNodes posts the user, device, token, node type and an optional URL-encoded node id to the
 * book endpoint, with an ActivityHolder carrying the requested level as the success listener.
 * showLevel rebuilds listItems from a level's files and then its child nodes and attaches a fresh
 * adapter, while goBackLevel frees the current level before showing the one above. Clicks are
 * posted as delayed ETaskBackAction or ETaskItemAction runnables, and onTouch shares touchLocked
 * and touchedId so only one control handles a gesture at a time.
 */
package com.brisabex.with.etask;

import app.work.constraints.WindowInsetsHelper;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.callbacks.GlideRequests;
import app.ui.FontScaleActivity;
import app.ui2.ETaskBackAction;
import app.ui2.ETaskItemAction;

import compat.ColorCompat;
import app.response.ActivityHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ETaskNodes;
import com.brisabex.with.data.PostItem;

import network.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import listener.UiErrorListener;

import util.UrlBuilder;

import app.adapter2.ArticleListAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class ETaskActivity extends FontScaleActivity implements AdapterView.OnItemClickListener {
   public ETaskNodes[] nodeLevels = null;
   public String[] categoryNames = null;
   public static final int INITIAL_LEVEL = 0;
   public int level = ETaskActivity.INITIAL_LEVEL;
   public String nodeType = null;
   public String userName = null;
   /**
    * Rows shown in the list, read by position in onItemClick: the current level's file items
    * first, then one PostItem per child node with nodeId set.
    */
   public ArrayList listItems = null;
   public boolean touchLocked = false;
   /**
    * Id of the view holding the touch lock, set together with touchLocked on ACTION_DOWN; 0 means
    * no view holds it.
    */
   public int touchedId = 0;

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_etask);
      // FLAG_SECURE: block screenshots and screen recording
      this.getWindow().addFlags(8192);
      Window window = this.getWindow();
      if (Build.VERSION.SDK_INT >= 35) {
         // On API 35+ a view of status bar height supplies the status bar colour
         WindowInsetsHelper.disableDecorFitsSystemWindows(window);
         int identifier = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
         // Falls back to 0 when the platform dimension is not found, which gives a zero-height
         // strip.
         int statusBarHeight = identifier > 0 ? this.getResources().getDimensionPixelSize(identifier) : 0;
         View statusBar = new View(this);
         statusBar.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));
         // -1 is MATCH_PARENT for the width, and gravity 48 is Gravity.TOP, which pins the strip
         // to the top of the decor view.
         FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, statusBarHeight);
         params.gravity = 48;
         ((FrameLayout) window.getDecorView()).addView(statusBar, params);
      } else {
         window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
      }
      this.overlay = this.findViewById(R.id.layout_loading_view);
      this.overlay.setOnTouchListener(this);
      ImageView loading = this.findViewById(R.id.iv_loading);
      // A failed Glide setup is only logged and leaves the loading image blank; the rest of
      // onCreate still runs.
      try {
         GlideRequests glide = (GlideRequests) Glide.with(this);
         glide.loadLoadingPlaceholder().into(new DrawableImageViewTarget(loading));
      } catch (IllegalArgumentException e) {
         e.printStackTrace();
      }
      View exit = this.findViewById(R.id.iv_exit);
      exit.setOnClickListener(this);
      exit.setOnTouchListener(this);
      View back = this.findViewById(R.id.iv_prev_level);
      back.setOnClickListener(this);
      back.setOnTouchListener(this);
      View search = this.findViewById(R.id.iv_search);
      search.setOnClickListener(this);
      search.setOnTouchListener(this);
      ListView list = this.findViewById(R.id.list_item);
      list.setOnItemClickListener(this);
      list.setOnTouchListener(this);
      Intent intent = this.getIntent();
      this.userName = intent.getStringExtra(this.getString(R.string.key_user_name));
      this.nodeType = intent.getStringExtra(this.getString(R.string.key_node_type));
      // Defaulted to an empty string so the title view shows nothing rather than null.
      if (this.userName == null) this.userName = "";
      ((TextView) this.findViewById(R.id.tv_title)).setText(this.userName);
      this.level = ETaskActivity.INITIAL_LEVEL;
      this.listItems = new ArrayList();
      // The posted runnable cannot run until onCreate has returned on the main thread, so the
      // arrays created below already exist when it fires.
      this.overlay.postDelayed(new ETaskBackAction(this, 0), 20L);
      // Eleven slots allow levels 0 to 10; the loops in onCreate and onDestroy assume this same
      // size.
      this.categoryNames = new String[11];
      this.nodeLevels = new ETaskNodes[11];
      for (int i = 0; i < 11; ++i) this.categoryNames[i] = null;
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      // Assumes onCreate ran, since nodeLevels is read without a null check; each level's lists
      // are emptied before the slot and then the whole array are dropped.
      for (int i = 0; i < 11; ++i) {
         ETaskNodes node = this.nodeLevels[i];
         if (node == null) continue;
         if (node.files != null) {
            node.files.clear();
            node.files = null;
         }
         if (node.nodes != null) {
            node.nodes.clear();
            node.nodes = null;
         }
         this.nodeLevels[i] = null;
      }
      this.nodeLevels = null;
      if (this.listItems != null) {
         this.listItems.clear();
         this.listItems = null;
      }
      this.categoryNames = null;
   }

   /**
    * With no node type, no request is sent and the overlay is hidden so the screen is not left
    * blocked.
    */
   public static void requestNodes(ETaskActivity activityContext, String requestNode, int requestLevel) {
      if (activityContext.nodeType == null) {
         activityContext.hideOverlay();
         return;
      }
      JSONObject postData = new JSONObject();
      try {
         postData.put("userId", NhWithApp.userId);
         postData.put("deviceId", NhWithApp.deviceId);
         postData.put("token", NhWithApp.instance.getStringSetting("token"));
         postData.put(activityContext.getString(R.string.key_node_type), activityContext.nodeType);
         // The node id is URL-encoded before it is placed in the JSON body; a null requestNode
         // leaves nodeId out of the body entirely.
         if (requestNode != null) postData.put("nodeId", URLEncoder.encode(requestNode, "UTF-8"));
      } catch (JSONException | UnsupportedEncodingException e) {
         activityContext.hideOverlay();
         e.printStackTrace();
         return;
      }
      final String url = UrlBuilder.build(NhWithApp.apiBaseUrl, activityContext.getString(R.string.api_book));
      // requestLevel is handed to the ActivityHolder success listener, so the response handling
      // happens there and not in this method.
      JsonRequest request = new JsonRequest(1, url, postData,
            new ActivityHolder(activityContext, requestLevel, 6),
            new UiErrorListener(activityContext, 7));
      request.setRetryPolicy(NhWithApp.retryPolicy);
      NhWithApp.requestQueue.add(request);
   }

   @Override
   public void onClick(View view) {
      // Each button posts an ETaskBackAction with its own code, 2 for exit, 3 for previous level
      // and 4 for search; exit waits 100 ms and the others 10 ms.
      int id = view.getId();
      if (id == R.id.iv_exit) {
         view.postDelayed(new ETaskBackAction(this, 2), 100L);
      } else if (id == R.id.iv_prev_level) {
         view.postDelayed(new ETaskBackAction(this, 3), 10L);
      } else if (id == R.id.iv_search) {
         view.postDelayed(new ETaskBackAction(this, 4), 10L);
      }
   }

   // Lets only one view at a time take a touch gesture
   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      int action = event.getAction();
      int touchedViewId = view.getId();
      // The loading overlay consumes every touch, so nothing under it reacts while it is shown.
      if (touchedViewId == R.id.layout_loading_view) {
         return true;
      } else if (touchedViewId == R.id.iv_exit || touchedViewId == R.id.iv_prev_level || touchedViewId == R.id.iv_search) {
         // The first ACTION_DOWN on any button takes the lock; a down on another control while the
         // lock is held is consumed and never reaches that view.
         if (action == MotionEvent.ACTION_DOWN) {
            if (!this.touchLocked) {
               this.touchLocked = true;
               this.touchedId = touchedViewId;
            } else return true;
         } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (this.touchedId == touchedViewId) {
               this.touchLocked = false;
               this.touchedId = 0;
            }
         }
      } else if (touchedViewId == R.id.list_item) {
         // The list uses the same lock, but it also consumes an unmatched up or cancel and every
         // action other than move. Only down, move and its own up or cancel reach the ListView.
         if (action == MotionEvent.ACTION_DOWN) {
            if (!this.touchLocked) {
               this.touchLocked = true;
               this.touchedId = touchedViewId;
            } else return true;
         } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (this.touchedId == touchedViewId) {
               this.touchLocked = false;
               this.touchedId = 0;
            } else return true;
         } else if (action != MotionEvent.ACTION_MOVE) return true;
      } else return super.onTouchEvent(event);
      // Returning false lets the view run its own click or scroll handling.
      return false;
   }

   public final void onItemClick(final AdapterView parent, View view, int i, long id) {
      if (parent.getId() == R.id.list_item) {
         // The position indexes listItems, which is the same list the adapter in showLevel was
         // built over. Rows without a nodeId come from the level's files; rows with one are child
         // nodes.
         PostItem clickedItem = (PostItem) this.listItems.get(i);
         if (clickedItem.nodeId == null) {
            view.postDelayed(new ETaskItemAction(this, clickedItem, 0), 10L);
         } else {
            // Records the chosen node's title at the current level before the next level is
            // entered, so updateCategoryPath can later join levels 0 to level-1 into the
            // breadcrumb.
            this.categoryNames[this.level] = clickedItem.title;
            // The overlay is shown only for node rows; file rows post their action without it.
            this.showOverlay();
            view.postDelayed(new ETaskItemAction(this, clickedItem, 1), 10L);
         }
      }
   }

   @Override
   public final void onBackPressed() {
      // Back leaves the activity only from level 0; at deeper levels a posted ETaskBackAction with
      // code 1 handles it instead.
      if (this.level == ETaskActivity.INITIAL_LEVEL) {
         super.onBackPressed();
      } else {
         this.overlay.postDelayed(new ETaskBackAction(this, 1), 10L);
      }
   }

   /**
    * Does nothing unless the current level has stored data. Example: at level 2 with names A and B
    * in slots 0 and 1, slot 2 is cleared, level becomes 1, and the breadcrumb shows just A.
    */
   public static void goBackLevel(ETaskActivity activityContext) {
      if (activityContext.nodeLevels != null) {
         if (activityContext.nodeLevels[activityContext.level] != null) {
            if (activityContext.nodeLevels[activityContext.level].files != null) {
               activityContext.nodeLevels[activityContext.level].files.clear();
               activityContext.nodeLevels[activityContext.level].files = null;
            }

            if (activityContext.nodeLevels[activityContext.level].nodes != null) {
               activityContext.nodeLevels[activityContext.level].nodes.clear();
               activityContext.nodeLevels[activityContext.level].nodes = null;
            }

            activityContext.nodeLevels[activityContext.level] = null;
            activityContext.categoryNames[activityContext.level] = null;
            activityContext.level = activityContext.level - 1;
            activityContext.showLevel(activityContext.level);
            activityContext.updateCategoryPath();
         }
      }
   }

   public final void updateCategoryPath() {
      StringBuilder builder = new StringBuilder();
      // Joins the names picked at levels 0 to level-1 with " > ". At level 2 with A and B this
      // gives "A > B"; at level 0 the loop does not run and the text is empty.
      for (int j = 0; j < this.level; ++j) {
         builder.append(this.categoryNames[j]);
         if (j != this.level - 1) builder.append(" > ");
      }
      ((TextView) this.findViewById(R.id.tv_category)).setText(builder.toString());
      builder.delete(0, builder.length());
   }

   public final void showLevel(int level) {
      View prevBtn = this.findViewById(R.id.iv_prev_level);
      View layoutLevel = this.findViewById(R.id.layout_level);
      View searchBtn = this.findViewById(R.id.iv_search);
      // Levels above the root show the back button and the breadcrumb row and hide search; the
      // root does the reverse and also blanks the breadcrumb text.
      if (level > 0) {
         if (prevBtn.getVisibility() == View.GONE) {
            prevBtn.setVisibility(View.VISIBLE);
         }

         if (layoutLevel.getVisibility() == View.GONE) {
            layoutLevel.setVisibility(View.VISIBLE);
         }

         if (searchBtn.getVisibility() == View.VISIBLE) {
            searchBtn.setVisibility(View.GONE);
         }
      } else {
         prevBtn.setVisibility(View.GONE);
         ((TextView) this.findViewById(R.id.tv_category)).setText("");
         layoutLevel.setVisibility(View.GONE);
         searchBtn.setVisibility(View.VISIBLE);
      }

      // A negative level only updates the buttons, because there is no slot to list.
      if (level < 0) {
         return;
      }

      if (!this.listItems.isEmpty()) {
         this.listItems.clear();
      }

      // nodeLevels[level] must already be set, because only its files and nodes lists are
      // null-checked here.
      if (this.nodeLevels[level].files != null && !this.nodeLevels[level].files.isEmpty()) {
         this.listItems.addAll(this.nodeLevels[level].files);
      }

      if (this.nodeLevels[level].nodes != null) {
         // Each child node becomes a new PostItem with only nodeId and title set; this is how
         // onItemClick tells nodes apart from files.
         for (int i = 0; i < this.nodeLevels[level].nodes.size(); ++i) {
            PostItem temp = new PostItem();
            temp.nodeId = this.nodeLevels[level].nodes.get(i).nodeId;
            temp.title = this.nodeLevels[level].nodes.get(i).nodeName;
            this.listItems.add(temp);
         }
      }

      // A fresh ArticleListAdapter is attached on every call, over the same listItems instance.
      BaseAdapter adapter = new ArticleListAdapter(this, this.listItems, 2);
      ListView list = this.findViewById(R.id.list_item);
      list.setAdapter(adapter);
      adapter.notifyDataSetChanged();
      adapter.notifyDataSetInvalidated();
   }
}
