/*
 * Settings screen for push notifications. It covers a master switch (push type DEVICE), message
 * (MESSAGE), schedule (CALENDAR), all-groups article (ARTICLE with no group id) and a per-group
 * list. Each Push model's allowed flag drives its checkbox and on/off text. When the user flips a
 * checkbox to a value that differs from its model, the overlay is shown and a PushToggleTask is
 * posted; sendPushSetting sends a new value with a PushSettingCallback. fetchPushSettings asks for
 * the current settings for PushSettingsCallback, and handlePushChange refreshes the view for a
 * changed push type.
 */
package com.brisabex.with.setting;

import app.work.constraints.WindowInsetsHelper;

import app.leave.PushGroupAdapter;
import app.leave.PushGroupAdapterListener;
import app.leave.PushSettingBackTask;
import app.leave.PushSettingCallback;
import app.leave.PushSettingsCallback;
import app.leave.PushToggleTask;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.callbacks.GlideRequests;

import app.ui.FontScaleActivity;

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.Push;
import com.brisabex.with.view.HeightResizeListView;

import network.JsonRequest;

import java.util.ArrayList;

import util.UrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSettingActivity extends FontScaleActivity implements CompoundButton.OnCheckedChangeListener, PushGroupAdapterListener {
	
	public static final int defaultMode = 0;

	/**
	 * Tag carried by every request sent here, so onStop can cancel those still pending.
	 */
	public final String requestTag = "push_setting";
	
	public ArrayList<Push> groupList = null;
	
	/**
	 * These stay null until settings arrive. The master, message and schedule rows are hidden
	 * while their own model is null.
	 */
	public Push allPush = null;
	public Push messagePush = null;
	public Push schedulePush = null;
	public Push groupAllPush = null;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_setting);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		
		Window window = getWindow();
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

		// The overlay covers the screen during requests, and its touch listener swallows input
		// until it is hidden.
		overlay = findViewById(R.id.layout_loading_view);
		overlay.setOnTouchListener(this);
		ImageView loadingImage = (ImageView) findViewById(R.id.iv_loading);
		try {
			((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(new DrawableImageViewTarget(loadingImage));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		View exit_view = findViewById(R.id.iv_exit);
		exit_view.setOnClickListener(this);
		exit_view.setOnTouchListener(this);

		CheckBox cb_all = (CheckBox) findViewById( R.id.cb_push_all );
		cb_all.setOnCheckedChangeListener( this );

		CheckBox cb_message = (CheckBox) findViewById( R.id.cb_push_message );
		cb_message.setOnCheckedChangeListener( this );

		CheckBox cb_schedule = (CheckBox) findViewById( R.id.cb_push_schedule );
		cb_schedule.setOnCheckedChangeListener( this );

		CheckBox cb_group_all = (CheckBox) findViewById( R.id.cb_push_group_all );
		cb_group_all.setOnCheckedChangeListener( this );
		
	    HeightResizeListView list = (HeightResizeListView) findViewById( R.id.list_group );
	    list.setExpanded( true );


		// PushSettingBackTask with mode 0 is posted 20 ms after creation; the exit button posts
		// mode 1 after 100 ms.
		exit_view.postDelayed(new PushSettingBackTask( this, 0 ), 20L);
		
	}


	@Override
	public void onClick(View v) {
		if ( v.getId() == R.id.iv_exit ) {
			v.postDelayed(new PushSettingBackTask( this, 1 ), 100L);
		}
	}

	
	/**
	 * Sends one setting change. User id, device id and stored token identify the device, while the
	 * push type and the new allowed value say what changed. The group id is added only for
	 * ARTICLE, and org.json drops a key put with a null value, so the all-groups article push
	 * carries no groupId. If building the body fails, the overlay is hidden, a toast is shown and
	 * nothing is sent.
	 */
	public final void sendPushSetting( Push push, final boolean send ) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put( "userId", NhWithApp.userId );
			jsonObject.put( "deviceId", NhWithApp.deviceId );
			jsonObject.put( "token", NhWithApp.instance.getStringSetting( "token" ) );
			jsonObject.put( getString( R.string.key_push_type ), push.pushType );
			if ( "ARTICLE".equals( push.pushType ) ) {
				jsonObject.put( "groupId", push.groupId );
			}
			jsonObject.put( getString( R.string.key_push_allowed ), send );
		} catch ( JSONException e ) {
			hideOverlay();
			NhWithApp.showToast( getString(R.string.error_device_info) );
			e.printStackTrace();
			return;
		}
		
        // Two PushSettingCallback instances for the same push and value serve as the request's two
        // callbacks. The request uses the shared retry policy and request queue.
        JsonRequest request =  new JsonRequest( 2, UrlBuilder.build(NhWithApp.apiBaseUrl, getString(R.string.api_user_push_settings) ), jsonObject,
        		new PushSettingCallback( PushSettingActivity.this, push, send ),
        		new PushSettingCallback( PushSettingActivity.this, push, send )
			);	
        request.setRetryPolicy(NhWithApp.retryPolicy);
        request.setTag(requestTag);
        NhWithApp.requestQueue.add(request);
        
	}

	public final void setGroupsVisible( boolean visible ) {
		if ( visible ) {
			findViewById( R.id.layout_groups ).setVisibility(View.VISIBLE);
		} else {
			findViewById( R.id.layout_groups ).setVisibility(View.GONE);
		}
	}

	/**
	 * Master on shows the message, schedule and all-groups rows, and shows the group list only
	 * when all-groups is allowed; master off hides all four. Setting the checkbox from the model
	 * fires onCheckedChanged, but the values then agree, so no request is sent.
	 */
	public final void updateAllPushView() {
		if ( allPush == null ) {
			findViewById(R.id.layout_push_all).setVisibility(View.GONE);
		} else {
			CheckBox cb = (CheckBox) findViewById(R.id.cb_push_all);
			TextView tv = (TextView) findViewById(R.id.tv_push_all);

			if ( allPush.allowed ) {
				cb.setChecked(true);
				tv.setText(getString(R.string.push_on));

				findViewById(R.id.layout_push_message).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_push_schedule).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_push_group_all).setVisibility(View.VISIBLE);

				if( this.groupAllPush.allowed ){
					findViewById(R.id.layout_groups).setVisibility(View.VISIBLE);
				}
			} else {
				cb.setChecked(false);
				tv.setText(getString(R.string.push_off));

				findViewById(R.id.layout_push_message).setVisibility(View.GONE);
				findViewById(R.id.layout_push_schedule).setVisibility(View.GONE);
				findViewById(R.id.layout_push_group_all).setVisibility(View.GONE);
				findViewById(R.id.layout_groups).setVisibility(View.GONE);
			}
		}
	}

	public final void updateGroupAllPushView() {
		if ( this.groupAllPush != null ) {
			CheckBox cbGroupAll = (CheckBox) findViewById( R.id.cb_push_group_all );
			TextView tvGroupAllPush = (TextView) findViewById( R.id.tv_push_group_all );
			
			if ( this.groupAllPush.allowed ) {
				cbGroupAll.setChecked( true );
				tvGroupAllPush.setText( getString( R.string.push_on ) );
			} else {
				cbGroupAll.setChecked( false );
				tvGroupAllPush.setText( getString( R.string.push_off ) );
			}
			// With message, schedule and all-groups all off, the master flag is set false locally
			// and its view is redrawn, which hides the sub rows. For example, turning off the last
			// enabled one of the three also shows the master as off.
			if ( !messagePush.allowed && !schedulePush.allowed && !this.groupAllPush.allowed ) {
				allPush.allowed = false;
				updateAllPushView();
			}
		}
	}
	
	public final void updateMessagePushView() {
		if ( messagePush == null ) {
			findViewById(R.id.layout_push_message).setVisibility(View.GONE);
		} else {
			CheckBox cbMessage = (CheckBox) findViewById( R.id.cb_push_message );
			TextView tvMessagePush = (TextView) findViewById( R.id.tv_push_message );
			
			if ( messagePush.allowed ) {
				cbMessage.setChecked( true );
				tvMessagePush.setText( getString( R.string.push_on ) );
			} else {
				cbMessage.setChecked( false );
				tvMessagePush.setText( getString( R.string.push_off ) );
			}
			if ( !messagePush.allowed && !schedulePush.allowed && !groupAllPush.allowed ) {
				allPush.allowed = false;
				updateAllPushView();
			}
		}
	}
	
	public final void updateSchedulePushView() {
		if ( schedulePush == null ) {
			findViewById(R.id.layout_push_schedule).setVisibility(View.GONE);
		} else {
			CheckBox cbSchedule = (CheckBox) findViewById( R.id.cb_push_schedule );
			TextView tvSchedulePush = (TextView) findViewById( R.id.tv_push_schedule );
			
			if ( schedulePush.allowed ) {
				cbSchedule.setChecked( true );
				tvSchedulePush.setText( getString( R.string.push_on ) );
			} else {
				cbSchedule.setChecked( false );
				tvSchedulePush.setText( getString( R.string.push_off ) );
			}
			if ( !messagePush.allowed && !schedulePush.allowed && !groupAllPush.allowed ) {
				allPush.allowed = false;
				updateAllPushView();
			}
		}
	}

	/**
	 * Index passed to PushToggleTask: 0 message, 1 schedule, 2 all groups, 3 master. The allowed
	 * != isChecked test skips changes made by the update methods, which set each checkbox to its
	 * model's value, so only user flips start work. A change is ignored while its model is null.
	 */
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

		int id = buttonView.getId();
		if ( id == R.id.cb_push_message ) {
			if ( messagePush != null ) {
				if ( messagePush.allowed != isChecked ) {
					showOverlay();
					overlay.postDelayed(new PushToggleTask( this, isChecked, 0 ), 10L);
				}
			}
		} else if ( id == R.id.cb_push_schedule ) {
			if ( schedulePush != null ) {
				if ( schedulePush.allowed != isChecked ) {
					showOverlay();
					overlay.postDelayed(new PushToggleTask( this, isChecked, 1 ), 10L);
				}
			}
		} else if ( id == R.id.cb_push_group_all ) {
			if ( groupAllPush != null ) {
				if ( groupAllPush.allowed != isChecked ) {
					showOverlay();
					overlay.postDelayed(new PushToggleTask( this, isChecked, 2 ), 10L);
				}
			}
		} else if ( id == R.id.cb_push_all ) {
			if ( allPush != null ) {
				if ( allPush.allowed != isChecked ) {
					showOverlay();
					overlay.postDelayed(new PushToggleTask( this, isChecked, 3 ), 10L);
				}
			}
		}
	}
	
	/**
	 * Called with the push whose allowed flag changed; its pushType picks the view to refresh, and
	 * an unknown type changes nothing. An ARTICLE push without a group id is the all-groups
	 * switch, which also shows or hides the group list. With a group id, only the list adapter is
	 * notified to redraw.
	 */
	public static void handlePushChange(PushSettingActivity instance, Push push ) {
		switch ( push.pushType ) {
			case "ARTICLE": {
				if ( push.groupId == null ) {
					instance.updateGroupAllPushView();
					instance.setGroupsVisible( instance.groupAllPush.allowed );
				} else {
					
					HeightResizeListView hrlv = (HeightResizeListView) instance.findViewById( R.id.list_group );
					BaseAdapter adapter = (PushGroupAdapter) hrlv.getAdapter();
					
					adapter.notifyDataSetChanged();
					adapter.notifyDataSetInvalidated();
				}
				break;
			}
			case "CALENDAR": {
				instance.updateSchedulePushView();
				break;
			}
			case "MESSAGE": {
				instance.updateMessagePushView();
				break;
			}
			case "DEVICE": {
				instance.updateAllPushView();
				break;
			}
			default:
				break;
		}
	}
	
	

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		
        // Touches on the overlay are consumed, so no checkbox can be flipped while the overlay is
        // shown.
        if (v.getId() == R.id.layout_loading_view) {
        	return true;
        }
		
		return super.onTouchEvent( event );
	}

	/**
	 * Empties the group list and drops all four models once the screen is destroyed.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		
		if ( groupList != null ) {
			groupList.clear();
			groupList = null;
		}
		allPush = null;
		groupAllPush = null;
		messagePush = null;
		schedulePush = null;
	}

	/**
	 * Pending requests carrying requestTag are cancelled whenever the screen stops, including
	 * toggles still waiting for a reply.
	 */
	@Override
	public final void onStop() {
		super.onStop();
		
		NhWithApp.requestQueue.cancelAll(requestTag);
	}
	
	/**
	 * Fetches the current settings with user id, device id and token as parameters, and the
	 * request has no body. format_url_param joins the base URL, the settings path and the string
	 * form of the parameters into one URL. sendPushSetting uses the same api_user_push_settings
	 * path.
	 */
	public static void fetchPushSettings(PushSettingActivity instance) {
		RequestParams rp = new RequestParams();
		rp.put("userId", NhWithApp.userId);
		rp.put("deviceId", NhWithApp.deviceId);
		rp.put("token", NhWithApp.instance.getStringSetting( "token" ) );
		
		
		String param = String.format( instance.getString( R.string.format_url_param ), NhWithApp.apiBaseUrl, instance.getString( R.string.api_user_push_settings ), rp );
        JsonRequest request =  new JsonRequest( 0, param, null,
        		new PushSettingsCallback( instance ),
        		new PushSettingsCallback( instance )
			);	
        request.setRetryPolicy(NhWithApp.retryPolicy);
        request.setTag(instance.requestTag);
        NhWithApp.requestQueue.add(request);		
	}
	
}
