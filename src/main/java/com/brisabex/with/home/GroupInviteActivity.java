/*
 * Shows a group invitation screen: it reads a group id and invite code from intent extras or from
 * the query of a "join" scheme URI. It then leaves loading and display to GroupInviteRunnable,
 * posted with mode 0 once the views are bound. A loading overlay swallows touches while it is
 * shown. The exit button and the back key both end in onBackPressed, which broadcasts a return to
 * the main view within this package unless an upgrade is required. On destroy, GroupInviteRunnable
 * runs with mode 1 on a new thread, Glide's memory cache is cleared and any held group bitmap is
 * recycled.
 */
package com.brisabex.with.home;

import app.home.GroupInviteRunnable;

import app.ui.FontScaleActivity;

import app.work.constraints.WindowInsetsHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;

import app.callbacks.GlideRequests;

public class GroupInviteActivity extends FontScaleActivity {
	public static final int DEFAULT_VALUE = 0;
	public static final int DEFAULT_ZERO = 0;
	
	public ImageView groupPictureView = null;

	public TextView groupNameView = null;
	public TextView descView = null;

	public String groupId = "";
	public String inviteCode = "";
	
	public Bitmap groupBitmap = null;
	

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_group_invite);
		// FLAG_SECURE keeps this screen out of screenshots and screen recordings.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		// 컬러스테이터스 설정
		Window winG = getWindow();
		// On Android 15 and later the window is drawn behind the status bar. A plain view as tall
		// as the system status_bar_height dimension is therefore laid over the top of the decor
		// view in the status bar colour. If that dimension is not found, the view's height stays
		// 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			WindowInsetsHelper.disableDecorFitsSystemWindows(winG);
			int statusBarHeight = 0;
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) statusBarHeight = getResources().getDimensionPixelSize(resourceId);
			View statusBar = new View(this);
			statusBar.setBackgroundColor( ColorCompat.getColor(GroupInviteActivity.this, R.color.status_bar_color) );
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
			params.gravity = Gravity.TOP;
			((FrameLayout) winG.getDecorView()).addView(statusBar, params);
		} else {
			winG.setStatusBarColor(ColorCompat.getColor(GroupInviteActivity.this, R.color.status_bar_color));
		}

		// ------------------------------------------------------
		// 현재 액티비티 Overlay 화면 (loading) 설정 
		overlay = findViewById(R.id.layout_loading_view);
		// The activity is the overlay's touch listener; onTouch consumes every event on it, so
		// nothing under the loading view reacts.
		overlay.setOnTouchListener(GroupInviteActivity.this);
		// ------------------------------------------------------

		ImageView loadingImageView = findViewById(R.id.iv_loading);
		try {
			((GlideRequests) Glide.with(GroupInviteActivity.this))
					.loadLoadingPlaceholder()
					.into(new DrawableImageViewTarget(loadingImageView));
		} 
		catch( IllegalArgumentException e ) { e.printStackTrace(); }

		// ----------------------------------------------
		// 파라미터 처리
		groupBitmap = null;

		Intent intent = getIntent();
		if( intent != null ) {
			Uri uri = intent.getData();
			// Without a data URI the values come from extras, and getStringExtra returns null for
			// a missing extra, so either field can become null. A URI with any scheme other than
			// "join" leaves both fields as empty strings.
			if( uri == null ) {
				groupId = intent.getStringExtra( "groupId" );
				inviteCode = intent.getStringExtra( "inviteCode" );
			}
			else if( "join".equals( uri.getScheme()) ) {
				// getQueryParameter throws UnsupportedOperationException on an opaque URI, one
				// with no "//" after the scheme; the field then keeps its empty string.
				try {
					groupId = uri.getQueryParameter( "groupId" );
				}
				catch( UnsupportedOperationException e ) { e.printStackTrace(); }
				try {
					inviteCode = uri.getQueryParameter( "inviteCode" );
				}
				catch( UnsupportedOperationException e ) { e.printStackTrace(); }
			}
		}
		// ----------------------------------------------

		findViewById(R.id.btn_exit).setOnClickListener(GroupInviteActivity.this);

		groupPictureView = findViewById(R.id.iv_group_picture);

		groupNameView = findViewById(R.id.tv_group_name);
		// Posting with a 20 ms delay runs the runnable on the UI thread after onCreate returns, so
		// descView, assigned below, is already set when it runs.
		groupNameView.postDelayed(new GroupInviteRunnable(GroupInviteActivity.this, 0), 20);

		descView = findViewById(R.id.tv_desc);
	}


	@Override
	public final void onDestroy() {
		super.onDestroy();

		// Mode 1 runs on a new thread, off the UI thread.
		new Thread( new GroupInviteRunnable(GroupInviteActivity.this, 1) ).start();

		// Glide 메모리 캐시 삭제
		Context context = GroupInviteActivity.this;
		Glide.get(context).clearMemory();

		if( groupBitmap != null ) {
			// recycle frees the pixel memory at once, and the field is reset so later code sees
			// null instead of a recycled bitmap.
			groupBitmap.recycle();
			groupBitmap = null;
		}

	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if( viewId == R.id.btn_exit ) {
			onBackPressed();
		}
	}
	
	
	/** Leaves the invitation screen the way the back key does. */
	public final void closeScreen() {
		onBackPressed();
	}

	@Override
	public final void onBackPressed() {
		// The broadcast names this package, so only this app's receivers get it.
		if( !NhWithApp.upgradeRequired ) {
			Intent intent = new Intent( "com.brisabex.with.EXTERNAL_VIEW_MAIN" );
			intent.setPackage( getPackageName() );
			GroupInviteActivity.this.sendBroadcast( intent );
		}
		
		super.onBackPressed();
	}
	
	
	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		int viewId = view.getId();

		// Returning true consumes touches on the loading overlay; every other view falls back to
		// the activity's own touch handling.
		if( viewId == R.id.layout_loading_view )
			return true;
		else
			return super.onTouchEvent(motionEvent);
		
	}

}
