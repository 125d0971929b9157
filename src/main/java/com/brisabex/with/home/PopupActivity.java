/*
 * Shows up to seven popup images, parsed from a JSON extra, in a pager built from two ImageViews
 * that take turns. The next image is loaded into the hidden view, which slides in while the
 * visible one slides out. onTouch records where a press on an image began. On lift, handleSwipe
 * treats it as a tap, moves back one image, or moves forward through showCurrentPopup; each move
 * updates the indicators, the right button and the close view. The press lock lives in NhWithApp's
 * pendingStorageFlag and lastRequestCode, so it is shared with the rest of the app. Button actions
 * and teardown go through PopupActionTask with mode codes.
 */
package com.brisabex.with.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.PopUps;

import app.callbacks.GlideRequests;

import util.UrlBuilder;

import app.home.PopupActionTask;

public class PopupActivity extends Activity implements View.OnClickListener , View.OnTouchListener , CompoundButton.OnCheckedChangeListener {
	public static final int DEFAULT_ZERO = 0;
	
	/**
	 * Equals the number of indicator views, so popupCount is capped to it.
	 */
	public final int maxItems = 7;

	/**
	 * handleSwipe and showCurrentPopup load into whichever of these two views is not currently
	 * visible and then swap them.
	 */
	public final ImageView[] popupImages = new ImageView[2];
	public final TextView[] indicatorViews = new TextView[maxItems];

	public Animation enterFromLeft = null;
	public Animation exitToRight = null;

	public Animation enterFromRight = null;
	public Animation exitToLeft = null;
	
	public PopUps popUps = null;
	public int popupCount = 0;
	public int currentIndex = 0;
	
	public boolean pendingRefresh = false;

	/**
	 * X of the ACTION_DOWN on an image, compared in handleSwipe with the X of the lift.
	 */
	public float touchDownX = 0;
	
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		NhWithApp.sessionFlagA = true;
		
		// requestWindowFeature has to run before setContentView.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_popup );
		// Clearing FLAG_DIM_BEHIND leaves the content behind this window undimmed.
		getWindow().clearFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_SECURE );

		Intent intent = getIntent();
		String itemPopup = intent.getStringExtra( getString(R.string.key_item_popup) );
		
		if( itemPopup != null )  {
			// popupCount stays 0 if the extra is missing or yields no list. A list of 10 popups is
			// capped to 7, and popups 8 to 10 are never shown.
			popUps = (PopUps) UrlBuilder.fromJson( itemPopup, PopUps.class );
			if( popUps != null ) {
				if( popUps.listPopup != null ) {
					popupCount = popUps.listPopup.size();
					if( popupCount > maxItems )
						popupCount = maxItems;
				}
			}
		}
		currentIndex = 0;
		
		View layoutCloseView = (View) findViewById( R.id.v_close );
		
		findViewById( R.id.iv_exit ).setOnClickListener( PopupActivity.this );
		findViewById( R.id.cb_again_view ).setOnClickListener( PopupActivity.this );

		// The right button is shown only when there is more than one popup; otherwise the
		// indicator row is hidden.
		if( popupCount > 1 ) {
			View rightButtonView = (View) findViewById( R.id.tv_right );
			rightButtonView.setOnClickListener( PopupActivity.this );
			rightButtonView.setVisibility( View.VISIBLE );
		}
		else {
			findViewById( R.id.layout_indicator ).setVisibility( View.GONE );
		}
		
		enterFromLeft = AnimationUtils.loadAnimation( PopupActivity.this , android.R.anim.slide_in_left );
		exitToRight = AnimationUtils.loadAnimation( PopupActivity.this , android.R.anim.slide_out_right );
		
		enterFromRight = AnimationUtils.loadAnimation( PopupActivity.this , R.anim.slide_in_right );
		exitToLeft = AnimationUtils.loadAnimation( PopupActivity.this , R.anim.slide_out_left );

		popupImages[0] = (ImageView) findViewById( R.id.iv_pop_1 );
		popupImages[1] = (ImageView) findViewById( R.id.iv_pop_2 );

		popupImages[0].setOnTouchListener( PopupActivity.this );
		popupImages[1].setOnTouchListener( PopupActivity.this );

		indicatorViews[0] = (TextView) findViewById( R.id.tv_image_1 );
		indicatorViews[1] = (TextView) findViewById( R.id.tv_image_2 );
		indicatorViews[2] = (TextView) findViewById( R.id.tv_image_3 );
		indicatorViews[3] = (TextView) findViewById( R.id.tv_image_4 );
		indicatorViews[4] = (TextView) findViewById( R.id.tv_image_5 );
		indicatorViews[5] = (TextView) findViewById( R.id.tv_image_6 );
		indicatorViews[6] = (TextView) findViewById( R.id.tv_image_7 );
		
		
		// ---------------------------------------------
		// 표시할 이미지 데이터 준비
		// ---------------------------------------------
		if( popupCount > 0 ) {
			// With one popup, no indicator is shown and the close view appears at once. With
			// several, the close view stays hidden until showCurrentPopup reaches the last popup,
			// and one indicator is shown per popup with the first selected.
			if( popupCount == 1 ) {
				for( int i = 0 ; i < maxItems ; i++ ) {
					indicatorViews[i].setVisibility( View.GONE );
				}
				layoutCloseView.setVisibility( View.VISIBLE );
			}
			else {
				layoutCloseView.setVisibility( View.GONE );
				
				for( int i = 0 ; i < popupCount ; i++ ) {
					indicatorViews[i].setVisibility( View.VISIBLE );
				}
				for( int i = popupCount ; i < maxItems ; i++ ) {
					indicatorViews[i].setVisibility( View.GONE );
				}
				indicatorViews[0].setSelected( true );
			}
			// ---------------------------------------------

			String fImageUrl = UrlBuilder.build( NhWithApp.apiBaseUrl , popUps.listPopup.get(0).image );

			// popUps is non-null here, because popupCount is above 0 only after it parsed; the
			// first image always goes into popupImages[0].
			try {
				((GlideRequests) Glide.with(PopupActivity.this))
					.loadString(fImageUrl)
					.into(popupImages[0]);
			} 
			catch( IllegalArgumentException e ) { e.printStackTrace(); }
		}
		else {
			// With no popups every indicator is hidden and no image is loaded.
			for( int i = 0 ; i < maxItems ; i++ ) {
				indicatorViews[i].setVisibility( View.GONE );
			}
		}

	}


	@Override
	public final void onStart() {
		super.onStart();
	}
	

	@Override
	public final void onResume() {
		super.onResume();
		
		if( pendingRefresh ) {
			// When pendingRefresh is set, coming back decrements the app's activity count once.
			NhWithApp.decrementActivityCount();
			pendingRefresh = false;
		}
	}
	

	@Override
	public final void onPause() {
		super.onPause();
	}


	@Override
	public final void onStop() {
		super.onStop();

		// Stopping cancels requests tagged tag_pop_up_close and any slide animation still running.
		NhWithApp.requestQueue.cancelAll( getString(R.string.tag_pop_up_close) );

		// -------------------------------------------- //
		// Animation 종료
		enterFromLeft.cancel();
		exitToRight.cancel();
		exitToLeft.cancel();
		enterFromRight.cancel();
		// -------------------------------------------- //
		
	}


	@Override
	public final void onDestroy() {
		super.onDestroy();

		NhWithApp.sessionFlagA = true;

		// Mode 3 runs on a new thread, off the UI thread.
		new Thread( new PopupActionTask( PopupActivity.this , 3 ) ).start();

		Context context = PopupActivity.this;
		// Glide 메모리 캐시 삭제
		Glide.get( context ).clearMemory();

		// -------------------------------------------- //
		// Animation 해제
		enterFromLeft = null;
		exitToRight = null;

		exitToLeft = null;
		enterFromRight = null;
		// -------------------------------------------- //
	}


	@Override
	public void onClick(final View view) {
		int viewId = view.getId();
		
		if( viewId == R.id.iv_exit ) {
			// Exit waits 100 ms; the checkbox and the right button wait 10 ms.
			view.postDelayed(new PopupActionTask( PopupActivity.this , 0 ), 100);
			return;
		}
		else if( viewId == R.id.cb_again_view ) {
			view.postDelayed(new PopupActionTask( PopupActivity.this , 1 ), 10);
			return;
		}
		else if( viewId == R.id.tv_right ) {
			view.postDelayed(new PopupActionTask( PopupActivity.this , 2 ), 10);
			return;
		}

	}
	

	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
	}


	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		int actionCode = motionEvent.getAction();
		int viewId = view.getId();
		
		if( viewId == R.id.iv_pop_1 || viewId == R.id.iv_pop_2 ) {
			// ACTION_DOWN must return true for the view to receive the later MOVE and UP events.
			// If another image press already holds NhWithApp's lock, the new press is ignored.
			// Otherwise the lock records this view and the start X.
			if( actionCode == MotionEvent.ACTION_DOWN ) {
				if( NhWithApp.pendingStorageFlag )
					return true;
				
				NhWithApp.pendingStorageFlag = true;
				NhWithApp.lastRequestCode = view.getId();
				touchDownX = motionEvent.getX();
				return true;
			}
			else if( (actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_CANCEL) ) {
				// Only the view holding the lock handles the lift. A cancel is treated like a lift
				// at its last X, and the lock is released afterwards.
				if( NhWithApp.lastRequestCode == view.getId() ) {
					handleSwipe( motionEvent.getX() );
					NhWithApp.pendingStorageFlag = false;
					NhWithApp.lastRequestCode = 0;
				}
				return true;
			}
			else if( actionCode == MotionEvent.ACTION_MOVE ) {
				return true;
			}
			
			return true;
		}
		else
			return super.onTouchEvent(motionEvent);
		
	}


	/**
	 * Chooses tap, back or forward from the horizontal distance between press and lift. The
	 * distance is truncated to int: a press at 100.0 and a lift at 124.9 give 24, under 25, so
	 * PopupActionTask mode 4 runs. Since this is called on the UI thread, runOnUiThread runs it at
	 * once. A single popup only ever takes the tap path.
	 */
	public final void handleSwipe(float touchUpX) {

		int distance = (int) Math.abs( touchDownX - touchUpX );
		if( distance < 25 ) {
			runOnUiThread( new PopupActionTask( PopupActivity.this , 4 ) );
			return;
		}

		if( popupCount >= 2 ) {
			// A lift to the right of the press moves back one image; at index 0 nothing changes.
			if( touchDownX < touchUpX ) {
				if( currentIndex == 0 ) {
					return;
				}
				else {
					currentIndex--;

					String fImageUrl = UrlBuilder.build( NhWithApp.apiBaseUrl , popUps.listPopup.get(currentIndex).image );

					// Mirror of showCurrentPopup with the opposite animations: the old image exits
					// to the right and the previous one enters from the left.
					if( popupImages[0].getVisibility() == View.VISIBLE ) {
						try {
							((GlideRequests) Glide.with(PopupActivity.this))
								.loadString(fImageUrl)
								.into(popupImages[1]);
						} 
						catch( IllegalArgumentException e ) { e.printStackTrace(); }

						popupImages[0].startAnimation( exitToRight );
						popupImages[0].setVisibility( View.GONE );
						popupImages[1].startAnimation( enterFromLeft );
						popupImages[1].setVisibility( View.VISIBLE );
					}
					else {
						try {
							((GlideRequests) Glide.with(PopupActivity.this))
								.loadString(fImageUrl)
								.into(popupImages[0]);
						} 
						catch( IllegalArgumentException e ) { e.printStackTrace(); }

						popupImages[1].startAnimation( exitToRight );
						popupImages[1].setVisibility( View.GONE );
						popupImages[0].startAnimation( enterFromLeft );
						popupImages[0].setVisibility( View.VISIBLE );
					}

					// Moving back from the last popup brings the right button back, while the
					// close view stays as it was. For example, with 3 popups, returning from index
					// 2 to 1 (3 - 2) shows it again.
					if( currentIndex == popupCount - 2 ) {
						View rightButtonView = (View) findViewById( R.id.tv_right );
						if( rightButtonView.getVisibility() != View.VISIBLE ) {
							rightButtonView.setVisibility( View.VISIBLE );
						}
					}
				}
			}
			else {
				// A lift to the left moves forward; at the last index nothing changes.
				if( currentIndex == popupCount - 1 ) {
					return;
				}
				else {
					currentIndex++;
                    
                    showCurrentPopup();
					
				}
				
			}
			
			// This loop runs only after a move, so the early returns at either end leave the
			// indicators as they were.
			for( int i = 0 ; i < popupCount ; i++ ) {
				if( i == currentIndex ) {
					indicatorViews[i].setSelected( true );
				}
				else {
					indicatorViews[i].setSelected( false );
				}
			}
			
		}
		
		return;
	}

	/**
	 * Requires popUps to be parsed and currentIndex to be a valid index into its list. This is the
	 * forward step: it loads the current image into whichever view is hidden, slides the visible
	 * one out to the left and slides the loaded one in from the right.
	 */
	public final void showCurrentPopup() {
		String fImageUrl = UrlBuilder.build( NhWithApp.apiBaseUrl , popUps.listPopup.get( currentIndex ).image );

		if( popupImages[0].getVisibility() == View.VISIBLE ) {
			try {
				((GlideRequests) Glide.with( PopupActivity.this ))
						.loadString(fImageUrl)
						.into(popupImages[1]);
			} catch ( IllegalArgumentException e ) { e.printStackTrace(); }

			popupImages[0].startAnimation(exitToLeft);
			popupImages[0].setVisibility(View.GONE);
			popupImages[1].startAnimation(enterFromRight);
			popupImages[1].setVisibility(View.VISIBLE);
		} else {
			try {
				((GlideRequests) Glide.with( PopupActivity.this ))
						.loadString(fImageUrl)
						.into(popupImages[0]);
			} catch ( IllegalArgumentException e ) { e.printStackTrace(); }

			popupImages[1].startAnimation(exitToLeft);
			popupImages[1].setVisibility(View.GONE);
			popupImages[0].startAnimation(enterFromRight);
			popupImages[0].setVisibility(View.VISIBLE);
		}

		// On reaching the last popup, the close view appears and the right button is hidden; the
		// GONE check limits this to the first arrival.
		if( currentIndex == popupCount - 1 ) {
			View layoutCloseView = (View) findViewById( R.id.v_close );

			if( layoutCloseView.getVisibility() == View.GONE ) {
				layoutCloseView.setVisibility( View.VISIBLE );
				(findViewById( R.id.tv_right )).setVisibility( View.GONE );
			}
		}
	}

	
}
