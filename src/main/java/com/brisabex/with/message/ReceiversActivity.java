/*
 * Shows a screen for message receivers. onCreate sets up the window and the status bar colour,
 * reads fixChoice from the launching intent, and wires the exit button and the receiver list to
 * this activity's click and touch handlers. It then posts a UriAction with code 0 to run 30 ms
 * later. updateTitle puts the receivers count into the title and needs receivers to be set first.
 * Both wired views share one touch lock (touchHeld, touchedViewId), so a touch on one is ignored
 * while the other is tracking a gesture, and onDestroy empties receivers.
 */
package com.brisabex.with.message;

import app.work.constraints.WindowInsetsHelper;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import compat.ColorCompat;

import com.brisabex.with.R;

import java.util.ArrayList;
import java.util.Locale;

import actions.UriAction;

public class ReceiversActivity extends Activity
  implements View.OnClickListener, View.OnTouchListener
{
  /**
   * Value written back into touchedViewId when a gesture ends, meaning no view holds the touch
   * lock.
   */
  public static final int NO_ID = 0;
  /**
   * Its size feeds the title; onDestroy clears it and sets it to null.
   */
  public ArrayList receivers = null;
  public boolean fixChoice = false;

  /**
   * touchHeld is true from the ACTION_DOWN that takes the lock until ACTION_UP or ACTION_CANCEL on
   * the same view, and touchedViewId records which view took it.
   */
  public boolean touchHeld = false;
  public int touchedViewId = 0;

  public final void updateTitle()
  {
    TextView localTextView = (TextView)findViewById(R.id.tv_title);
    Object[] arrayOfObject = new Object[2];
    arrayOfObject[0] = getString(R.string.choice_receivers);
    arrayOfObject[1] = Integer.valueOf(this.receivers.size());
    // With 1234 receivers and a locale that groups digits with commas, %,d gives "label (1,234)";
    // receivers must be non-null here or size() throws.
    localTextView.setText(String.format(Locale.getDefault(), "%s (%,d)", arrayOfObject));
  }

  @Override
  public void onClick(View view)
  {
    // Only the exit button acts, and it posts UriAction code 1 to run 100 ms later instead of
    // running it inside the click.
    if (view.getId() == R.id.iv_group_box_exit)
      view.postDelayed(new UriAction(this, 1), 100L);
  }

  @Override
  public final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // requestWindowFeature must run before setContentView, or the framework throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_receivers);
    getWindow().clearFlags(2);
    getWindow().addFlags(8192);
    Window w = getWindow();
    // On API 35 and up the decor no longer fits system windows, so a coloured view the height of
    // the status bar is added at the top of the decor to paint behind it.
    if (Build.VERSION.SDK_INT >= 35) {
      WindowInsetsHelper.disableDecorFitsSystemWindows(w);
      // If the platform dimen is not found, the height stays 0 and the added view takes no space.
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
    // Defaults to false when the intent carries no such extra.
    this.fixChoice = getIntent().getBooleanExtra(getString(R.string.key_choice_fix_i), false);
    View localView = findViewById(R.id.iv_group_box_exit);
    localView.setOnClickListener(this);
    localView.setOnTouchListener(this);
    ((ListView) findViewById(R.id.list_receiver)).setOnTouchListener(this);
    // Posting delays the first UriAction until after onCreate returns and the layout is set.
    localView.postDelayed(new UriAction(this, 0), 30L);
  }

  @Override
  public final void onDestroy()
  {
    super.onDestroy();
    if (this.receivers != null)
    {
      this.receivers.clear();
      this.receivers = null;
    }
  }

  @Override
  public final void onPause()
  {
    super.onPause();
  }

  @Override
  public final void onResume()
  {
    super.onResume();
  }

  @Override
  public final void onStart()
  {
    super.onStart();
  }

  @Override
  public final void onStop()
  {
    super.onStop();
  }

  @Override
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    int act = paramMotionEvent.getAction();
    int id = paramView.getId();
    // Only the view that received ACTION_DOWN handles the rest of the gesture.
    if (id == R.id.iv_group_box_exit) {
	    if (act == MotionEvent.ACTION_DOWN) {
	      // A first ACTION_DOWN takes the lock; returning false lets the button go on to its
	      // normal press and click handling.
	      if (!this.touchHeld) {
	        this.touchHeld = true;
	        this.touchedViewId = id;
	        return false;
	      }
	      // Another view already holds the lock, so this press is consumed and the button never
	      // sees it.
	      return true;
	    } else if (act == MotionEvent.ACTION_MOVE) {
	    } else if ((act == MotionEvent.ACTION_UP) || (act == MotionEvent.ACTION_CANCEL)) {
	      // Only the view that took the lock releases it, and the release returns false so the
	      // click can still fire.
	      if (this.touchedViewId == id) {
	        this.touchHeld = false;
	        this.touchedViewId = NO_ID;
	        return false;
	      }
	    }
	    return false;
    } else if (id == R.id.list_receiver) {
	    if (act == MotionEvent.ACTION_DOWN) {
	      if (!this.touchHeld) {
	    	  this.touchHeld = true;
	    	  this.touchedViewId = id;
	        return false;
	      }
	      // The list holds the same lock, but it consumes more: ACTION_DOWN while locked,
	      // ACTION_UP or ACTION_CANCEL from a view that does not hold the lock, and any other
	      // action.
	      return true;
	    } else if (act == MotionEvent.ACTION_MOVE) {
	      // Moves always pass through so the list can scroll.
	      return false;
	    } else if ((act == MotionEvent.ACTION_UP) || (act == MotionEvent.ACTION_CANCEL)) {
	      if (this.touchedViewId == id) {
	        this.touchHeld = false;
	        this.touchedViewId = NO_ID;
	        return false;
	      }
	      return true;
	    }
	    return true;
    }
    // Views not handled above fall through to Activity.onTouchEvent.
    return super.onTouchEvent(paramMotionEvent);
  }
}
