/*
 * Performs one UI or network action on the main NhWithActivity, chosen by the integer kind given
 * at construction, so a single Runnable class covers many small tasks through one switch in run().
 * Most branches read or change static state on NhWithApp, such as the contact sort type, user type
 * and session flags, and persist changes through NhWithApp.instance settings. Several branches
 * look up the fragment in R.id.fragment_container and act only when it is the expected
 * ContactFragment, MoreFragment or MessageListFragment. The network branch builds a JSON body and
 * adds the request to the shared request queue with ApiResponseHandler callbacks.
 */
package app.callbacks;

import network.JsonRequest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.certification.CertificationActivity;
import com.brisabex.with.certification.CertificationPolicyGuideActivity;
import com.brisabex.with.more.SettingsActivity;
import com.brisabex.with.setting.AppLockActivity;

import app.contact.ContactFragment;
import app.db.WithDatabase;
import app.handlers.MoreFragment;
import app.message.MessageListFragment;

import util.JsonMapperProvider;
import util.UrlBuilder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// Runs the NhWithActivity action selected by kind.
public final class ActivityActionTask implements Runnable {
	/**
	 * Selects the branch run() takes; values 0 to 28 each have a case, and any other value falls
	 * to default, which does the same as case 28.
	 */
	public final int kind;
	/**
	 * Host activity for every branch; branches that touch fragments reach them through its support
	 * fragment manager.
	 */
	public final NhWithActivity activity;

	public ActivityActionTask(NhWithActivity nhWithActivity, int _kind) {
		kind = _kind;
		activity = nhWithActivity;
	}

	public final void run() {
		switch (kind) {
			case 0:
				ImageView imageView = ( ImageView ) activity.findViewById( R.id.iv_menu_sort );
				// The contact sort type toggles between 0 and 1; the icon
				// shows the other choice, so 1 shows ic_sort_name.
				if (NhWithApp.contactSortType == 0) {
					NhWithApp.contactSortType = 1;
					imageView.setImageResource( R.drawable.ic_sort_name );
				} else {
					NhWithApp.contactSortType = 0;
					imageView.setImageResource( R.drawable.ic_sort_lank );
				}
				// Saving the new sort type means it is restored with the setting; the value comes
				// first and the key string second.
				NhWithApp.instance.putIntSetting( NhWithApp.contactSortType, activity.getString( R.string.key_contact_sort_type ) );
				Fragment fragment = activity.getSupportFragmentManager().findFragmentById( R.id.fragment_container );
				// When the contact list is not showing, only the icon and the stored setting
				// change.
				if (fragment != null && ( fragment instanceof ContactFragment )) {
					ContactFragment contactFragment = ( ContactFragment ) fragment;
					// A list built from a group query is rebuilt by reselecting the same group;
					// otherwise all contacts are queried again and the group title is shown again,
					// both with the new sort type.
					if (contactFragment.useGroupQuery) {
						contactFragment.selectGroup( contactFragment.selectedGroup );
						return;
					}
					contactFragment.queryContacts();
					contactFragment.showSelectedGroupTitle();
					return;
				}
				return;
			case 1:
				activity.toggleGroupList();
				return;
			case 2:
				Fragment fragment2 = activity.getSupportFragmentManager().findFragmentById( R.id.fragment_container );
				if (fragment2 != null) {
					// forceFullSync acts as a one-time guard: the first run sets it, clears the
					// selected group, stores groupId "0" and requests contacts, and later runs
					// skip this while the flag stays true.
					if (( fragment2 instanceof ContactFragment ) && !( ( ContactFragment ) fragment2 ).forceFullSync) {
						ContactFragment contactFragment2 = ( ContactFragment ) fragment2;
						contactFragment2.forceFullSync = true;
						contactFragment2.selectedGroup = null;
						NhWithApp.instance.putStringSetting( "groupId", "0" );
						contactFragment2.requestContacts();
					}
					// Runs for any fragment in the container, not only ContactFragment: for user
					// type "E", sort type 1 is reset to 0 and the icon and stored setting are made
					// to match.
					if (NhWithApp.userType.equals( "E" ) && NhWithApp.contactSortType == 1) {
						NhWithApp.contactSortType = 0;
						( ( ImageView ) activity.findViewById( R.id.iv_menu_sort ) ).setImageResource( R.drawable.ic_sort_lank );
						NhWithApp.instance.putIntSetting( NhWithApp.contactSortType, activity.getString( R.string.key_contact_sort_type ) );
						return;
					}
					return;
				}
				return;
			case 3:
				NhWithApp.instance.startVoiceSearch( activity, 0 );
				return;
			case 4:
				// The settings screen reports back to this activity under request code 6001.
				activity.startActivityForResult( new Intent( activity, SettingsActivity.class ), 6001 );
				return;
			case 5:
				activity.refreshHomeNotice();
				return;
			case 6:
				NhWithActivity.refreshHomeFragment( activity );
				return;
			case 7:
				NhWithActivity.refreshHomeFragment( activity );
				return;
			case 8:
				NhWithActivity.reloadGroupList( activity );
				return;
			case 9:
				Intent intent = new Intent( activity, CertificationActivity.class );
				intent.addFlags( 67108864 );
				try {
					activity.startActivity( intent );
				} catch (ActivityNotFoundException e2) {
					e2.printStackTrace();
				}
				// The current activity finishes even when starting the certification screen
				// throws, because the catch only logs.
				activity.finish();
				return;
			case 10:
				NhWithActivity.refreshHomeFragment( activity );
				return;
			case 11:
				activity.refreshHomeNotice();
				return;
			case 12:
				activity.refreshHomeNotice();
				return;
			case 13:
				activity.refreshMessageFragment();
				return;
			case 14:
				activity.refreshScheduleFragment();
				return;
			case 15:
				Fragment fragment3 = activity.getSupportFragmentManager().findFragmentById( R.id.fragment_container );
				if (fragment3 != null && ( fragment3 instanceof ContactFragment )) {
					ContactFragment contactFragment3 = ( ContactFragment ) fragment3;
					// The old list is emptied and dropped before a new one is loaded, so if the
					// fragment has no activity the contacts stay null.
					ArrayList arrayList = contactFragment3.contacts;
					if (arrayList != null) {
						arrayList.clear();
						contactFragment3.contacts = null;
					}
					contactFragment3.groupChanging = false;
					FragmentActivity activity2 = contactFragment3.getActivity();
					if (activity2 != null) {
						int intValue = NhWithApp.contactSortType;
						// No selected group, or group id "0", means all contacts; any other group
						// loads only its members, and useGroupQuery records which query built the
						// list so case 0 can repeat it.
						if (contactFragment3.selectedGroup == null || contactFragment3.selectedGroup.groupId.equals( "0" )) {
							contactFragment3.contacts = WithDatabase.getInstance( activity2 ).listAllContacts( intValue );
							contactFragment3.useGroupQuery = false;
						} else {
							contactFragment3.contacts = WithDatabase.getInstance( activity2 ).listGroupMembers( intValue, contactFragment3.selectedGroup.groupId );
							contactFragment3.useGroupQuery = true;
						}
						contactFragment3.showContacts();
						View view = contactFragment3.getView();
						// Both spinners go back to their first entry to match the reloaded list.
						if (view != null) {
							( ( Spinner ) view.findViewById( R.id.sp_group ) ).setSelection( 0 );
							( ( Spinner ) view.findViewById( R.id.sp_depart ) ).setSelection( 0 );
						}
						contactFragment3.clearSearchText();
						return;
					}
					return;
				}
				return;
			case 16:
				Fragment fragment4 = activity.getSupportFragmentManager().findFragmentById( R.id.fragment_container );
				if (fragment4 != null && ( fragment4 instanceof MoreFragment )) {
					MoreFragment moreFragment = ( MoreFragment ) fragment4;
					View view2 = moreFragment.getView();
					// Views are only touched while the fragment is attached and has a view; the
					// name line joins the stored user name and job title with one space.
					if (moreFragment.isAdded() && !moreFragment.isDetached() && view2 != null) {
						moreFragment.loadProfileImage( view2 );
						NhWithApp nhWithApp = NhWithApp.instance;
						TextView textView = ( TextView ) view2.findViewById( R.id.tv_name );
						JsonMapperProvider.setJoinedText( nhWithApp.getStringSetting( moreFragment.getString( R.string.key_user_name ) ), " ",
								nhWithApp.getStringSetting( moreFragment.getString( R.string.key_job_title ) ), textView );
						return;
					}
					return;
				}
				return;
			case 17:
				// Nothing is sent unless serviceChecked is set; sessionFlagB is cleared before the
				// request is built.
				if (NhWithApp.serviceChecked) {
					NhWithApp.sessionFlagB = false;
					NhWithApp nhWithApp2 = NhWithApp.instance;
					JSONObject jsonObject = new JSONObject();
					String stringSetting3 = nhWithApp2.getStringSetting( "pushToken" );
					try {
						jsonObject.put( "userId", NhWithApp.userId );
						jsonObject.put( "deviceId", NhWithApp.deviceId );
						jsonObject.put( "token", nhWithApp2.getStringSetting( "token" ) );
						jsonObject.put( activity.getString( R.string.key_app_version ), nhWithApp2.getAppVersion() );
						// The push token is added only when the stored value is non-empty; the
						// call to isEmpty expects getStringSetting to return a non-null string.
						if (!stringSetting3.isEmpty()) {
							jsonObject.put( "pushToken", stringSetting3 );
						}
						// Success and error replies go to ApiResponseHandler kinds 3 and 4 on this
						// activity, and the request uses the shared retry policy.
						JsonRequest certificationRequest = new JsonRequest( 2, UrlBuilder.build( NhWithApp.apiBaseUrl, activity.getString( R.string.api_device_check ) ), jsonObject, new ApiResponseHandler( activity, 3 ), new ApiResponseHandler( activity, 4 ) );
						certificationRequest.setRetryPolicy(NhWithApp.retryPolicy);
						NhWithApp.requestQueue.add( certificationRequest );
						return;
					} catch (JSONException e3) {
						// When the body cannot be built, a device-info error toast is shown and no
						// request is queued.
						NhWithApp.showToast( activity.getString( R.string.error_device_info ) );
						e3.printStackTrace();
						return;
					}
				} else {
					return;
				}
			case 18:
				Intent intent2 = new Intent( activity, CertificationActivity.class );
				intent2.addFlags( 67108864 );
				try {
					activity.startActivity( intent2 );
				} catch (ActivityNotFoundException e4) {
					e4.printStackTrace();
				}
				activity.finish();
				return;
			case 19:
				View findViewById = activity.findViewById( R.id.iv_splash );
				// The splash view is only changed when its visibility is 0.
				if (findViewById.getVisibility() == 0) {
					findViewById.setVisibility( 8 );
					return;
				}
				return;
			case 20:
				NhWithActivity.reloadGroupList( activity );
				return;
			case 21:
				activity.hideNoticeBadge();
				return;
			case 22:
				NhWithApp.instance.launchAppLock();
				// A missing setting reads as "", so anything but "Y" opens the policy guide,
				// started from the application object rather than the activity.
				if (!NhWithApp.instance.getStringSettingOrDefault( activity.getString( R.string.key_setting_flag ), "" ).equals( "Y" )) {
					NhWithApp app = NhWithApp.instance;
					Intent intent3 = new Intent( app, CertificationPolicyGuideActivity.class );
					intent3.addFlags( 335544320 );
					try {
						app.startActivity( intent3 );
						return;
					} catch (ActivityNotFoundException e5) {
						e5.printStackTrace();
						return;
					}
				} else {
					return;
				}
			case 23:
				// On tab 0 the notices are refreshed in place; on any other tab the notice board
				// menu is selected and the tab state updated.
				if (activity.currentTab == 0) {
					activity.refreshHomeNotice();
					return;
				}
				activity.selectMenu( R.id.menu_notice_board );
				activity.updateTabSelection();
				return;
			case 24:
				activity.updateLoadingState();
				return;
			case 25:
				Fragment fragment5 = activity.getSupportFragmentManager().findFragmentById( R.id.fragment_container );
				if (fragment5 != null) {
					if (fragment5 instanceof MessageListFragment) {
						( ( MessageListFragment ) fragment5 ).exitEditMode();
					}
					( ( TextView ) activity.findViewById( R.id.tv_menu_edit ) ).setText( activity.getString( R.string.menu_edit ) );
					return;
				}
				return;
			case 26:
				activity.selectMenu( R.id.menu_message );
				return;
			case 27:
				activity.selectMenu( R.id.menu_notice_board );
				return;
			case 28:
				Intent intent4 = new Intent( activity, AppLockActivity.class );
				intent4.putExtra( "type", 0 );
				try {
					// Failures to start the lock screen are only logged; the type extra 0 travels
					// with the intent.
					activity.startActivityForResult( intent4, 0 );
					return;
				} catch (IllegalArgumentException e6) {
					e6.printStackTrace();
					return;
				} catch (ActivityNotFoundException e7) {
					e7.printStackTrace();
					return;
				}
			default:
				Intent intent5 = new Intent( activity, AppLockActivity.class );
				intent5.putExtra( "type", 0 );
				try {
					activity.startActivityForResult( intent5, 0 );
					return;
				} catch (IllegalArgumentException e8) {
					e8.printStackTrace();
					return;
				} catch (ActivityNotFoundException e9) {
					e9.printStackTrace();
					return;
				}
		}
	}
}
