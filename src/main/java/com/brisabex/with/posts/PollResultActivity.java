/*
 * Shows poll results for one board article in a window that blocks screenshots. onCreate sets the
 * status bar color, reads the title, group, article and open-participation flag from the launching
 * Intent into public fields, and then posts a PollEvaluateRunnable with code 0. The exit button
 * posts the same runnable type with code 1. onDestroy empties and drops the evaluation object held
 * in the evaluation field.
 */
package com.brisabex.with.posts;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.callbacks2.PollEvaluateRunnable;

import compat.ColorCompat;

import com.brisabex.with.R;
import com.brisabex.with.data.PollEvaluation;

import app.work.constraints.WindowInsetsHelper;

import app.ui.FontScaleActivity;

public class PollResultActivity extends FontScaleActivity
{
    /**
     * Base for the integer codes passed to PollEvaluateRunnable: 0 after onCreate, 1 from the exit
     * button.
     */
    public static final int defaultValue = 0;
    public ListView listView = null;
    public PollEvaluation evaluation = null;
    public String groupId = "";
    public String articleId = "";
    public boolean chamyeoOpen = false;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll_result);

        /* set FLAG_SECURE */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        /* status bar 색상 변경 */
        Window w = getWindow();
        final int statusBarColor = ColorCompat.getColor(this, R.color.status_bar_color);
        // From API 35 (VANILLA_ICE_CREAM) the window stops fitting system windows, so a colored
        // View is drawn in the status bar strip instead of calling setStatusBarColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsHelper.disableDecorFitsSystemWindows(w);

            int androidStatusHeight;
            int imsiAndroid = getResources().getIdentifier("status_bar_height", "dimen", "android");
            // If the platform has no status_bar_height dimen, getIdentifier returns 0 and the
            // strip gets height 0, so it is not visible.
            if (imsiAndroid > 0) androidStatusHeight = getResources().getDimensionPixelSize(imsiAndroid);
            else androidStatusHeight = 0;

            View statusBarView = new View(this);
            statusBarView.setBackgroundColor(statusBarColor);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, androidStatusHeight);
            lp.gravity = Gravity.TOP;

            // The decor view is a FrameLayout on Android, so the strip can be pinned to the top
            // with gravity TOP over the content.
            FrameLayout decorView = (FrameLayout) w.getDecorView();
            decorView.addView(statusBarView, lp);
        }
        else w.setStatusBarColor(statusBarColor);

        // The activity receives this click; onClick below checks the view id.
        findViewById(R.id.iv_exit).setOnClickListener(this);
        listView = (ListView)findViewById(R.id.list_item);

        Intent it = getIntent();
        String boardTitle = it.getStringExtra(getString(R.string.board_item_title));
        if (boardTitle != null) ((TextView)findViewById(R.id.tv_board_title)).setText(boardTitle);

        // getStringExtra returns null when the extra is absent, which replaces the "" default.
        groupId = it.getStringExtra("groupId");
        articleId = it.getStringExtra("articleId");
        chamyeoOpen = it.getBooleanExtra(getString(R.string.board_poll_chamyeo_open), false);

        // Posting through the list view delays the runnable until onCreate has returned and the
        // fields above are set.
        listView.postDelayed(new PollEvaluateRunnable(this, defaultValue), 20);
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        if (evaluation != null) {
            // Clears the inner evaluation collection before the reference is dropped.
            if (evaluation.evaluation != null) evaluation.evaluation.clear();
            evaluation = null;
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.iv_exit) {
            // The 100 ms delay lets the click feedback show before the runnable with code 1 runs.
            v.postDelayed(new PollEvaluateRunnable(this, defaultValue + 1), 100);
        }
    }

    @Override
    public final void onStart() { super.onStart(); applyFontScale(); }
}
