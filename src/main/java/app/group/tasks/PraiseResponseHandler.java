/*
 * Parses PraiseActivity's server responses with Gson into the response type chosen by requestType,
 * then writes the results into the activity's fields and views. The boards and articles branches
 * read activity.group.groupId, so the group response (type 0) must have stored a non-null group
 * first. The articles branch also shares state across pages: activity.items and bitmapCache feed
 * the adapter, and loadedCount decides whether a new adapter is built. onError hides the overlay
 * and shows a timeout toast for every request type, and type 5 also refreshes adapters first.
 */
package app.group.tasks;

import com.google.gson.Gson;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.callbacks.GlideRequests;
import app.db.WithDatabase;
import util.JsonMapperProvider;
import com.google.gson.JsonParseException;
import network.ErrorListener;
import network.ResponseListener;

import com.bumptech.glide.Glide;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.BoardItem;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.data.ResponseArticles;
import com.brisabex.with.data.ResponseBoards;
import com.brisabex.with.data.ResponseGroup;
import com.brisabex.with.group.PraiseActivity;
import com.brisabex.with.view.HeightResizeListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * PraiseActivity 서버 응답 콜백을 처리하는 통합 핸들러.
 * 
 * requestType 값에 따라 다른 응답 처리를 수행:
 *   0: ResponseGroup 파싱 (그룹 정보)
 *   2: ResponseBoards 파싱 (게시판 정보)
 *   그 외: ResponseArticles 파싱 (게시글 목록)
 * 오류 시에는 타임아웃 메시지를 표시.
 */
public final class PraiseResponseHandler implements ResponseListener, ErrorListener {

	/**
	 * Chooses both the parse branch in onResponse and the error handling in onError, and type 1
	 * goes to the articles branch.
	 */
	public final int requestType;
	public final PraiseActivity activity;

	public PraiseResponseHandler(PraiseActivity activity, int requestType) {
		this.requestType = requestType;
		this.activity = activity;
	}

	@Override
	public void onResponse(JSONObject response) {
		final int requestType = this.requestType;
		PraiseActivity activity = this.activity;
		switch (requestType) {
		case 0:
			Gson mapper = JsonMapperProvider.getMapper();
			ResponseGroup responseGroup = null;
			// Only JsonParseException is caught, so a malformed body leaves responseGroup null and
			// takes the data-error path.
			try {
				responseGroup = (ResponseGroup) mapper.fromJson(response.toString(), ResponseGroup.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			}

			if (responseGroup == null) {
				activity.clearCache();
				activity.hideOverlay();
				NhWithApp.showAppToast(activity.getString(R.string.data_error));
			} else if (!responseGroup.success) {
				activity.clearCache();
				activity.hideOverlay();
				if (responseGroup.message != null) {
					NhWithApp.showToast(responseGroup.message);
				}
			} else {
				// The record is stored before the null check, so a successful response without a
				// record also replaces any earlier group with null.
				activity.group = responseGroup.record;
				boolean validGroup = (activity.group != null);
				if (!validGroup) {
					activity.clearCache();
					activity.hideOverlay();
					if (responseGroup.message == null) {
						NhWithApp.showToast(activity.getString(R.string.group_info_error));
					} else {
						NhWithApp.showToast(responseGroup.message);
					}
				} else {
					// Only this success path skips hideOverlay.
					activity.showGroupTitle();
				}
			}
			return;
		case 2:
			mapper = JsonMapperProvider.getMapper();
			ResponseBoards responseBoards = null;
			try {
				responseBoards = (ResponseBoards) mapper.fromJson(response.toString(), ResponseBoards.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			}

			if (responseBoards == null) {
				final int GET_FAIL = PraiseActivity.DEFAULT_FLAG;
				activity.hideOverlay();
				NhWithApp.showAppToast(activity.getString(R.string.data_error));
			} else if (!responseBoards.success) {
				final int GET_FAIL = PraiseActivity.DEFAULT_FLAG;
				activity.hideOverlay();
				if (responseBoards.message != null) {
					NhWithApp.showToast(responseBoards.message);
				}
			} else {
				// The token is saved even when no board turns out to be usable.
				final String token = responseBoards.token;
				if (token != null) {
					NhWithApp app = NhWithApp.instance;
					app.putStringSetting("token", token);
				}

				// Even when no board matches, the code below still reads responseBoards.record and
				// then clears boards, each only when it is present.
				ArrayList<BoardItem> boards = responseBoards.records;
				// An empty list shows board_none but does not return, so the mark image and write
				// button below are still updated.
				if (boards == null || boards.isEmpty()) {
					activity.clearCache();
					activity.hideOverlay();
					NhWithApp.showAppToast(activity.getString(R.string.board_none));
				} else {
					// The first board of the current group that has a name and allows writing
					// wins, and the break stops the scan there. If no board matches, pendingReload
					// keeps its earlier value.
					for (BoardItem board : boards) {
						if (board.groupId != null && board.groupId.equals(activity.group.groupId)
								&& board.boardName != null && board.writeAllowed) {
							activity.pendingReload = true;
							activity.boardId = board.boardId;
							activity.hiddenWriter = board.writerHidden;
							activity.hiddenReplyWriter = board.replyWriterHidden;
							if (board.shareAllowed) {
								activity.findViewById(R.id.iv_save_image).setVisibility(View.VISIBLE);
							} else {
								activity.findViewById(R.id.iv_save_image).setVisibility(View.GONE);
							}
							break;
						}
					}
				}

				// This reads the single record, not the records list, and the mark is shown only
				// when both the record and its imageUrl are present.
				final String imageUrl = responseBoards.record != null ? responseBoards.record.imageUrl : null;
				final ImageView markView = (ImageView) activity.headerView.findViewById(R.id.iv_mark);

				if (imageUrl != null) {
					try {
						((GlideRequests) Glide.with(activity)).loadString(imageUrl).into(markView);
					} catch (IllegalArgumentException e) {
						// A Glide argument error is only logged, and the mark view is still made
						// visible.
						e.printStackTrace();
					}
					markView.setVisibility(View.VISIBLE);
				}
				// Test accounts always get the write button hidden, whatever board matched.
				if (NhWithApp.isTestAccount) {
					activity.pendingReload = false;
				}
				if (activity.pendingReload) {
					activity.findViewById(R.id.btn_write).setVisibility(View.VISIBLE);
				} else {
					activity.findViewById(R.id.btn_write).setVisibility(View.GONE);
				}
				// The list is cleared only after its boards have been read.
				if (boards != null) {
					boards.clear();
				}
			}
			return;
		default:
			mapper = JsonMapperProvider.getMapper();
			ResponseArticles responseArticles = null;
			try {
				responseArticles = (ResponseArticles) mapper.fromJson(response.toString(), ResponseArticles.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			if (responseArticles == null) {
				final int GET_FAIL = PraiseActivity.DEFAULT_FLAG;
				activity.hideOverlay();
				NhWithApp.showToast(activity.getString(R.string.data_error));
			} else if (!responseArticles.success) {
				final int GET_FAIL = PraiseActivity.DEFAULT_FLAG;
				activity.hideOverlay();
				if (responseArticles.message != null) {
					NhWithApp.showToast(responseArticles.message);
				}
			} else {
				final String token = responseArticles.token;
				if (token != null) {
					NhWithApp app = NhWithApp.instance;
					app.putStringSetting("token", token);
				}

				final ArrayList<PostItem> items = responseArticles.records;
				// Missing records only hide the overlay, with no toast. When the activity has no
				// items list, the page is dropped.
				if (items == null) {
					final int GET_FAIL = PraiseActivity.DEFAULT_FLAG;
					activity.hideOverlay();
				} else if (activity.items == null) {
					items.clear();
					responseArticles.records = null;
				} else {
					// pageNumber takes the response's total.
					activity.pageNumber = responseArticles.total;
					final int itemCount = items.size();
					if (itemCount > 0 && responseArticles.records != null) {
						WithDatabase db = WithDatabase.getInstance(activity);
						ArrayList<PostItem> recordsToSave = responseArticles.records;
						// Each recipient's photo is fetched from the database once. An id already
						// in bitmapCache, whatever its value, is not looked up again.
						for (PostItem item : recordsToSave) {
							if (item.recipientId != null) {
								if (!activity.bitmapCache.containsKey(item.recipientId)) {
									activity.bitmapCache.put(item.recipientId, db.getPhoto(item.recipientId));
								}
							}
						}
						// addAll copies the references, so clearing records at the end leaves
						// activity.items intact.
						activity.items.addAll(responseArticles.records);
					}

					// On the first page a new adapter is built over the same activity.items list,
					// so later pages appended to it show through this adapter. userId gets the
					// URL-encoded group id.
					if (activity.loadedCount == 0) {
						NhWithApp instance = NhWithApp.instance;
						ArrayList<PostItem> directAdapterSource = activity.items;
						HashMap cache = activity.bitmapCache;
						final String groupId = activity.group.groupId;
						String user = instance.urlEncode(groupId);
						PraiseAdapter adapter = new PraiseAdapter();
						adapter.listener = null;
						adapter.context = activity;
						adapter.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
						adapter.items = directAdapterSource;
						adapter.recipientBitmaps = cache;
						adapter.userId = user;
						adapter.gridImageHelper = activity;
						adapter.listener = activity;
						HeightResizeListView mainList = (HeightResizeListView) activity.findViewById(R.id.list_post);
						// initialized keeps the header from being added again when a later
						// first-page load builds a new adapter.
						if (!activity.initialized) {
							mainList.addHeaderView(activity.headerView);
							activity.initialized = true;
						}

						mainList.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						adapter.notifyDataSetInvalidated();
						mainList.setSelection(0);
						GroupItem group = activity.group;
						// The stored view time is updated only when the group has an article newer
						// than its last view, and a successful update calls setResultData(false).
						boolean unviewed = group != null && group.lastArticleDttm > group.viewDttm;
						if (unviewed && group.groupId != null) {
							WithDatabase withDatabase = WithDatabase.getInstance(activity);
							boolean ret = withDatabase.updateGroupViewTime(activity.group.groupId);
							if (ret) {
								activity.setResultData(false);
							}
						}
					} else {
						// On later pages, mode 0 runs 20 ms later and moves the selection down by
						// one row.
						Runnable deferredTask = new PraiseDelayedTask(this, 0);
						activity.overlay.postDelayed(deferredTask, 20);
					}
					// For example, loadedCount 0 plus a 20-item page becomes 20, so the next page
					// takes the deferred-scroll branch. The paging cursors are copied from the
					// response for the next request.
					activity.loadedCount += itemCount;
					activity.listOffset = responseArticles.offset;
					activity.fromDttm = responseArticles.fromDttm;
					activity.toDttm = responseArticles.toDttm;
					activity.currentDttm = responseArticles.currDttm;
					// The overlay stays up, and pagingBusy stays as it is, until mode 1 runs 300
					// ms later.
					Runnable deferredTask = new PraiseDelayedTask(this, 1);
					activity.overlay.postDelayed(deferredTask, 300);
					responseArticles.records.clear();
				}
			}
			return;
		}
	}

	@Override
	public void onError() {
		int requestType = this.requestType;
		PraiseActivity activity = this.activity;
		switch (requestType) {
		case 1:
			final int GET_FAIL = PraiseActivity.DEFAULT_FLAG;
			activity.hideOverlay();
			NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
			return;
		case 3:
			final int GET_FAIL2 = PraiseActivity.DEFAULT_FLAG;
			activity.hideOverlay();
			NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
			return;
		// Only type 5 refreshes the adapters before the common steps. Every other type only hides
		// the overlay and shows the timeout toast.
		case 5:
			PraiseActivity.refreshAdapters(activity);
			activity.hideOverlay();
			NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
			return;
		case 6:
			final int GET_FAIL3 = PraiseActivity.DEFAULT_FLAG;
			activity.hideOverlay();
			NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
			return;
		default:
			final int GET_FAIL4 = PraiseActivity.DEFAULT_FLAG;
			activity.hideOverlay();
			NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
			return;
		}
	}

}
