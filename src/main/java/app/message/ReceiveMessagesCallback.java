/*
 * Handles the server's reply to a received-message sync. Gson parses the JSON into
 * ResponseMessages. A parse failure or a false success flag only reloads the local list and hides
 * the loading view. A good reply stores any new token and upserts the returned records into
 * tb_message_receive in one transaction. It then saves the newest chgDttm and reloads the list if
 * mode matches the visible tab.
 */
package app.message;

import com.google.gson.Gson;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.view.View;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.data.MessageItem;
import com.brisabex.with.data.ResponseMessages;

import app.db.WithDatabase;

import app.home.ActionRunner;

import java.util.ArrayList;

import com.google.gson.JsonParseException;

import org.json.JSONObject;

import util.JsonMapperProvider;

import network.ResponseListener;

public final class ReceiveMessagesCallback implements ResponseListener {

	public final MessageListFragment fragment;
	public final int mode;
	public final Context context;
	/**
	 * Change time the request was based on; the msgReceiveChgDttm setting is rewritten only when
	 * the database maximum differs from it.
	 */
	public final long lastChgDttm;
	public final View view;

	public ReceiveMessagesCallback(MessageListFragment fragment, int mode, Context context, long lastChgDttm, View view) {
		this.fragment = fragment;
		this.mode = mode;
		this.context = context;
		this.lastChgDttm = lastChgDttm;
		this.view = view;
	}

	@Override
	public final void onResponse(JSONObject response) {
		Gson jm = JsonMapperProvider.getMapper();

		// Stays null when parsing throws, which sends control down the same path as an empty
		// reply.
		ResponseMessages rm = null;

		try {
			rm = jm.fromJson(response.toString(), ResponseMessages.class);
		} catch (JsonParseException je) {
			NhWithApp.showToast("requestReceiveMessages: users response json error");
			je.printStackTrace();
		}

		if (rm == null) {
			// Only the list of the tab this callback was made for is reloaded, and only while that
			// tab is shown.
			if (mode == fragment.tabIndex) {
				fragment.loadMessages();
			}

			final NhWithActivity listener = fragment.listener;

			if (listener != null) {
				listener.hideLoadingView();
			}
		} else {
			String message = rm.message;

			if (message != null) {
				NhWithApp.showToast(message);
			}

			// On failure the records are discarded and the database is not touched.
			if (!rm.success) {
				if (mode == fragment.tabIndex) {
					fragment.loadMessages();
				}

				final NhWithActivity listener = fragment.listener;

				if (listener != null) {
					listener.hideLoadingView();
				}

				ArrayList<MessageItem> records = rm.records;

				if (records != null) {
					records.clear();
				}

				return;
			}

			String token = rm.token;

			if (token != null) {
				NhWithApp.instance.putStringSetting("token", token);
			}

			// The database is written only while the fragment is attached; otherwise the records
			// are just cleared.
			if (fragment.isAdded() && !fragment.isDetached()) {
				ArrayList<MessageItem> records = rm.records;

				if (records != null) {
					SQLiteOpenHelper helper = WithDatabase.getInstance(context);

					if (!records.isEmpty()) {
						ContentValues values = new ContentValues();
						// A one-element array reused as the bind argument, refilled with each
						// row's messageId.
						String[] whereArgs = {""};
						SQLiteDatabase writableDatabase = helper.getWritableDatabase();

						// Update stored messages, insert the ones not stored yet
						boolean writeFailed = false;
						writableDatabase.beginTransaction();

						try {
							int size = records.size();

							for (int i = 0; i < size; i++) {
								MessageItem item = records.get(i);

								whereArgs[0] = item.messageId;
								values.put("messageId", item.messageId);
								values.put("userId", item.userId);

								// Null text fields are stored as empty strings, content is always
								// written empty, and booleans become 0 or 1.
								String receiver = item.receiver;

								if (receiver == null) {
									receiver = "";
								}

								values.put("receiver", receiver);

								String sender = item.sender;

								if (sender == null) {
									sender = "";
								}

								values.put("sender", sender);

								String orgName = item.orgName;

								if (orgName == null) {
									orgName = "";
								}

								values.put("orgName", orgName);

								String title = item.title;

								if (title == null) {
									title = "";
								}

								values.put("title", title);
								values.put("content", "");
								values.put("encrypted", Integer.valueOf(item.encrypted ? 1 : 0));
								values.put("receiverCnt", Integer.valueOf(item.receiverCnt));
								values.put("expirationDttm", String.valueOf(item.expirationDttm));
								values.put("canceled", Integer.valueOf(item.canceled ? 1 : 0));
								values.put("chgDttm", String.valueOf(item.chgDttm));

								// update returns the number of rows changed, and anything but 1
								// leads to an insert. isRead is set only on insert, so a stored
								// row keeps its read state; e.g. a new item with recvConfirmDttm 0
								// is inserted with isRead 0.
								if (writableDatabase.update("tb_message_receive", values, "messageId = ? ", whereArgs) != 1) {
									if (item.recvConfirmDttm == 0L) {
										values.put("isRead", Integer.valueOf(0));
									} else {
										values.put("isRead", Integer.valueOf(1));
									}

									writableDatabase.insert("tb_message_receive", null, values);
								}

								values.clear();
							}
						} catch (SQLiteException e) {
							// A SQLite error stops the loop and leaves the transaction unmarked,
							// so endTransaction rolls back every row of this batch.
							writeFailed = true;
							e.printStackTrace();
						}

						try {
							if (!writeFailed) {
								writableDatabase.setTransactionSuccessful();
							}
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

						try {
							writableDatabase.endTransaction();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
					}

					// Runs only when the reply held records; an empty list leaves the stored
					// change time as it was.
					if (!rm.records.isEmpty()) {
						SQLiteDatabase readableDatabase = helper.getReadableDatabase();
						long newLastChgDttm = -1L;
						SQLiteStatement statement = null;

						try {
							statement = readableDatabase.compileStatement("SELECT MAX(chgDttm) FROM tb_message_receive");
						} catch (SQLiteException e) {
							e.printStackTrace();
						}

						if (statement != null) {
							// newLastChgDttm stays -1 if the statement could not be compiled, and
							// -1 is then saved whenever it differs from lastChgDttm.
							newLastChgDttm = statement.simpleQueryForLong();
							statement.close();
						}

						if (lastChgDttm != newLastChgDttm) {
							NhWithApp.instance.putLongSetting(newLastChgDttm, "msgReceiveChgDttm");
						}

						rm.records.clear();
					}

					rm.records = null;
				}

				if (mode == fragment.tabIndex) {
					fragment.loadMessages();
				}

				// An ActionRunner built with this callback and 23 is posted on the given view to
				// run after 20 ms.
				final Runnable r = new ActionRunner(this, 23);
				view.postDelayed(r, 20L);
			} else {
				ArrayList<MessageItem> records = rm.records;

				if (records != null) {
					records.clear();
				}
			}
		}
	}
}
