/*
 * Shows one article in a WebView and lets the user search its text. onCreate reads articleId and
 * an optional title from the intent. Without an article id it hides the loading overlay and skips
 * the rest of setup; otherwise it posts an ETaskMenuAction with code 0 and wires the search panel
 * and zoom. Button clicks post ETaskMenuAction runnables with codes 1 to 4. searchInArticle hides
 * the keyboard and the panel and then asks the WebView to find matches asynchronously, and
 * FindResultListener receives the results.
 */
package com.brisabex.with.etask;

import app.work.constraints.WindowInsetsHelper;

import util.JsonMapperProvider;

import app.callbacks.GlideRequests;
import app.leave.LongClickBlocker;
import app.leave.MultiModeWebViewClient;
import app.ui.FontScaleActivity;
import app.ui2.EditorActionHandler;
import app.ui2.ETaskMenuAction;
import app.ui2.FindResultListener;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;

public class ETaskItemViewActivity extends FontScaleActivity {
   public static final int INITIAL_STATE = 0;
   public String articleId = null;

   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      this.setContentView(R.layout.activity_etask_item_view);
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
      this.overlay = this.findViewById(R.id.layout_loading_view);
      this.overlay.setOnTouchListener(this);
      ImageView loading = this.findViewById(R.id.iv_loading);
      try {
         GlideRequests glide = (GlideRequests)Glide.with(this);
         glide.loadLoadingPlaceholder().into(new DrawableImageViewTarget(loading));
      }
      catch(IllegalArgumentException e) {
         e.printStackTrace();
      }
      View exit = this.findViewById(R.id.btn_exit);
      exit.setOnClickListener(this);
      exit.setOnTouchListener(this);
      View search = this.findViewById(R.id.iv_search);
      search.setOnClickListener(this);
      search.setOnTouchListener(this);
      WebView contents = this.findViewById(R.id.wv_contents);
      // Colour 0 is fully transparent, so the layout background shows behind the page.
      contents.setBackgroundColor(0);
      contents.setWebViewClient(new MultiModeWebViewClient(this, 4));
      contents.setOnLongClickListener(new LongClickBlocker(5));
      // Match results from findAllAsync in searchInArticle are delivered to this listener.
      contents.setFindListener(new FindResultListener(this));
      Intent intent = this.getIntent();
      if(intent != null) {
         this.articleId = intent.getStringExtra("articleId");
         String title = intent.getStringExtra(this.getString(R.string.board_item_title));
         // When the extra is missing, the title view keeps its layout text.
         if(title != null) ((TextView)this.findViewById(R.id.tv_title)).setText(title);
      }
      // Without an article id the screen stays open, but the search panel and zoom are never set
      // up. The overlay is removed so it does not keep consuming touches.
      if(this.articleId == null) {
         this.hideOverlay();
         return;
      }
      // Posted 20 ms later on the overlay, so it runs only after onCreate has returned.
      this.overlay.postDelayed(new ETaskMenuAction(this, 0), 20L);
      this.findViewById(R.id.layout_search).setOnTouchListener(this);
      View btnSearch = this.findViewById(R.id.tv_search);
      btnSearch.setOnClickListener(this);
      btnSearch.setOnTouchListener(this);
      View btnCancel = this.findViewById(R.id.tv_cancel);
      btnCancel.setOnClickListener(this);
      btnCancel.setOnTouchListener(this);
      EditText keyword = this.findViewById(R.id.et_search);
      keyword.setSingleLine(true);
      keyword.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
      keyword.setOnEditorActionListener(new EditorActionHandler(this, keyword, 0));
      WebSettings webSettings = contents.getSettings();
      // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
      webSettings.setSupportZoom(true);
      webSettings.setBuiltInZoomControls(true);
      webSettings.setDisplayZoomControls(false);
      return;
   }

   public void onClick(View view) {
      int viewId = view.getId();
      if(viewId == R.id.btn_exit) {
         view.postDelayed(new ETaskMenuAction(this, 1), 100L);
      }
      else if(viewId == R.id.iv_search) {
         view.postDelayed(new ETaskMenuAction(this, 2), 10L);
      }
      else if(viewId == R.id.tv_search) {
         view.postDelayed(new ETaskMenuAction(this, 3), 10L);
      }
      else if(viewId == R.id.tv_cancel) {
         view.postDelayed(new ETaskMenuAction(this, 4), 10L);
      }
      return;
   }

   public final boolean onTouch(View view, MotionEvent event) {
      int viewId = view.getId();
      // Touches on the loading overlay and on the search panel are consumed so they do not reach
      // the page underneath; every other view goes to the activity's onTouchEvent.
      if(viewId != R.id.layout_loading_view && viewId != R.id.layout_search) {
         return super.onTouchEvent(event);
      }
      else {
         return true;
      }
   }

   public final void onBackPressed() {
      View layout = this.findViewById(R.id.layout_search);
      // Back first closes an open search panel and leaves the activity only when the panel is
      // already hidden.
      if(layout.getVisibility() == View.VISIBLE) {
         this.closeSearch();
      }
      else {
         super.onBackPressed();
      }
      return;
   }

   public final void closeSearch() {
      EditText switchVisibility = this.findViewById(R.id.et_search);
      NhWithApp.instance.hideKeyboard(switchVisibility);
      this.findViewById(R.id.layout_search).setVisibility(View.GONE);
      // The field is cleared so the panel opens empty next time.
      switchVisibility.setText("");
      this.hideOverlay();
      return;
   }

   public static void searchInArticle(ETaskItemViewActivity activityContext) {
     EditText keyword = activityContext.findViewById(R.id.et_search);
     String val = JsonMapperProvider.getTrimmedText(keyword);
     // An empty result from getTrimmedText only shows a hint toast and starts no search.
     if(val.isEmpty()) {
        NhWithApp.showAppToast(activityContext.getString(R.string.e_task_search_des));
     }
     else {
        activityContext.showOverlay();
        NhWithApp.instance.hideKeyboard(keyword);
        // The keyword was read into val before closeSearch clears the field, so the find below
        // still uses it.
        activityContext.closeSearch();
        ((WebView)activityContext.findViewById(R.id.wv_contents)).findAllAsync(val);
     }
     return;
   }
}
