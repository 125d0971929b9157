/*
 * Builds a compose-and-share screen from text or images that another app hands in, and sends the
 * result either to a group board (shareMode 0, using the group and board spinners) or to chosen
 * contacts (shareMode 1, using selectedContacts and pendingContacts). The message body is
 * messageItems, an ordered list of WriteItem entries where type 0 is text and type 1 is an image.
 * It is shown in the single ed_message field until the first image arrives, and from then on in
 * list_message through messageAdapter. Before the list is read or changed, text typed into the
 * visible rows is copied back into the items, since the rows hold the live text. Most button,
 * result and selection handlers post a numbered runnable rather than doing the work inline, and
 * onTouch lets only one listed control be pressed at a time.
 */
package com.brisabex.with;

import app.work.constraints.WindowInsetsHelper;

import util.JsonMapperProvider;

import app.leave.TaskRunnable;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.data.BoardItem;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.GroupIdentity;
import com.brisabex.with.data.WriteItem;
import com.brisabex.with.member.ChoiceMyGroupActivity;
import com.brisabex.with.view.HeightResizeListView;
import com.brisabex.with.view.InputEditText;

import app.ui.FontScaleActivity;
import app.ui.Refreshable;
import app.ui.StyledArrayAdapter;

import app.task.LoadTask;

import compat.ColorCompat;

import text.HtmlText;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import app.callbacks.ShareActionTask;
import app.callbacks.GlideRequests;
import app.callbacks.ShareIntentHandler;
import app.callbacks.ShareCallback;

import app.callbacks2.IntPairListener;
import app.callbacks2.WriteItemAdapter;

public class ShareActivity extends FontScaleActivity implements IntPairListener, Refreshable, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener {
	/**
	 * Start offset for the substring and StringBuilder.delete calls in buildMessageHtml.
	 */
	public final static int DEFAULT_INDEX = 0;

	public WriteItemAdapter messageAdapter = null;
	/**
	 * Created empty in onCreate, then cleared and set to null in onDestroy, which is why the
	 * methods below check it for null first. Text items keep their text in data. Image items use
	 * one of three sources: bmp, data (used as an img src string) or uriGif.
	 */
	public ArrayList<WriteItem> messageItems = null;
	public ArrayList<String> boardList = null;
	public ArrayList<GroupIdentity> groupIdentities = null;
	public ArrayList<String> boardNames = null;
	public ArrayList<BoardItem> boardItems = null;
	public GroupIdentity selectedGroup = null;
	public String selectedBoardId = null;
	public ArrayList<String> groupNames = null;
	/**
	 * Both maps are keyed by phone number. pendingContacts only receives imported entries whose
	 * phone number is in neither map (see mergePendingContacts).
	 */
	public HashMap<String, ContactItem> selectedContacts = null, pendingContacts = null;
	/**
	 * Set only by onDateSet and only for a day that has not fully passed. The month is zero-based,
	 * as DatePicker delivers it, and is shown plus one.
	 */
	public int selectedYear = 0, selectedMonth = 0, selectedDay = 0;
	/**
	 * In shareMode 1, onDestroy calls NhWithApp.clearThumbnailCache when this is true and then
	 * resets it to false.
	 */
	public boolean needsCleanup = false;

	public String draftMessage = null, sharedUrl = null, draftText = null, draftLink = null;
	public String thumbnailUrl = null;
	public String sharedTitle = null;
	public int shareMode = -1;	// 0 : SNS, 1 : 쪽지
	public int sendCount = 0, failCount = 0;
	/**
	 * Counts images placed in the message. insertImageUri checks it against 20 in shareMode 0 and
	 * against 3 in any other mode.
	 */
	public int attachedImageCount = 0;
	/**
	 * Filled by locateCursorItem and used by the insert methods. A splitItemIndex of -1 means no
	 * text row is split, and an insertIndex of -1 means the new image is appended at the end.
	 */
	public int splitItemIndex = -1, cursorPosition = -1, insertIndex = -1;
	public int evalOption = -1;
	/**
	 * Decides whether NhWithApp.fileCache is filled before the contact chooser opens and cleared
	 * after it returns or the screen is destroyed.
	 */
	public boolean hasPendingContacts = false;
	/**
	 * Output Uri of the camera or picker. When request 1018 comes back without RESULT_OK, the file
	 * or content entry behind it is deleted.
	 */
	public Uri cameraUri = null;
	public boolean isMultipleSend = false;
	public boolean hasGifAttached = false;
	/**
	 * Set once the user taps a like-option checkbox, which stops board selection from overwriting
	 * evalOption.
	 */
	public boolean userChoseOption = false;

	/**
	 * Lock for onTouch. touchedViewId records which view took the press so that only its up or
	 * cancel event releases the lock.
	 */
	public boolean touchActive = false;
	public int touchedViewId = 0;

	/**
	 * 커서 위치 찾기
	 */
	public static void locateCursorItem(final ShareActivity activity) {
		// Records where the next image should go. The result is left in insertIndex,
		// splitItemIndex and cursorPosition for insertBitmapItem or insertImageUri to use.
		int i, size;
		EditText editText;
		InputEditText inputEditText = (InputEditText) activity.findViewById(R.id.ed_message);

		// Single-field mode. An insertIndex of 0 asks the insert method to split the text at the
		// cursor; for "hello" with the cursor at 2, cursorPosition is 2. A cursor at 0, or no
		// selection (-1), sets insertIndex to -1, so the image is appended after all the text.
		if (inputEditText.getVisibility() == View.VISIBLE) {
			activity.insertIndex = 0;
			activity.splitItemIndex = -1;
			activity.cursorPosition = inputEditText.getSelectionStart();
			if (activity.cursorPosition < 1) activity.insertIndex = -1;
		} else {
			// List mode. Scans text items in order, reading the child view at the same index, and
			// picks the first row whose cursor sits past its first character.
			size = activity.messageItems.size();
			activity.splitItemIndex = -1;
			activity.cursorPosition = -1;
			activity.insertIndex = -1;
			HeightResizeListView listView = (HeightResizeListView) activity.findViewById(R.id.list_message);
			for (i = 0; i < size; i++) {
				if (activity.messageItems.get(i).type != 0) continue;

				View view = listView.getChildAt(i);
				if (view == null) continue;
				editText = (EditText) view.findViewById(R.id.ed_message);
				if (editText == null) continue;
				// cursorPosition keeps the last value read even when no row qualifies. In that
				// case splitItemIndex stays -1 and the insert methods ignore it.
				if ((activity.cursorPosition = editText.getSelectionStart()) > 0) {
					activity.splitItemIndex = i;
					break;
				}
			}

			// The image goes right after the split row. For example, with items [text, image,
			// "abcdef"] and the cursor at 3 in the last row, insertIndex is 3. The insert method
			// then leaves "abc", inserts the image at index 3, and "def" follows it.
			if (activity.splitItemIndex != -1) activity.insertIndex = activity.splitItemIndex + 1;
		}
	}

	/**
	 * 가져온 연락처 병합
	 *
	 * @param isFirst true면 가져온 연락처 목록을 먼저 비움
	 */
	public static void mergePendingContacts(final ShareActivity activity, final boolean isFirst) {
		// The isFirst flag throws away earlier imports before the cache is merged in. When the
		// cache is empty, the method returns without clearing anything else.
		if (activity.selectedContacts == null || activity.pendingContacts == null) return;
		if (isFirst) activity.pendingContacts.clear();
		if (NhWithApp.fileCache.isEmpty()) return;

		String phone;
		// Contacts already selected or already pending are skipped, so a phone number is never
		// listed twice. Values in the cache are taken to be ContactItem.
		for (Iterator<String> iterator = NhWithApp.fileCache.keySet().iterator(); iterator.hasNext();) {
			phone = iterator.next();
			if (!activity.selectedContacts.containsKey(phone) && !activity.pendingContacts.containsKey(phone)) {
				activity.pendingContacts.put(phone, (ContactItem) NhWithApp.fileCache.get(phone));
			}
		}
		// The cache is emptied after the merge so that a later call does not import the same
		// entries again.
		NhWithApp.fileCache.clear();
	}

	/**
	 * 대상 프로필명 재설정
	 */
	public static void updateReceiverText(final ShareActivity activity) {
		// Both contact maps must be non-null. The count includes pending contacts even though only
		// one name is displayed.
		int count = activity.selectedContacts.size() + activity.pendingContacts.size();
		TextView textView = (TextView) activity.findViewById(R.id.tv_receiver_names);
		if (count > 0) {
			ContactItem contactItem;
			ArrayList<ContactItem> contactItems = new ArrayList<ContactItem>();
			// With no selected contacts, pending contacts are listed in map order. Otherwise,
			// selected contacts are ordered by their index field. An index larger than the current
			// list size is appended; any other index is inserted at that position. For example,
			// index 1 arriving first gives [B], and index 0 arriving next gives [A, B].
			if (activity.selectedContacts.isEmpty()) {
				for (String mobile : activity.pendingContacts.keySet()) contactItems.add(activity.pendingContacts.get(mobile));
			} else {
				for (String mobile : activity.selectedContacts.keySet()) {
					contactItem = activity.selectedContacts.get(mobile);
					if (contactItem.index > contactItems.size()) contactItems.add(contactItem);
					else contactItems.add(contactItem.index, contactItem);
				}
			}

			contactItem = contactItems.get(0);
			// One contact shows just the name. More than one shows the first name plus the rest as
			// a number, so a count of 3 gives "A and 2 other", or the Korean form with a thousands
			// separator when the app language is "ko".
			textView.setText(contactItem != null ? (
					count == 1 ? contactItem.name : (
							"ko".equals(NhWithApp.language) ? String.format(Locale.getDefault(), "%s 외 %,d명", contactItem.name, count - 1)
									: String.format(Locale.getDefault(), "%s and %d other", contactItem.name, count - 1)
					)
			) : "");
			contactItems.clear();
		} else {
			textView.setText("");
		}
	}

	/**
	 * 게시판 선택박스 초기화
	 */
	public final void resetBoardSpinner(){
		// Leaves only the "none" label in the list. onItemSelected ignores that label, so
		// selectedBoardId keeps its previous value.
		if (this.boardNames == null || this.boardItems == null) return;
		this.boardItems.clear();
		this.boardNames.clear();
		this.boardNames.add(this.getString(R.string.board_option_none));
		this.bindBoardSpinner();
	}

	/**
	 * 게시판 선택 데이터 설정
	 */
	public final void bindBoardSpinner(){
		if (this.boardNames == null) return;
		// A new adapter is built over the same boardNames list on every call, so the spinner
		// always shows the list's current contents.
		ArrayAdapter<String> adapter = new StyledArrayAdapter(this, android.R.layout.simple_spinner_item, this.boardNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		((Spinner) this.findViewById(R.id.sp_board)).setAdapter(adapter);
	}

	/**
	 * 작성한 메시지 Html 태그 추가
	 *
	 * @param title 쪽지 제목
	 * @param sb 이용할 StringBuilder 객체
	 * @return the title, or the one taken from the first text item for a WLOG board
	 */
	public final String buildMessageHtml(String title, final StringBuilder sb) {
		// Appends the message as HTML to sb and returns the title, which may be replaced. Returns
		// the title unchanged when there are no items. An sb left empty after a failed image tells
		// the caller that the build failed.
		if (this.messageItems == null) return title;
		HeightResizeListView listView = (HeightResizeListView) this.findViewById(R.id.list_message);

		EditText editText;
		View view;
		String s, base64;
		NhWithApp app = NhWithApp.instance;
		int i, size = this.messageItems.size(), bitmapCount = 0;
		WriteItem writeItem;
		for (i = 0; i < size; i++) {
			try {
				writeItem = this.messageItems.get(i);
				switch (writeItem.type) {
					// Text is read from the on-screen row, with newlines turned into <br>. Rows
					// that have no child view are skipped, so their text is not included.
					case 0:
						view = listView.getChildAt(i);
						if (view == null) continue;
						editText = (EditText) view.findViewById(R.id.ed_message);
						if (editText == null) continue;
						s = editText.getText().toString();
						sb.append(s.replace("\n", "<br>"));
						// For a WLOG board with no title, the title is taken from text items until
						// one yields non-empty text. The title must not be null. For example, 100
						// characters give the first 77 trimmed plus "...", while 80 characters or
						// fewer give the whole text trimmed.
						if (this.selectedGroup != null && "WLOG".equals(this.selectedGroup.boardType) && title.isEmpty()) {
							title = s.length() > 80 ? s.substring(DEFAULT_INDEX, 77).trim() + "..." : s.trim();
						}
						break;
					// An image source is chosen in order: bmp is encoded and inlined as JPEG, then
					// data is used as the src as-is, then uriGif is read and inlined as GIF. Only
					// the GIF case sets hasGifAttached, which onClick clears before a send.
					case 1:
						if (writeItem.bmp == null) {
							if (writeItem.data == null) {
								if (writeItem.uriGif != null) {
									base64 = app.readUriAsBase64(writeItem.uriGif);
									sb.append("<img src=\"data:image/gif;base64,");
									sb.append(base64);
									sb.append("\" style=\"border:0px solid black; height:auto; width:auto; max-width:100%\" vspace=\"0\" />");
									this.hasGifAttached = true;
								}
							} else {
								sb.append("<img src=\"");
								sb.append(writeItem.data);
								sb.append("\" style=\"border:0px solid black; height:auto; width:auto; max-width:100%\" vspace=\"0\" />");
							}
						} else {
							base64 = NhWithApp.encodeBitmapToBase64(writeItem.bmp, 80);
							// An image that fails to encode empties the whole builder and shows a
							// toast with its 1-based position. bitmapCount counts every image
							// item, so a failure on the third image reports 3.
							if (base64 == null) {
								if (sb.length() > 0) sb.delete(DEFAULT_INDEX, sb.length());
								NhWithApp.showAppToast(String.format(this.getString(R.string.image_attach_fail), bitmapCount + 1));
								return title;
							}
							sb.append("<img src=\"data:image/jpeg;base64,");
							sb.append(base64);
							sb.append("\" style=\"border:0px solid black; height:auto; width:auto; max-width:100%\" vspace=\"0\" />");
						}
						bitmapCount++;
						break;
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				break;
			}
		}
		return title;
	}

	/**
	 * Thin alias for insertBitmapItem.
	 */
	public final void addImageItem(Bitmap bmp) {
		this.insertBitmapItem(bmp);
	}

	/**
	 * Thin alias for buildMessageHtml, with the same return value and effect on sb.
	 */
	public final String appendContents(String title, final StringBuilder sb) {
		return this.buildMessageHtml(title, sb);
	}

	/**
	 * 메시지 내용 데이터 설정<br />
	 * 텍스트와 이미지를 각각 처리할 수 있는 수정 가능한 리스트 뷰
	 */
	public final void bindMessageList() {
		// The adapter wraps the same messageItems list, so changes made in place show up after the
		// notify calls. The activity receives editor actions (onValues) and paste events, and item
		// clicks go to ShareCallback with code 5.
		this.messageAdapter = new WriteItemAdapter(this, this.messageItems);
		this.messageAdapter.editorActionListener = this;
		this.messageAdapter.itemClickListener = new ShareCallback(this, 5);
		this.messageAdapter.pasteListener = this;

		((HeightResizeListView) this.findViewById(R.id.list_message)).setAdapter(this.messageAdapter);
		this.messageAdapter.notifyDataSetChanged();
		this.messageAdapter.notifyDataSetInvalidated();
	}

	/**
	 * 메시지 내 이미지추가
	 *
	 * @param bmp 삽입할 Bitmap 객체
	 */
	public final void insertBitmapItem(Bitmap bmp) {
		// Both message layouts feed the same item list. The image is placed using the position
		// that locateCursorItem recorded.
		if (this.messageItems == null) return;

		WriteItem writeItem;
		EditText editText;
		View view;
		String s;
		InputEditText inputEditText = (InputEditText) this.findViewById(R.id.ed_message);
		// Single-field mode switches to list mode here. Item 0 must already exist; if the list is
		// empty, the image is dropped without any change.
		if (inputEditText.getVisibility() == View.VISIBLE) {
			try {
				writeItem = this.messageItems.get(0);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				return;
			}
			// With insertIndex at -1, all the field text goes into item 0. Otherwise the text is
			// cut at the cursor: "hello world" with the cursor at 5 gives item 0 "hello" and a new
			// item " world", and insertIndex becomes 1 so that the image lands between them.
			if (this.insertIndex == -1) {
				writeItem.data = inputEditText.getText().toString();
			} else {
				s = inputEditText.getText().toString();
				this.insertIndex = 1;

				writeItem.data = s.substring(0, this.cursorPosition);
				writeItem = new WriteItem();
				writeItem.type = 0;
				writeItem.data = s.substring(this.cursorPosition);
				this.messageItems.add(writeItem);
			}
			inputEditText.setText("");
			inputEditText.setVisibility(View.GONE);
			this.findViewById(R.id.v_list_message).setVisibility(View.VISIBLE);
		} else {
			// List mode. Text from the visible rows is saved into the items first, so the split
			// below works on what is on screen.
			int i, size = this.messageItems.size();
			HeightResizeListView listView = (HeightResizeListView) this.findViewById(R.id.list_message);
			for (i = 0; i < size; i++) {
				try {
					writeItem = this.messageItems.get(i);
					if (writeItem.type == 0) {
						view = listView.getChildAt(i);
						if (view == null) continue;
						editText = (EditText) view.findViewById(R.id.ed_message);
						if (editText == null) continue;
						s = editText.getText().toString();
						writeItem.data = i == 0 && s.isEmpty() ? "" : s;
					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
					break;
				}
			}

			// The split row keeps its head text and is updated on screen at once, and the tail
			// becomes a new text item right after it. cursorPosition must not exceed the row's
			// length. The index is reset afterwards so that a later insert does not split again
			// without a new locateCursorItem call.
			if (this.splitItemIndex != -1) {
				try {
					writeItem = this.messageItems.get(this.splitItemIndex);
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
					writeItem = null;
				}

				if (writeItem != null && writeItem.data != null && !writeItem.data.isEmpty()) {
					s = writeItem.data;
					writeItem.data = s.substring(0, this.cursorPosition);
					view = listView.getChildAt(this.splitItemIndex);
					if (view != null) {
						editText = (EditText) view.findViewById(R.id.ed_message);
						if (editText != null) editText.setText(writeItem.data);
					}
					writeItem = new WriteItem();
					writeItem.type = 0;
					writeItem.data = s.substring(this.cursorPosition);
					this.messageItems.add(this.splitItemIndex + 1, writeItem);
				}
				this.splitItemIndex = -1;
			}
		}

		// When appending, a "\n\n" text item follows the image so there is a row to keep typing in
		// below it.
		if (this.insertIndex == -1) {
			writeItem = new WriteItem();
			writeItem.type = 1;
			writeItem.bmp = bmp;
			this.messageItems.add(writeItem);

			writeItem = new WriteItem();
			writeItem.type = 0;
			writeItem.data = "\n\n";
			this.messageItems.add(writeItem);
		} else {
			// After a positioned insert, a "\n\n" text item is placed between the new image and a
			// neighbouring image: after it when the next item is an image, otherwise before it
			// when the item just before it is an image.
			writeItem = new WriteItem();
			writeItem.type = 1;
			writeItem.bmp = bmp;
			this.messageItems.add(this.insertIndex++, writeItem);
			if (this.insertIndex > this.messageItems.size()) {
				writeItem = new WriteItem();
				writeItem.type = 0;
				writeItem.data = "\n\n";
				this.messageItems.add(this.insertIndex++, writeItem);
			} else if (this.messageItems.get(this.insertIndex).type == 1) {
				writeItem = new WriteItem();
				writeItem.type = 0;
				writeItem.data = "\n\n";
				this.messageItems.add(this.insertIndex++, writeItem);
			} else if (this.messageItems.get(this.insertIndex - 2).type == 1) {
				writeItem = new WriteItem();
				writeItem.type = 0;
				writeItem.data = "\n\n";
				this.messageItems.add(this.insertIndex - 1, writeItem);
			}
		}
		// This count limits how many more images insertImageUri accepts.
		this.attachedImageCount++;
	}

	/**
	 * 메시지 내 이미지 추가
	 *
	 * @param uri 이미지 컨텐트 Uri
	 * @return 추가하면 true, 실패하면 false
	 */
	public final boolean insertImageUri(Uri uri) {
		// Returns false for a null Uri, for the image limit, or for a bitmap that fails to load,
		// and true otherwise. In multi-image intents, a false result ends the loop in
		// handleIncomingIntent.
		if (uri == null) return false;

		// For example, in message mode the fourth image is refused with a toast.
		if (this.shareMode == 0) {
			if (this.attachedImageCount >= 20) {
				NhWithApp.showToast(this.getString(R.string.image_file_excess));
				return false;
			}
		} else {
			if (this.attachedImageCount >= 3) {
				NhWithApp.showToast(this.getString(R.string.message_image_file_excess));
				return false;
			}
		}

		Bitmap bitmap;
		String type = NhWithApp.instance.getMimeType(uri);
		// GIFs are kept as a Uri and only read as base64 when buildMessageHtml runs. Other types
		// are decoded to a scaled Bitmap and passed to insertBitmapItem.
		if (this.getString(R.string.image_type_gif).equals(type)) {
			if (this.messageItems == null) return true;

			WriteItem writeItem;
			EditText editText;
			View view;
			String s;
			InputEditText inputEditText = (InputEditText) this.findViewById(R.id.ed_message);
			// Repeats the save, split and conversion steps of insertBitmapItem, but stores uriGif
			// instead of bmp. Returns true when the list is null or empty even though no image was
			// added.
			if (inputEditText.getVisibility() != View.VISIBLE) {
				int i, size = this.messageItems.size();
				HeightResizeListView listView = (HeightResizeListView) this.findViewById(R.id.list_message);
				for (i = 0; i < size; i++) {
					try {
						writeItem = this.messageItems.get(i);
						if (writeItem.type == 0) {
							view = listView.getChildAt(i);
							if (view == null) continue;
							editText = (EditText) view.findViewById(R.id.ed_message);
							if (editText == null) continue;
							s = editText.getText().toString();
							writeItem.data = i == 0 && s.isEmpty() ? "" : s;
						}
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
						break;
					}
				}
				if (this.splitItemIndex != -1) {
					try {
						writeItem = this.messageItems.get(this.splitItemIndex);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
						writeItem = null;
					}
					if (writeItem != null && writeItem.data != null && !writeItem.data.isEmpty()) {
						s = writeItem.data;
						writeItem.data = s.substring(0, this.cursorPosition);
						view = listView.getChildAt(this.splitItemIndex);
						if (view != null) {
							editText = (EditText) view.findViewById(R.id.ed_message);
							if (editText != null) editText.setText(writeItem.data);
						}
						writeItem = new WriteItem();
						writeItem.type = 0;
						writeItem.data = s.substring(this.cursorPosition);
						this.messageItems.add(this.splitItemIndex + 1, writeItem);
					}
					this.splitItemIndex = -1;
				}
			} else {
				try {
					writeItem = this.messageItems.get(0);
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
					return true;
				}
				if (this.insertIndex == -1) {
					writeItem.data = inputEditText.getText().toString();
				} else {
					s = inputEditText.getText().toString();
					this.insertIndex = 1;
					writeItem.data = s.substring(0, this.cursorPosition);
					writeItem = new WriteItem();
					writeItem.type = 0;
					writeItem.data = s.substring(this.cursorPosition);
					this.messageItems.add(writeItem);
				}
				inputEditText.setText("");
				inputEditText.setVisibility(View.GONE);
				this.findViewById(R.id.v_list_message).setVisibility(View.VISIBLE);
			}

			// Uses the same append and neighbour-separator rules as insertBitmapItem.
			if (this.insertIndex == -1) {
				writeItem = new WriteItem();
				writeItem.type = 1;
				writeItem.uriGif = uri;
				this.messageItems.add(writeItem);

				writeItem = new WriteItem();
				writeItem.type = 0;
				writeItem.data = "\n\n";
				this.messageItems.add(writeItem);
			} else {
				writeItem = new WriteItem();
				writeItem.type = 1;
				writeItem.uriGif = uri;
				this.messageItems.add(this.insertIndex++, writeItem);
				if (this.insertIndex > this.messageItems.size()) {
					writeItem = new WriteItem();
					writeItem.type = 0;
					writeItem.data = "\n\n";
					this.messageItems.add(this.insertIndex++, writeItem);
				} else if (this.messageItems.get(this.insertIndex).type == 1) {
					writeItem = new WriteItem();
					writeItem.type = 0;
					writeItem.data = "\n\n";
					this.messageItems.add(this.insertIndex++, writeItem);
				} else if (this.messageItems.get(this.insertIndex - 2).type == 1) {
					writeItem = new WriteItem();
					writeItem.type = 0;
					writeItem.data = "\n\n";
					this.messageItems.add(this.insertIndex - 1, writeItem);
				}
			}
			this.attachedImageCount++;
		} else {
			if ((bitmap = NhWithApp.instance.loadScaledBitmap(uri)) == null) return false;
			this.insertBitmapItem(bitmap);
		}
		return true;
	}

	/**
	 * 외부로부터 전달된 인텐트 처리
	 */
	public final void handleIncomingIntent() {
		EditText editText;
		InputEditText inputEditText;
		Intent intent = this.getIntent();
		// A shared subject fills the title field and is kept in sharedTitle.
		String s = intent.getStringExtra(Intent.EXTRA_SUBJECT);
		if (s != null) {
			editText = (EditText) this.findViewById(R.id.et_title);
			editText.setText(s);
			this.sharedTitle = s;
		}

		String type = intent.getType();
		// An intent with no MIME type only gets the subject handling above.
		if (type == null) return;

		if (type.equals(this.getString(R.string.text_type))) {
			s = intent.getStringExtra(Intent.EXTRA_TEXT);
			if (s == null) return;

			inputEditText = (InputEditText) this.findViewById(R.id.ed_message);
			inputEditText.setText(s);

			if (s.startsWith(this.getString(R.string.url_http)) || s.startsWith(this.getString(R.string.url_https))) {
				if (s.startsWith("https://youtu.be/")) {
					this.thumbnailUrl = JsonMapperProvider.concat3("https://i.ytimg.com/vi/", s.substring(17), "/mqdefault.jpg");
					this.sharedUrl = s;
					inputEditText.setText(new StringBuilder().append("\n\n").append(s).append("\n\n").toString());
				} else {
					new LoadTask(this, 2).execute(s);
				}
			} else if (s.contains("https://twitter.com/")) {
				try {
					s = s.substring(s.indexOf("https://twitter.com/"));
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				new LoadTask(this, 2).execute(s);
			}
		} else if (type.equals(this.getString(R.string.image_type)) || type.equals(this.getString(R.string.image_type_jpg))) {
			// Image shares start straight in list mode. An empty text item is placed at index 0,
			// so there is a text row above the images and item 0 exists for the insert methods.
			inputEditText = (InputEditText) this.findViewById(R.id.ed_message);
			inputEditText.setVisibility(View.GONE);
			this.findViewById(R.id.v_list_message).setVisibility(View.VISIBLE);
			WriteItem writeItem = new WriteItem();
			writeItem.type = 0;
			writeItem.data = "";
			this.messageItems.add(writeItem);
			// insertIndex and splitItemIndex still hold -1 here, so each image is appended
			// followed by a blank text item. A multi-image share stops at the first refused image,
			// so images over the limit are dropped.
			if (this.isMultipleSend) {
				ClipData clipData = intent.getClipData();
				if (clipData == null) {
					this.insertImageUri(intent.getData());
				} else {
					int i, size = clipData.getItemCount();
					for (i = 0; i < size; i++) {
						if (!this.insertImageUri(clipData.getItemAt(i).getUri())) break;
					}
				}
			} else {
				this.insertImageUri((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
			}

			// The list is bound once, after all images are inserted.
			this.bindMessageList();
		}
	}

	/**
	 * 좋아요 옵션 체크박스 설정
	 */
	public final void setEvalOption(final int option){
		// Keeps the two checkboxes mutually exclusive. Values other than 0 and 1 leave evalOption
		// and the boxes unchanged.
		CheckBox cbNone = (CheckBox) this.findViewById(R.id.cb_option_none);
		CheckBox cbLike = (CheckBox) this.findViewById(R.id.cb_option_like);
		switch (option) {
			case 0:
				this.evalOption = option;
				cbNone.setChecked(true);
				cbLike.setChecked(false);
				break;
			case 1:
				this.evalOption = option;
				cbNone.setChecked(false);
				cbLike.setChecked(true);
				break;
		}
	}

	/**
	 * 공유하기 대상 선택 시작
	 */
	public final void openGroupChooser() {
		// Hands the current selection to the chooser through the shared static caches: selected
		// contacts go in bitmapCache, and pending ones go in fileCache only when
		// hasPendingContacts is set. Request 1010 is handled in onActivityResult.
		NhWithApp.bitmapCache.clear();
		if (!this.selectedContacts.isEmpty()) {
			NhWithApp.bitmapCache.putAll(this.selectedContacts);
		}
		if (hasPendingContacts) {
			NhWithApp.fileCache.clear();
			if (!this.pendingContacts.isEmpty()) {
				NhWithApp.fileCache.putAll(this.pendingContacts);
			}
		}

		Intent intent = new Intent(this, ChoiceMyGroupActivity.class);
		intent.putExtra(this.getString(R.string.key_mode), 1);
		intent.putExtra(this.getString(R.string.key_display_uninstall), true);
		intent.putExtra("groupId", "0");
		this.startActivityForResult(intent, 1010);
	}

	@Override
	public final void onValues(int focusedPosition, int cursorPosition) {
		// Called by the adapter as its editor action listener. Visible text is saved first, so the
		// redraw starts from what was typed, and then the adapter is told which row and cursor
		// offset to restore.
		if (this.messageItems == null) return;

		// 입력 중인 텍스트를 항목에 저장한 뒤 목록 갱신
		int i, size = this.messageItems.size();
		WriteItem writeItem;
		EditText editText;
		View view;
		HeightResizeListView listView = (HeightResizeListView) this.findViewById(R.id.list_message);
		for (i = 0; i < size; i++) {
			try {
				writeItem = this.messageItems.get(i);
				if (writeItem.type == 0) {
					view = listView.getChildAt(i);
					if (view == null) continue;
					editText = (EditText) view.findViewById(R.id.ed_message);
					if (editText == null) continue;
					writeItem.data = editText.getText().toString();
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				break;
			}
		}
		this.messageAdapter.focusedPosition = focusedPosition;
		this.messageAdapter.cursorPosition = cursorPosition;
		this.messageAdapter.notifyDataSetChanged();
		this.messageAdapter.notifyDataSetInvalidated();
	}

	@Override
	public final void refresh() {
		// In single-field mode only a relayout is needed. In list mode the visible text is saved
		// and the adapter redraws, which needs messageAdapter to have been set by bindMessageList.
		InputEditText inputEditText = (InputEditText) this.findViewById(R.id.ed_message);
		if (inputEditText.getVisibility() == View.VISIBLE) {
			inputEditText.invalidate();
			inputEditText.requestLayout();
			return;
		}

		if (this.messageItems == null) return;

		// 입력 중인 텍스트를 항목에 저장한 뒤 목록 갱신
		WriteItem writeItem;
		EditText editText;
		View view;
		int i, size = this.messageItems.size();
		HeightResizeListView listView = (HeightResizeListView) this.findViewById(R.id.list_message);
		for (i = 0; i < size; i++) {
			try {
				writeItem = this.messageItems.get(i);
				if (writeItem.type == 0) {
					view = listView.getChildAt(i);
					if (view == null) continue;
					editText = (EditText) view.findViewById(R.id.ed_message);
					if (editText == null) continue;
					writeItem.data = editText.getText().toString();
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				break;
			}
		}
		this.messageAdapter.notifyDataSetChanged();
		this.messageAdapter.notifyDataSetInvalidated();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Most results are handled by posting a runnable to the overlay 10 ms later. Requests
		// 1007, 1008, 1018 and 1020 call decrementActivityCount whatever the result code is.
		switch (requestCode) {
			case 1007:
				if (resultCode == Activity.RESULT_OK) this.overlay.postDelayed(new ShareIntentHandler(this, intent, 0), 10);
				NhWithApp.instance.decrementActivityCount();
				break;
			case 1008:
				if (resultCode == Activity.RESULT_OK) this.overlay.postDelayed(new ShareActionTask(this, 7), 10);
				NhWithApp.instance.decrementActivityCount();
				break;
			// When the chooser is cancelled, the caches filled by openGroupChooser are cleared so
			// that stale selections are not read later.
			case 1010:
			case 3003:
				if (resultCode == Activity.RESULT_OK) this.overlay.postDelayed(new ShareActionTask(this, 5), 10);
				else {
					NhWithApp.bitmapCache.clear();
					if (hasPendingContacts) NhWithApp.fileCache.clear();
				}
				break;
			case 1011:
				if (resultCode == Activity.RESULT_OK) this.overlay.postDelayed(new ShareActionTask(this, 6), 10);
				break;
			case 1018:
				if (resultCode == Activity.RESULT_OK) {
					if (this.cameraUri != null) this.overlay.postDelayed(new ShareActionTask(this, 9), 10);
				} else if (this.cameraUri != null) {
					String filePath;
					// Before Android M the Uri path is a file path and the file is deleted
					// directly. From M on, the entry is deleted through the content resolver.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						filePath = this.cameraUri.getPath();
						if (filePath != null) {
							File tempFile = new File(filePath);
							if (tempFile.exists()) tempFile.delete();
						}
					} else {
						this.getContentResolver().delete(this.cameraUri, null, null);
					}
				}
				NhWithApp.instance.decrementActivityCount();
				break;
			case 1020:
				if (resultCode == Activity.RESULT_OK) {
					// The overlay is shown before the intent is handed to ShareIntentHandler with
					// mode 1.
					this.showOverlay();
					this.overlay.postDelayed(new ShareIntentHandler(this, intent, 1), 10);
				}
				NhWithApp.instance.decrementActivityCount();
				break;
		}
	}

	@Override
	public final void onBackPressed() {
		// setPackage limits the broadcast to receivers in this app. No broadcast is sent while an
		// upgrade is required.
		if (!NhWithApp.upgradeRequired) {
			Intent i = new Intent("com.brisabex.with.EXTERNAL_VIEW_MAIN");
			i.setPackage(this.getPackageName());
			this.sendBroadcast(i);
		}
		super.onBackPressed();
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		final int id = button.getId();
		// The two push switches only have setChecked called with the value they already hold.
		if (id == R.id.switch_push) {
			Switch switchPush = (Switch) this.findViewById(R.id.switch_push);
			switchPush.setChecked(checked);
		} else if (id == R.id.switch_push_reply) {
			Switch switchPush = (Switch) this.findViewById(R.id.switch_push_reply);
			switchPush.setChecked(checked);
		} else if (id == R.id.sw_validity) {
			TextView textView = (TextView) this.findViewById(R.id.tv_d_day);
			if (checked) {
				textView.setBackgroundResource(R.drawable.message_date_bg_on);
				textView.setOnClickListener(this);
				textView.setOnTouchListener(this);
				textView.setTextColor(0xffffffff);
			} else {
				textView.setBackgroundResource(R.drawable.message_date_bg_off);
				textView.setOnClickListener(null);
				textView.setOnTouchListener(null);
				textView.setTextColor(0xffaaaaaa);
				textView.setText(R.string.msg_date_choice);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each control posts a ShareActionTask with its own code: 100 ms for exit and 10 ms for
		// the rest. Send clears hasGifAttached because buildMessageHtml sets it again only when a
		// GIF is present, and while shareMode is -1 send does nothing.
		if (id == R.id.btn_exit) {
			v.postDelayed(new ShareActionTask(this, 11), 100);
		} else if (id == R.id.btn_camera) {
			v.postDelayed(new ShareActionTask(this, 12), 10);
		} else if (id == R.id.btn_image) {
			v.postDelayed(new ShareActionTask(this, 13), 10);
		} else if (id == R.id.btn_send) {
			this.hasGifAttached = false;
			if (this.shareMode == 0) {
				v.postDelayed(new ShareActionTask(this, 14), 10);
			} else if (this.shareMode == 1) {
				v.postDelayed(new ShareActionTask(this, 15), 10);
			}
		} else if (id == R.id.tv_sns_group_board) {
			if (this.isMultipleSend) this.showOverlay();
			v.postDelayed(new ShareActionTask(this, 16), 10);
		} else if (id == R.id.tv_sns_message) {
			if (this.isMultipleSend) this.showOverlay();
			v.postDelayed(new ShareActionTask(this, 17), 10);
		} else if (id == R.id.cb_option_none) {
			v.postDelayed(new ShareActionTask(this, 18), 10);
			this.userChoseOption = true;
		} else if (id == R.id.cb_option_like) {
			v.postDelayed(new ShareActionTask(this, 0), 10);
			this.userChoseOption = true;
		} else if (id == R.id.iv_contact_receiver) {
			v.postDelayed(new ShareActionTask(this, 1), 10);
		} else if (id == R.id.iv_search_receiver) {
			v.postDelayed(new ShareActionTask(this, 2), 10);
		} else if (id == R.id.tv_receiver_names) {
			v.postDelayed(new ShareActionTask(this, 3), 10);
		} else if (id == R.id.tv_d_day) {
			v.postDelayed(new ShareActionTask(this, 4), 10);
		} else if (id == R.id.iv_search_reset) {
			EditText editText = (EditText) this.findViewById(R.id.edit_search);
			NhWithApp.instance.hideKeyboard(editText);
			editText.setText("");
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_share);

		Window window = this.getWindow();
		// FLAG_SECURE marks the window content as secure, which keeps it out of screenshots and
		// non-secure displays.
		window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		// On API 35 and up the window draws behind the status bar, so a view in the status bar
		// colour is added at the top of the decor FrameLayout. Its height is taken from the system
		// status_bar_height dimension, and it is 0 when that resource is missing.
		if (Build.VERSION.SDK_INT >= 35) {
			// 상태 표시줄 영역에 배경색 뷰 추가
			WindowInsetsHelper.disableDecorFitsSystemWindows(window);
			int topInset = 0;
			int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) topInset = this.getResources().getDimensionPixelSize(resourceId);

			View statusBarBg = new View(this);
			statusBarBg.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topInset);
			lp.gravity = Gravity.TOP;
			((FrameLayout) window.getDecorView()).addView(statusBarBg, lp);
		} else {
			window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
		}

		// Every button gets both listeners so that the single-press guard in onTouch applies
		// before onClick.
		View view = this.findViewById(R.id.btn_exit);
		view.setOnClickListener(this);
		view.setOnTouchListener(this);
		view = this.findViewById(R.id.btn_camera);
		view.setOnClickListener(this);
		view.setOnTouchListener(this);
		view = this.findViewById(R.id.btn_image);
		view.setOnClickListener(this);
		view.setOnTouchListener(this);
		view = this.findViewById(R.id.btn_send);
		view.setOnClickListener(this);
		view.setOnTouchListener(this);
		view = this.findViewById(R.id.tv_sns_group_board);
		view.setOnClickListener(this);
		view.setOnTouchListener(this);
		view = this.findViewById(R.id.tv_sns_message);
		view.setOnClickListener(this);
		view.setOnTouchListener(this);

		((EditText) this.findViewById(R.id.et_title)).setSingleLine(true);

		InputEditText inputEditText = (InputEditText) this.findViewById(R.id.ed_message);
		inputEditText.buildDrawingCache(false);
		inputEditText.setDrawingCacheEnabled(false);
		inputEditText.setOnPasteListener(this);

		HeightResizeListView listView = (HeightResizeListView) this.findViewById(R.id.list_message);
		listView.setExpanded(true);
		listView.setOnTouchListener(this);
		// A fresh item list on every create. onDestroy clears it and sets it to null.
		this.messageItems = new ArrayList<WriteItem>();

		// 다중 전송 여부 확인
		String action = this.getIntent().getAction();
		// Only ACTION_SEND_MULTIPLE turns on multi-image handling. Any other action posts task 8
		// after 20 ms on the last view looked up, tv_sns_message.
		if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			this.isMultipleSend = true;
		} else {
			view.postDelayed(new ShareActionTask(this, 8), 20);
		}
		// State is reset here because the fields may hold values from a previous use.
		this.sendCount = 0;
		this.failCount = 0;
		this.attachedImageCount = 0;
		this.draftMessage = null;
		this.sharedUrl = null;
		this.draftText = null;
		this.draftLink = null;
		this.thumbnailUrl = null;
		this.evalOption = -1;
		this.selectedBoardId = null;
		this.hasPendingContacts = false;

		// The loading overlay swallows every touch in onTouch, which blocks the screen while it is
		// visible.
		this.overlay = this.findViewById(R.id.layout_loading_view);
		this.overlay.setOnTouchListener(this);
		ImageView imageView = (ImageView) this.findViewById(R.id.iv_loading);
		// IllegalArgumentException from Glide is caught and printed, so a failed loading animation
		// does not stop onCreate.
		try {
			((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(new DrawableImageViewTarget(imageView));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		this.userChoseOption = false;
	}

	@Override
	public final void onDateSet(DatePicker view, int year, int month, int day) {
		// The chosen day counts until 23:59:59.000, so today is accepted while any earlier day is
		// refused with a toast.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DATE, day);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 0);
		if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
			NhWithApp.showAppToast(this.getString(R.string.msg_date_input_error));
			return;
		}

		// The month arrives zero-based and is shown plus one, so picker month 0 is printed as
		// "01".
		this.selectedYear = year;
		this.selectedMonth = month;
		this.selectedDay = day;
		String html;
		if ("ko".equals(NhWithApp.language)) {
			html = String.format(Locale.getDefault(), "<font color='#FFF82E'>%04d-%02d-%02d</font> <font color='#FFFFFF'>24시에</font> <font color='#FFF82E'>삭제</font><font color='#FFFFFF'>됩니다.</font>", year, this.selectedMonth + 1, this.selectedDay);
		} else {
			html = String.format(Locale.getDefault(), "<<font color='#FFFFFF'>Will be</font> <font color='#FFF82E'>deleted</font> <font color='#FFFFFF'>at</font> <font color='#FFF82E'>%04d-%02d-%02d</font> <font color='#FFFFFF'>24 o'clock</font>", year, this.selectedMonth + 1, this.selectedDay);
		}
		TextView textView = (TextView) this.findViewById(R.id.tv_d_day);
		// Html.fromHtml is used below API 24, and HtmlText.fromHtml from 24 on.
		if (Build.VERSION.SDK_INT < 24) {
			textView.setText(Html.fromHtml(html));
		} else {
			textView.setText(HtmlText.fromHtml(html));
		}
		textView.setBackgroundResource(R.drawable.message_date_bg_choice);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Task 10 runs on a separate thread, and the cleanup below continues without waiting for
		// it.
		Thread thread = new Thread(new ShareActionTask(this, 10));
		thread.start();
		Glide.get(this).clearMemory();
		if (this.messageItems != null) {
			Bitmap bmp;
			WriteItem writeItem;
			int i, size = this.messageItems.size();
			// Each image item's bitmap is recycled and its reference cleared. Items that use data
			// or uriGif hold no bitmap and are skipped.
			for (i = 0; i < size; i++) {
				writeItem = this.messageItems.get(i);
				if (writeItem.type != 1) continue;
				bmp = writeItem.bmp;
				if (bmp == null) continue;
				bmp.recycle();
				writeItem.bmp = null;
			}
			this.messageItems.clear();
			this.messageItems = null;
		}
		this.sendCount = 0;
		this.failCount = 0;
		// Cleanup depends on the mode. Mode 0 drops the board and group data, and mode 1 clears
		// the shared static caches and both contact maps.
		if (this.shareMode == 0) {
			this.evalOption = -1;
			if (this.boardList != null) {
				this.boardList.clear();
				this.boardList = null;
			}
			if (this.groupIdentities != null) {
				this.groupIdentities.clear();
				this.groupIdentities = null;
			}
			if (this.boardNames != null) {
				this.boardNames.clear();
				this.boardNames = null;
			}
			if (this.groupNames != null) {
				this.groupNames.clear();
				this.groupNames = null;
			}
			this.selectedGroup = null;
			this.selectedBoardId = null;
		} else if (this.shareMode == 1) {
			if (this.needsCleanup) NhWithApp.clearThumbnailCache();
			NhWithApp.bitmapCache.clear();
			if (this.hasPendingContacts) {
				NhWithApp.instance.clearPreviewCache();
				NhWithApp.fileCache.clear();
			}
			if (this.selectedContacts != null) {
				this.selectedContacts.clear();
				this.selectedContacts = null;
			}
			if (this.pendingContacts != null) {
				this.pendingContacts.clear();
				this.pendingContacts = null;
			}
		}
		this.messageAdapter = null;
		this.shareMode = -1;
		this.attachedImageCount = 0;
		this.draftMessage = null;
		this.sharedUrl = null;
		this.draftText = null;
		this.draftLink = null;
		this.thumbnailUrl = null;
		this.needsCleanup = false;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		int parentId = parent.getId();
		// boardNames and boardItems are read with the same position. The "none" label and
		// out-of-range positions leave selectedBoardId unchanged.
		if (parentId == R.id.sp_board) {
			if (this.boardNames == null || this.boardNames.isEmpty()) return;
			String boardName;
			try {
				boardName = this.boardNames.get(position);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				boardName = null;
			}
			if (boardName == null || boardName.equals(this.getString(R.string.board_option_none))) return;

			BoardItem boardItem;
			try {
				boardItem = this.boardItems.get(position);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				boardItem = null;
			}
			if (boardItem == null) return;
			this.selectedBoardId = boardItem.boardId;
			// Unless the user picked an option, the board's evalType decides it: "LIKE" selects 1,
			// and null or any other value selects 0.
			if (this.userChoseOption) return;
			if (boardItem.evalType == null){
				this.setEvalOption(0);
			}else if ("LIKE".equals(boardItem.evalType)){
				this.setEvalOption(1);
			}else {
				this.setEvalOption(0);
			}

		} else if (parentId == R.id.sp_group) {
			// When groupNames is empty, the position indexes groupIdentities directly. Otherwise
			// the name at that position is matched to the first identity with an equal groupName.
			GroupIdentity groupIdentity = null;
			if (this.groupIdentities != null) {
				if (this.groupNames.isEmpty()) {
					try {
						groupIdentity = this.groupIdentities.get(position);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				} else {
					String groupName;
					try {
						groupName = this.groupNames.get(position);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
						groupName = null;
					}
					if (groupName == null) return;
					for (GroupIdentity identity : this.groupIdentities) {
						if (identity.groupName.equals(groupName)) {
							groupIdentity = identity;
							break;
						}
					}
				}
			}

			if (groupIdentity == null) return;
			// Group id "0" shows a notice and resets the board spinner to "none". Any other group
			// shows the overlay and posts TaskRunnable 15 with that group after 20 ms.
			if ("0".equals(groupIdentity.groupId)) {
				NhWithApp.showAppToast(this.getString(R.string.group_choice_notice));
				this.resetBoardSpinner();
			} else {
				this.showOverlay();
				view.postDelayed(new TaskRunnable(this, 15, groupIdentity), 20);
			}
			this.selectedGroup = groupIdentity;
			// A WLOG group hides the title, type, like and push sections, and buildMessageHtml
			// then takes the title from the message text.
			if ("WLOG".equals(this.selectedGroup.boardType)) {
				this.findViewById(R.id.layout_type_name).setVisibility(View.GONE);
				this.findViewById(R.id.et_title).setVisibility(View.GONE);
				this.findViewById(R.id.layout_good).setVisibility(View.GONE);
				this.findViewById(R.id.layout_push_setting).setVisibility(View.GONE);
				this.findViewById(R.id.v_line_content).setVisibility(View.GONE);
			} else {
				this.findViewById(R.id.layout_type_name).setVisibility(View.VISIBLE);
				this.findViewById(R.id.layout_good).setVisibility(View.VISIBLE);
				this.findViewById(R.id.layout_push_setting).setVisibility(View.VISIBLE);
				this.findViewById(R.id.v_line_content).setVisibility(View.VISIBLE);
				this.findViewById(R.id.et_title).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 2:
				// An empty grantResults array counts as denied. Request 2 opens pickMedia with 12,
				// and request 1 opens startPendingPicker; both store the returned Uri in
				// cameraUri.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					this.cameraUri = NhWithApp.instance.pickMedia(this, 12, false, null);
				} else {
					NhWithApp.instance.onCameraPermissionDenied();
				}
				break;
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					this.cameraUri = NhWithApp.instance.startPendingPicker(this, false);
				} else {
					NhWithApp.instance.onPermissionDenied();
				}
				break;
		}
	}

	@Override
	public final void onStop() {
		super.onStop();
		// Requests tagged tag_share in the shared queue are cancelled once the screen stops.
		NhWithApp.requestQueue.cancelAll(this.getString(R.string.tag_share));
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();
		final int id = v.getId();
		// 한 번에 하나의 뷰만 눌리도록 처리
		if (id == R.id.layout_loading_view) {
			return true;
		} else if (id == R.id.btn_exit
				|| id == R.id.btn_send
				|| id == R.id.sp_board
				|| id == R.id.btn_image
				|| id == R.id.btn_camera
				|| id == R.id.switch_push
				|| id == R.id.cb_option_none
				|| id == R.id.cb_option_like
				|| id == R.id.tv_d_day
				|| id == R.id.sp_group
				|| id == R.id.switch_push_reply
				|| id == R.id.iv_contact_receiver
				|| id == R.id.iv_search_receiver
				|| id == R.id.tv_receiver_names
				|| id == R.id.iv_search_reset) {
			// A press that starts while another is active is consumed. Otherwise the view takes
			// the lock and the first focused field found (title, then message, then search) hides
			// its keyboard. The method returns false so the click still runs.
			if (action == MotionEvent.ACTION_DOWN) {
				if (this.touchActive) return true;
				this.touchActive = true;
				this.touchedViewId = id;

				EditText editText = (EditText) this.findViewById(R.id.et_title);
				if (editText.isFocused()) {
					NhWithApp.instance.hideKeyboard(editText);
					return false;
				}

				InputEditText inputEditText = (InputEditText) this.findViewById(R.id.ed_message);
				if (inputEditText.isFocused()) {
					NhWithApp.instance.hideKeyboard(inputEditText);
					return false;
				}

				editText = (EditText) this.findViewById(R.id.edit_search);
				if (editText.isFocused()) NhWithApp.instance.hideKeyboard(editText);
				return false;
			}
			// Up or cancel on the view that holds the lock releases it. Any other event for these
			// controls is consumed.
			if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && this.touchedViewId == id) {
				this.touchActive = false;
				this.touchedViewId = 0;
				return false;
			}
			return true;
		} else if (id == R.id.list_message) {
			if (action == MotionEvent.ACTION_DOWN) {
				if (this.touchActive) return true;
				this.touchActive = true;
				this.touchedViewId = id;
				return false;
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				if (this.touchedViewId == id) {
					this.touchActive = false;
					this.touchedViewId = 0;
					return false;
				}
				return true;
			}
			return action != MotionEvent.ACTION_MOVE;
		}
		// Views outside the listed ones fall back to the activity's onTouchEvent.
		return super.onTouchEvent(event);
	}
}
