package app.leave;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.a0_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.setting.AppLockActivity;
import com.brisabex.with.setting.PolicyViewActivity;
import com.brisabex.with.setting.ServiceLeaveActivity;
import com.brisabex.with.voice.VoiceSearchActivity;

import recycler.AnimationRunner;
import recycler.ChangeInfo;
import recycler.DefaultItemAnimator;
import recycler.ItemAnimator;
import recycler.ItemHolder;
import recycler.MoveInfo;
import recycler.RemoveAnimatorListener;
import recycler.SlideAnimator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;

import widget.DropdownField;
import widget.OverflowMenuPresenter;

import callbacks.ActivityHolder;
import app.callbacks.ApiResponseHandler;
import app.callbacks.ExitDialogListener;
import app.callbacks.NotificationReceiver;

import api.ApiManager;
import api.ApiTask;
import api.ConnectionClient;
import arch.SafeIterator;
import app.ui.DownloadActivity;
import broadcast.BroadcastReceiverRecord;
import broadcast.LocalBroadcastManager;
import client.ApiClient;
import collections.EmptySet;
import compat.PermissionHelper;
import drag.DragHelper;
import drawable.LoadingDrawable;
import http.ApiRequest;
import io.CloseHelper;
import recognition.SpeechRecognizerHolder;
import room.InvalidationTracker;
import room.ObserverWrapper;
import services.GoogleApiAvailabilityHelper;
import sets.IntArrayList;
import sheet.BottomSheetHolder;
import app.task.LoadTask;
import sqlite.CleanupStatement;
import sqlite.SupportSqliteDatabase;
import tasks.SignOutCallback;

// Runs one of several small actions on the target, chosen by kind.
public final class ActionRunnable implements Runnable
{
	public final int kind;
	public final Object target;

	/**
	 * This constructor always picks kind 12, and run throws for that kind, so the manager argument
	 * is never kept.
	 */
	public ActionRunnable(ApiManager manager, ApiTask task)
	{
		this.kind = 12;
		this.target = task;
	}

	public ActionRunnable(Object target, int kind) 
	{
		this.kind = kind;
		this.target = target;
	}

	/**
	 * Reads the tables marked invalidated under the database read lock, then tells every observer
	 * outside the lock; a closed database counts as no change.
	 */
	private final void refreshInvalidatedTables()
	{
		Lock lock = ((InvalidationTracker)target).database.readWriteLock.readLock();
		lock.lock();
		Set invalidatedTableIds;
		try
		{
			if(!((InvalidationTracker)target).isReady())
				return;
			// Clearing the flag here means only one pass runs per request; a second post before it
			// is cleared does nothing extra.
			if(!((InvalidationTracker)target).pendingFlag.compareAndSet(true, false))
				return;
			// skip while a transaction is open
			if(((InvalidationTracker)target).database.getOpenHelper().getWritableDatabase().inTransaction())
				return;
			// The read and the cleanup run in one transaction, so the invalidated marks are reset
			// together with the read.
			SupportSqliteDatabase db = ((InvalidationTracker)target).database.getOpenHelper().getWritableDatabase();
			db.beginTransaction();
			try 
			{
				invalidatedTableIds = readInvalidatedTableIds();
				db.setTransactionSuccessful();
			}
			finally 
			{
				db.endTransaction();
			}
		}
		catch 
		(IllegalStateException exception)
		{
			Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", exception);
			invalidatedTableIds = EmptySet.INSTANCE;
		}
		catch 
		(SQLiteException exception)
		{
			Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", exception);
			invalidatedTableIds = EmptySet.INSTANCE;
		}
		finally
		{
			lock.unlock();
		}
		// Observers are called only when some table changed, and after the lock is released, so
		// their callbacks can use the database.
		if (!invalidatedTableIds.isEmpty())
		{
			InvalidationTracker invalidationTracker = (InvalidationTracker)target;
			// Holding the observers' monitor keeps the set from changing while it is walked.
			synchronized (invalidationTracker.observers)
			{
				Iterator iterat = invalidationTracker.observers.iterator();
				while (true)
				{
					SafeIterator iterator = (SafeIterator) iterat;
					if (!iterator.hasNext())
					return;
					((ObserverWrapper)((Map.Entry)iterator.next()).getValue()).onInvalidated(invalidatedTableIds)
					;
				}
			}
		}
	}

	/**
	 * Registers the push receiver once per activity, then checks Google Play services and shows a
	 * toast if they are missing or too old.
	 */
	private final void registerPushReceiver()
	{
		NhWithActivity activity = ((ApiResponseHandler)target).activity;
		// A new receiver is made on every call, but only the first call registers it, because
		// loadingShown guards the registration.
		activity.cachedHandler = new NotificationReceiver(activity, 0);
		if (!activity.loadingShown) 
		{
			activity.loadingShown = true;
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity);
			NotificationReceiver activityReceiver = activity.cachedHandler;
			IntentFilter filter = new IntentFilter("RegistrationSuccess");
			// The receiver is added both under its own key and under each action of the filter,
			// and both maps change under one lock so a broadcast never sees half an entry.
			synchronized (lbm.receivers) 
			{
				BroadcastReceiverRecord entry = new BroadcastReceiverRecord(filter, activityReceiver);
				ArrayList<BroadcastReceiverRecord> filters = (ArrayList)lbm.receivers.get(activityReceiver);
				if (filters == null) 
				{
					filters = new ArrayList(1);
					lbm.receivers.put(activityReceiver, filters);
				}
				filters.add(entry);
				for (int i = 0; i < filter.countActions(); ++i) 
				{
					String action = filter.getAction(i);
					ArrayList recs = (ArrayList)lbm.actions.get(action);
					if (recs == null) 
					{
						recs = new ArrayList(1);
						lbm.actions.put(action, recs);
					}
					recs.add(entry);
				}
			}
		}
		GoogleApiAvailabilityHelper googleApi = GoogleApiAvailabilityHelper.instance;
		int result = googleApi.checkGooglePlayServices(activity, GoogleApiAvailabilityHelper.minVersion);
		// Zero means the services are available; a resolvable code is shown as a number, any other
		// code as the not-supported text.
		if (result != 0) 
		{
			if (googleApi.isUserResolvable(result))
			NhWithApp.showToast(String.format(Locale.getDefault(), "google api error : code = %d", result));
			else
			NhWithApp.showToast(activity.getString(R.string.push_service_not_supported));
		}
	}

	/**
	 * Returns the ids in the first column of every invalidated log row; when there are any, the
	 * cleanup statement resets the marks.
	 */
	public IntArrayList readInvalidatedTableIds()
	{
		InvalidationTracker target = (InvalidationTracker)this.target;
		IntArrayList tableIds = new IntArrayList();
		Cursor cursor = target.database.query(new androidx.emoji2.text.t_2("SELECT * FROM room_table_modification_log WHERE invalidated = 1;"));
		try 
		{
			while (cursor.moveToNext()) 
			{
				int id = cursor.getInt(0);
				tableIds.add(id);
			}
		}
		catch (Throwable exception)
		{
			// close the cursor, keeping the original failure
			CloseHelper.closeWithSuppressed(cursor, exception);
			throw exception;
		}
		cursor.close();
		android.support.v4.media.session.a_2.a(tableIds);
		// An empty result leaves the log unchanged, so no write happens when nothing changed.
		if (!tableIds.items.isEmpty()) 
		{
			if(target.cleanupStatement == null)
			throw new IllegalStateException("Required value was null.");
			else
			{
				CleanupStatement statement = target.cleanupStatement;
				if (statement == null) 
				{
					throw new IllegalArgumentException("Required value was null.");
				}
				else
				{
					statement.executeUpdateDelete();
				}
			}
		}

		return tableIds;
	}

	@Override
	public final void run() 
	{
		switch (kind)
		{
			case 27:
				(((ActivityHolder)target).activity).onBackPressed();
				return;
			case 1:
			{
				AppLockActivity activity = ((AppLockDialogListener)target).activity;
				Intent intent = new Intent(activity, NhWithActivity.class);
				// 67108864 is FLAG_ACTIVITY_CLEAR_TOP, so activities above the target are removed
				// from the stack.
				intent.addFlags(67108864);
				intent.setAction("android.intent.action.MAIN");
				intent.addCategory("android.intent.category.HOME");
				try 
				{
					activity.startActivity(intent);
				}
				catch (ActivityNotFoundException exception)
				{
					exception.printStackTrace();
				}
				activity.onBackPressed();
				// The process is killed even when the start above failed.
				android.os.Process.killProcess(android.os.Process.myPid());
				return;
			}
			case 2:
				((PolicyViewActivity)((PolicyViewListener)target).owner).hideLoading();
				return;
			case 3:
				((ScrollView)target).smoothScrollTo(0, 0);
				return;
			case 4:
				((PushSettingListener)target).activity.hideLoading();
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
				String url = String.format(format, NhWithApp.baseUrl, path, params);
				// Listeners 0 and 1 take the success and error replies of this request.
				ApiRequest request = new ApiRequest(0, url, null, new ServiceLeaveResponseListener(activity, 0), new ServiceLeaveResponseListener(activity, 1));
				request.retryPolicy = NhWithApp.retryPolicy;
				NhWithApp.requestQueue.add(request);
				return;
			}
			case 6:
			{
				ServiceLeaveActivity activity = (ServiceLeaveActivity)((ServiceLeaveConfirmListener)target).activity;
				RequestParams params = new RequestParams();
				params.put("userId", NhWithApp.userId);
				params.put("deviceId", NhWithApp.deviceId);
				params.put("token", NhWithApp.instance.getStringSetting("token"));
				String format = activity.getString(R.string.format_url_param);
				String path = activity.getString(R.string.api_service_leave);
				String url = String.format(format, NhWithApp.baseUrl, path, params);
				// Listeners 2 and 3 take the success and error replies of this request.
				ApiRequest request = new ApiRequest(3, url, null, new ServiceLeaveResponseListener(activity, 2), new ServiceLeaveResponseListener(activity, 3));
				request.retryPolicy = NhWithApp.retryPolicy;
				NhWithApp.requestQueue.add(request);
				return;
			}
			case 7:
			{
				ServiceLeaveResponseListener listener = (ServiceLeaveResponseListener)target;
				listener.activity.hideLoading();
				ServiceLeaveActivity activity = listener.activity;
				// -1 is RESULT_OK, so the caller learns that the leave went through.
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
			case 21:
				refreshInvalidatedTables();
				return;
			case 9:
			{
				Object obj;
				// The pending value is taken and replaced by the marker under the lock, so it is
				// handed on only once even when posts overlap.
				synchronized (((a0_2)target).a) 
				{
					obj = ((a0_2)target).f;
					((a0_2)target).f = a0_2.k;
				}
				((a0_2)target).e(obj);
				return;
			}
			case 8:
				// ignore back presses that fail after the state was saved or while detached
				try
				{
					androidx.activity.m_2.s((androidx.activity.m_2) this.target);
				}
				catch (IllegalStateException exception)
				{
					if (!TextUtils.equals(exception.getMessage(), "Can not perform this action after onSaveInstanceState"))
					throw exception;
				}
				catch (NullPointerException exception) 
				{
					if (!TextUtils.equals(exception.getMessage(),
					"Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference"))
					throw exception;
				}
				return;
			case 0:
				((EditText)target).requestFocus();
				return;
			case 24:
			{
				ActionMenuView mActionMenuView = ((Toolbar)target).b;
				if (mActionMenuView != null) 
				{
					OverflowMenuPresenter presenter = mActionMenuView.H;
					if (presenter != null)
					presenter.showOverflowMenu();
				}
				return;
			}
			case 23:
			{
				SearchView.SearchAutoComplete mSearchAutoComplete = (SearchView.SearchAutoComplete) target;
				// The keyboard is shown only when a request is pending, and the flag is cleared so
				// a later post does not show it again.
				if (mSearchAutoComplete.t) 
				{
					((InputMethodManager)mSearchAutoComplete.getContext().getSystemService("input_method")).showSoftInput(mSearchAutoComplete, 0);
					mSearchAutoComplete.t = false;
				}
				return;
			}
			case 22:
				((DropdownField)target).popup = null;
				((DropdownField)target).drawableStateChanged();
				return;
			case 20:
				((StaggeredGridLayoutManager)target).B0();
				return;
			case 19:
			{
				RecyclerView recyclerView = (RecyclerView) target;
				ItemAnimator animator = recyclerView.W;
				if (animator != null) 
				{
					DefaultItemAnimator itemAnimator = (DefaultItemAnimator)animator;
					long removeDuration = itemAnimator.removeDuration;
					ArrayList pendingRemovals = itemAnimator.pendingRemovals;
					boolean removalsPending = !pendingRemovals.isEmpty();
					ArrayList pendingMoves = itemAnimator.pendingMoves;
					boolean movesPending = !pendingMoves.isEmpty();
					ArrayList pendingChanges = itemAnimator.pendingChanges;
					boolean changesPending = !pendingChanges.isEmpty();
					ArrayList pendingAdditions = itemAnimator.pendingAdditions;
					boolean additionsPending = !pendingAdditions.isEmpty();
					// Removals start now; moves and changes wait for the removals, and additions
					// wait for everything else.
					if (removalsPending || movesPending || additionsPending || changesPending) 
					{
						Iterator iterator = pendingRemovals.iterator();
						while (iterator.hasNext())
						{
							ItemHolder vh = (ItemHolder)iterator.next();
							View view = vh.itemView;
							ViewPropertyAnimator animation = view.animate();
							itemAnimator.animatingRemovals.add(vh);
							animation.setDuration(removeDuration).alpha(0.0F).
							setListener(new RemoveAnimatorListener(itemAnimator, vh, animation, view)).start();
						}
						pendingRemovals.clear();
						if (movesPending) 
						{
							ArrayList moves = new ArrayList();
							moves.addAll(pendingMoves);
							itemAnimator.moveBatches.add(moves);
							pendingMoves.clear();
							AnimationRunner moveRunner = new AnimationRunner(itemAnimator, moves, 0);
							if (removalsPending) 
							{
								// The delay is posted on the first item's view, so it follows that
								// view's animation timing.
								View it = ((MoveInfo)moves.get(0)).holder.itemView;
								it.postOnAnimationDelayed(moveRunner, removeDuration);
							}
							else 
							{
								moveRunner.run();
							}
						}
						if (changesPending) 
						{
							ArrayList changes = new ArrayList();
							changes.addAll(pendingChanges);
							itemAnimator.changeBatches.add(changes);
							pendingChanges.clear();
							AnimationRunner changeRunner = new AnimationRunner(itemAnimator, changes, 1);
							if (removalsPending) 
							{
								View it = ((ChangeInfo)changes.get(0)).oldHolder.itemView;
								it.postOnAnimationDelayed(changeRunner, removeDuration);
							} 
							else 
							{
								changeRunner.run();
							}
						}
						if (additionsPending) 
						{
							ArrayList additions = new ArrayList();
							additions.addAll(pendingAdditions);
							itemAnimator.additionBatches.add(additions);
							pendingAdditions.clear();
							AnimationRunner additionRunner = new AnimationRunner(itemAnimator, additions, 2);
							if (removalsPending || movesPending || changesPending) 
							{
								// additions start after removals and the longer of moves and changes
								long removeDelay = removalsPending ? removeDuration : 0L;
								long moveDelay = movesPending ? itemAnimator.moveDuration : 0L;
								long changeDelay = changesPending ? itemAnimator.changeDuration : 0L;
								// With removals of 120 ms, moves of 250 ms and changes of 250 ms,
								// additions start after 250 + 120 = 370 ms.
								long totalDelay = Math.max(moveDelay, changeDelay) + removeDelay;
								View it2 = ((ItemHolder)additions.get(0)).itemView;
								it2.postOnAnimationDelayed(additionRunner, totalDelay);
							} 
							else 
							{
								additionRunner.run();
							}
						}
					}
				}
				// This clears the flag that a post is pending, so the next change can post this
				// runnable again.
				recyclerView.x0 = false;
				return;
			}
			case 18:
			{
				SlideAnimator slideAnimator = (SlideAnimator)target;
				ValueAnimator value = slideAnimator.animator;
				int state = slideAnimator.state;
				// Only states 1 and 2 lead to the hide animation; any other state leaves the
				// animator untouched.
				if (state != 1) 
				{
					if (state != 2) 
					{
						return;
					}
				} 
				else 
				{
					value.cancel();
				}
				slideAnimator.state = 3;
				// The hide starts from the current value, so a run cut short does not jump.
				value.setFloatValues((Float)value.getAnimatedValue(), 0.0F);
				value.setDuration(500);
				value.start();
				return;
			}
			case 17:
				((LoadingDrawable)target).setRunning(true);
				((LoadingDrawable)target).invalidateSelf();
				return;
			case 16:
			{
				View loadingView = ((VoiceSearchActivity)((LoadTask)target).activity).loadingView;
				if (loadingView != null) 
				{
					// 8 is View.GONE, so the view takes no space in the layout.
					loadingView.setVisibility(8);
				}
				return;
			}
			case 15:
			{
				SpeechRecognizerHolder holder = (SpeechRecognizerHolder)target;
				((SpeechRecognizer)holder.recognizer).startListening((Intent)holder.recognitionIntent);
				return;
			}
			case 14:
			{
				BottomSheetHolder hideSheet = (BottomSheetHolder)target;
				hideSheet.pending = false;
				BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior)hideSheet.sheet;
				DragHelper dragHelper = bottomSheetBehavior.O;
				// A settled drag applies the target state at once; state 2 means the sheet is
				// still moving, so the behaviour is asked again.
				if (dragHelper != null && dragHelper.isSettled()) 
				{
					hideSheet.applyState(hideSheet.targetState);
				} 
				else if (bottomSheetBehavior.N == 2) 
				{
					bottomSheetBehavior.C(hideSheet.targetState);
				}
				return;
			}
			case 13:
			{
				DownloadActivity activity = (DownloadActivity)target;
				Dialog dialog = activity.downloadDialog;
				if (dialog != null) 
				{
					dialog.dismiss();
					// Clearing the field means a second post does nothing.
					activity.downloadDialog = null;
				}
				return;
			}
			case 11:
			{
				ApiClient client = ((ConnectionClient)((SignOutCallback)target).connection).client;
				client.disconnect(client.getClass().getName().concat(" disconnecting because it was signed out."));
				return;
			}
			case 10:
				((ConnectionClient)target).disconnect();
				return;
			case 12:
				// always fails with a NullPointerException
				throw null;
			default:
			{
				Activity activity = ((ActivityHolder)target).activity;
				// Request code 3 is the code the activity sees in its permission result.
				PermissionHelper.requestPermissions(activity, new String[]{"android.permission.RECORD_AUDIO"}, 3);
				return;
			}
		}
	}
}
