/*
 * Shows received or sent messages from the local database in a two-tab list with a search box and
 * a select-all delete mode. loadMessages reads the table for the current tabIndex and deletes
 * expired rows. It stores what is left in receiveList and calls refreshList, which binds a new
 * adapter. Clicks, item taps and the select-all box hand their work to tasks posted 10 ms later
 * with a numeric code. Touches on the tabs, the list and the delete button share the app-wide
 * pendingStorageFlag and lastRequestCode, so only one view owns a gesture at a time.
 * requestMessages fetches received messages from the server and passes the reply to
 * ReceiveMessagesCallback.
 */
package app.message;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import app.callbacks.EditorActionHandler;
import app.callbacks.SearchTextWatcher;
import app.db.WithDatabase;
import handlers.ErrorListener;
import network.JsonRequest;
import app.task2.DispatchTask;
import app.ui.BaseFragment;

import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.MessageItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class MessageListFragment 
extends BaseFragment implements 
AdapterView.OnItemClickListener, 
View.OnTouchListener, 
CompoundButton.OnCheckedChangeListener {

	public NhWithActivity hostActivity = null;

	/**
	 * Host callback that hides the loading view when the view is destroyed and updates loading
	 * state after the received tab loads; every use checks it for null.
	 */
	public NhWithActivity listener = null;

	/**
	 * 0 selects the received tab and table tb_message_receive, 1 the sent tab and tb_message_send;
	 * loadMessages branches on it.
	 */
	public int tabIndex = 0;
	/**
	 * When true, refreshList shows the delete bar and marks the adapter removable; exitEditMode
	 * turns it off.
	 */
	public boolean editMode = false;
	/**
	 * Holds the rows of whichever tab loadMessages read last, so on the sent tab it holds sent
	 * messages. It is null after onDetach, which makes refreshList and setAllChecked do nothing.
	 */
	public ArrayList receiveList;
	/**
	 * removeMessages prunes this list only when it is non-null and non-empty.
	 */
	public ArrayList searchResults;

	// Removes the messages whose ids are listed from the shown list and the search results
	public static void removeMessages(MessageListFragment fragment, JSONArray messageIds) {

		// Each id is matched by a linear scan, so the cost grows as ids times items.
		int length = messageIds.length();

		for(int i = 0; i < length; i++) {
			try {
				String messageId = messageIds.getString(i);
				ArrayList list = fragment.receiveList;
				int size = list.size();
				// size is read before the scan, so the break right after remove is what keeps j
				// inside the shortened list. Each id removes at most one item per pass; a repeated
				// id removes a second match if one exists.
				for(int j = 0; j < size; j++) {
					MessageItem item = (MessageItem) list.get(j);
					if(item.messageId.equals(messageId)) {
						fragment.receiveList.remove(item);
						break;
					}
				}
			} catch(JSONException e) {
				e.printStackTrace();
				// A bad entry ends this pass, but the search-result pass below still runs; a bad
				// entry there returns at once.
				break;
			}
		}

		if(fragment.searchResults != null && !fragment.searchResults.isEmpty()) {
			for(int i = 0; i < length; i++) {
				try {
					String messageId = messageIds.getString(i);
					ArrayList list = fragment.searchResults;
					int size = list.size();
					for(int j = 0; j < size; j++) {
						MessageItem item = (MessageItem) list.get(j);
						if(item.messageId.equals(messageId)) {
							fragment.searchResults.remove(item);
							break;
						}
					}
				} catch(JSONException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) 
	{

		final View root = inflater.inflate(
				R.layout.fragment_message, container, false);
		
		// Starts on the received tab. The task with code 1 is posted rather than run now, so it
		// runs after onCreateView returns.
		tabIndex = 0;
		root.postDelayed(new MessageActionTask(this, 1), 10);

		editMode = false;

		// The receive tab starts selected to match tabIndex 0. Both tabs take touches as well as
		// clicks, so onTouch can move the selection on press before onClick switches the tab.
		View v = root.findViewById(R.id.layout_receive);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);
		v.setSelected(true);
		
		v = root.findViewById(R.id.layout_send);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);

		v = root.findViewById(R.id.iv_search_reset);
		v.setOnClickListener(this);

		EditText editSearch = (EditText) root.findViewById(R.id.edit_search);
		SearchTextWatcher textWatcher = new SearchTextWatcher(this, 4);
		editSearch.addTextChangedListener(textWatcher);
		editSearch.setSingleLine(true);
		editSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editSearch.setOnEditorActionListener(new EditorActionHandler(editSearch, 5));

		DispatchTask keyShow = new DispatchTask(this, 19, root);
		editSearch.postDelayed(keyShow, 20);

		ListView listMessage = (ListView) root.findViewById(R.id.list_message);
		listMessage.setOnItemClickListener(this);
		listMessage.setOnTouchListener(this);

		v = root.findViewById(R.id.iv_message_del);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);

		// Unchecking before the listener is attached keeps onCheckedChanged from firing during
		// setup.
		CheckBox checkBox = (CheckBox) root.findViewById(R.id.cb_all);
		checkBox.setChecked(false);
		checkBox.setOnCheckedChangeListener(this);

		return root;
	}

	@Override
	public final void onDestroyView () {
		
		super.onDestroyView();

		// Hides any loading view, then resetSearch clears the search state if the view is still
		// reachable.
		if(listener != null)
			listener.hideLoadingView();

		resetSearch();

		hostActivity = null;
		
	}
	
	@Override
	public final void onDetach() {
		
		super.onDetach();
		
		// Emptying and dropping both lists makes later refreshList and setAllChecked calls return
		// early.
		if(searchResults != null) {
			searchResults.clear();
			searchResults = null;
		}

		if(receiveList != null) {
			receiveList.clear();
			receiveList = null;
		}

		NhWithApp.clearPreviewCache();
		
	}
	
	@Override
	public final void onClick(View v) {
		
		switch(v.getId()) {

		case R.id.layout_receive : {
			// A task is posted only when the tab actually changes, so tapping the current tab does
			// nothing.
			if(tabIndex != 0) {
				tabIndex = 0;
				v.postDelayed(new MessageActionTask(this, 2), 10);
			}
			break;
		}

		case R.id.layout_send : {
			if(tabIndex != 1) {
				tabIndex = 1;
				v.postDelayed(new MessageActionTask(this, 3), 10);
			}
			break;
		}

		case R.id.iv_message_del : {
			v.postDelayed(new MessageActionTask(this, 5), 10);
			break;
		}

		case R.id.iv_search_reset : {

			// Hides the keyboard before the task with code 4 runs; without a view nothing is
			// posted.
			View root = getView();
			if(root == null)
				return;

			EditText editSearch = (EditText) root.findViewById(R.id.edit_search);
			NhWithApp.instance.hideKeyboard(editSearch);

			v.postDelayed(new MessageActionTask(this, 4), 10);
			break;
		}

		}
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		
		// The tapped position is handed to a task with code 21 that runs 10 ms later.
		view.postDelayed(new androidx.emoji2.text.DeferredTapTask(this, position, 21), 10);
	
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// setAllChecked fails when there is no list, or when checking an empty one. The box is
		// then flipped back, which fires this listener again with the opposite value, and a toast
		// is shown; no task is posted for the failed change.
		if(setAllChecked(isChecked) == false) {

			final View root = getView();
			if(root != null) {
				CheckBox checkBox = (CheckBox) root.findViewById(R.id.cb_all);
				checkBox.setChecked(!isChecked);
			}
			NhWithApp.showToast(getString(R.string.msg_item_nothing));
			return;
		}

		buttonView.postDelayed(new MessageActionTask(this, 6), 10);
		
	}

	// A shared flag lets only one of the touchable views handle a touch at a time
	@Override
	public final boolean onTouch(View v, MotionEvent event) {

		int action = event.getAction();
		int resId = v.getId();
		
		NhWithApp app;
		View root;
		View selected;
		EditText editSearch;

		switch(resId) {

		case R.id.list_message : {

			// On DOWN, a gesture already owned by another view is consumed. Otherwise this view
			// takes ownership by setting the flag and storing its id, and returning false lets the
			// list scroll and click as usual.
			if(action == MotionEvent.ACTION_DOWN) {

				if(NhWithApp.pendingStorageFlag == true)
					return true;

				NhWithApp.pendingStorageFlag = true;
				NhWithApp.lastRequestCode = resId;
				return false;
			}

			if(action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_CANCEL) {

				// Only the owner clears the flag; an UP or CANCEL for a gesture owned elsewhere is
				// consumed.
				if(NhWithApp.lastRequestCode == resId) {
					NhWithApp.pendingStorageFlag = false;
					NhWithApp.lastRequestCode = 0;
					return false;
				}

				return true;
			}

			// Moves pass through so scrolling keeps working; any other action is consumed.
			if(action == MotionEvent.ACTION_MOVE)
				return false;

			return true;
		}

		case R.id.layout_receive : {
			
			if(action == MotionEvent.ACTION_DOWN) {

				if(NhWithApp.pendingStorageFlag == true)
					return true;

				NhWithApp.pendingStorageFlag = true;
				NhWithApp.lastRequestCode = resId;

				root = getView();
				if(root == null)
					return false;
				
				// Pressing the tab that is already selected consumes the DOWN, so the view's own
				// click handling never starts. Otherwise the selection moves to this tab at once
				// and the keyboard is hidden.
				selected = root.findViewById(R.id.layout_receive);			
				if(selected.isSelected())
					return true;
				
				app = NhWithApp.instance;
				editSearch = (EditText) root.findViewById(R.id.edit_search);
				app.hideKeyboard(editSearch);

				View view1 = root.findViewById(R.id.layout_send);
				selected.setSelected(true);
				view1.setSelected(false);
				return false;
			}
			
			if(action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_CANCEL) {

				root = getView();
				if(root == null)
					return false;

				View receive = root.findViewById(R.id.layout_receive);
				View send = root.findViewById(R.id.layout_send);

				// The owner keeps receive selected on release; a release for a gesture owned
				// elsewhere gives the selection back to send.
				if(NhWithApp.lastRequestCode == resId) {

					NhWithApp.pendingStorageFlag = false;
					NhWithApp.lastRequestCode = 0;

					receive.setSelected(true);
					send.setSelected(false);
					return false;
				}

				receive.setSelected(false);
				send.setSelected(true);
				return false;
			}

			// Other actions on this tab are consumed, while the send tab and the delete button let
			// them fall through to the activity.
			return true;

		}
		
		case R.id.layout_send : {
			
			// Mirrors the receive branch with the two tabs swapped.
			if(action == MotionEvent.ACTION_DOWN) {

				if(NhWithApp.pendingStorageFlag == true)
					return true;

				NhWithApp.pendingStorageFlag = true;
				NhWithApp.lastRequestCode = resId;

				root = getView();
				if(root == null)
					return false;
				
				selected = root.findViewById(R.id.layout_send);			
				if(selected.isSelected())
					return true;
				
				app = NhWithApp.instance;
				editSearch = (EditText) root.findViewById(R.id.edit_search);
				app.hideKeyboard(editSearch);

				View receive = root.findViewById(R.id.layout_receive);
				receive.setSelected(false);
				selected.setSelected(true);
				return false;
			}

			if(action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_CANCEL) {

				root = getView();
				if(root == null)
					return false;

				View receive = root.findViewById(R.id.layout_receive);
				View send = root.findViewById(R.id.layout_send);

				if(NhWithApp.lastRequestCode == resId) {

					NhWithApp.pendingStorageFlag = false;
					NhWithApp.lastRequestCode = 0;

					receive.setSelected(false);
					send.setSelected(true);
					return false;
				}

				receive.setSelected(true);
				send.setSelected(false);
				return false;
			}
			
			break;

		}
		
		case R.id.iv_message_del : {
			
			// Same ownership rules as the list, with no selection change.
			if(action == MotionEvent.ACTION_DOWN) {

				if(NhWithApp.pendingStorageFlag == true)
					return true;

				NhWithApp.pendingStorageFlag = true;
				NhWithApp.lastRequestCode = resId;
				return false;
			}
			
			if(action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_CANCEL) {

				if(NhWithApp.lastRequestCode == resId) {
					NhWithApp.pendingStorageFlag = false;
					NhWithApp.lastRequestCode = 0;
					return false;
				}

				break;
			}
			
			break;
		}
		
		}
		
		// Actions not answered above go to the activity's onTouchEvent; when there is no activity
		// the result is false.
		Activity activity = getActivity();
		if(activity != null)
			return activity.onTouchEvent(event);

		return false;
	}

	public final void clearSearchText() {

		View root = getView();
		if(root == null)
			return;

		EditText editText = (EditText) root.findViewById(R.id.edit_search);
		editText.setText("");

	}

	public final void loadMessages() {

		// Returns without any work unless there is an activity, the fragment is added and not
		// detached, and a view exists.
		final FragmentActivity activity = getActivity();

		if(activity == null)
			return;

		View root = getView();

		if(isDetached())
			return;

		if(isAdded() == false)
			return;

		if(root == null)
			return;

		// The search box is emptied and its reset icon hidden, because the list is rebuilt from
		// the database.
		EditText editText = (EditText) root.findViewById(R.id.edit_search);
		editText.setText("");

		root.findViewById(R.id.iv_search_reset).setVisibility(View.GONE);
			
		View receive = root.findViewById(R.id.layout_receive);
		View send = root.findViewById(R.id.layout_send);

		if(tabIndex == 0) {
			
			SQLiteOpenHelper helper = WithDatabase.getInstance(activity);
			ArrayList list = new ArrayList<>();
			SQLiteDatabase readableDatabase = helper.getReadableDatabase();

			Cursor cursor = null;
			try {
				// Newest change first. A failed query leaves cursor null, so receiveList becomes
				// an empty list.
				cursor = readableDatabase.rawQuery("SELECT messageId, userId, receiver, sender, orgName, title, encrypted, receiverCnt, expirationDttm, canceled, isRead, chgDttm FROM tb_message_receive ORDER BY chgDttm DESC",
						null);
			} catch(SQLiteException e) {
				e.printStackTrace();
			}

			if(cursor != null) {

				// One timestamp serves both the ordering and the deletion pass, so both agree on
				// what is expired.
				long currentTimeMillis = System.currentTimeMillis();

				if(cursor.moveToFirst()) {

					int idxMessageId = cursor.getColumnIndex("messageId");
					int idxUserId = cursor.getColumnIndex("userId");
					int idxReceiver = cursor.getColumnIndex("receiver");
					int idxSender = cursor.getColumnIndex("sender");
					int idxOrgName = cursor.getColumnIndex("orgName");
					int idxTitle = cursor.getColumnIndex("title");
					int idxReceiverCnt = cursor.getColumnIndex("receiverCnt");
					int idxExpirationDttm = cursor.getColumnIndex("expirationDttm");
					int idxCanceled = cursor.getColumnIndex("canceled");
					int idxIsRead = cursor.getColumnIndex("isRead");
					int idxChgDttm = cursor.getColumnIndex("chgDttm");

					// Reads until moveToNext fails; an IllegalStateException stops reading but
					// keeps the rows already added.
					while(true) {
						try {
							MessageItem item = new MessageItem();
							item.messageId = cursor.getString(idxMessageId);
							item.userId = cursor.getString(idxUserId);
							item.receiver = cursor.getString(idxReceiver);
							item.sender = cursor.getString(idxSender);
							item.orgName = cursor.getString(idxOrgName);
							item.title = cursor.getString(idxTitle);
							item.receiverCnt = cursor.getInt(idxReceiverCnt);
							// expirationDttm and chgDttm are stored as text and parsed with
							// Long.valueOf into milliseconds that are compared with
							// currentTimeMillis.
							item.expirationDttm = Long.valueOf(cursor.getString(idxExpirationDttm));
							item.canceled = cursor.getInt(idxCanceled) == 1;
							item.isRead = cursor.getInt(idxIsRead) == 1;
							item.type = 0;
							item.chgDttm = Long.valueOf(cursor.getString(idxChgDttm));
							item.content = "";

							// Unread messages that expire within about a day go to the top
							boolean expiringSoon = false;
							long expirationDttm = item.expirationDttm;
							if(expirationDttm > 0L) {
								// Division truncates toward zero. An expiry 30 hours ahead gives
								// 108000000 / 86400000 = 1 and 50 hours ahead gives 2. One 5 hours
								// past gives -18000000 / 86400000 = 0, so a just-expired unread
								// message is also lifted here, and the pass below then deletes it.
								long days = (expirationDttm - currentTimeMillis) / 86400000;
								expiringSoon = (days == 0L || days == 1L) && !item.isRead;
							}

							// Inserting at index 0 reverses these rows among themselves: rows A
							// then B, both expiring soon, end up as B, A ahead of the rest.
							if(expiringSoon)
								list.add(0, item);
							else
								list.add(item);

							if(!cursor.moveToNext())
								break;
						} catch(IllegalStateException e) {
							e.printStackTrace();
							break;
						}
					}
				}

				cursor.close();

				// With an empty list, no write transaction is opened.
				if(!list.isEmpty()) {

					String[] whereArgs = {""};
					Calendar.getInstance().setTimeInMillis(currentTimeMillis);
					SQLiteDatabase writableDatabase = helper.getWritableDatabase();
					// All deletes run in one transaction, which is committed by
					// setTransactionSuccessful followed by endTransaction.
					writableDatabase.beginTransaction();

					// Deletes expired messages and canceled messages that were never read
					for(int i = 0; i < list.size(); i++) {

						MessageItem item = (MessageItem) list.get(i);
						whereArgs[0] = item.messageId;
						long expirationDttm = item.expirationDttm;
						boolean remove = false;

						if(expirationDttm > 0L) {
							long days = (expirationDttm - currentTimeMillis) / 86400000;
							// Truncation makes days 0 for anything less than a day past, so the
							// second test catches those. An expiry 5 hours past gives 0 and lies
							// before now, so it is removed; one 5 hours ahead also gives 0 but is
							// kept.
							if(days < 0L || (days == 0L && expirationDttm < currentTimeMillis))
								remove = true;
						}

						// A canceled message is dropped only if unread; a canceled message that
						// was read stays.
						if(!remove && item.canceled && !item.isRead)
							remove = true;

						if(remove) {
							writableDatabase.delete("tb_message_receive", "messageId = ? ", whereArgs);
							list.remove(item);
							// Stepping i back re-checks the element that shifted into the removed
							// slot; without it that element would be skipped.
							i--;
						}
					}

					try {
						writableDatabase.setTransactionSuccessful();
					} catch(IllegalStateException e) {
						e.printStackTrace();
					}

					try {
						writableDatabase.endTransaction();
					} catch(IllegalStateException e) {
						e.printStackTrace();
					}
				}
			}

			receiveList = list;
		    
		    receive.setSelected(true);
		    send.setSelected(false);

			// Only the received tab tells the listener to update its loading state.
			if(listener != null)
				listener.updateLoadingState();

		} else {

			// Same read and expiry pass on tb_message_send, but with no read state, no
			// expiring-soon ordering and no deleting of canceled rows; items get type 1 instead of
			// 0.
			SQLiteOpenHelper helper = WithDatabase.getInstance(activity);
			ArrayList list = new ArrayList<>();
			SQLiteDatabase readableDatabase = helper.getReadableDatabase();

			Cursor cursor = null;
			try {
				cursor = readableDatabase.rawQuery("SELECT messageId, userId, receiver, sender, orgName, title, expirationDttm, chgDttm, receiverCnt, encrypted, canceled FROM tb_message_send ORDER BY chgDttm DESC",
						null);
			} catch(SQLiteException e) {
				e.printStackTrace();
			}

			if(cursor != null) {

				if(cursor.moveToFirst()) {

					int idxMessageId = cursor.getColumnIndex("messageId");
					int idxUserId = cursor.getColumnIndex("userId");
					int idxReceiver = cursor.getColumnIndex("receiver");
					int idxSender = cursor.getColumnIndex("sender");
					int idxOrgName = cursor.getColumnIndex("orgName");
					int idxTitle = cursor.getColumnIndex("title");
					int idxReceiverCnt = cursor.getColumnIndex("receiverCnt");
					int idxExpirationDttm = cursor.getColumnIndex("expirationDttm");
					int idxCanceled = cursor.getColumnIndex("canceled");
					int idxChgDttm = cursor.getColumnIndex("chgDttm");

					while(true) {
						try {
							MessageItem item = new MessageItem();
							item.messageId = cursor.getString(idxMessageId);
							item.userId = cursor.getString(idxUserId);
							item.receiver = cursor.getString(idxReceiver);
							item.sender = cursor.getString(idxSender);
							item.orgName = cursor.getString(idxOrgName);
							item.title = cursor.getString(idxTitle);
							item.receiverCnt = cursor.getInt(idxReceiverCnt);
							item.expirationDttm = Long.valueOf(cursor.getString(idxExpirationDttm));
							item.canceled = cursor.getInt(idxCanceled) == 1;
							item.type = 1;
							item.chgDttm = Long.valueOf(cursor.getString(idxChgDttm));
							item.content = "";
							list.add(item);

							if(!cursor.moveToNext())
								break;
						} catch(IllegalStateException e) {
							e.printStackTrace();
							break;
						}
					}
				}

				cursor.close();

				if(!list.isEmpty()) {

					String[] whereArgs = {""};
					long currentTimeMillis = System.currentTimeMillis();
					Calendar.getInstance().setTimeInMillis(currentTimeMillis);
					SQLiteDatabase writableDatabase = helper.getWritableDatabase();
					writableDatabase.beginTransaction();

					// Deletes expired messages
					for(int i = 0; i < list.size(); i++) {

						MessageItem item = (MessageItem) list.get(i);
						whereArgs[0] = item.messageId;
						long expirationDttm = item.expirationDttm;

						if(expirationDttm > 0L) {
							long days = (expirationDttm - currentTimeMillis) / 86400000;
							if(days < 0L || (days == 0L && expirationDttm < currentTimeMillis)) {
								writableDatabase.delete("tb_message_send", "messageId = ? ", whereArgs);
								list.remove(item);
								i--;
							}
						}
					}

					try {
						writableDatabase.setTransactionSuccessful();
					} catch(IllegalStateException e) {
						e.printStackTrace();
					}

					try {
						writableDatabase.endTransaction();
					} catch(IllegalStateException e) {
						e.printStackTrace();
					}
				}
			}

			// Sent items also go into receiveList, which refreshList and setAllChecked use for
			// either tab.
			receiveList = list;

		    receive.setSelected(false);
		    send.setSelected(true);

		}

		refreshList();

	}
	
	public final void notifyAdapter() {
		
		View root = getView();
		if(root == null)
			return;

		ListView listMessage = (ListView) root.findViewById(R.id.list_message);
		
		// The cast requires the list's adapter to be a MessageListAdapter; null means refreshList
		// has not bound one yet.
		BaseAdapter adapter = (MessageListAdapter) listMessage.getAdapter();
		if(adapter != null) {
			adapter.notifyDataSetChanged();
            adapter.notifyDataSetInvalidated();
		}
		
	}
	
	public final void refreshList() {

		// There is nothing to show before the first load or after onDetach.
		if(receiveList == null)
			return;

		View root = getView();

		final FragmentActivity activity = getActivity();
		if(activity == null || root == null)
			return;

		View delLayout = root.findViewById(R.id.layout_message_del);
		// A new adapter is built on every call, always over receiveList. The delete bar's
		// visibility and the removable flag follow editMode.
		MessageListAdapter adapter = new MessageListAdapter(activity, receiveList);

		if(editMode) {
			adapter.removable = true;
			delLayout.setVisibility(View.VISIBLE);
		} else {
			delLayout.setVisibility(View.GONE);
		}

		ListView listView = (ListView) root.findViewById(R.id.list_message);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();

	}
		
	public final void resetSearch() {
		
		View root = getView();
		if(root == null)
			return;

		ImageView iv_cancel = (ImageView) root.findViewById(R.id.iv_search_reset);

		// The reset icon's visibility marks an active search; only while it shows are the results
		// cleared and the full list rebound.
		if(iv_cancel.getVisibility() != View.GONE) {

			iv_cancel.setVisibility(View.GONE);
			searchResults.clear();
			refreshList();

		}
		
	}
	
	public final void exitEditMode() {
		
		if(editMode == false)
			return;
		
		editMode = false;
		View root = getView();

		if(root == null)
			return;
		
		View delLayout = root.findViewById(R.id.layout_message_del);
		delLayout.setVisibility(View.GONE);

		CheckBox checkBox = (CheckBox) root.findViewById(R.id.cb_all);
		
		// Unchecking fires onCheckedChanged. setAllChecked(false) below still clears every bDel
		// flag for the case where the box was already unchecked.
		if(checkBox.isChecked())
			checkBox.setChecked(false);
		
		setAllChecked(false);
		
		ListView listMessage = (ListView) root.findViewById(R.id.list_message);
		MessageListAdapter adapter = (MessageListAdapter) listMessage.getAdapter();

		if(adapter != null) {
			// editMode is already false here, so the adapter leaves removable mode before the task
			// with code 0 runs 10 ms later.
			adapter.removable = editMode;
			adapter.notifyDataSetChanged();
			adapter.notifyDataSetInvalidated();
			root.postDelayed(new MessageActionTask(this, 0), 10);
		}

	}
	
	public final boolean setAllChecked(boolean isChecked) {
		
		// Returns false when there is no list, or when selecting all in an empty list; clearing an
		// empty list succeeds. Otherwise every item's bDel is set to isChecked.
		if(receiveList == null)
			return false;
		
		if(isChecked) {
			
			if(receiveList.isEmpty())
				return false;
			
			Iterator iterator = receiveList.iterator();
			MessageItem item;
			
			while(iterator.hasNext()) {
				
				item = (MessageItem) iterator.next();
				item.bDel = true;
				
			}
			
		} else {
			
			Iterator iterator = receiveList.iterator();
			MessageItem item;
			
			while(iterator.hasNext()) {
				
				item = (MessageItem) iterator.next();
				item.bDel = false;
				
			}
			
		}
		
		return true;
	}
	
	public final void requestMessages(final int requestCode, final FragmentActivity context, final View root) {
		
		// No request is sent unless the fragment is added and not detached and both context and
		// root are present.
		if(isAdded() == false)
			return;
		
		if(isDetached())
			return;
		
		if(context == null)
			return;

		if(root == null)
			return;
		
		NhWithApp app = NhWithApp.instance;
		RequestParams params = new RequestParams();
		
		params.put("userId", NhWithApp.userId);
		params.put("deviceId", NhWithApp.deviceId);
		params.put("token", app.getStringSetting("token"));

		// The stored change time for received messages is sent with the request and also handed to
		// ReceiveMessagesCallback, together with requestCode, context and root.
		long chgDttm = app.getLongSetting("msgReceiveChgDttm");
		
		params.put(getString(R.string.key_chg_dttm), String.valueOf(chgDttm));
		// Requests up to 10000 items from offset 0 in a single page.
		params.put(getString(R.string.key_board_list_limit), 10000);
		params.put(getString(R.string.key_board_list_offset), 0);
		params.put(getString(R.string.key_board_list_preTotal), 0);

		String format = getString(R.string.format_url_param);
		String api = getString(R.string.api_message_receive);
		String url = String.format(format, NhWithApp.apiBaseUrl, api, params);
		// Failures go to ErrorListener with the same requestCode and code 11.
		JsonRequest request = new JsonRequest(0, url, null,
				new ReceiveMessagesCallback(this, requestCode, context, chgDttm, root),
				new ErrorListener(this, requestCode, 11));

		request.setRetryPolicy(NhWithApp.retryPolicy);
		NhWithApp.requestQueue.add(request);
		
	}

}
