/*
 * Shows the members of a group or a poll item, and picks one list source from the launching
 * intent: a poll item's participants, a subscriber group, a paged remote user search, or the
 * group's contacts cached in the local database. onCreate reads the intent, wires the listeners
 * and posts a GroupMemberActionRunnable whose code picks the first step. Each network request
 * hands its results to a pair of GroupMemberResponseHandler instances, and later steps run through
 * further runnables posted on views. The public fields are the state these helpers share:
 * memberList is the list shown, listOffset and listPreTotal carry paging, and pollOpen,
 * subscriber, conversionMode and forceRefresh decide which path refresh and loadMembersFromDb
 * take. onTouch keeps a press lock so only one button, or the list, reacts to a press at a time.
 */
package com.brisabex.with.member;

import app.work.constraints.WindowInsetsHelper;

import util.JsonMapperProvider;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;

import app.ui.FontScaleActivity;

import network.JsonRequest;

import java.util.ArrayList;
import java.util.Locale;

import app.callbacks.AuthCheckTask;
import app.callbacks.EditorActionHandler;
import app.callbacks.GlideRequests;
import app.callbacks.SearchTextWatcher;

import app.contact.ContactAdapter;

import app.db.WithDatabase;


import app.groupmember.GroupMemberActionRunnable;
import app.groupmember.GroupMemberAsyncTask;
import app.groupmember.GroupMemberItemRunnable;
import app.groupmember.GroupMemberResponseHandler;
import app.groupmember.MemberListAdapter;

/**
 * Serves as the member list's item click listener; onTouch and onClick override methods from its
 * supertype chain.
 */
public class GroupMemberActivity extends FontScaleActivity implements AdapterView.OnItemClickListener {
    // 상수 선언.
    public static final int DEFAULT_INT     = 0x00000000;
    public static final int DEFAULT_NO      = 0;

    /**
     * loadMembersFromDb replaces this list rather than refilling it, and leaves it null in poll
     * mode when selectedContacts is null; updateMemberView returns early in that case.
     */
    public ArrayList<ContactItem> memberList       = null;   // 멤버 목록
    public ArrayList<ContactItem> extraMemberList   = null;  // 추가로 받아온 멤버
    /**
     * Only updateMemberView sets this, and onItemClick reads items through it, so item clicks do
     * nothing until that method has run.
     */
    public ContactAdapter memberAdapter  = null;    // 멤버 List Adapter

    /**
     * Read from the intent. A value of 1 sets the group leader change title and makes item clicks
     * use item runnable code 0 instead of 1.
     */
    public int     mode             = DEFAULT_INT;  // Activity 구동모드
    public String  groupId          = "";

    /**
     * Paging values sent by requestUsers and requestSubscribers. Code in this class only resets
     * them to 0, when a search or a conversion-mode refresh starts over. updatePinnedMemberView
     * shows the more button once listPreTotal exceeds the page size of 20.
     */
    public int   listOffset           = DEFAULT_INT;  // 목록 조회 offset
    public int   listPreTotal       = DEFAULT_INT;  // 이전 조회 총 개수
    public String  articleId       = "";
    public String  pollItemId        = "";
    /**
     * In onCreate this wins over subscriber and conversionMode, and in refresh it wins over
     * conversionMode.
     */
    public boolean pollOpen           = false;
    /**
     * Source list for poll mode in loadMembersFromDb; refresh clears it and drops it before asking
     * for the poll members again.
     */
    public ArrayList<ContactItem> selectedContacts  = null;
    /**
     * Used as the limit for requestPollMembers.
     */
    public int     memberCount       = 0;
    public boolean isLoading        = false;
    public boolean subscriber       = false;
    public boolean conversionMode   =false; //구독회원 변환 모드
    /**
     * Set by refresh, and cleared by reloadMembers and onCreate.
     */
    public boolean forceRefresh      = false;
    /**
     * Trimmed text of et_name for the conversion-mode search. When it is empty, requestUsers sends
     * no name filter.
     */
    public String searchText         = null;

    // asyncTask
    public GroupMemberAsyncTask asyncTask = null;
    /**
     * Press lock for the buttons handled in onTouch: whether a press is in progress, and the id of
     * the view it started on.
     */
    public boolean touchPressed      = false;
    public int     touchedViewId     = DEFAULT_INT;

    // 모드에 맞게 목록을 처음부터 다시 조회
    public static void refresh(GroupMemberActivity activity) {
        // Poll mode is checked first, so it applies even when conversionMode is also set.
        if (activity.pollOpen) {
            if (activity.selectedContacts != null) {
                activity.selectedContacts.clear();
                activity.selectedContacts = null;
            }
            // The limit is memberCount, which onCreate takes from the poll member count extra,
            // with 100 as the default.
            activity.requestPollMembers(activity.memberCount);
            return;
        }
        if (activity.conversionMode) {
            // Empties the name box, the paging values and the shown list, so the user request
            // starts again from the first page with no filter.
            EditText et_name = activity.findViewById(R.id.et_name);
            et_name.setText("");
            activity.listOffset = 0;
            activity.listPreTotal = 0;
            activity.memberList.clear();
            activity.searchText = "";
            activity.requestUsers("");
            return;
        }
        // forceRefresh makes requestContacts send 0 for all three change timestamps, so the server
        // returns everything instead of only changes since the stored times. reloadMembers
        // resets it to false.
        activity.forceRefresh = true;
        activity.requestContacts();
    }

    // DB 에서 멤버를 읽어 화면에 표시
    public static void reloadMembers(GroupMemberActivity activity) {
        // The order matters. loadMembersFromDb replaces memberList, so thumbnails are loaded onto
        // the new items before updateMemberView builds an adapter over them.
        activity.loadMembersFromDb();

        WithDatabase.getInstance(activity).loadContactImages(activity.memberList, NhWithApp.thumbnailCache);
        activity.updateMemberView();

        // Cleared so the next requestContacts sends the stored change times again; the action with
        // code 5 is then posted to the overlay to run 200 ms later.
        activity.forceRefresh = false;

        // Post 연결
        activity.overlay.postDelayed(new GroupMemberActionRunnable(activity, 5), 200);
    }

    /**
     * Asks for one page of 20 subscribers of groupId, passing listOffset and listPreTotal. The
     * query is the string form of the RequestParams, put into the format_url_param template after
     * the API base URL and path.
     */
    public static void requestSubscribers(GroupMemberActivity activity){
        String url;

        RequestParams params = new RequestParams();

        params.put("userId",     NhWithApp.userId);
        params.put("deviceId",   NhWithApp.deviceId);
        params.put("token",       NhWithApp.instance.getStringSetting("token"));
        params.put("groupId",    activity.groupId);
        params.put(activity.getString(R.string.key_board_list_limit),       20);
        params.put(activity.getString(R.string.key_board_list_offset),       activity.listOffset);
        params.put(activity.getString(R.string.key_board_list_preTotal),    activity.listPreTotal);
        url = String.format(activity.getString(R.string.format_url_param), NhWithApp.apiBaseUrl, activity.getString(R.string.api_group_subscribers), params);
        // Replies go to response handler codes 8 and 9; the request uses the app-wide retry policy
        // and request queue.
        JsonRequest jsonRequest = new JsonRequest(0, url, null,
                new GroupMemberResponseHandler(activity, 8),
                new GroupMemberResponseHandler(activity, 9));
        jsonRequest.setRetryPolicy(NhWithApp.retryPolicy);
        NhWithApp.requestQueue.add(jsonRequest);
    }

    // 입력한 이름으로 처음부터 다시 조회
    public static void searchMembers(GroupMemberActivity activity) {
        // If the trimmed text is empty, requestUsers leaves out the name parameter and the full
        // first page is requested.
        activity.searchText = JsonMapperProvider.getTrimmedText((EditText) activity.findViewById(R.id.et_name));
        activity.listOffset = 0;
        activity.listPreTotal = 0;
        activity.memberList.clear();
        activity.requestUsers(activity.searchText);
    }

    public final void updateMemberView() {
        // Returns without doing anything when no list has been loaded or the activity is closing,
        // so views of a dying window are not touched.
        if (memberList == null || isFinishing() || isDestroyed()) {
            return;
        }

        // UI 구성
        if (pollOpen) {
            TextView tv_counts = findViewById(R.id.tv_poll_count);
            // Poll mode writes only the count, using format_counts, into the poll header.
            tv_counts.setText(String.format(getString(R.string.format_counts), memberList.size()));
        } else {
            TextView tv_counts = findViewById(R.id.tv_title);
            // For example, 1234 members in an English default locale give the group_member_list
            // text followed by "(1,234)"; %,d adds the grouping separators.
            tv_counts.setText(String.format(Locale.getDefault(), "%s (%,d)", getString(R.string.group_member_list), memberList.size()));
        }

        // Each call builds a fresh adapter over the current list, and memberAdapter is reassigned
        // so onItemClick reads the same items that are shown.
        memberAdapter = new ContactAdapter(GroupMemberActivity.this, memberList);
        ListView listView = findViewById(R.id.list_member);
        listView.setAdapter(memberAdapter);
        memberAdapter.notifyDataSetChanged();
        memberAdapter.notifyDataSetInvalidated();
    }

    public final void updatePinnedMemberView() {
        // Below this threshold the more button and search line keep their layout visibility.
        if(listPreTotal > 20) {       //멤버 20개 이상 검색버튼 활성
            findViewById(R.id.bt_more)       .setVisibility(View.VISIBLE);
            findViewById(R.id.v_search_line)   .setVisibility(View.VISIBLE);
        }
        TextView tv_counts = findViewById(R.id.tv_title);
        tv_counts.setText(String.format(Locale.getDefault(), "%s (%,d)", getString(R.string.group_pin_member_list), memberList.size()));
        // This path uses MemberListAdapter, and memberAdapter is not reassigned here.
        MemberListAdapter adapter = new MemberListAdapter(this, memberList,0);
        ListView listView = findViewById(R.id.list_member);
        listView.setAdapter(adapter);
        // Touches on the list go through the list_member branch of onTouch, which uses the
        // app-wide press flag.
        listView.setOnTouchListener(this);
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetInvalidated();
    }

    public final void hideSearchKeyboard(){
        // Uses the keyboard helper on edit_search, the local filter field.
        EditText editText = findViewById(R.id.edit_search);
        NhWithApp.instance.hideKeyboard(editText);
    }

    public final void loadMembersFromDb() {
        // Does nothing while the activity is finishing or destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // The old list and the shared thumbnail cache are dropped first; reloadMembers then loads
        // images for the new items.
        if (memberList != null) {
            memberList.clear();
            memberList = null;
        }
        NhWithApp.clearThumbnailCache();

        WithDatabase db = WithDatabase.getInstance(this);

        if (pollOpen) {
            if (selectedContacts != null) {

                // Keeps the order of selectedContacts; each selected contact gives exactly one
                // entry.
                memberList = new ArrayList<>();
                for (ContactItem item : selectedContacts) {
                    // DB 에 저장된 연락처 정보가 있으면 그것을 사용
                    ContactItem dbItem = null;
                    // Contacts without a userId skip the lookup and are shown as they were passed
                    // in.
                    if (item.userId != null) {
                        // Runs one query per selected contact, fetching the readable database each
                        // time.
                        SQLiteDatabase database = db.getReadableDatabase();
                        Cursor cursor = null;
                        try {
                            cursor = database.rawQuery("SELECT userId, name, jobTitle, favorites, installed, level1, level2, level3, level4, level5 FROM tb_contact WHERE userId = ?",
                                    new String[]{item.userId});
                        } catch (SQLiteException e) {
                            // A failed query leaves cursor null, and the item falls back to its
                            // own data below.
                            e.printStackTrace();
                        }
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                dbItem = new ContactItem();
                                // Only these columns are copied; other fields of dbItem keep the
                                // defaults of a new ContactItem.
                                dbItem.userId = cursor.getString(cursor.getColumnIndex("userId"));
                                dbItem.name = cursor.getString(cursor.getColumnIndex("name"));
                                dbItem.jobTitle = cursor.getString(cursor.getColumnIndex("jobTitle"));
                                dbItem.level1 = cursor.getString(cursor.getColumnIndex("level1"));
                                dbItem.level2 = cursor.getString(cursor.getColumnIndex("level2"));
                                dbItem.level3 = cursor.getString(cursor.getColumnIndex("level3"));
                                dbItem.level4 = cursor.getString(cursor.getColumnIndex("level4"));
                                dbItem.level5 = cursor.getString(cursor.getColumnIndex("level5"));
                                // installed and favorites are stored as integers, and only 1
                                // counts as true.
                                dbItem.installed = cursor.getInt(cursor.getColumnIndex("installed")) == 1;
                                dbItem.isFavorites = cursor.getInt(cursor.getColumnIndex("favorites")) == 1;
                            }
                            cursor.close();
                        }
                    }
                    // A contact missing from the local table is shown from the passed data and
                    // flagged as installed.
                    if (dbItem == null) {
                        memberList.add(item);
                        item.installed = true;
                    } else {
                        memberList.add(dbItem);
                    }
                }
            }
        } else {
            // 그룹에 속한 멤버의 연락처 조회
            ArrayList<ContactItem> list = new ArrayList<>();
            // A null groupId gives an empty list, not null.
            if (groupId != null) {
                SQLiteDatabase database = db.getReadableDatabase();
                Cursor cursor = null;
                try {
                    // Joins the group's member rows to their contact rows, sorted by displayOrder
                    // and then by name.
                    cursor = database.rawQuery("SELECT c.userId, c.name, c.jobTitle, c.favorites, c.installed, c.level1, c.level2, c.level3, c.level4, c.level5, c.vacationType, c.privateRole  FROM tb_contact AS c, tb_member AS m WHERE m.groupId = ? AND c.userId = m.userId ORDER BY c.displayOrder, c.name ASC",
                            new String[]{groupId});
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // readContactList is called only when a first row exists, so an empty
                        // result leaves list empty.
                        WithDatabase.readContactList(cursor, list);
                    }
                    cursor.close();
                }
            }
            // After this branch memberList is never null.
            memberList = list;
        }
    }

    /**
     * Sends a page of 20 from listOffset with listPreTotal. The name filter is URL-encoded before
     * it goes into params and is left out when null or empty. Replies go to handler codes 10 and
     * 11.
     */
    public final void requestUsers(String userName) {
        String url;
        NhWithApp app = NhWithApp.instance;

        RequestParams params = new RequestParams();

        params.put("userId",     NhWithApp.userId);
        params.put("deviceId",   NhWithApp.deviceId);
        params.put("token",       app.getStringSetting("token"));
        params.put("groupId",    groupId);
        if(userName != null && !userName.isEmpty()) {
            params.put(getString(R.string.key_user_name), NhWithApp.urlEncode(userName));
        }
        params.put(getString(R.string.key_board_list_limit),       20);
        params.put(getString(R.string.key_board_list_offset),       listOffset);
        params.put(getString(R.string.key_board_list_preTotal),    listPreTotal);
        url = String.format(getString(R.string.format_url_param), NhWithApp.apiBaseUrl, getString(R.string.api_group_users), params);
        JsonRequest jsonRequest = new JsonRequest(0, url, null,
                new GroupMemberResponseHandler(this, 10),
                new GroupMemberResponseHandler(this, 11));
        jsonRequest.setRetryPolicy(NhWithApp.retryPolicy);
        NhWithApp.requestQueue.add(jsonRequest);
    }


    /**
     * 투표항목 멤버리스트
     * @param limit 조회 개수
     */
    public final void requestPollMembers(int limit) {
        String url;
        RequestParams params = new RequestParams();

        params.put("userId",     NhWithApp.userId);
        params.put("deviceId",   NhWithApp.deviceId);
        params.put("token",       NhWithApp.instance.getStringSetting("token"));
        params.put("articleId",  articleId);
        // Filters by articleId and pollItemId with evalType POLL; replies go to handler codes 6
        // and 7.
        params.put("evalType",   "POLL");
        params.put(getString(R.string.board_poll_item_id),  pollItemId);
        params.put(getString(R.string.key_board_list_limit),       limit);

        url = String.format(getString(R.string.format_url_param), NhWithApp.apiBaseUrl, getString(R.string.api_poll_members), params);
        JsonRequest jsonRequest = new JsonRequest(0, url, null,
                new GroupMemberResponseHandler(this, 6),
                new GroupMemberResponseHandler(this, 7));
        jsonRequest.setRetryPolicy(NhWithApp.retryPolicy);
        NhWithApp.requestQueue.add(jsonRequest);
    }

    /**
     * Asks for changes to contacts, images and the group for groupId. Replies go to handler codes
     * 0 and 1.
     */
    public final void requestContacts() {
        String url;
        NhWithApp app = NhWithApp.instance;

        RequestParams params = new RequestParams();

        params.put("userId",     NhWithApp.userId);
        params.put("deviceId",	NhWithApp.deviceId);
        params.put("token",       app.getStringSetting("token"));
        params.put("groupId",	groupId);
        if (forceRefresh) {
            params.put(getString(R.string.key_chg_dttm),        0);
            params.put(getString(R.string.key_image_chg_dttm),  0);
            params.put(getString(R.string.key_group_chg_dttm),  0);
        } else {
            // Without forceRefresh, each time is the stored long setting sent as a string;
            // key_group_chg_dttm is both the request parameter name and the setting key.
            params.put(getString(R.string.key_chg_dttm),        String.valueOf(app.getLongSetting(getString(R.string.key_user_chg_dttm))));
            params.put(getString(R.string.key_image_chg_dttm),  String.valueOf(app.getLongSetting(getString(R.string.key_user_image_chg_dttm))));
            params.put(getString(R.string.key_group_chg_dttm),  String.valueOf(app.getLongSetting(getString(R.string.key_group_chg_dttm))));
        }

        url = String.format(getString(R.string.format_url_param), NhWithApp.apiBaseUrl, getString(R.string.api_contacts), params);

        JsonRequest jsonRequest = new JsonRequest(0, url, null,
                new GroupMemberResponseHandler(this, 0),
                new GroupMemberResponseHandler(this, 1));
        jsonRequest.setRetryPolicy(NhWithApp.retryPolicy);
        NhWithApp.requestQueue.add(jsonRequest);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_member);

        // FLAG_SECURE blocks screenshots and keeps the window's content off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        Window window = GroupMemberActivity.this.getWindow();
        // From API 35 the window draws behind the status bar. Instead of setStatusBarColor, a view
        // in the status bar colour is laid over the top of the decor view.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowInsetsHelper.disableDecorFitsSystemWindows(window);
            // Looks up the platform's status_bar_height dimen by name; if it is missing, the bar
            // view gets height 0.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
            View statusBarView = new View(this);
            statusBarView.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarHeight
            );
            lp.gravity = Gravity.TOP;
            ((FrameLayout) window.getDecorView()).addView(statusBarView, lp);
        } else {
            window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
        }

        NhWithApp app = NhWithApp.instance;
        // Starts an auth check with code 1; onCreate does not wait for it to finish.
        new AuthCheckTask(app, 1).execute(new Void[0]);

        // The loading view; onTouch returns true for it, so its touches are consumed.
        overlay = findViewById(R.id.layout_loading_view);
        overlay.setOnTouchListener(this);

        ImageView imageView = findViewById(R.id.iv_loading);
        // Glide.with throws IllegalArgumentException for a destroyed activity; the loading image
        // is then skipped.
        try {
            GlideRequests myGlide = (GlideRequests) Glide.with(this);
            RequestBuilder<Drawable> builder = myGlide.loadLoadingPlaceholder();
            DrawableImageViewTarget target = new DrawableImageViewTarget(imageView);
            builder.into(target);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        View v;

        // 화면 버튼 리스너 추가
        v = findViewById(R.id.btn_exit);
        v.setOnClickListener(GroupMemberActivity.this);
        v.setOnTouchListener(GroupMemberActivity.this);

        v = findViewById(R.id.iv_search_reset);
        v.setOnClickListener(GroupMemberActivity.this);
        v.setOnTouchListener(GroupMemberActivity.this);

        EditText edit_search = findViewById(R.id.edit_search);
        // Limits the local search to 10 characters. Typing calls the watcher with code 3, and the
        // Done key goes to the editor handler with code 4.
        edit_search.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        edit_search.addTextChangedListener(new SearchTextWatcher(GroupMemberActivity.this, 3));
        edit_search.setSingleLine(true);
        edit_search.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edit_search.setOnEditorActionListener(new EditorActionHandler(edit_search, 4));
        // 임직원 화면 여부 판단
        if (!NhWithApp.userType.equals("E")) {
            // Any user type other than "E" gets the general search hint.
            edit_search.setHint(getString(R.string.contact_search_hit_general));
        }

        ListView listMember = findViewById(R.id.list_member);
        listMember.setOnItemClickListener(GroupMemberActivity.this);
        listMember.setOnTouchListener(GroupMemberActivity.this);

        // 변수
        memberList       = new ArrayList<>();  //멤버 리스트
        // Carries the poll item's value from the intent into tv_poll_title.
        String jobTitle = null;

        // Activity 전달 값 추출
        Intent intent = getIntent();
        if (intent != null) {
            groupId = intent.getStringExtra("groupId");
            mode    = intent.getIntExtra(getString(R.string.key_mode), 0);

            articleId     = intent.getStringExtra("articleId");
            pollItemId    = intent.getStringExtra(getString(R.string.board_poll_item_id));
            pollOpen      =  intent.getBooleanExtra(getString(R.string.board_poll_chamyeo_open), false) ;
            jobTitle      = intent.getStringExtra(getString(R.string.board_poll_item_value));
            memberCount   = intent.getIntExtra(getString(R.string.key_group_member_count), 0);
            subscriber    = intent.getBooleanExtra(getString(R.string.key_group_subscriber), false) ;
            conversionMode     = intent.getBooleanExtra(getString(R.string.key_group_member_conversion), false) ;

            // This second read replaces the member count read above. memberCount ends as the poll
            // member count, or 100 when that extra is absent.
            memberCount = intent.getIntExtra(getString(R.string.board_poll_member_count), 100);
        }

        TextView tv_title = findViewById(R.id.tv_title);
        if(mode == 1){      //그룹장 설정
            tv_title.setText(getString(R.string.group_leader_change));
        }else {
            // Subscriber groups get the more button and the general hint. Other groups get the
            // write and refresh buttons shown and wired.
            if(subscriber) {       //구독그룹일 경우 멤버 리스트에 검색버튼 활성
                View v_more = findViewById(R.id.bt_more);
                v_more.setOnClickListener(GroupMemberActivity.this);
                v_more.setOnTouchListener(GroupMemberActivity.this);

                edit_search.setHint(getString(R.string.contact_search_hit_general));
            } else {
                // 임직원 화면 컨트롤 설정
                View v_write = findViewById(R.id.iv_menu_write);
                v_write.setVisibility(View.VISIBLE);
                v_write.setOnClickListener(GroupMemberActivity.this);
                v_write.setOnTouchListener(GroupMemberActivity.this);

                v = findViewById(R.id.btn_refresh);
                v.setVisibility(View.VISIBLE);
                v.setOnClickListener(GroupMemberActivity.this);
                v.setOnTouchListener(GroupMemberActivity.this);
            }
        }

        // Starts with stored change times and no load in progress.
        forceRefresh     = false;
        isLoading        = false;

        // 모드별 초기 조회 요청
        if (pollOpen == true) {
            findViewById(R.id.iv_menu_write).setVisibility(View.GONE);
            tv_title.setText(getString(R.string.poll_chamyeo_member));
            findViewById(R.id.layout_poll).setVisibility(View.VISIBLE);

            if(jobTitle  != null) {
                TextView tv_poll_title = findViewById(R.id.tv_poll_title);
                tv_poll_title.setText(jobTitle);
            }

            overlay.postDelayed(new GroupMemberActionRunnable(this, 6), 10);

        } else if(subscriber){
            overlay.postDelayed(new GroupMemberActionRunnable(this, 7), 10);
        }else if(conversionMode){
            // Conversion mode swaps the local filter row for the remote search row. et_name
            // submits through the ui2 EditorActionHandler with code 5.
            findViewById(R.id.iv_menu_write).setVisibility(View.GONE);

            View v_search = findViewById(R.id.iv_search);
            v_search.setOnClickListener(GroupMemberActivity.this);
            v_search.setOnTouchListener(GroupMemberActivity.this);

            EditText et_name = findViewById(R.id.et_name);
            et_name.setSingleLine(true);
            et_name.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            et_name.setOnEditorActionListener(new app.ui2.EditorActionHandler(this, et_name, 5));

            searchText = "";

            findViewById(R.id.layout_member_search).setVisibility(View.GONE);
            findViewById(R.id.layout_member_search_remote).setVisibility(View.VISIBLE);
            overlay.postDelayed(new GroupMemberActionRunnable(this, 8), 10);
            View v_more = findViewById(R.id.bt_more);
            v_more.setOnClickListener(GroupMemberActivity.this);
            v_more.setOnTouchListener(GroupMemberActivity.this);
        }else {
            overlay.postDelayed(new GroupMemberActionRunnable(this, 9), 10);
        }
    }

    @Override
    public final void onDestroy() {
        // Cancels the async task, interrupting it if it is running, and clears the shared
        // thumbnail cache and every list this screen filled.
        super.onDestroy();
        // Adapter 해제
        memberAdapter = null;

        // asyncTask 해제
        if (asyncTask != null) {
            asyncTask.cancel(true);
            asyncTask = null;
        }

        // 이미지 캐시 해제
        NhWithApp.clearThumbnailCache();

        if (memberList != null) {
            memberList.clear();
            memberList = null;
        }
        if (extraMemberList != null) {
            extraMemberList.clear();
            extraMemberList = null;
        }
        if (selectedContacts != null) {
            selectedContacts.clear();
            selectedContacts = null;
        }
        isLoading = false;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3000 clears the app-wide bitmap cache whatever the result; request 5000 posts
        // action 4 only on RESULT_OK.
        switch (requestCode) {
            case 3000:
                NhWithApp.bitmapCache.clear();
                break;

            case 5000:
                if (resultCode == RESULT_OK) {
                    overlay.postDelayed(new GroupMemberActionRunnable(GroupMemberActivity.this, 4), 10);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the view go on with its own click or scroll handling, and returning
        // true consumes the event.
        int eventAction = event.getAction();
        int vid = v.getId();

        // The loading overlay skips every branch and reaches return true, so all of its touches
        // are consumed.
        if (vid != R.id.layout_loading_view) {
            if (vid == R.id.btn_exit || vid == R.id.iv_menu_write || vid == R.id.btn_refresh
                    || vid == R.id.bt_more || vid == R.id.iv_search_reset || vid == R.id.iv_search) {
                // The first down while nothing is pressed records this view and is passed on. A
                // down on any button while another press is held falls through and is consumed.
                if (eventAction == MotionEvent.ACTION_DOWN) {
                    if (!touchPressed) {
                        touchPressed = true;
                        touchedViewId = vid;
                        return false;
                    }
                } else if ((eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL)
                        && touchedViewId == vid) {
                    // A release or cancel on the pressed view frees the lock. Moves, and releases
                    // on any other view, are consumed.
                    touchPressed = false;
                    touchedViewId = DEFAULT_INT;
                    return false;
                }
            } else if (vid == R.id.list_member) {
                // The list uses the app-wide NhWithApp.pendingStorageFlag and lastRequestCode as
                // its press lock, keyed by the list's view id, instead of the fields above.
                if (eventAction == MotionEvent.ACTION_DOWN) {
                    if (!NhWithApp.pendingStorageFlag) {
                        NhWithApp.pendingStorageFlag = true;
                        NhWithApp.lastRequestCode = vid;
                        return false;
                    }
                } else if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL) {
                    if (NhWithApp.lastRequestCode == vid) {
                        NhWithApp.pendingStorageFlag = false;
                        NhWithApp.lastRequestCode = DEFAULT_INT;
                        return false;
                    }
                } else if (eventAction == MotionEvent.ACTION_MOVE) {
                    // Moves are passed on so the list can scroll.
                    return false;
                }
            } else {
                // Any other view gets the activity's own touch event handling.
                return super.onTouchEvent(event);
            }
        }
        // 이벤트가 처리되었다는 것을 표현한다.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Each branch posts a GroupMemberActionRunnable with its own code. Exit waits 100 ms and
        // the others wait 10 ms.
        int vid = v.getId();
        if (vid == R.id.btn_exit) {
            v.postDelayed(new GroupMemberActionRunnable(this, 10), 100);
            return;
        }
        if (vid == R.id.iv_search_reset) {
            hideSearchKeyboard();
            v.postDelayed(new GroupMemberActionRunnable(this, 11), 10);
            return;
        }
        if (vid == R.id.iv_menu_write) {
            hideSearchKeyboard();
            v.postDelayed(new GroupMemberActionRunnable(this, 12), 10);
            return;
        }
        if (vid == R.id.btn_refresh) {
            // The overlay is shown before action 0 is posted, so touches are consumed while the
            // list reloads.
            showOverlay();
            hideSearchKeyboard();
            v.postDelayed(new GroupMemberActionRunnable(this, 0), 10);
            return;
        }
        if (vid == R.id.bt_more) {
            showOverlay();
            hideSearchKeyboard();
            // bt_more posts action 1 in conversion mode and action 2 otherwise; both are posted to
            // the overlay.
            if(conversionMode == true){
                overlay.postDelayed(new GroupMemberActionRunnable(this, 1), 10);
                return;
            }
            overlay.postDelayed(new GroupMemberActionRunnable(this, 2), 10);
            return;
        }
        if (vid == R.id.iv_search) {
            hideSearchKeyboard();
            v.postDelayed(new GroupMemberActionRunnable(this, 3), 10);
        }
    }

    // 멤버 리스트 Item Click Event
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are ignored in subscriber groups and before memberAdapter exists. Otherwise the
        // item goes 20 ms later to GroupMemberItemRunnable, with code 0 in mode 1 and code 1 in
        // other modes.
        if(!subscriber){
            if (memberAdapter != null) {
                ContactItem item = memberAdapter.getItem(position);
                if (item != null) {
                    if (mode == 1){     // 그룹장 설정 모드
                        view.postDelayed(new GroupMemberItemRunnable(this, item, 0), 20);
                    } else {
                        view.postDelayed(new GroupMemberItemRunnable(this, item, 1), 20);
                    }
                }
            }
        }
    }
}
