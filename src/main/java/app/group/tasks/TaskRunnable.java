package app.group.tasks;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.group.GroupMarketActivity;
import com.brisabex.with.group.GroupSearchActivity;
import com.brisabex.with.group.GroupSettingActivity;
import com.brisabex.with.group.GroupTweetActivity;
import com.brisabex.with.group.GroupsActivity;
import com.brisabex.with.group.NewNoticeBoardActivity;
import com.brisabex.with.group.PostSearchActivity;
import com.brisabex.with.group.PraiseActivity;
import com.brisabex.with.home.GroupBoxActivity;
import com.brisabex.with.home.GroupBoxEditActivity;
import com.brisabex.with.home.GroupBoxesActivity;

import java.util.ArrayList;

import app.base.TaskHolder;
import app.callbacks.ActionClickListener;
import app.callbacks.BackgroundEvent;
import app.check.Checks;
import app.common.ItemCallback;
import app.common.ServiceHolder;
import app.db.WithDatabase;
import app.home.GroupBoxLoadTask;
import app.ui2.EditorActionHandler;
import app.leave.DialogClickListener;
import app.task2.AppMeasurementContext;
import app.measurement.ConfigStore;
import app.measurement.EngagementTracker;
import app.measurement.EventLogger;
import app.measurement.EventStore;
import app.measurement.LocalStore;
import app.measurement.LongPreference;
import app.measurement.MeasurementPreferences;
import app.task2.MeasurementProvider;
import app.measurement.MeasurementService;
import app.measurement.MetadataHelper;
import app.task2.ServiceLogger;
import app.measurement.SessionStore;
import app.measurement.SessionTracker;
import app.measurement.UploadController;
import app.measurement.UploadQueue;
import app.measurement.UploadTrigger;
import app.request.JsonRequest;
import app.scroll.ListScrollListener;
import app.setting.SettingCallback;
import app.sheet.BottomSheetState;
import app.support.ActivityHolder;
import app.task.LoadTask;

/**
 * A general deferred action. kind picks the branch and payload is cast to the type that branch
 * expects, so a mismatched pair throws ClassCastException.
 */
public final class TaskRunnable implements Runnable {
	public final int kind;
	public final Object payload;

	public TaskRunnable(Object object, int type) {
		this.kind = type;
		this.payload = object;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 0:
				((GroupMarketActivity) ((ListScrollListener) payload).target).fetchArticles(false);
				break;

			case 1:
				((ItemLongClickListener) payload).activity.onBackPressed();
				break;

			case 2:
				GroupSearchActivity.startSearch((GroupSearchActivity) ((EditorActionHandler) payload).target);
				break;

			case 3:
				GroupSearchActivity groupSearchActivity = (GroupSearchActivity) ((ListScrollListener) payload).target;
				groupSearchActivity.requestSearch(groupSearchActivity.searchKeyword);
				break;

			case 4:
				GroupSettingActivity groupSettingActivity = (GroupSettingActivity) ((SettingCallback) payload).target;
				groupSettingActivity.hideOverlay();
				break;

			case 5:
				GroupTweetDialogListener groupTweetDialogListener = (GroupTweetDialogListener) payload;
				GroupTweetActivity.openPostWrite(groupTweetDialogListener.activity, groupTweetDialogListener.item);
				break;

			case 6: {
				GroupTweetDialogListener groupTweetDialogListener2 = (GroupTweetDialogListener) payload;
				GroupTweetActivity tweetActivity = groupTweetDialogListener2.activity;
				PostItem postItem = groupTweetDialogListener2.item;
				RequestParams params = new RequestParams();
				params.put("userId", NhWithApp.userId);
				params.put("deviceId", NhWithApp.deviceId);
				params.put("token", NhWithApp.instance.getStringSetting("token"));
				params.put("articleId", postItem.articleId);
				String urlFormat = tweetActivity.getString(R.string.format_url_param);
				String api = tweetActivity.getString(R.string.api_post_item);
				// The RequestParams object is formatted into the URL as its query string.
				String url = String.format(urlFormat, NhWithApp.serverUrl, api, params);
				// Method code 3 is passed as is. The success handler carries the post item so it
				// can act on that item.
				JsonRequest request = new JsonRequest(3, url, null, new ServiceHolder(tweetActivity, 10, postItem), new TweetRequestCallback(tweetActivity, 8));
				request.retryPolicy = NhWithApp.defaultRetryPolicy;
				request.tag = tweetActivity.getString(R.string.tag_group_tweet);
				NhWithApp.requestQueue.add(request);
				break;
			}

			case 7:
				((ItemSelectionTask) payload).activity.hideOverlay();
				break;

			case 8:
				((GroupTweetActivity) ((ServiceHolder) payload).target).hideOverlay();
				break;

			case 9:
				GroupTweetActivity.requestPostList((GroupTweetActivity) ((ListScrollListener) payload).target, false);
				break;

			case 10:
				GroupsActivity groupsOwner = ((GroupsResponseHandler) payload).activity;
				groupsOwner.loadGroups(groupsOwner.categoryId);
				break;

			case 11:
				GroupsActivity groupsActivity = (GroupsActivity) ((ListScrollListener) payload).target;
				groupsActivity.loadGroups(groupsActivity.categoryId);
				break;

			case 12:
				((NoticeBoardResponseHandler) payload).activity.hideOverlay();
				break;

			case 13: {
				NewNoticeBoardActivity newNoticeBoardActivity = (NewNoticeBoardActivity) ((DialogClickListener) payload).target;
				RequestParams params = new RequestParams();
				params.put("userId", NhWithApp.userId);
				params.put("deviceId", NhWithApp.deviceId);
				params.put("token", NhWithApp.instance.getStringSetting("token"));
				params.put("boardId", newNoticeBoardActivity.boardId);
				String urlFormat = newNoticeBoardActivity.getString(R.string.format_url_param);
				String api = newNoticeBoardActivity.getString(R.string.api_post);
				String url = String.format(urlFormat, NhWithApp.serverUrl, api, params);
				JsonRequest request = new JsonRequest(3, url, null, new NoticeBoardResponseHandler(newNoticeBoardActivity, 0), new NoticeBoardResponseHandler(newNoticeBoardActivity, 1));
				request.retryPolicy = NhWithApp.defaultRetryPolicy;
				NhWithApp.requestQueue.add(request);
				break;
			}

			case 14:
				PostSearchActivity.search((PostSearchActivity) ((EditorActionHandler) payload).target);
				break;

			case 15:
				PostSearchActivity.refreshAdapters((PostSearchActivity) ((ActivityHolder) payload).target);
				break;

			case 16:
				PostSearchActivity postSearchActivity = (PostSearchActivity) ((ListScrollListener) payload).target;
				postSearchActivity.requestSearch(postSearchActivity.searchKeyword, false);
				break;

			case 17:
				PraiseDialogListener praiseDialogListener = (PraiseDialogListener) payload;
				PraiseActivity.openPostWrite(praiseDialogListener.activity, praiseDialogListener.item);
				break;

			case 18: {
				PraiseDialogListener praiseDialogListener2 = (PraiseDialogListener) payload;
				PraiseActivity praiseActivity = praiseDialogListener2.activity;
				PostItem postItem = praiseDialogListener2.item;
				RequestParams params = new RequestParams();
				params.put("userId", NhWithApp.userId);
				params.put("deviceId", NhWithApp.deviceId);
				params.put("token", NhWithApp.instance.getStringSetting("token"));
				params.put("articleId", postItem.articleId);
				String urlFormat = praiseActivity.getString(R.string.format_url_param);
				String api = praiseActivity.getString(R.string.api_post_item);
				String url = String.format(urlFormat, NhWithApp.serverUrl, api, params);
				JsonRequest request = new JsonRequest(3, url, null, new ItemCallback(praiseActivity, postItem, 11), new PraiseRequestCallback(praiseActivity, 7));
				request.retryPolicy = NhWithApp.defaultRetryPolicy;
				// Requests with this tag can be cancelled as one group.
				request.tag = "praise";
				NhWithApp.requestQueue.add(request);
				break;
			}

			case 19:
				((PraiseActivity) ((TaskHolder) payload).target).hideOverlay();
				break;

			case 20:
				((PraiseActivity) ((ItemCallback) payload).target).hideOverlay();
				break;

			case 21:
				PraiseActivity.fetchPosts((PraiseActivity) ((ListScrollListener) payload).target, Boolean.FALSE);
				break;

			case 22:
				((BottomSheetState) payload).setState(0);
				break;

			case 23:
				((UploadTrigger) payload).controller.scheduleUpload();
				break;

			case 24:
				// Records the app going to the background
				BackgroundEvent event = (BackgroundEvent) payload;
				ServiceHolder serviceHolder = (ServiceHolder) event.target;
				long timestamp = event.timestampMillis;
				long elapsed = event.elapsedMillis;
				((SessionTracker) serviceHolder.target).verifyWorkerThread();
				SessionTracker tracker = (SessionTracker) serviceHolder.target;
				EngagementTracker engagementTracker = tracker.engagementTracker;
				AppMeasurementContext appMeasurementContext = (AppMeasurementContext) tracker.context;
				ServiceLogger logger = appMeasurementContext.logger;
				AppMeasurementContext.requireLogger(logger);
				logger.verbose.log("Application going to the background");
				MeasurementPreferences preferences = appMeasurementContext.preferences;
				AppMeasurementContext.requirePreferences(preferences);
				// The backgrounded flag is set before the event is logged.
				preferences.backgrounded.set(true);
				Bundle bundle = new Bundle();
				// When the setting is off, the engagement timer is stopped and the time so far is
				// recorded with elapsed.
				if (!appMeasurementContext.settings.isEnabled()) {
					engagementTracker.timer.cancel();
					engagementTracker.record(false, false, elapsed);
				}
				EventLogger eventLogger = appMeasurementContext.eventLogger;
				AppMeasurementContext.requireEventLogger(eventLogger);
				// Logs the background event with an empty bundle and origin "auto".
				eventLogger.logEvent(timestamp, bundle, "auto", "_ab");
				break;

			case 25:
				UploadController component = (UploadController) payload;
				component.scheduler().checkOnWorkerThread();
				// Each store is built and initialized before it is assigned, and the initialized
				// count is checked against the expected count afterwards.
				component.metadataHelper = new MetadataHelper(component);
				LocalStore localStore = new LocalStore(component);
				localStore.initialize();
				component.localStore = localStore;
				MeasurementProvider provider = component.getProvider();
				MeasurementService service = component.service;
				Checks.requireNonNull(service);
				provider.context = service;
				SessionStore sessionStore = new SessionStore(component);
				sessionStore.initialize();
				component.sessionStore = sessionStore;
				ConfigStore configStore = new ConfigStore(component);
				configStore.initialize();
				component.configStore = configStore;
				UploadQueue uploadQueue = new UploadQueue(component, 1);
				uploadQueue.initialize();
				component.uploadQueue = uploadQueue;
				EventStore eventStore = new EventStore(component);
				eventStore.initialize();
				component.eventStore = eventStore;
				component.uploadTrigger = new UploadTrigger(component);
				// A count mismatch is only logged, and initialized is still set to true.
				if (component.componentsInitialized != component.componentsExpected) {
					component.getLogger().error.log("Not all upload components initialized", component.componentsInitialized, component.componentsExpected);
				}
				component.initialized = true;
				component.scheduler().checkOnWorkerThread();
				localStore = component.localStore;
				UploadController.checkInitialized(localStore);
				localStore.cleanUp();
				// The first-open time is written only while it is still 0, so later runs keep the
				// first value.
				if (component.sessionStore.firstOpenTime.get() == 0L) {
					LongPreference firstOpenTime = component.sessionStore.firstOpenTime;
					component.getClock();
					firstOpenTime.set(System.currentTimeMillis());
				}
				component.scheduleUpload();
				break;

			case 26:
				((GroupBoxActivity) ((LoadTask) payload).activity).findViewById(R.id.layout_loading_view).setVisibility(View.GONE);
				break;

			case 27:
				((GroupBoxLoadTask) payload).activity.hideOverlay();
				break;

			case 28:
				GroupBoxEditActivity groupBoxEditActivity = ((GroupBoxLoadTask) payload).activity;
				groupBoxEditActivity.hideOverlay();
				groupBoxEditActivity.onBackPressed();
				break;

			default:
				ActionClickListener actionClickListener = (ActionClickListener) payload;
				GroupBoxesActivity groupBoxesActivity = (GroupBoxesActivity) actionClickListener.target;
				GroupItem groupItem = (GroupItem) actionClickListener.payload;

				WithDatabase database = WithDatabase.getInstance(groupBoxesActivity);
				// The "GROUP_BOX" item is a pseudo box. Removing it unhides every group in one
				// transaction instead of deleting a box row.
				if ("GROUP_BOX".equals(groupItem.groupId)) {
					ArrayList<GroupItem> items = database.listGroupsInBox(null);
					int itemCount = items.size();
					int dbChanged = 0;
					ContentValues contentValues = new ContentValues();
					SQLiteDatabase db = database.getWritableDatabase();

					String args[] = new String[1];
					db.beginTransaction();
					for (int i = 0; i < itemCount; i++) {
						try {
							GroupItem item = items.get(i);
							if (item.groupId != null) {
								args[0] = item.groupId;

								contentValues.put("hide", 0);
								// dbChanged holds only the last update's row count, so success
								// below depends on the final row.
								dbChanged = db.update("tb_group", contentValues, "groupId = ? ", args);
								contentValues.clear();
							}

						} catch (SQLiteException sqliteException) {
							sqliteException.printStackTrace();
							// On an SQLite error the loop stops, but the transaction is still
							// marked successful below and the updates made so far are committed.
							break;
						}
					}

					try {
						db.setTransactionSuccessful();
					} catch (IllegalStateException stateException) {
						stateException.printStackTrace();
					}

					try {
						db.endTransaction();
					} catch (IllegalStateException stateException) {
						stateException.printStackTrace();
					}

					items.clear();

					if (dbChanged > 0) {
						groupBoxesActivity.groups.remove(groupItem);
						groupBoxesActivity.refreshList();
						groupBoxesActivity.setResult(Activity.RESULT_OK);

					} else {
						NhWithApp.showToast(groupBoxesActivity.getString(R.string.group_box_delete_error));
					}

				} else {
					boolean result = database.deleteGroupBox(groupItem.groupId);
					if (result) {
						// Box members are cleared only after the box row itself was deleted.
						database.clearGroupBox(groupItem.groupId);
						groupBoxesActivity.groups.remove(groupItem);
						groupBoxesActivity.refreshList();
						groupBoxesActivity.setResult(Activity.RESULT_OK);

					} else {
						NhWithApp.showToast(groupBoxesActivity.getString(R.string.group_box_delete_error));
					}
				}
				break;
		}
	}

	// The second parameter only selects the upload trigger task
	public TaskRunnable(UploadTrigger trigger, boolean flag) {
		this.kind = 23;
		this.payload = trigger;
	}

	// The second parameter only selects the upload setup task
	public TaskRunnable(UploadController controller, androidx.emoji2.text.p marker) {
		this.kind = 25;
		this.payload = controller;
	}
}
