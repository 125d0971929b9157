/*
 * Runs one deferred action for many group and group-box screens, with kind choosing both the
 * action and the type that payload is cast to. Kinds posted from list scroll listeners reissue
 * that screen's list request. Kinds 6, 13 and 18 build a parameter URL from the user id, device
 * id, stored token and one item id, then queue a JsonRequest. Other kinds hide overlays or open
 * screens. Any kind without its own case, including 22 to 25, falls into the default branch, which
 * expects an ActionClickListener and deletes a group box.
 */
package app.group.tasks;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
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

import evaluate.EvaluateListener;
import app.callbacks.ActionClickListener;
import app.common.ServiceHolder;
import app.db.WithDatabase;
import app.home.GroupBoxLoadTask;
import app.ui2.EditorActionHandler;
import app.leave.DialogClickListener;
import network.JsonRequest;
import listeners.ListScrollListener;
import app.settings.PushSettingCallback;
import receiver.ActivityHolder;
import app.task.LoadTask;

public final class TaskRunnable implements Runnable {
	public final int kind;
	/**
	 * Its real type depends on kind. A payload that does not match its kind makes run throw
	 * ClassCastException.
	 */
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
				((GroupOpenCallback) payload).activity.onBackPressed();
				break;

			case 2:
				GroupSearchActivity.startSearch((GroupSearchActivity) ((EditorActionHandler) payload).owner);
				break;

			case 3:
				GroupSearchActivity groupSearchActivity = (GroupSearchActivity) ((ListScrollListener) payload).target;
				groupSearchActivity.requestGroups(groupSearchActivity.searchKeyword);
				break;

			case 4:
				GroupSettingActivity groupSettingActivity = ((PushSettingCallback) payload).target;
				groupSettingActivity.hideOverlay();
				break;

			case 5:
				GroupTweetDialogListener groupTweetDialogListener = (GroupTweetDialogListener) payload;
				GroupTweetActivity.openPostWrite(groupTweetDialogListener.activity, groupTweetDialogListener.item);
				break;

			// Looks up the selected post using the article id. The URL is format_url_param filled
			// with the base URL, the api_post_item path and the params' string form. Success goes
			// to a ServiceHolder of kind 10 holding the post, and errors go to
			// GroupTweetResponseHandler kind 8.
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
				String url = String.format(urlFormat, NhWithApp.apiBaseUrl, api, params);
				JsonRequest request = new JsonRequest(3, url, null, new ServiceHolder(tweetActivity, 10, postItem), new GroupTweetResponseHandler(tweetActivity, 8));
				request.setRetryPolicy(NhWithApp.retryPolicy);
				request.setTag(tweetActivity.getString(R.string.tag_group_tweet));
				NhWithApp.requestQueue.add(request);
				break;
			}

			case 7:
				((TweetActionResponseHandler) payload).activity.hideOverlay();
				break;

			case 8:
				((GroupTweetActivity) ((ServiceHolder) payload).target).hideOverlay();
				break;

			case 9:
				GroupTweetActivity.requestPostList((GroupTweetActivity) ((ListScrollListener) payload).target, false);
				break;

			case 10:
				// GroupsResponseHandler posts this kind after choosing a category, so groups load
				// for the category it just selected.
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

			// Follows the same request pattern as kind 6, but with boardId and api_post.
			// NoticeBoardResponseHandler handles success as kind 0 and errors as kind 1.
			case 13: {
				NewNoticeBoardActivity newNoticeBoardActivity = (NewNoticeBoardActivity) ((DialogClickListener) payload).target;
				RequestParams params = new RequestParams();
				params.put("userId", NhWithApp.userId);
				params.put("deviceId", NhWithApp.deviceId);
				params.put("token", NhWithApp.instance.getStringSetting("token"));
				params.put("boardId", newNoticeBoardActivity.boardId);
				String urlFormat = newNoticeBoardActivity.getString(R.string.format_url_param);
				String api = newNoticeBoardActivity.getString(R.string.api_post);
				String url = String.format(urlFormat, NhWithApp.apiBaseUrl, api, params);
				JsonRequest request = new JsonRequest(3, url, null, new NoticeBoardResponseHandler(newNoticeBoardActivity, 0), new NoticeBoardResponseHandler(newNoticeBoardActivity, 1));
				request.setRetryPolicy(NhWithApp.retryPolicy);
				NhWithApp.requestQueue.add(request);
				break;
			}

			case 14:
				PostSearchActivity.search((PostSearchActivity) ((EditorActionHandler) payload).owner);
				break;

			case 15:
				PostSearchActivity.refreshAdapters((PostSearchActivity) ((ActivityHolder) payload).activity);
				break;

			case 16:
				PostSearchActivity postSearchActivity = (PostSearchActivity) ((ListScrollListener) payload).target;
				postSearchActivity.requestSearch(postSearchActivity.searchKeyword, false);
				break;

			case 17:
				PraiseDialogListener praiseDialogListener = (PraiseDialogListener) payload;
				PraiseActivity.openPostWrite(praiseDialogListener.activity, praiseDialogListener.item);
				break;

			// Mirrors kind 6 for the praise screen: ServiceHolder kind 11 handles success,
			// PraiseResponseHandler kind 7 handles errors, and the tag is "praise".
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
				String url = String.format(urlFormat, NhWithApp.apiBaseUrl, api, params);
				JsonRequest request = new JsonRequest(3, url, null, new ServiceHolder(praiseActivity, 11, postItem), new PraiseResponseHandler(praiseActivity, 7));
				request.setRetryPolicy(NhWithApp.retryPolicy);
				request.setTag("praise");
				NhWithApp.requestQueue.add(request);
				break;
			}

			case 19:
				((EvaluateListener) payload).activity.hideOverlay();
				break;

			case 20:
				((PraiseActivity) ((ServiceHolder) payload).target).hideOverlay();
				break;

			case 21:
				PraiseActivity.fetchPosts((PraiseActivity) ((ListScrollListener) payload).target, Boolean.FALSE);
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
				// The overlay is hidden before the edit screen is closed.
				groupBoxEditActivity.onBackPressed();
				break;

			default:
				ActionClickListener actionClickListener = (ActionClickListener) payload;
				GroupBoxesActivity groupBoxesActivity = (GroupBoxesActivity) actionClickListener.target;
				GroupItem groupItem = (GroupItem) actionClickListener.payload;

				WithDatabase database = WithDatabase.getInstance(groupBoxesActivity);
				// The "GROUP_BOX" id stands for the built-in box, which is never deleted. Instead,
				// every group in it is made visible again by setting hide to 0.
				if ("GROUP_BOX".equals(groupItem.groupId)) {
					ArrayList<GroupItem> items = database.listGroupsInBox(null);
					int itemCount = items.size();
					int dbChanged = 0;
					ContentValues contentValues = new ContentValues();
					SQLiteDatabase db = database.getWritableDatabase();

					String args[] = new String[1];
					db.beginTransaction();
					// All updates share one transaction. An SQLiteException stops the loop, but
					// the updates made so far are still marked successful and committed.
					for (int i = 0; i < itemCount; i++) {
						try {
							GroupItem item = items.get(i);
							if (item.groupId != null) {
								args[0] = item.groupId;

								contentValues.put("hide", 0);
								// dbChanged holds only the last update's row count. For example,
								// with three groups it reflects the third update alone.
								dbChanged = db.update("tb_group", contentValues, "groupId = ? ", args);
								contentValues.clear();
							}

						} catch (SQLiteException sqliteException) {
							sqliteException.printStackTrace();
							break;
						}
					}

					// Both transaction calls catch IllegalStateException separately, so a failure
					// in the first still lets endTransaction run.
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

					// Success removes the box from the screen's list, redraws it and sets
					// RESULT_OK so the calling screen can see that something changed.
					if (dbChanged > 0) {
						groupBoxesActivity.groups.remove(groupItem);
						groupBoxesActivity.refreshList();
						groupBoxesActivity.setResult(Activity.RESULT_OK);

					} else {
						NhWithApp.showToast(groupBoxesActivity.getString(R.string.group_box_delete_error));
					}

				} else {
					// For other boxes, the box row is deleted first. Only if that succeeds are its
					// contents cleared and the list updated.
					boolean result = database.deleteGroupBox(groupItem.groupId);
					if (result) {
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
}
