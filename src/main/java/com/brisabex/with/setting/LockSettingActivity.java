/*
 * Settings screen for the app lock. It has a switch that starts AppLockActivity to set or release
 * a password, a row for changing the password and, on devices with fingerprint hardware, a switch
 * whose inverse is stored under key_fingerprint_off. onCreate wires the listeners and shows rows
 * depending on the user type and the hardware. onStart resyncs the lock switch from
 * hasPasswordSet, and onActivityResult reports the outcome of the launched flows by request code.
 * onTouch shares touchActive and touchedViewId across four views, so only one of them can be
 * pressed at a time.
 */
package com.brisabex.with.setting;

import app.work.constraints.WindowInsetsHelper;

import app.leave.LockSettingRunnable;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.ui.FontScaleActivity;

import compat.ColorCompat;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;

public class LockSettingActivity extends FontScaleActivity implements CompoundButton.OnCheckedChangeListener {
	
    public static final int DEFAULT_VALUE = 0;
	
	/**
	 * Text colors for the change-password row: dark while a password exists, grey while the row is
	 * disabled.
	 */
	public final int darkTextColor = Color.rgb(51, 51, 51);
	public final int lightTextColor = Color.rgb(153, 153, 153);
	
	/**
	 * Read only for user type "E". When it is false, the lock switch row stays hidden and onStart
	 * leaves the switch alone.
	 */
	public boolean passwordDisabled = false;
	
    /**
     * Press guard that onTouch shares across the exit button, the change row and both switches.
     * touchedViewId holds the id of the pressed view, or DEFAULT_VALUE when none is pressed.
     */
    public boolean touchActive = false;
    public int touchedViewId = DEFAULT_VALUE;
	
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_lock_setting);
		
		// FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		
        Window window = getWindow();
        // From API 35 the window draws edge to edge and setStatusBarColor no longer tints the bar.
        // A view of status bar height is therefore added at the top of the decor view instead. If
        // the system dimension is not found, that view's height is 0.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowInsetsHelper.disableDecorFitsSystemWindows(window);
            // the status bar is drawn over the content, so a colored view of its height fills it
            int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = (resId > 0) ? getResources().getDimensionPixelSize(resId) : 0;
            View statusBarBg = new View(this);
            statusBarBg.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            params.gravity = Gravity.TOP;
            FrameLayout decorView = (FrameLayout) window.getDecorView();
            decorView.addView(statusBarBg, params);
        } else {
            window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
        }

		View exit_view = findViewById( R.id.btn_exit );
		exit_view.setOnClickListener ( this );
		exit_view.setOnTouchListener( this );
		
		View change_lock_view = findViewById( R.id.layout_pwd_change );
		change_lock_view.setOnClickListener( this );
		change_lock_view.setOnTouchListener( this );

		String userType = NhWithApp.userType;
		// User type "E" gets the lock switch only when key_password_disable is set. Otherwise the
		// row is hidden and the switch gets no listeners, so it cannot start any password flow.
		if( "E".equals(  userType ) ) {
			passwordDisabled = NhWithApp.instance.getBooleanSetting( getString(R.string.key_password_disable) );
		    if( passwordDisabled ) {
		    	findViewById(R.id.layout_pwd_unlock).setVisibility(View.VISIBLE);
			    Switch sw_lock = (Switch) findViewById( R.id.sw_lock );
		    	sw_lock.setOnCheckedChangeListener(this);
				sw_lock.setOnTouchListener(this);
		    } else {
		    	findViewById(R.id.layout_pwd_unlock).setVisibility(View.GONE);
		    }
		} else {
		    Switch sw_lock = (Switch) findViewById( R.id.sw_lock );
			sw_lock.setOnCheckedChangeListener(this);
			sw_lock.setOnTouchListener(this);
		}
		
        // FingerprintManager exists from API 23. A SecurityException from isHardwareDetected is
        // logged and treated as no hardware, which leaves the fingerprint row as laid out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        	if (fingerprintManager != null) {
                boolean isHardwareDetected = false;
                try {
                	isHardwareDetected = fingerprintManager.isHardwareDetected();
                } catch( SecurityException e ) {
                	e.printStackTrace();
                }
                
        		if (isHardwareDetected) {
        			findViewById(R.id.layout_fingerprint).setVisibility(View.VISIBLE);

        		    Switch sw_fingerprint = (Switch) findViewById( R.id.sw_fingerprint );
        			sw_fingerprint.setOnCheckedChangeListener( this );
        			sw_fingerprint.setOnTouchListener( this );
        			// The listener is already attached, so setChecked here may fire
        			// onCheckedChanged. That call stores the inverse of the checked state, which
        			// is the same value just read.
        			boolean isFingerprintDisable = NhWithApp.instance.getBooleanSetting( getString( R.string.key_fingerprint_off ) );
        			sw_fingerprint.setChecked( !isFingerprintDisable );
        		}
        	}
        }
		
	}

	/**
	 * Request 0 follows setting a password and request 1 follows releasing it; both are started
	 * from onCheckedChanged. Request 2 reports a password change. Any result other than RESULT_OK
	 * does nothing here, and onStart resyncs the lock switch wherever it is shown.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);
		switch( requestCode ){
			case 0:
				if( resultCode == RESULT_OK ){
			   		NhWithApp.showAppToast( getString(R.string.setup_pwd_ok) );
		    	}
				break;
			case 1:
				if( resultCode == RESULT_OK ){
			   		// Releasing the password also turns fingerprint unlock off. Unchecking the
			   		// switch then fires onCheckedChanged, which stores true again under the same
			   		// key.
			   		NhWithApp.instance.putBooleanSetting( getString( R.string.key_fingerprint_off ), true );
			   		Switch sw_fingerprint = (Switch) findViewById( R.id.sw_fingerprint );
			   		sw_fingerprint.setChecked( false );
			   		
			   		NhWithApp.showAppToast( getString(R.string.setup_pwd_release_ok) );
		    	}
				break;
			case 2:
				if( resultCode == RESULT_OK ){
			   		NhWithApp.showAppToast( getString(R.string.change_pwd_ok) );
		    	}
				break;
			default:
				break;
		}
	}

	/**
	 * For the lock switch, a flow starts only when the new state disagrees with hasPasswordSet.
	 * Checking with no password opens AppLockActivity with type 0 and request 0; unchecking with a
	 * password opens it with type 1 and request 1. A failed launch is logged, and the switch keeps
	 * its new state until onStart resyncs it.
	 */
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
		int id = buttonView.getId();
		
		if ( id == R.id.sw_lock ) {
			Switch sw_lock = (Switch) findViewById( R.id.sw_lock );
			sw_lock.setChecked( isChecked );
	    	int requestCode = 0;
			if( isChecked ) {
				if( !NhWithApp.instance.hasPasswordSet() ){
					Intent it = new Intent( LockSettingActivity.this, AppLockActivity.class );
					it.putExtra( "type", 0 );
					try{
						startActivityForResult( it, requestCode );
					} catch ( IllegalArgumentException e1 ) {
						e1.printStackTrace();
					} catch ( ActivityNotFoundException e2 ) {
						e2.printStackTrace();
					}
				}
			} else {
				if( NhWithApp.instance.hasPasswordSet() ){
					
					Intent it = new Intent( LockSettingActivity.this, AppLockActivity.class );
					it.putExtra( "type", 1 );
					try{
						startActivityForResult( it, 1 );
					} catch ( IllegalArgumentException e ) {
						e.printStackTrace();
					} catch ( ActivityNotFoundException e ) {
						e.printStackTrace();
					}
				}
			}
		} else if ( id == R.id.sw_fingerprint ) {
	    	Switch sw_fingerprint = (Switch) findViewById( R.id.sw_fingerprint );
			sw_fingerprint.setChecked( isChecked );
	    	
			// Stored inverted: a checked switch means the off flag is false.
			NhWithApp.instance.putBooleanSetting( getString( R.string.key_fingerprint_off ), !isChecked );
		}
	}
	
	/**
	 * Sets the lock switch to the saved password state and enables the change row to match.
	 * Because the switch then agrees with hasPasswordSet, any onCheckedChanged this fires starts
	 * no flow. For example, with no password the switch is set unchecked and the release branch is
	 * skipped.
	 */
	public final void refreshLockState() {
		
		Switch sw_lock = (Switch) findViewById( R.id.sw_lock );
		if( NhWithApp.instance.hasPasswordSet() ) {
			sw_lock.setChecked( true );
			updatePwdChangeLayout( true );
		} else {
			sw_lock.setChecked( false );
			updatePwdChangeLayout( false );
		}
	}
	
	
	/**
	 * A disabled row does not deliver clicks, so password change is reachable only while a
	 * password is set.
	 */
	public final void updatePwdChangeLayout( boolean isEnabled ) {
		View layout_change = findViewById( R.id.layout_pwd_change );
		
		TextView tv_change = (TextView) layout_change.findViewById( R.id.tv_pwd_change );
	    if( isEnabled ) {
	    	tv_change.setTextColor( darkTextColor );
	    	layout_change.setEnabled( true );
	    } else {
	    	tv_change.setTextColor( lightTextColor );
	    	layout_change.setEnabled( false );
	    }
	}
	


	/**
	 * Runs each time the screen is started. It resyncs the lock switch with the saved password
	 * state, whether a flow finished or was cancelled.
	 */
	@Override
	public final void onStart() {
		super.onStart();
		
		String userType = NhWithApp.userType;
		if( "E".equals( userType ) ) {
		    if( passwordDisabled ) {
				refreshLockState();
		    }
		} else {
			refreshLockState();
		}
		
	}

	/**
	 * Work is posted on the view with a short delay rather than run inline. Mode 0 is for the exit
	 * button and mode 1 for the change row.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if ( id == R.id.btn_exit ) {
			v.postDelayed(new LockSettingRunnable(this, 0), 100L);
		} else if ( id == R.id.layout_pwd_change ) {
			v.postDelayed(new LockSettingRunnable(this, 1), 10L);
		}
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();

        int id = v.getId();
        // A second ACTION_DOWN on any of these views while another is held returns true. The event
        // is consumed, so that view neither presses nor clicks; for example, holding exit and
        // tapping the lock switch leaves the switch unchanged. Only UP or CANCEL from the held
        // view clears the guard.
        if (id == R.id.btn_exit || id == R.id.layout_pwd_change
        		|| id == R.id.sw_lock || id == R.id.sw_fingerprint) {
                // only one of these views may be pressed at a time
                if (action == MotionEvent.ACTION_DOWN) {
                    if( touchActive ) {
                        return true;
                    } else {
                        touchActive = true;
                        touchedViewId = v.getId();
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                	if( touchedViewId == v.getId() ) {
	                	touchActive = false;
	                	touchedViewId = DEFAULT_VALUE;
                	}
                }

                // Returning false lets the view handle the event normally.
                return false;
        }
		
		// Other views forward the event to the activity's own touch handling.
		return super.onTouchEvent( event );
	}
	
	
}
