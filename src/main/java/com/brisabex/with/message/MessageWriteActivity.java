/*
 * Builds the message-composition screen, where the user sets receivers, a title, body text mixed
 * with images and an optional deletion date. onCreate reads the launching intent's mode to choose
 * a new, reply or forward setup, loads the original message row from the local database for reply
 * and forward, and seeds writeItems with one text item for the list adapter. Clicks and most
 * successful activity results are posted as delayed MessageWriteTask or ActivityResultTask
 * runnables, which are handed this activity. Receiver selections pass to and from the picker
 * through the shared NhWithApp.bitmapCache and fileCache maps: openContactPicker fills them, and
 * restoreSelectedReceivers and mergePendingReceivers drain them. addImageItem reads the
 * focusedItemIndex, cursorPosition and insertIndex that locateFocusedItem records, so that call
 * comes first.
 */
package com.brisabex.with.message;

import app.work.constraints.WindowInsetsHelper;

import app.leave.MultiModeWebViewClient;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.MessageItem;
import com.brisabex.with.data.WriteItem;
import com.brisabex.with.member.ChoiceMyGroupActivity;
import com.brisabex.with.view.HeightResizeListView;
import com.brisabex.with.view.InputEditText;

import app.ui.FontScaleActivity;
import app.ui.Refreshable;

import app.task.LoadTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import app.callbacks.GlideRequests;

import app.message.MessageWriteTask;
import app.message.ActivityResultTask;
import app.message.MessageWriteCallback;
import app.message.ContactLoadTask;

import app.callbacks2.IntPairListener;
import app.callbacks2.WriteItemAdapter;

import app.db.WithDatabase;

/**
 * Implements the switch, date, int-pair and refresh callbacks itself, and is registered as click
 * and touch listener on its own buttons, so one object routes every UI event on this screen.
 */
public class MessageWriteActivity extends FontScaleActivity implements CompoundButton.OnCheckedChangeListener, DatePickerDialog.OnDateSetListener, IntPairListener, Refreshable
{
    /**
     * Mode for composing a new message; onCreate treats mode 1 as a reply and mode 2 as a forward,
     * going by the title strings each one sets.
     */
    public static final int UNSET = 0;
    public static final int DEFAULT_FLAG = 0;
    /**
     * Target for a picked or captured image, set by onRequestPermissionsResult. Request 1018 reads
     * it on success and deletes its content on cancel.
     */
    public Uri imageUri = null;
    /**
     * Receivers keyed by id string. The map is created only when receiverType is 1, so it stays
     * null in the other setups, and openContactPicker and updateReceiverNames both read it without
     * a null check.
     */
    public HashMap<String, ContactItem> selectedReceivers = null;
    /**
     * Extra receivers merged in from NhWithApp.fileCache by mergePendingReceivers, never holding
     * an id already in selectedReceivers at the time of the merge.
     */
    public HashMap<String, ContactItem> pendingReceivers = null;

    /**
     * Chosen deletion date. onCreate starts it at today, and the month is 0-based as Calendar
     * returns it, so March is 2.
     */
    public int deleteYear = 0;
    public int deleteMonth = 0;
    public int deleteDay = 0;
    /**
     * 0 when an explicit user id was passed, 2 for a group id, and 1 when the receivers are chosen
     * on this screen (a new message with neither id, or a forward). A reply sets it to UNSET,
     * which is also 0.
     */
    public int receiverType = 1;
    public String groupId = "";
    public String userId = "";
    /**
     * Read from the intent in onCreate. It selects the setup switch, and finishWithResult uses it
     * to decide between setResult and a broadcast.
     */
    public int mode = UNSET;

    /**
     * Copy of the original message for reply and forward. It stays null when msgType matches
     * neither table, the query fails or no row is found.
     */
    public MessageItem replyItem = null;
    /**
     * Ordered body: type 0 items hold text in data, and type 1 items hold an image in bmp. The
     * list view renders them through listAdapter.
     */
    public ArrayList<WriteItem> writeItems = null;
    public WriteItemAdapter listAdapter = null;

    /**
     * When false, onDestroy leaves the shared receiver caches filled for whoever reads them next.
     */
    public boolean clearReceiversOnExit = true;
    public boolean editable = true;
    /**
     * Images added so far. addImageFromUri refuses a new one once this reaches 3.
     */
    public int imageCount = 0;
    /**
     * Insertion state: -1 means unset. locateFocusedItem sets these fields, addImageItem consumes
     * them, and onCreate and onDestroy reset them.
     */
    public int focusedItemIndex = -1;
    public int cursorPosition = -1;
    public int insertIndex = -1;

    /**
     * True only when the employee-search setting is on and NhWithApp.userType is "E". It also
     * controls whether fileCache is used and cleared.
     */
    public boolean employeeSearchEnabled = false;
    public boolean illegalMode = false;
    /**
     * Touch gate shared by the buttons and the list. touchLocked is raised on the first
     * ACTION_DOWN, and touchedViewId records which view owns the gesture so that only that view's
     * up or cancel releases it.
     */
    public boolean touchLocked = false;
    public int touchedViewId = 0;
    public int reservedCount = 0;
    public int reservedIndex = 0;

    /**
     * Copies the current selections into the shared caches so the picker launched with request
     * 1010 can show them. onActivityResult either posts the follow-up task for 1010 or clears the
     * caches on cancel. Requires selectedReceivers to be non-null, which means receiverType 1.
     */
    public final void openContactPicker() {
        // With an empty selection the cache is left as it is rather than cleared.
        if (selectedReceivers.size() > 0) {
            NhWithApp.bitmapCache.clear();
            NhWithApp.bitmapCache.putAll(selectedReceivers);
        }
        if (employeeSearchEnabled) {
            if (pendingReceivers.size() > 0) {
                NhWithApp.fileCache.clear();
                NhWithApp.fileCache.putAll(pendingReceivers);
            }
        }

        // Request code 1010 must match the case in onActivityResult. The picker is opened in mode
        // 1 from the root group "0".
        Intent intent = new Intent(this, ChoiceMyGroupActivity.class);
        intent.putExtra(getString(R.string.key_mode), 1);
        intent.putExtra(getString(R.string.key_display_uninstall), true);
        intent.putExtra("groupId", "0");
        startActivityForResult(intent, 1010);
    }

    /**
     * Builds the screen in one pass: window flags, loading overlay, intent parsing, the optional
     * database load of the original message, listener wiring, the per-mode setup, and finally the
     * seed text item and adapter. The per-mode switch reads receiverType and replyItem, so both
     * must be settled before it runs.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_write);

        // FLAG_SECURE keeps this window's content out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 35) {
            // Paint a view of the status bar color behind the status bar
            WindowInsetsHelper.disableDecorFitsSystemWindows(window);
            // If the system status bar dimension is not found, the height stays 0 and the overlay
            // view takes no space.
            int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = 0;
            if (statusBarHeightId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
            }

            View statusBarOverlay = new View(this);
            statusBarOverlay.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.status_bar_color));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            params.gravity = Gravity.TOP;
            ((FrameLayout) window.getDecorView()).addView(statusBarOverlay, params);
        }
        else {
            window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.status_bar_color));
        }

        // The loading overlay's touch listener is onTouch, which consumes every touch on it, so
        // the screen is blocked while the overlay is shown.
        overlay = findViewById(R.id.layout_loading_view);
        overlay.setOnTouchListener(this);
        ImageView imgLoading = (ImageView) findViewById(R.id.iv_loading);
        // If setting up the placeholder load throws IllegalArgumentException, the error is logged
        // and the screen continues without the animation.
        try {
            ((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(new DrawableImageViewTarget(imgLoading));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Resets the insertion state in case the fields hold values from an earlier use.
        imageCount = 0;
        focusedItemIndex = -1;
        cursorPosition = -1;
        insertIndex = -1;
        employeeSearchEnabled = false;

        String messageId = "";
        Intent intent = getIntent();
        // A missing mode extra yields UNSET, so a plain launch or a share intent composes a new
        // message.
        mode = intent.getIntExtra(getString(R.string.key_mode), UNSET);
        clearReceiversOnExit = intent.getBooleanExtra(getString(R.string.key_receiver_clear), true);

        int msgType = -1;
        String receiverName = null;
        String shareTitle = null;
        String shareText = null;
        // For a new message, a groupId extra fixes a group receiver; otherwise a userId extra
        // fixes one user; otherwise the user picks receivers. The share subject and text are read
        // only in the two non-group cases.
        if (mode == UNSET) {
            groupId = intent.getStringExtra("groupId");
            if (groupId == null) {
                userId = intent.getStringExtra("userId");
                if (userId == null) {
                    receiverType = 1;
                    shareTitle = intent.getStringExtra("android.intent.extra.SUBJECT");
                    shareText = intent.getStringExtra("android.intent.extra.TEXT");
                }
                else {
                    receiverType = 0;
                    receiverName = intent.getStringExtra(getString(R.string.key_user_name));
                    shareTitle = intent.getStringExtra("android.intent.extra.SUBJECT");
                    shareText = intent.getStringExtra("android.intent.extra.TEXT");
                }
            }
            else {
                receiverType = 2;
                receiverName = intent.getStringExtra(getString(R.string.key_group_name));
            }

            illegalMode = intent.getBooleanExtra(getString(R.string.key_illegal), false);
        }
        else {
            // Reply and forward identify the original by messageId. msgType chooses the table: 0
            // for received and 1 for sent.
            messageId = intent.getStringExtra("messageId");
            msgType = intent.getIntExtra("msgType", -1);
            editable = intent.getBooleanExtra(getString(R.string.key_msg_editable), true);

            // A forward shows the loading overlay at once and lets the user pick new receivers,
            // while a reply keeps receiverType at 0.
            if (mode == 2) {
                showOverlay();
                receiverType = 1;
            }
            else {
                receiverType = UNSET;
            }
        }

        if (mode != UNSET) {
            if (msgType == 0) {
                // A SQLiteException leaves the cursor null, so replyItem stays null and the later
                // title setup skips the original.
                SQLiteDatabase db = WithDatabase.getInstance(this).getReadableDatabase();
                String sql = "SELECT messageId, userId, receiver, sender, orgName, title, expirationDttm, chgDttm, receiverCnt, encrypted, canceled, isRead FROM tb_message_receive WHERE messageId = ?";
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery(sql, new String[]{String.valueOf(messageId)});
                }
                catch (SQLiteException ex) {}
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Columns are looked up by name, so the order of the SELECT list does not
                        // matter here.
                        int column = cursor.getColumnIndex("messageId");
                        int column2 = cursor.getColumnIndex("userId");
                        int column3 = cursor.getColumnIndex("receiver");
                        int column4 = cursor.getColumnIndex("sender");
                        int column5 = cursor.getColumnIndex("orgName");
                        int column6 = cursor.getColumnIndex("title");
                        int column7 = cursor.getColumnIndex("receiverCnt");
                        int column8 = cursor.getColumnIndex("expirationDttm");
                        int column9 = cursor.getColumnIndex("canceled");
                        int column10 = cursor.getColumnIndex("isRead");
                        int column11 = cursor.getColumnIndex("chgDttm");

                        replyItem = new MessageItem();
                        try {
                            replyItem.messageId = cursor.getString(column);
                            replyItem.userId = cursor.getString(column2);
                            replyItem.receiver = cursor.getString(column3);
                            replyItem.sender = cursor.getString(column4);
                            replyItem.orgName = cursor.getString(column5);
                            replyItem.title = cursor.getString(column6);
                            replyItem.receiverCnt = cursor.getInt(column7);
                            // The timestamps are stored as text and parsed to long.
                            replyItem.expirationDttm = Long.valueOf(cursor.getString(column8));
                            replyItem.canceled = (cursor.getInt(column9) == 1);
                            replyItem.isRead = (cursor.getInt(column10) == 1);
                            replyItem.chgDttm = Long.valueOf(cursor.getString(column11));
                        } catch (CursorIndexOutOfBoundsException ex) {
                            ex.printStackTrace();
                        }

                        // Type 0 marks an original taken from the received table. The body is not
                        // loaded, so content starts empty.
                        replyItem.type = 0;
                        replyItem.content = "";
                    }
                    cursor.close();
                }
            }
            else if (msgType == 1) {
                SQLiteDatabase db = WithDatabase.getInstance(this).getReadableDatabase();
                // The sent table has no isRead column, so that field is left at its default for
                // sent originals.
                String sql = "SELECT messageId, userId, receiver, sender, orgName, title, expirationDttm, chgDttm, receiverCnt, encrypted, canceled FROM tb_message_send WHERE messageId = ?";
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery(sql, new String[]{String.valueOf(messageId)});
                }
                catch (SQLiteException ex) {}
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int column = cursor.getColumnIndex("messageId");
                        int column2 = cursor.getColumnIndex("userId");
                        int column3 = cursor.getColumnIndex("receiver");
                        int column4 = cursor.getColumnIndex("sender");
                        int column5 = cursor.getColumnIndex("orgName");
                        int column6 = cursor.getColumnIndex("title");
                        int column7 = cursor.getColumnIndex("receiverCnt");
                        int column8 = cursor.getColumnIndex("expirationDttm");
                        int column9 = cursor.getColumnIndex("canceled");
                        int column11 = cursor.getColumnIndex("chgDttm");

                        replyItem = new MessageItem();
                        try {
                            replyItem.messageId = cursor.getString(column);
                            replyItem.userId = cursor.getString(column2);
                            replyItem.receiver = cursor.getString(column3);
                            replyItem.sender = cursor.getString(column4);
                            replyItem.orgName = cursor.getString(column5);
                            replyItem.title = cursor.getString(column6);
                            replyItem.receiverCnt = cursor.getInt(column7);
                            replyItem.expirationDttm = Long.parseLong(cursor.getString(column8));
                            replyItem.canceled = (cursor.getInt(column9) == 1);
                            replyItem.chgDttm = Long.parseLong(cursor.getString(column11));
                        } catch (CursorIndexOutOfBoundsException ex) {
                            ex.printStackTrace();
                        }

                        // Type 1 marks an original taken from the sent table.
                        replyItem.type = 1;
                        replyItem.content = "";
                    }
                    cursor.close();
                }
            }
        }

        // Only a free-choice setup allocates the receiver maps and starts ContactLoadTask, which
        // is handed this activity.
        if (receiverType == 1) {
            selectedReceivers = new HashMap();
            pendingReceivers = new HashMap();
            new ContactLoadTask().execute(this);
        }

        // Each button gets both listeners: onTouch gates overlapping presses, and onClick
        // dispatches the action.
        View v = findViewById(R.id.btn_exit);
        v.setOnClickListener(this);
        v.setOnTouchListener(this);
        v = findViewById(R.id.btn_image);
        v.setOnClickListener(this);
        v.setOnTouchListener(this);
        v = findViewById(R.id.btn_send);
        v.setOnClickListener(this);
        v.setOnTouchListener(this);
        v = findViewById(R.id.btn_camera);
        v.setOnClickListener(this);
        v.setOnTouchListener(this);

        // The validity switch only toggles the date label through onCheckedChanged. The date
        // itself is set in onDateSet.
        Switch sw = (Switch) findViewById(R.id.sw_validity);
        sw.setOnCheckedChangeListener(this);

        final TextView tvReceiverNames = (TextView) findViewById(R.id.tv_receiver_names);
        tvReceiverNames.setSingleLine(true);
        tvReceiverNames.setLongClickable(false);
        final EditText etTitle = (EditText) findViewById(R.id.et_title);
        etTitle.setSingleLine(true);

        // This single editor holds the body until the first image is added; addImageItem then
        // hides it and the list of items takes over. Paste events go to this activity.
        final InputEditText etMessage = (InputEditText) findViewById(R.id.ed_message);
        etMessage.setDrawingCacheEnabled(false);
        etMessage.setOnPasteListener(this);
        etMessage.requestFocus();

        HeightResizeListView listView = (HeightResizeListView) findViewById(R.id.list_message);
        listView.setExpanded(true);
        listView.setOnTouchListener(this);

        writeItems = new ArrayList();

        // Default deletion date is today. onDateSet later rejects any day whose end is already
        // past.
        Calendar c = Calendar.getInstance();
        deleteYear = c.get(Calendar.YEAR);
        deleteMonth = c.get(Calendar.MONTH);
        deleteDay = c.get(Calendar.DAY_OF_MONTH);

        switch (mode) {
            case UNSET:
                // A group receiver is fixed, so both receiver-picking buttons are hidden and the
                // label shows the formatted group name.
                if (receiverType == 2) {
                    View btnSearch = findViewById(R.id.iv_search_receiver);
                    btnSearch.setVisibility(View.GONE);
                    View btnContact = findViewById(R.id.iv_contact_receiver);
                    btnContact.setVisibility(View.GONE);

                    if (receiverName == null) {
                        tvReceiverNames.setText("");
                    }
                    else {
                        tvReceiverNames.setText(String.format(getString(R.string.message_receive_group), receiverName));
                    }
                }
                else if (receiverType == 0) {
                    // Without a user name the label stays blank and the picking buttons stay
                    // visible. With a name, the receiver is fixed and any shared text fills the
                    // editor.
                    if (receiverName == null) {
                        tvReceiverNames.setText("");
                    } else {
                        View btnSearch = findViewById(R.id.iv_search_receiver);
                        btnSearch.setVisibility(View.GONE);
                        View btnContact = findViewById(R.id.iv_contact_receiver);
                        btnContact.setVisibility(View.GONE);
                        tvReceiverNames.setText(receiverName);

                        if (shareText != null) {
                            if (shareTitle != null) {
                                etTitle.setText(shareTitle);
                            }
                            etMessage.setText(shareText);
                            // Shared text disables both image buttons, so a share-started message
                            // carries text only.
                            View imageBtn = findViewById(R.id.btn_image);
                            imageBtn.setVisibility(View.GONE);
                            View cameraBtn = findViewById(R.id.btn_camera);
                            cameraBtn.setVisibility(View.GONE);

                            // Shared text that begins with the http or https prefix string is also
                            // handed to LoadTask kind 6.
                            if (shareText.startsWith(getString(R.string.url_http)) || shareText.startsWith(getString(R.string.url_https))) {
                                new LoadTask(this, 6).execute(shareText);
                            }
                        }
                    }
                }
                else {
                    if (shareText != null) {
                        if (shareTitle != null) {
                            etTitle.setText(shareTitle);
                        }
                        etMessage.setText(shareText);

                        View imageBtn = findViewById(R.id.btn_image);
                        imageBtn.setVisibility(View.GONE);
                        View cameraBtn = findViewById(R.id.btn_camera);
                        cameraBtn.setVisibility(View.GONE);

                        if (shareText.startsWith(getString(R.string.url_http)) || shareText.startsWith(getString(R.string.url_https))) {
                            new LoadTask(this, 6).execute(shareText);
                        }
                    }

                    // Free choice: tapping the receiver label or the contact icon opens picking,
                    // routed through onClick.
                    tvReceiverNames.setOnTouchListener(this);
                    tvReceiverNames.setOnClickListener(this);
                    v = findViewById(R.id.iv_contact_receiver);
                    v.setOnClickListener(this);
                    v.setOnTouchListener(this);

                    // Employee search needs both the setting and userType "E". Otherwise the
                    // contact icon takes the search background and the search icon is hidden.
                    boolean searchEmployee = NhWithApp.instance.getBooleanSetting(getString(R.string.key_option_search_employee));
                    View btnSearch = findViewById(R.id.iv_search_receiver);
                    if (searchEmployee && NhWithApp.userType.equals("E")) {
                        employeeSearchEnabled = true;
                        btnSearch.setOnClickListener(this);
                        btnSearch.setOnTouchListener(this);

                        // Both tasks are posted 20 ms later on the title view, after onCreate
                        // returns.
                        etTitle.postDelayed(new MessageWriteTask(this, 8), 20);
                    }
                    else {
                        View btnContact = findViewById(R.id.iv_contact_receiver);
                        btnContact.setBackgroundResource(R.drawable.msg_search_bg);
                        btnSearch.setVisibility(View.GONE);
                    }

                    etTitle.postDelayed(new MessageWriteTask(this, 10), 20);
                }
                break;

            // A reply goes only to the original sender, so picking is disabled and the label reads
            // "sender [orgName]".
            case 1:
                View btnSearch = findViewById(R.id.iv_search_receiver);
                btnSearch.setVisibility(View.GONE);
                View btnContact = findViewById(R.id.iv_contact_receiver);
                btnContact.setVisibility(View.GONE);

                TextView tvTitle = (TextView) findViewById(R.id.tv_title);
                tvTitle.setText(getString(R.string.msg_write_reply));
                if (replyItem != null) {
                    etTitle.setText("Re : " + replyItem.title);
                    tvReceiverNames.setText(replyItem.sender+" ["+replyItem.orgName+"]");
                }
                break;

            // A forward of an editable original posts task 11. A non-editable original is shown
            // read-only in a WebView instead, with the text editor and image buttons hidden.
            case 2:
                tvTitle = (TextView) findViewById(R.id.tv_title);
                tvTitle.setText(getString(R.string.msg_write_fwd));
                if (editable) {
                    etTitle.postDelayed(new MessageWriteTask(this, 11), 30);
                }
                else {
                    WebView wvTitle = (WebView) findViewById(R.id.wv_contents);
                    wvTitle.setVisibility(View.VISIBLE);
                    wvTitle.setBackgroundColor(0x00000000);
                    wvTitle.setWebViewClient(new MultiModeWebViewClient(this, 8));
                    wvTitle.setOnTouchListener(this);

                    WebSettings webSettings = wvTitle.getSettings();
                    webSettings.setDefaultTextEncodingName("UTF-8");
                    // Text zoom follows the board font-size setting, and caching and form saving
                    // are turned off for the shown content.
                    webSettings.setTextZoom(NhWithApp.instance.getIntSettingWithDefault(getString(R.string.board_font_size)));
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webSettings.setSaveFormData(false);
                    webSettings.setJavaScriptEnabled(true);

                    etMessage.setVisibility(View.GONE);
                    etTitle.postDelayed(new MessageWriteTask(this, 12), 20);

                    v = findViewById(R.id.btn_camera);
                    v.setVisibility(View.GONE);
                    v = findViewById(R.id.btn_image);
                    v.setVisibility(View.GONE);
                }

                tvReceiverNames.setOnClickListener(this);
                tvReceiverNames.setOnTouchListener(this);
                v = findViewById(R.id.iv_contact_receiver);
                v.setOnClickListener(this);
                v.setOnTouchListener(this);
                btnSearch = findViewById(R.id.iv_search_receiver);
                if (NhWithApp.instance.getBooleanSetting(getString(R.string.key_option_search_employee)) && NhWithApp.userType.equals("E")) {
                    employeeSearchEnabled = true;
                    btnSearch.setOnClickListener(this);
                    btnSearch.setOnTouchListener(this);
                }
                else {
                    btnSearch.setVisibility(View.GONE);
                }

                if (replyItem != null) {
                    etTitle.setText("Fwd : " + replyItem.title);
                }
                break;
        }

        // A forward does not seed a text item or create the adapter here, so listAdapter stays
        // null at the end of onCreate in mode 2.
        if (mode != 2) {
            WriteItem item = new WriteItem();
            item.type = 0;
            item.data = "";
            writeItems.add(item);

            // The adapter gets this activity for editor actions and pastes, and a
            // MessageWriteCallback for item clicks.
            listAdapter = new WriteItemAdapter(this, writeItems);
            listAdapter.editorActionListener = this;
            listAdapter.itemClickListener = new MessageWriteCallback(this);
            listAdapter.pasteListener = this;
            listView.setAdapter(listAdapter);
        }
    }

    /**
     * Each successful result is posted on the overlay after 10 ms instead of being handled inline.
     * Requests 1007, 1008, 1018 and 1020 call decrementActivityCount whatever the result, while
     * the receiver pickers (1010, 1011, 1012 and 3003) do not.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 1007:
                if (resultCode == Activity.RESULT_OK) {
                    overlay.postDelayed(new ActivityResultTask(this, intent, 0), 10);
                }
                NhWithApp.instance.decrementActivityCount();
                break;

            case 1008:
                if (resultCode == Activity.RESULT_OK) {
                    overlay.postDelayed(new MessageWriteTask(this, 3), 10);
                }
                NhWithApp.instance.decrementActivityCount();
                break;

            // On cancel, the copies that openContactPicker left in the shared caches are dropped
            // so a later merge cannot pick them up.
            case 1010:
                if (resultCode == Activity.RESULT_OK) {
                    overlay.postDelayed(new MessageWriteTask(this, 4), 10);
                }
                else {
                    NhWithApp.bitmapCache.clear();
                    if (employeeSearchEnabled) {
                        NhWithApp.fileCache.clear();
                    }
                }
                break;

            case 1011:
                if (resultCode == Activity.RESULT_OK) {
                    overlay.postDelayed(new MessageWriteTask(this, 5), 10);
                }
                break;

            case 1012:
                if (resultCode == Activity.RESULT_OK) {
                    overlay.postDelayed(new MessageWriteTask(this, 6), 10);
                }
                else {
                    // For request 1012, both caches are cleared on cancel whether or not employee
                    // search is on.
                    NhWithApp.bitmapCache.clear();
                    NhWithApp.fileCache.clear();
                }
                break;

            // On success, the follow-up runs only if imageUri was set. On cancel, the content at
            // imageUri is deleted.
            case 1018:
                if (resultCode == Activity.RESULT_OK) {
                    if (imageUri != null) {
                        overlay.postDelayed(new MessageWriteTask(this, 7), 10);
                    }
                }
                else {
                    NhWithApp.instance.deleteUriContent(imageUri);
                }
                NhWithApp.instance.decrementActivityCount();
                break;

            case 1020:
                if (resultCode == Activity.RESULT_OK) {
                    // The overlay is shown before the task is posted, blocking touches while the
                    // result is processed.
                    showOverlay();
                    overlay.postDelayed(new ActivityResultTask(this, intent, 1), 10);
                }
                NhWithApp.instance.decrementActivityCount();
                break;

            case 3003:
                if (resultCode == Activity.RESULT_OK) {
                    overlay.postDelayed(new MessageWriteTask(this, 4), 10);
                }
                else {
                    NhWithApp.bitmapCache.clear();
                    if (employeeSearchEnabled) {
                        NhWithApp.fileCache.clear();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * An empty grantResults array, as from a cancelled request, counts as a denial. Request 1
     * starts the pending picker and request 2 calls pickMedia with 12; either returned Uri is kept
     * in imageUri.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    NhWithApp nhApp = NhWithApp.instance;
                    imageUri = nhApp.startPendingPicker(this, false);
                }
                else {
                    NhWithApp.instance.onPermissionDenied();
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    NhWithApp nhApp = NhWithApp.instance;
                    imageUri = nhApp.pickMedia(this, 12, false, null);
                }
                else {
                    NhWithApp.instance.onCameraPermissionDenied();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Tears down in this order: task 9 on a background thread, Glide memory, the original message,
     * both receiver maps, and the item bitmaps. The shared caches are cleared only for a
     * free-choice message whose caller allowed it.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        new Thread(new MessageWriteTask(this, 9)).start();
        Glide.get(this).clearMemory();

        if (replyItem != null) {
            replyItem.content = null;
            replyItem = null;
        }

        if (selectedReceivers != null) {
            selectedReceivers.clear();
            selectedReceivers = null;
        }
        if (pendingReceivers != null) {
            pendingReceivers.clear();
            pendingReceivers = null;
        }

        // Only image items own a bitmap. Each one is recycled and its reference dropped.
        if (writeItems != null) {
            for (Object object : writeItems) {
                WriteItem writeItem = (WriteItem) object;
                if (writeItem.type == 1) {
                    if (writeItem.bmp != null) {
                        writeItem.bmp.recycle();
                        writeItem.bmp = null;
                    }
                }
            }
            writeItems.clear();
            writeItems = null;
        }

        // With clearReceiversOnExit false, bitmapCache and fileCache keep this screen's receivers
        // after it closes.
        if ((receiverType == 1) && clearReceiversOnExit) {
            NhWithApp.clearThumbnailCache();
            NhWithApp.bitmapCache.clear();
            if (employeeSearchEnabled) {
                NhWithApp.instance.clearPreviewCache();
                NhWithApp.fileCache.clear();
            }
        }

        imageCount = 0;
        focusedItemIndex = -1;
        cursorPosition = -1;
        insertIndex = -1;
        employeeSearchEnabled = false;
    }

    /**
     * Turning the switch on makes the date label clickable and white. Turning it off removes its
     * listeners and restores the prompt text, but leaves deleteYear, deleteMonth and deleteDay as
     * they were.
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        TextView tvDDay = (TextView) findViewById(R.id.tv_d_day);
        if (isChecked) {
            tvDDay.setBackgroundResource(R.drawable.message_date_bg_on);
            tvDDay.setOnClickListener(this);
            tvDDay.setOnTouchListener(this);
            tvDDay.setTextColor(0xFFffffff);
        }
        else {
            tvDDay.setBackgroundResource(R.drawable.message_date_bg_off);
            tvDDay.setOnClickListener(null);
            tvDDay.setOnTouchListener(null);
            tvDDay.setTextColor(0xFFaaaaaa);
            tvDDay.setText(R.string.msg_date_choice);
        }
    }

    /**
     * Hides the keyboard of the title or the single body editor if either has focus, then posts
     * the task for the tapped view. Exit waits 100 ms and the others 10 ms. Editors inside list
     * rows are not checked here.
     */
    @Override
    public void onClick(View v) {
        EditText editText = (EditText) findViewById(R.id.et_title);
        if (editText.isFocused()) {
            NhWithApp.instance.hideKeyboard(editText);
        }
        else {
            InputEditText inputEditText = (InputEditText) findViewById(R.id.ed_message);
            if (inputEditText.isFocused()) {
                NhWithApp.instance.hideKeyboard(inputEditText);
            }
        }

        final int id = v.getId();
        if (id == R.id.btn_exit) {
            v.postDelayed(new MessageWriteTask(this, 13), 100);
        }
        else if (id == R.id.btn_image) {
            v.postDelayed(new MessageWriteTask(this, 14), 10);
        }
        else if (id == R.id.btn_send) {
            v.postDelayed(new MessageWriteTask(this, 15), 10);
        }
        else if (id == R.id.tv_receiver_names) {
            v.postDelayed(new MessageWriteTask(this, 16), 10);
        }
        else if (id == R.id.iv_search_receiver) {
            v.postDelayed(new MessageWriteTask(this, 17), 10);
        }
        else if (id == R.id.iv_contact_receiver) {
            v.postDelayed(new MessageWriteTask(this, 0), 10);
        }
        else if (id == R.id.tv_d_day) {
            v.postDelayed(new MessageWriteTask(this, 1), 10);
        }
        else if (id == R.id.btn_camera) {
            v.postDelayed(new MessageWriteTask(this, 2), 10);
        }
    }

    /**
     * With the single editor visible, a relayout is enough. Otherwise each visible text row's
     * content is copied back into its item before the adapter rebuilds the rows, so typed text is
     * not lost.
     */
    @Override
    public final void refresh() {
        InputEditText et = (InputEditText) findViewById(R.id.ed_message);
        if (et.getVisibility() == View.VISIBLE) {
            et.invalidate();
            et.requestLayout();
        }
        else {
            HeightResizeListView listView = (HeightResizeListView) findViewById(R.id.list_message);
            try {
                int size = writeItems.size();
                View view;
                for (int i = 0; i < size; i++) {
                    WriteItem item = (WriteItem) writeItems.get(i);
                    if (item.type == 0) {
                        // Child index i is matched to item i, and rows without a laid-out view
                        // keep their stored data.
                        view = listView.getChildAt(i);
                        if (view != null) {
                            EditText etMessage = (EditText) view.findViewById(R.id.ed_message);
                            if (etMessage != null) {
                                item.data = etMessage.getText().toString();
                            }
                        }
                    }
                }
            }
            catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            listAdapter.notifyDataSetChanged();
            listAdapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Saves the visible text rows into writeItems exactly as refresh does, then gives the adapter
     * the row index and caret position before the rebuild.
     */
    @Override
    public final void onValues(int listItemIndex, int charPosition) {
        HeightResizeListView listView = (HeightResizeListView) findViewById(R.id.list_message);
        try {
            int size = writeItems.size();
            View view;
            for (int i = 0; i < size; i++) {
                WriteItem item = (WriteItem) writeItems.get(i);
                if (item.type == 0) {
                    view = listView.getChildAt(i);
                    if (view != null) {
                        EditText et = (EditText) view.findViewById(R.id.ed_message);
                        if (et != null) {
                            item.data = et.getText().toString();
                        }
                    }
                }
            }
        }
        catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        listAdapter.focusedPosition = listItemIndex;
        listAdapter.cursorPosition = charPosition;
        listAdapter.notifyDataSetChanged();
        listAdapter.notifyDataSetInvalidated();
    }

    /**
     * Returns true to consume an event and false to let the view handle it, including its click.
     * The overlay consumes everything, and views outside the gated set fall back to the activity's
     * onTouchEvent.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        final int id = v.getId();

        // Only one view at a time may handle a touch sequence
        if (id == R.id.layout_loading_view) {
            return true;
        }
        else if ((id == R.id.btn_exit) || (id == R.id.btn_image) || (id == R.id.btn_send) ||
                (id == R.id.tv_receiver_names) || (id == R.id.iv_search_receiver) ||
                (id == R.id.tv_d_day) || (id == R.id.btn_camera) ||
                (id == R.id.iv_contact_receiver)) {
            // While another gated view owns a gesture, a new ACTION_DOWN is consumed, so that
            // press never produces a click. Example: tapping send while exit is held does nothing.
            if (action == MotionEvent.ACTION_DOWN) {
                if (touchLocked) {
                    return true;
                }
                touchLocked = true;
                touchedViewId = v.getId();
                return false;
            }
            else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
                // Only the owning view's up or cancel releases the lock. Up events from other
                // views pass through without changing it.
                if (touchedViewId == v.getId()) {
                    touchLocked = false;
                    touchedViewId = 0;
                }
                return false;
            }
        }
        else if (id == R.id.list_message) {
            // The list follows the same lock. In addition, an up from a non-owner is consumed, and
            // any action other than down, up, cancel or move, such as a second finger's
            // ACTION_POINTER_DOWN, is consumed.
            if (action == MotionEvent.ACTION_DOWN) {
                if (touchLocked) {
                    return true;
                }
                touchLocked = true;
                touchedViewId = v.getId();
                return false;
            }

            else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
                if (touchedViewId == v.getId()) {
                    touchLocked = false;
                    touchedViewId = 0;
                }
                else {
                    return true;
                }
            }
            else if (action != MotionEvent.ACTION_MOVE) {
                return true;
            }
        }
        else {
            return super.onTouchEvent(event);
        }

        return false;
    }

    /**
     * Rejects a day whose final second has already passed. Example: picking today at 15:00 gives
     * today 23:59:59, which is accepted, while yesterday is refused with a toast.
     */
    @Override                           // DatePickerDialog.OnDateSetListener
    public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.set(c.YEAR, year);
        c.set(c.MONTH, monthOfYear);
        c.set(c.DAY_OF_MONTH, dayOfMonth);
        c.set(c.HOUR_OF_DAY, 23);
        c.set(c.MINUTE, 59);
        c.set(c.SECOND, 59);
        c.set(c.MILLISECOND, 0);

        if (c.getTimeInMillis() < System.currentTimeMillis()) {
            NhWithApp.showAppToast(getString(R.string.msg_date_input_error));
        }
        else {
            // The Calendar month is 0-based, so the label adds 1. Example: year 2030, monthOfYear
            // 2, day 5 shows 2030-03-05.
            deleteYear = year;
            deleteMonth = monthOfYear;
            deleteDay = dayOfMonth;

            String deleteDateStr;
            if ("ko".equals(NhWithApp.language)) {
                deleteDateStr = String.format(Locale.getDefault(), "<font color='#FFF82E'>%04d-%02d-%02d</font> <font color='#FFFFFF'>24시에</font> <font color='#FFF82E'>삭제</font><font color='#FFFFFF'>됩니다.</font>", year, deleteMonth + 1, deleteDay);
            }
            else {
                deleteDateStr = String.format(Locale.getDefault(), "<font color='#FFFFFF'>Will be</font> <font color='#FFF82E'>deleted</font> <font color='#FFFFFF'>at</font> <font color='#FFF82E'>%04d-%02d-%02d</font> <font color='#FFFFFF'>24 o'clock</font>", year, deleteMonth + 1, deleteDay);
            }

            TextView tvDDay = (TextView) findViewById(R.id.tv_d_day);
            // Html.fromHtml with a mode flag exists only from API 24, so older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT < 24) {
                //noinspection deprecation
                tvDDay.setText(Html.fromHtml(deleteDateStr));
            }
            else {
                tvDDay.setText(android.text.Html.fromHtml(deleteDateStr, android.text.Html.FROM_HTML_MODE_LEGACY));
            }
            tvDDay.setBackgroundResource(R.drawable.message_date_bg_choice);
        }
    }

    /**
     * Turns the body into items with the new image placed at the recorded caret position. The
     * first image splits the single editor's text around the caret and switches to the list; later
     * images split the focused row. A "\n\n" text item is added where needed so the image always
     * has a text row after it and two images are never adjacent.
     */
    public final void addImageItem(Bitmap bitmap) {
        InputEditText et = (InputEditText) findViewById(R.id.ed_message);
        if (et.getVisibility() == View.VISIBLE) {
            WriteItem item = (WriteItem) writeItems.get(0);
            // No usable caret (position 0 or none), so the whole text stays in item 0 and the
            // image is appended after it.
            if (insertIndex == -1) {
                item.data = et.getText().toString();
            }
            else {
                // Splits at the caret. Example: "hello world" with the caret at 5 gives items
                // "hello" and " world", and insertIndex 1 places the image between them.
                String text = et.getText().toString();
                insertIndex = 1;
                item.data = text.substring(0, cursorPosition);

                WriteItem second = new WriteItem();
                second.type = 0;
                second.data = text.substring(cursorPosition);

                writeItems.add(second);
            }

            // The single editor is emptied and hidden for good; from now on the list shows all the
            // items.
            et.setText("");
            et.setVisibility(View.GONE);

            View v = findViewById(R.id.v_list_message);
            v.setVisibility(View.VISIBLE);
        }
        else {
            int size = writeItems.size();
            WriteItem item;
            HeightResizeListView listView = (HeightResizeListView) findViewById(R.id.list_message);
            // Saves each visible text row into its item before any splitting, so the split works
            // on current text.
            for (int i = 0; i < size; i++) {
                item = (WriteItem) writeItems.get(i);
                if (item.type == 0) {
                    View view = listView.getChildAt(i);
                    if (view != null) {
                        EditText editText = (EditText) view.findViewById(R.id.ed_message);
                        String text = editText.getText().toString();
                        if ((i == 0) && (text.isEmpty())) {
                            text = "";
                        }
                        item.data = text;
                    }
                }
            }

            // Splits the row chosen by locateFocusedItem at the caret. The visible row is set to
            // the first half, and the rest becomes a new text item right after it, at insertIndex.
            if (focusedItemIndex != -1) {
                item = (WriteItem) writeItems.get(focusedItemIndex);
                String text = item.data;
                if ((text != null) && (!text.isEmpty())) {
                    item.data = text.substring(0, cursorPosition);
                    View view = listView.getChildAt(focusedItemIndex);
                    if (view != null) {
                        EditText editText = (EditText) view.findViewById(R.id.ed_message);
                        if (editText != null) {
                            editText.setText(item.data);
                        }
                    }

                    WriteItem second = new WriteItem();
                    second.type = 0;
                    second.data = text.substring(cursorPosition);

                    writeItems.add(focusedItemIndex + 1, second);
                }
                focusedItemIndex = -1;
            }
        }

        // Append case: the image, then a "\n\n" text item, so there is always an editable row
        // after the image. Example: ["hi"] becomes ["hi", image, "\n\n"].
        if (insertIndex == -1) {
            WriteItem item = new WriteItem();
            item.type = 1;
            item.bmp = bitmap;

            writeItems.add(item);
            item = new WriteItem();
            item.type = 0;
            item.data = "\n\n";

            writeItems.add(item);
        }
        else {
            WriteItem item = new WriteItem();
            item.type = 1;
            item.bmp = bitmap;

            // Post-increment leaves insertIndex on the item after the new image.
            writeItems.add(insertIndex++, item);

            if (insertIndex > writeItems.size()) {
                item = new WriteItem();
                item.type = 0;
                item.data = "\n\n";

                writeItems.add(insertIndex++, item);
            }
            else {
                // If the next item is an image, a separator text is inserted between the two
                // images.
                WriteItem nextItem = (WriteItem) writeItems.get(insertIndex);
                if (nextItem.type == 1) {
                    item = new WriteItem();
                    item.type = 0;
                    item.data = "\n\n";

                    writeItems.add(insertIndex++, item);
                }
                else {
                    // insertIndex - 2 is the item just before the new image. If that is an image,
                    // a separator goes in front of the new one. Example: ["hello", image, "
                    // world"] has text on both sides, so nothing is added.
                    WriteItem previousItem = (WriteItem) writeItems.get(insertIndex - 2);
                    if (previousItem.type == 1) {
                        item = new WriteItem();
                        item.type = 0;
                        item.data = "\n\n";

                        writeItems.add(insertIndex - 1, item);
                    }
                }
            }
        }

        imageCount++;
    }

    /**
     * Returns true only when an image was added: false for a null Uri, for a bitmap that fails to
     * load, or when three images are already present, which also shows a toast. Example:
     * imageCount 2 is accepted and becomes 3, and the next call is refused.
     */
    public final boolean addImageFromUri(Uri uri) {
        if (uri == null) {
            return false;
        }

        if (imageCount < 3) {
            Bitmap bitmap = NhWithApp.instance.loadScaledBitmap(uri);
            if (bitmap == null) {
                return false;
            }
            else {
                addImageItem(bitmap);
            }
        }
        else {
            String message = getString(R.string.message_image_file_excess);
            NhWithApp.showToast(message);
            return false;
        }

        return true;
    }

    /**
     * With thumbnailLoadEnabled the pending set is replaced; otherwise it grows. Ids already
     * selected or pending are skipped, and fileCache is emptied afterwards. Example: selected {a},
     * pending {}, cache {a, b} gives pending {b}.
     */
    public static void mergePendingReceivers(MessageWriteActivity activity, boolean thumbnailLoadEnabled) {
        if (thumbnailLoadEnabled) {
            activity.pendingReceivers.clear();
        }

        if (!NhWithApp.fileCache.isEmpty()) {
            for (Object key : NhWithApp.fileCache.keySet()) {
                String id = (String) key;
                if (!activity.selectedReceivers.containsKey(id)) {
                    if (!activity.pendingReceivers.containsKey(id)) {
                        activity.pendingReceivers.put(id, (ContactItem) NhWithApp.fileCache.get(id));
                    }
                }
            }
            NhWithApp.fileCache.clear();
        }
    }

    /**
     * Replaces the selection with the picker's copy in bitmapCache and then empties it. An empty
     * cache leaves the current selection untouched.
     */
    public static void restoreSelectedReceivers(MessageWriteActivity activity) {
        if (!NhWithApp.bitmapCache.isEmpty()) {
            activity.selectedReceivers.clear();
            activity.selectedReceivers.putAll(NhWithApp.bitmapCache);
            NhWithApp.bitmapCache.clear();
        }
    }

    // MessageWriteTask reaches the receiver and image helpers under these names.
    public static void refreshPendingReceivers(MessageWriteActivity activity, boolean thumbnailLoadEnabled) {
        mergePendingReceivers(activity, thumbnailLoadEnabled);
    }

    /**
     * Thin wrapper over restoreSelectedReceivers.
     */
    public static void refreshSelectedReceivers(MessageWriteActivity activity) {
        restoreSelectedReceivers(activity);
    }

    /**
     * Thin wrapper over updateReceiverNames.
     */
    public static void refreshReceiversList(MessageWriteActivity activity) {
        updateReceiverNames(activity);
    }

    /**
     * Delegates to locateFocusedItem, whose fields addImageItem later reads.
     */
    public static void prepareImagePick(MessageWriteActivity activity) {
        locateFocusedItem(activity);
    }

    /**
     * A new message reports RESULT_OK to its caller, while a reply or forward announces itself
     * with a "message.write" broadcast. Both then close through onBackPressed.
     */
    public static void finishWithResult(MessageWriteActivity activity) {
        if (activity.mode == UNSET) {
            activity.setResult(Activity.RESULT_OK);
        }
        else {
            Intent intent = new Intent("message.write");
            activity.sendBroadcast(intent);
        }

        activity.onBackPressed();
    }

    /**
     * Shows the first receiver's name plus a count of the rest. With no selected receivers, the
     * first pending entry in HashMap iteration order is used. Otherwise ContactItem.index orders
     * the list.
     */
    public static void updateReceiverNames(MessageWriteActivity activity) {
        final int receiverCount = activity.selectedReceivers.size() + activity.pendingReceivers.size();
        final TextView tvReceiverNames = (TextView) activity.findViewById(R.id.tv_receiver_names);
        if (receiverCount > 0) {
            String selectedReceiver = null;
            ContactItem ci = null;
            ArrayList orderList = new ArrayList();

            if (activity.selectedReceivers.isEmpty()) {
                for (Object id : activity.pendingReceivers.keySet()) {
                    orderList.add((ContactItem) activity.pendingReceivers.get(id));
                }
            }
            else {
                for (Object id : activity.selectedReceivers.keySet()) {
                    ci = (ContactItem) activity.selectedReceivers.get(id);
                    // An index within the list inserts at that spot and a larger one appends.
                    // Example: indices 2 then 0 give [c2], then [c0, c2].
                    if (ci.index > orderList.size()) {
                        orderList.add(ci);
                    }
                    else {
                        orderList.add(ci.index, ci);
                    }
                }
            }
            try {
                ci = (ContactItem) orderList.get(0);
            }
            catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            orderList.clear();

            if (ci != null) {
                if (receiverCount == 1) {
                    tvReceiverNames.setText(ci.name);
                }
                else {
                    if ("ko".equals(NhWithApp.language)) {
                        // Example: three receivers whose first is named A show "A 외 2명" in Korean,
                        // or "A and 2 others" in English. Exactly two receivers give "A and 1
                        // other".
                        tvReceiverNames.setText(String.format(Locale.getDefault(), "%s 외 %,d명", ci.name, receiverCount - 1));
                    }
                    else {
                        selectedReceiver = (receiverCount - 1) < 2 ? String.format(Locale.getDefault(), "%s and %d other", ci.name, receiverCount - 1) : String.format(Locale.getDefault(), "%s and %,d others", ci.name, receiverCount - 1);
                        tvReceiverNames.setText(selectedReceiver);
                    }
                }
            }
            else {
                tvReceiverNames.setText("");
            }
        }
        else {
            tvReceiverNames.setText("");
        }
    }

    /**
     * Records where the next image goes. With the single editor visible, insertIndex is 0 if the
     * caret is past position 0 and -1 otherwise. With the list showing, the first text row whose
     * caret is past 0 becomes focusedItemIndex, and insertIndex is the index after it.
     */
    public static void locateFocusedItem(MessageWriteActivity activity) {
        final InputEditText etMessage = (InputEditText) activity.findViewById(R.id.ed_message);

        if (etMessage.getVisibility() == View.VISIBLE) {
            activity.insertIndex = 0;
            activity.focusedItemIndex = -1;

            activity.cursorPosition = etMessage.getSelectionStart();
            if (activity.cursorPosition < 1) {
                activity.insertIndex = -1;
            }
        }
        else {
            final int size = activity.writeItems.size();
            final HeightResizeListView listView = (HeightResizeListView) activity.findViewById(R.id.list_message);
            WriteItem item;
            View view;
            EditText et;
            activity.focusedItemIndex = -1;
            activity.cursorPosition = -1;
            activity.insertIndex = -1;

            // A caret at position 0 does not count, so an image is never inserted before a row's
            // first character. If no row matches, cursorPosition keeps the last scanned row's
            // value, but focusedItemIndex stays -1 and addImageItem appends instead.
            for (int i = 0; i < size; i++) {
                item = (WriteItem) activity.writeItems.get(i);
                if (item.type == 0) {
                    view = listView.getChildAt(i);
                    if (view != null) {
                        et = (EditText) view.findViewById(R.id.ed_message);
                        activity.cursorPosition = et.getSelectionStart();
                        if (activity.cursorPosition > 0) {
                            activity.focusedItemIndex = i;
                            break;
                        }
                    }
                }
            }

            if (activity.focusedItemIndex != -1) {
                activity.insertIndex = activity.focusedItemIndex + 1;
            }
        }
    }
}
