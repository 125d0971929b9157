/*
 * Handles the server's reply to a sent-message sync, always for tab 1 and the tb_message_send
 * table. A parse failure, an out-of-memory error while parsing, or a false success flag only
 * reloads the list when tab 1 is shown and hides the loading view. A good reply stores any new
 * token and upserts the records that are not canceled in one transaction. It then saves the newest
 * chgDttm under msgSendChgDttm and resets the fragment's edit and search state before reloading.
 */
package app.message;

import com.google.gson.Gson;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.data.MessageItem;
import com.brisabex.with.data.ResponseMessages;

import app.db.WithDatabase;

import java.util.ArrayList;

import com.google.gson.JsonParseException;

import org.json.JSONObject;

import util.JsonMapperProvider;

import network.ResponseListener;

public final class SendMessagesCallback implements ResponseListener {

	public final MessageListFragment fragment;
	public final Context context;
	/**
	 * Change time the request was based on; the setting is rewritten only when the database
	 * maximum differs from it.
	 */
	public final long lastChgDttm;

	public SendMessagesCallback(MessageListFragment msgFragment, Context context, long lastChgDttm) {
		this.fragment = msgFragment;
		this.context = context;
		this.lastChgDttm = lastChgDttm;
	}

	@Override
	public final void onResponse(JSONObject response) {
		Gson jm = JsonMapperProvider.getMapper();
		ResponseMessages rm = null;

		try {
			rm = jm.fromJson(response.toString(), ResponseMessages.class);
		} catch (JsonParseException je) {
			NhWithApp.showToast("requestSendMessages: users response json error");
			je.printStackTrace();
		} catch (OutOfMemoryError oe) {
			NhWithApp.showToast("out Of memory");
			oe.printStackTrace();
		}

		MessageListFragment msgListFragment = fragment;

		if (rm == null) {
			// The sent list is tab 1, so the list is reloaded only when that tab is shown.
			if (1 == msgListFragment.tabIndex) {
				msgListFragment.loadMessages();
			}

			final NhWithActivity listener = msgListFragment.listener;

			if (listener != null) {
				listener.hideLoadingView();
			}
		} else {
			String message = rm.message;
			boolean success = rm.success;

			if (message != null) {
				NhWithApp.showToast(message);
			}

			if (!success) {
				if (1 == msgListFragment.tabIndex) {
					msgListFragment.loadMessages();
				}

				final NhWithActivity listener = msgListFragment.listener;

				if (listener != null) {
					listener.hideLoadingView();
				}
			} else {
				String token = rm.token;

				if (token != null) {
					NhWithApp.instance.putStringSetting("token", token);
				}

				// Nothing is stored while the fragment is detached, and on that path the loading
				// view is not hidden here.
				if (msgListFragment.isAdded() && !msgListFragment.isDetached()) {
					ArrayList<MessageItem> records = rm.records;

					if (records != null) {
						SQLiteOpenHelper helper = WithDatabase.getInstance(context);

						if (!records.isEmpty()) {
							ContentValues values = new ContentValues();
							SQLiteDatabase writableDatabase = helper.getWritableDatabase();
							// A one-element array reused as the bind argument for each row's
							// messageId.
							String[] whereArgs = {""};

							// Update stored messages, insert the ones not stored yet; canceled ones are skipped
							boolean written = false;
							writableDatabase.beginTransaction();

							try {
								int size = records.size();

								for (int i = 0; i < size; i++) {
									MessageItem item = records.get(i);
									// whereArgs is filled before the canceled check, but canceled
									// items are neither updated nor inserted, so a stored row for
									// such a message keeps its old values.
									String messageId = whereArgs[0] = item.messageId;

									if (!item.canceled) {
										values.put("messageId", messageId);
										values.put("userId", item.userId);

										// Null text fields are stored as empty strings, content is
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

										// update returns the number of rows changed, and anything
										// but 1 leads to an insert; unlike the received table, no
										// isRead column is written.
										if (writableDatabase.update("tb_message_send", values, "messageId = ? ", whereArgs) != 1) {
											writableDatabase.insert("tb_message_send", null, values);
										}

										values.clear();
									}
								}

								// Set only after the whole loop completes; a SQLiteException skips
								// it, so the transaction ends unmarked and its rows roll back.
								written = true;
							} catch (SQLiteException e) {
								e.printStackTrace();
							}

							try {
								if (written) {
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

						if (!rm.records.isEmpty()) {
							SQLiteDatabase readableDatabase = helper.getReadableDatabase();
							long newLastChgDttm = -1L;
							SQLiteStatement statement = null;

							try {
								statement = readableDatabase.compileStatement("SELECT MAX(chgDttm) FROM tb_message_send");
							} catch (SQLiteException e) {
								e.printStackTrace();
							}

							if (statement != null) {
								// newLastChgDttm stays -1 if the statement could not be compiled,
								// and -1 is then saved when it differs from lastChgDttm.
								newLastChgDttm = statement.simpleQueryForLong();
								statement.close();
							}

							if (lastChgDttm != newLastChgDttm) {
								NhWithApp.instance.putLongSetting(newLastChgDttm, "msgSendChgDttm");
							}

							rm.records.clear();
						}

						rm.records = null;
					}

					// When tab 1 is shown, the list loads here and loads once more below after the
					// search state is reset.
					if (1 == msgListFragment.tabIndex) {
						msgListFragment.loadMessages();
					}

					// Leaving edit mode and dropping the search filter and cached results before
					// the last reload makes the list show all sent messages.
					msgListFragment.exitEditMode();
					msgListFragment.clearSearchText();

					ArrayList<MessageItem> searchResults = msgListFragment.searchResults;

					if (searchResults != null) {
						searchResults.clear();
						msgListFragment.searchResults = null;
					}

					msgListFragment.loadMessages();

					final NhWithActivity listener = msgListFragment.listener;

					if (listener != null) {
						listener.hideLoadingView();
					}
				}
			}
		}
	}
}
