/*
 * Runs a deferred action chosen by kind, casting the stored target to a different type in each
 * branch, so the kind and target passed to the constructor must match. For example, kind 1 needs
 * an AppLockDialogListener and kind 5 needs a ServiceLeaveActivity. Kinds 5 and 6 build a URL from
 * app settings and queue a JsonRequest with a pair of LeaveResponseHandler callbacks. Kind 25 goes
 * through registerPushReceiver, which registers a local broadcast receiver and checks Play
 * services. Every kind not listed falls to default, which asks for microphone permission.
 */
package app.leave;

import network.JsonRequest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;


import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.setting.AppLockActivity;
import com.brisabex.with.setting.PolicyViewActivity;
import com.brisabex.with.setting.ServiceLeaveActivity;
import com.brisabex.with.voice.VoiceSearchActivity;


import java.util.ArrayList;
import java.util.Locale;


import app.callbacks.ApiResponseHandler;
import app.callbacks.ExitDialogListener;
import app.callbacks.NotificationReceiver;

import app.ui.DownloadActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.message.PermissionHelper;
import speech.SpeechRecognizerHolder;
import com.google.android.gms.common.GoogleApiAvailability;
import app.task.LoadTask;

// Runs one of several small actions on the target, chosen by kind.
public final class ActionRunnable implements Runnable
{
	/**
	 * Picks the branch in run and so fixes which type target must have.
	 */
	public final int kind;
	/**
	 * Kept as Object and cast per kind; a target of the wrong type throws ClassCastException when
	 * run executes.
	 */
	public final Object target;

	public ActionRunnable(Object target, int kind) 
	{
		this.kind = kind;
		this.target = target;
	}

	/**
	 * Expects target to be an ApiResponseHandler and works on its activity.
	 */
	private final void registerPushReceiver()
	{
		NhWithActivity activity = ((ApiResponseHandler)target).activity;
		activity.cachedHandler = new NotificationReceiver(activity, 0);
		// loadingShown makes registration happen only on the first call per activity; later calls
		// replace cachedHandler while the registered receiver stays the first one.
		if (!activity.loadingShown) 
		{
			activity.loadingShown = true;
			NotificationReceiver activityReceiver = activity.cachedHandler;
			IntentFilter filter = new IntentFilter("RegistrationSuccess");
			LocalBroadcastManager.getInstance(activity).registerReceiver(activityReceiver, filter);
		}
		GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
		int result = googleApi.isGooglePlayServicesAvailable(activity, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
		// A non-zero result means Play services are unavailable; resolvable errors show the
		// numeric code in a toast, others a not-supported message.
		if (result != 0) 
		{
			if (googleApi.isUserResolvableError(result))
			NhWithApp.showToast(String.format(Locale.getDefault(), "google api error : code = %d", result));
			else
			NhWithApp.showToast(activity.getString(R.string.push_service_not_supported));
		}
	}

	@Override
	public final void run() 
	{
		switch (kind)
		{
			case 27:
				(((ApiResponseHandler)target).activity).onBackPressed();
				return;
			case 1:
			{
				// The activity is read back from the AppLockDialogListener that posted this
				// runnable.
				AppLockActivity activity = ((AppLockDialogListener)target).activity;
				Intent intent = new Intent(activity, NhWithActivity.class);
				intent.addFlags(67108864);
				intent.setAction("android.intent.action.MAIN");
				intent.addCategory("android.intent.category.HOME");
				// If no activity matches the intent, the exception is only printed and the back
				// press and process kill still run.
				try 
				{
					activity.startActivity(intent);
				}
				catch (ActivityNotFoundException exception)
				{
					exception.printStackTrace();
				}
				activity.onBackPressed();
				// Ends this app's own process right after the back press, so nothing queued later
				// in this process runs.
				android.os.Process.killProcess(android.os.Process.myPid());
				return;
			}
			case 2:
				((PolicyViewActivity)((MultiModeWebViewClient)target).target).hideLoading();
				return;
			case 3:
				((ScrollView)target).smoothScrollTo(0, 0);
				return;
			case 4:
				((PushSettingsCallback)target).activity.hideLoading();
				return;
			case 5:
			{
				ServiceLeaveActivity activity = (ServiceLeaveActivity)target;
				RequestParams params = new RequestParams();
				params.put("userId", NhWithApp.userId);
				params.put("deviceId", NhWithApp.deviceId);
				params.put("token", NhWithApp.instance.getStringSetting("token"));
				String format = activity.getString(R.string.format_url_param);
				String path = activity.getString(R.string.api_service_use_leave);
				// Base URL, path resource and params fill the format's placeholders in that order;
				// params contributes its query-string form of userId, deviceId and token.
				String url = String.format(format, NhWithApp.apiBaseUrl, path, params);
				// Handlers of kinds 0 and 1 are passed as the last two arguments, so the two
				// outcomes land in different branches of LeaveResponseHandler.
				JsonRequest request = new JsonRequest(0, url, null, new LeaveResponseHandler(activity, 0), new LeaveResponseHandler(activity, 1));
				// Uses the app-wide retry policy and request queue, so the request runs
				// asynchronously after this method returns.
				request.setRetryPolicy(NhWithApp.retryPolicy);
				NhWithApp.requestQueue.add(request);
				return;
			}
			case 6:
			{
				// Same parameters as kind 5, but the activity comes from a DialogClickListener, a
				// different path resource, request method code 3 and handler kinds 2 and 3.
				ServiceLeaveActivity activity = (ServiceLeaveActivity)((DialogClickListener)target).target;
				RequestParams params = new RequestParams();
				params.put("userId", NhWithApp.userId);
				params.put("deviceId", NhWithApp.deviceId);
				params.put("token", NhWithApp.instance.getStringSetting("token"));
				String format = activity.getString(R.string.format_url_param);
				String path = activity.getString(R.string.api_service_leave);
				String url = String.format(format, NhWithApp.apiBaseUrl, path, params);
				JsonRequest request = new JsonRequest(3, url, null, new LeaveResponseHandler(activity, 2), new LeaveResponseHandler(activity, 3));
				request.setRetryPolicy(NhWithApp.retryPolicy);
				NhWithApp.requestQueue.add(request);
				return;
			}
			case 7:
			{
				LeaveResponseHandler listener = (LeaveResponseHandler)target;
				listener.activity.hideLoading();
				// Loading is hidden before the result code is set and the activity closes, so its
				// caller receives that result.
				ServiceLeaveActivity activity = listener.activity;
				activity.setResult(-1);
				activity.onBackPressed();
				return;
			}
			case 28:
				((ExitDialogListener)target).activity.onBackPressed();
				return;
			case 25:
				registerPushReceiver();
				return;
			case 26:
				NhWithActivity.checkAppVersion(((ApiResponseHandler)target).activity);
				return;
			case 0:
				((EditText)target).requestFocus();
				return;
			case 16:
			{
				// The LoadTask's activity must be a VoiceSearchActivity; the null check skips
				// hiding when the loading view is not set.
				View loadingView = ((VoiceSearchActivity)((LoadTask)target).activity).loadingView;
				if (loadingView != null) 
				{
					loadingView.setVisibility(8);
				}
				return;
			}
			case 15:
			{
				SpeechRecognizerHolder holder = (SpeechRecognizerHolder)target;
				((SpeechRecognizer)holder.recognizer).startListening((Intent)holder.recognizerIntent);
				return;
			}
			case 13:
			{
				DownloadActivity activity = (DownloadActivity)target;
				Dialog dialog = activity.downloadDialog;
				// Clearing the reference after dismissing makes a second run find null and do
				// nothing.
				if (dialog != null) 
				{
					dialog.dismiss();
					activity.downloadDialog = null;
				}
				return;
			}
			default:
			{
				Activity activity = ((ApiResponseHandler)target).activity;
				// Reached by kind 0's neighbours and every unlisted kind; the request code 3 is
				// what the activity's permission callback will see.
				PermissionHelper.requestPermissions(activity, new String[]{"android.permission.RECORD_AUDIO"}, 3);
				return;
			}
		}
	}
}
