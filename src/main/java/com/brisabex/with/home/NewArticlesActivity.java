/*
 * Shows a paged list of new board posts fetched from the server. onCreate resets the paging state
 * and posts NewArticlesAction mode 0. loadArticles builds the JSON request from listOffset and the
 * three time marks and hands its results to ArticlesCallback. Buttons, list taps and returned
 * results do no work inline; each posts a NewArticlesAction, DeferredTapTask or PostUpdateTask
 * with a mode code. The loading overlay and the loading flag mark a load in progress: stopLoading
 * clears both, onStop cancels the tagged request and sets reloadOnResume, and onResume starts the
 * load again. A "board.edit" receiver lives from onCreate to onDestroy, and pressActive with
 * pressViewId lets only one button be pressed at a time.
 */
package com.brisabex.with.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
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

import androidx.emoji2.text.DeferredTapTask;

import compat.ColorCompat;

import receiver.ActivityHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.view.HeightResizeListView;

import app.ui.FontScaleActivity;

import network.JsonRequest;

import java.util.ArrayList;

import listeners.ListScrollListener;

import app.callbacks.GlideRequests;

import util.UrlBuilder;
import util.ReceiverCompat;

import org.json.JSONException;
import org.json.JSONObject;

import app.task2.PostUpdateTask;

import app.home.ArticlesCallback;
import app.home.NewArticlesAction;
import app.home.PostListAdapter;

import app.work.constraints.WindowInsetsHelper;

public class NewArticlesActivity extends FontScaleActivity implements AdapterView.OnItemClickListener {
	public static final int DEFAULT_ZERO = 0;

	/**
	 * Raw list of loaded posts, created empty in onCreate and cleared and dropped in onDestroy.
	 */
	public ArrayList articles = null;
	/**
	 * The post that onActivityResult updates for request code 2001; it is cleared in onDestroy.
	 */
	public PostItem selectedPost = null;

	public int pendingCount = DEFAULT_ZERO;
	public int lastPosition = DEFAULT_ZERO;

	public ActivityHolder boardEditReceiver = null;

	public boolean refreshOnResume = false;
	public boolean reloadOnResume = false;
	
	/**
	 * Paging state sent by loadArticles: listOffset always, and the three time marks only when the
	 * contents are not being reset. All four are zeroed in onCreate before the first load.
	 */
	public int listOffset = DEFAULT_ZERO; 
	public long fromDttm = 0;
	public long toDttm = 0;
	public long currentDttm = 0;

	/**
	 * Press lock shared by the views handled in onTouch. pressActive is set on the first
	 * ACTION_DOWN and pressViewId records which view holds the lock, so only that view's lift
	 * releases it.
	 */
	public boolean pressActive = false;
	public int pressViewId = 0;
	/**
	 * Cleared by stopLoading when a load ends.
	 */
	public boolean loading = false;

	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView( R.layout.activity_new_articles );
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_SECURE );
		
		// 컬러스테이터스 설정
		Window winG = getWindow();
		// From Android 15 the window draws behind the status bar, so the bar colour is painted by
		// a view placed at the top of the decor view. That view is as tall as the system
		// status_bar_height dimension, or 0 if the dimension is missing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			WindowInsetsHelper.disableDecorFitsSystemWindows(winG);
			int statusBarHeight = 0;
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) statusBarHeight = getResources().getDimensionPixelSize(resourceId);
			View statusBar = new View(this);
			statusBar.setBackgroundColor( ColorCompat.getColor(NewArticlesActivity.this, R.color.status_bar_color) );
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
			params.gravity = Gravity.TOP;
			((FrameLayout) winG.getDecorView()).addView(statusBar, params);
		} else {
			winG.setStatusBarColor( ColorCompat.getColor(NewArticlesActivity.this, R.color.status_bar_color) );
		}

		// ------------------------------------------------------
		// 현재 액티비티 Overlay 화면 (loading) 설정 
		overlay = findViewById( R.id.layout_loading_view );
		// onTouch consumes every event on the overlay, which blocks the list and the buttons
		// during a load.
		overlay.setOnTouchListener(NewArticlesActivity.this);
		// ------------------------------------------------------

		ImageView loadingImageView = findViewById(R.id.iv_loading);
		try {
			((GlideRequests) Glide.with( NewArticlesActivity.this ))
					.loadLoadingPlaceholder()
					.into(new DrawableImageViewTarget(loadingImageView));
		} 
		catch( IllegalArgumentException e ) { e.printStackTrace(); }

		findViewById(R.id.btn_exit).setOnClickListener( NewArticlesActivity.this );
		// Each button has the activity as both click and touch listener. onTouch runs first, and
		// its true return on a second ACTION_DOWN keeps that button from clicking.
		findViewById(R.id.btn_exit).setOnTouchListener( NewArticlesActivity.this );
		
		findViewById(R.id.btn_refresh).setOnClickListener( NewArticlesActivity.this );
		findViewById(R.id.btn_refresh).setOnTouchListener( NewArticlesActivity.this );
		
		findViewById(R.id.btn_search).setOnClickListener( NewArticlesActivity.this );
		findViewById(R.id.btn_search).setOnTouchListener( NewArticlesActivity.this );

		HeightResizeListView articleListView = (HeightResizeListView) findViewById(R.id.list_article);
		articleListView.setOnItemClickListener( NewArticlesActivity.this );
		articleListView.setOnScrollListener(new ListScrollListener(NewArticlesActivity.this, 9));
		

		// --------------------------------------------
		// 서버에서 데이터 수신
		// --------------------------------------------
		showOverlay();
		
		// The overlay goes up before the first load is posted, and the paging state starts from
		// zero.
		listOffset = 0;
		fromDttm = 0;
		toDttm = 0;
		currentDttm = 0;
		
		articles = new ArrayList();

		// Mode 0 runs 20 ms later on the UI thread, after the setup in this method has finished.
		overlay.postDelayed( new NewArticlesAction( NewArticlesActivity.this , 0 ), 20 );

		// ----------------------------------------------------------------
		// BroadCast 수신 설정
		// ----------------------------------------------------------------
		IntentFilter intentFilterA = new IntentFilter();
		intentFilterA.addAction( "board.edit" );

		boardEditReceiver = new ActivityHolder( NewArticlesActivity.this , 7 );
		// Below Android 12 the receiver is registered directly; from Android 12 on, registration
		// goes through ReceiverCompat. Either way, onDestroy unregisters it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			registerReceiver( boardEditReceiver , intentFilterA );
		} else {
			ReceiverCompat.registerReceiver( NewArticlesActivity.this , boardEditReceiver , intentFilterA );
		}
		// ----------------------------------------------------------------
	}


	@Override
	public final void onResume() {
		super.onResume();

		// refreshOnResume is set only by openUrl, so this undoes that call's
		// incrementActivityCount exactly once when the user comes back.
		if( refreshOnResume ) {
			refreshOnResume = false;

			NhWithApp.decrementActivityCount();
		}

		// A list load cancelled by onStop is started again, as the refresh button does.
		if( reloadOnResume ) {
			reloadOnResume = false;

			showOverlay();
			overlay.postDelayed( new NewArticlesAction( NewArticlesActivity.this , 2 ), 10 );
		}
	}


	@Override
	public final void onStop() {
		super.onStop();

		// Stopping cancels any board-list request still in flight, so no callback arrives for a
		// hidden screen; the load is ended here and started again in onResume.
		NhWithApp.requestQueue.cancelAll( getString(R.string.tag_new_board_list)  );
		// A visible overlay means a load was still running when the activity stopped. Its request
		// has just been cancelled, so the overlay is taken down and the load is marked to restart
		// in onResume.
		if( overlay.getVisibility() == View.VISIBLE ) {
			stopLoading();
			reloadOnResume = true;
		}
	}


	@Override
	public final void onDestroy() {
		super.onDestroy();

		// Mode 5 runs on a new thread, off the UI thread.
		new Thread( new NewArticlesAction( NewArticlesActivity.this , 5 ) ).start();

		Context context = NewArticlesActivity.this;
		// Glide 메모리 캐시 삭제
		Glide.get( context ).clearMemory();

		if( articles != null ) {
			articles.clear();
			articles = null;
		}
		
		selectedPost = null;

		if( boardEditReceiver != null ) {
			unregisterReceiver( boardEditReceiver );
			boardEditReceiver = null;
		}
		
	}
	

	@Override
	public final void onActivityResult( int requestCode , int resultCode , Intent data ) {
		super.onActivityResult( requestCode , resultCode , data );

		String param_post_item = "";
		boolean param_remove_item = false;
		
		// Request code 1023 posts NewArticlesAction mode 4, but only on RESULT_OK. Code 2001
		// carries the edited post back as JSON together with a removal flag.
		switch( requestCode ) {
			case 1023 :
				if( resultCode == Activity.RESULT_OK ) {
					overlay.postDelayed( new NewArticlesAction( NewArticlesActivity.this , 4 ), 10 );
				}
				break;
			case 2001 :
				if( data != null ) {
					// The extra keys come from string resources, so the returning screen must use
					// the same resource values.
					param_post_item = data.getStringExtra( getString(R.string.key_item_post) );
					param_remove_item = data.getBooleanExtra( getString(R.string.key_item_remove) , false );

					if( param_post_item != null ) {
						PostItem newPostItem = (PostItem) UrlBuilder.fromJson( param_post_item , PostItem.class );
						// Nothing is copied or posted when either selectedPost or the parsed post
						// is null. Fields are copied into the existing selectedPost object instead
						// of replacing it, so any list holding that reference shows the new title
						// and counts. The post is marked read and PostUpdateTask mode 1 is posted
						// with the removal flag.
						if( selectedPost != null  && newPostItem != null  ) {
							// --------------------------------------
							// 필요한 경우 부모의 데이터를 변경 
							// --------------------------------------
							selectedPost.title = newPostItem.title;
							selectedPost.readCnt = newPostItem.readCnt;
							selectedPost.replyCnt = newPostItem.replyCnt;
							selectedPost.pinned = newPostItem.pinned;
							selectedPost.likeCnt = newPostItem.likeCnt;
							
							selectedPost.read = true;
							
							overlay.postDelayed( new PostUpdateTask( NewArticlesActivity.this , param_remove_item , 1 ), 10 );
						}
					}
				}

				// RESULT_OK is passed on to this activity's caller even when no post was updated.
				// For example, a 2001 result with RESULT_OK and a null Intent still calls
				// setResult.
				if( resultCode == Activity.RESULT_OK )
					setResult( Activity.RESULT_OK );
				break;
		}

	}


	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		
		// Each action is posted rather than run at once: exit waits 100 ms, refresh and search 10
		// ms.
		if( viewId == R.id.btn_exit ) {
			view.postDelayed(new NewArticlesAction( NewArticlesActivity.this , 1 ), 100);
			return;
		}
		else if( viewId == R.id.btn_refresh ) {
			// Refresh puts up the overlay before mode 2 runs, the same pair onResume uses to
			// restart a cancelled load.
			showOverlay();
			
			view.postDelayed(new NewArticlesAction( NewArticlesActivity.this , 2 ), 10);
			return;
		}
		else if( viewId == R.id.btn_search ) {
			view.postDelayed(new NewArticlesAction( NewArticlesActivity.this , 3 ), 10);
			return;
		}
		
	}
	

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		int actionCode = motionEvent.getAction();
		int viewId = view.getId();
		
		if( viewId == R.id.layout_loading_view ) {
			return true;
		}
		else if( viewId == R.id.btn_exit ) {
			// Example: a finger down on exit sets pressActive with exit's id. A second finger down
			// on refresh then returns true, consuming that gesture so refresh never clicks, and
			// refresh's lift leaves the lock alone because the ids differ. Returning false
			// otherwise lets the button's normal press and click handling go on.
			if( actionCode == MotionEvent.ACTION_DOWN ) {
				if( pressActive )
					return true;
				
				pressActive = true;
				pressViewId = view.getId();
				return false;
			}
			else if( actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_CANCEL ) {
				if( pressViewId == view.getId() ) {
					pressActive = false;
					pressViewId = 0;
				}
				return false;
			}
			else if( actionCode == MotionEvent.ACTION_MOVE ) {
				return false;
			}
			
			return false;
		}
		else if( viewId == R.id.btn_refresh ) {
			if( actionCode == MotionEvent.ACTION_DOWN ) {
				if( pressActive )
					return true;
				
				pressActive = true;
				pressViewId = view.getId();
				return false;
			}
			else if( actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_CANCEL ) {
				if( pressViewId == view.getId() ) {
					pressActive = false;
					pressViewId = 0;
				}
				return false;
			}
			else if( actionCode == MotionEvent.ACTION_MOVE ) {
				return false;
			}
			
			return false;
		}
		else if( viewId == R.id.btn_search ) {
			if( actionCode == MotionEvent.ACTION_DOWN ) {
				if( pressActive )
					return true;
				
				pressActive = true;
				pressViewId = view.getId();
				return false;
			}
			else if( actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_CANCEL ) {
				if( pressViewId == view.getId() ) {
					pressActive = false;
					pressViewId = 0;
				}
				return false;
			}
			else if( actionCode == MotionEvent.ACTION_MOVE ) {
				return false;
			}
			
			return false;
		}
		else if( viewId == R.id.list_article ) {
			// The list follows the same lock but consumes more. A lift or cancel that does not
			// match the lock holder returns true, as does any action not handled above.
			if( actionCode == MotionEvent.ACTION_DOWN ) {
				if( pressActive )
					return true;
				
				pressActive = true;
				pressViewId = viewId;
				return false;
			}
			else if( (actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_CANCEL) ) {
				if( pressViewId == viewId ) {
					pressActive = false;
					pressViewId = 0;
					return false;
				}
				return true;
			}
			else if( actionCode == MotionEvent.ACTION_MOVE ) {
				return false;
			}
			
			return true;
		}
		else
			return super.onTouchEvent( motionEvent );
		
	}


	@Override
	public final void onItemClick( AdapterView parent, View view , int i , long l) {
		// The tapped position goes to DeferredTapTask with mode 18, which runs 10 ms later on the
		// UI thread.
		view.postDelayed(new DeferredTapTask( NewArticlesActivity.this , i , 18 ), 10);
	}


	/**
	 * The list's adapter must be a PostListAdapter or the cast fails. notifyDataSetChanged is
	 * followed by notifyDataSetInvalidated, which tells observers the old data is no longer valid
	 * so the list rebuilds its views.
	 */
	public static void refreshAdapter(final NewArticlesActivity src) {
		
		HeightResizeListView articleListView = (HeightResizeListView) src.findViewById(R.id.list_article);
		PostListAdapter adapter = (PostListAdapter) articleListView.getAdapter();
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
		
	}

	
	public final void openUrl(String url) {
		Intent intent = new Intent( Intent.ACTION_VIEW , Uri.parse(url) );
		
		startActivity( intent );
		// startActivity throws ActivityNotFoundException when no app handles the URL, and then
		// neither the flag nor the counter changes. Otherwise both are set together, and onResume
		// decrements the counter once when the viewer returns.
		refreshOnResume = true;
		
		NhWithApp.incrementActivityCount();
	}

	
	/** Ends a list load: the overlay goes away and the next page may be requested. */
	public final void stopLoading() {
		hideOverlay();
		loading = false;
	}

	/**
	 * Builds the request body from the user, device and stored token, with empty group and board
	 * ids and the pinned flag false, asking for 20 posts from listOffset. The three time marks are
	 * added only when resetContents is false; for example, loadArticles(true) on the first page
	 * sends offset 0 and no time keys. If a put throws JSONException, the request is still sent
	 * with the keys added so far.
	 */
	public final void loadArticles( boolean resetContents ) {

		JSONObject baseObject = new JSONObject();
		try {
			baseObject.put( "userId" , NhWithApp.userId );
			baseObject.put( "deviceId" , NhWithApp.deviceId );
			baseObject.put( "token" , NhWithApp.instance.getStringSetting( "token" ) );
			baseObject.put( "groupId" , "" );
			baseObject.put( "boardId" , "" );
			baseObject.put( getString(R.string.board_pinned) , false );
			baseObject.put( getString(R.string.key_board_list_limit) , 20 );
			baseObject.put( getString(R.string.key_board_list_offset) , listOffset );

			if( !resetContents ) {
				baseObject.put( getString(R.string.key_group_board_from_dttm) , fromDttm );
				baseObject.put( getString(R.string.key_group_board_to_dttm) , toDttm );
				baseObject.put( getString(R.string.key_group_board_current_dttm) , currentDttm );
			}
		} 
		catch( JSONException e ) { e.printStackTrace(); }


		// Two ArticlesCallback objects, with modes 2 and 0, are passed as the request's callbacks.
		JsonRequest jsonRequest = new JsonRequest( 
			1 , 
			UrlBuilder.build( NhWithApp.apiBaseUrl , getString(R.string.api_post_articles) ) , 
			baseObject , 
			new ArticlesCallback(NewArticlesActivity.this , 2) , 
			new ArticlesCallback(NewArticlesActivity.this , 0) 
		);

		jsonRequest.setRetryPolicy(NhWithApp.retryPolicy);
		// onStop cancels the request by this tag, so the request must carry it.
		jsonRequest.setTag(getString(R.string.tag_new_board_list));
		
		NhWithApp.requestQueue.add( jsonRequest );
	}


}
