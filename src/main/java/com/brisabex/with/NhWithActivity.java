/*
 * Main tabbed host screen that wires five bottom tab views and a row of header buttons, shows one
 * tab fragment at a time in a single container, and routes incoming intents, activity results and
 * permission results to other screens or to small tasks posted on the loading view. The tab index
 * in currentTab ties the pieces together: it picks the entry in tabViews, decides which header
 * buttons updateHeaderVisibility shows, and gates what onClick does. Touch handling shares the
 * NhWithApp static fields touchLocked and touchedViewId, so only one view can be pressed at a
 * time. onCreate must run first because it assigns loadingView and tabViews. When the auth setting
 * is false, onCreate returns early and those stay unset. Broadcast receivers registered in
 * onCreate are released in onDestroy.
 */
package com.brisabex.with;

import com.google.gson.Gson;
import app.callbacks.ActionClickListener;
import app.callbacks.ActivityActionTask;
import app.callbacks.ActivityActionTask2;
import app.callbacks.ActivityStringTask;
import app.callbacks.ApiResponseHandler;
import app.callbacks.ExitDialogListener;
import app.callbacks.GlideRequests;
import app.callbacks.MenuActionRunnable;
import app.callbacks.DialogCancelListener;
import app.callbacks.NotificationReceiver;
import app.callbacks2.PermissionCompat;
import compat.ColorCompat;
import app.contact.ContactFragment;
import app.db.WithDatabase;
import app.home.GroupSyncTask;
import app.home.HomeFragment;
import app.home.HomeTask2;
import app.work.constraints.WindowInsetsHelper;
import com.google.gson.JsonParseException;
import app.message.MessageListFragment;
import app.handlers.MoreFragment;
import network.JsonRequest;
import app.permission.PermissionRequester;
import app.json.JsonResponseListener;
import app.schedule.ScheduleCalendarFragment;
import app.ui.BaseFragment;
import app.ui.FontScaleActivity;
import util.UrlBuilder;
import util.JsonMapperProvider;
import util.ReceiverCompat;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.emoji2.text.DeferredTapTask;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.GroupReadMarkTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.group.FarmHouseActivity;
import com.brisabex.with.group.GroupActivity;
import com.brisabex.with.group.GroupTweetActivity;
import com.brisabex.with.more.WebLinkActivity;
import com.brisabex.with.posts.FileWebViewActivity;
import com.brisabex.with.posts.PostViewActivity;
import com.brisabex.with.voice.VoiceSearchActivity;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click and touch listener for its own header buttons and tab views. Those views are
 * registered with setOnClickListener(this) and setOnTouchListener(this) in onCreate.
 */
public class NhWithActivity extends FontScaleActivity {

    /**
     * Tab index selected at the end of a full onCreate; 0 is the notice board entry in tabViews.
     */
    public static final int INITIAL_TAB = 0;
    /**
     * Indexed by tab: 0 notice board, 1 message, 2 contact, 3 schedule, 4 more. The slots are
     * filled only on the authenticated path of onCreate, so they are null after the early return.
     */
    public final View[] tabViews = new View[5];
    /**
     * Stays -1 until onCreate selects INITIAL_TAB; afterwards it holds 0 to 4 and must match the
     * tabViews index, because updateTabSelection and updateHeaderVisibility read it directly.
     */
    public int currentTab = -1;
    public NotificationReceiver cachedHandler = null;
    public boolean loadingShown = false;
    /**
     * Receiver for the view.* and edit/write actions. It is registered once in onCreate, guarded
     * by this null check, and unregistered and cleared in onDestroy.
     */
    public NotificationReceiver viewReceiver = null;
    /**
     * Receiver for the upgrade, finish, version-check, access-log and other-app actions. Its
     * lifetime matches viewReceiver; checkRootAndExit's "finish" broadcast is one of the actions
     * it listens for.
     */
    public NotificationReceiver systemReceiver = null;
    /**
     * Set by openExternalUrl right after it bumps the app's activity count. onResume decrements
     * the count once and clears the flag, so each external launch is balanced by one return.
     */
    public boolean returnedFromExternal = false;
    /**
     * Group looked up from the local database for a moveingroup link. It stays null when the
     * database has no row for that id, which makes handleIntent show the group-info error toast.
     */
    public GroupItem pendingGroup = null;
    /**
     * Copied from labEnabled at the end of onCreate. On the home tab it hides the edit and search
     * buttons and turns on the lab toggle.
     */
    public boolean editHidden = false;
    /**
     * True only when NhWithApp.userType is "E" or "R", as set in onCreate.
     */
    public boolean labEnabled = false;

    /**
     * Header button clicks. Each action is posted as a runnable with a 10–20 ms delay, so it runs
     * after the click handling returns. Most actions fire only when currentTab matches the tab
     * that owns the button; for example, sort does nothing unless currentTab is 2.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_menu_edit) {
            // The edit action is not gated on a tab here; it depends only on the button being
            // visible, which updateHeaderVisibility limits to tabs 0 and 1.
            view.postDelayed(new MenuActionRunnable(this, 0), 10L);
        } else if (id == R.id.iv_menu_write) {
            // 게시물 쓰기
            if (currentTab == 1) {
                view.postDelayed(new MenuActionRunnable(this, 1), 10L);
            }
        } else if (id == R.id.iv_menu_add) {
            view.postDelayed(new MenuActionRunnable(this, 2), 10L);
        } else if (id == R.id.tv_menu_today) {
            // 오늘
            if (currentTab == 3) {
                // The loading overlay goes up before the runnable is queued. onTouch swallows
                // every touch on that overlay, so the schedule cannot be poked while "today"
                // reloads; closeMenu takes it down when there is nothing to reload.
                prepareTabRefresh();
                view.postDelayed(new MenuActionRunnable(this, 3), 10L);
            }
        } else if (id == R.id.iv_menu_sort) {
            // 주소록 정렬
            if (currentTab == 2) {
                view.postDelayed(new ActivityActionTask(this, 0), 10L);
            }
        } else if (id == R.id.iv_menu_groups || id == R.id.tv_group_name) {
            // 주소록 그룹
            if (currentTab == 2) {
                // The group arrow and the group-name text share one action, so tapping either
                // toggles the contact group list.
                view.postDelayed(new ActivityActionTask(this, 1), 20L);
            }
        } else if (id == R.id.iv_menu_sync) {
            // 주소록 새로고침
            if (currentTab == 2) {
                // The loading overlay is shown synchronously, before the sync runnable is posted
                // 10 ms later.
                prepareTabRefresh();
                view.postDelayed(new ActivityActionTask(this, 2), 10L);
            }
        } else if (id == R.id.iv_menu_search) {
            // While a voice search screen is active, search clicks are dropped on every tab,
            // before the tab check.
            if (VoiceSearchActivity.isActive)
                return;
            if (currentTab == 0) {
                view.postDelayed(new ActivityActionTask(this, 3), 10L);
            }
        } else if (id == R.id.iv_menu_setting) {
            // 기타 설정
            if (currentTab == 4) {
                view.postDelayed(new ActivityActionTask(this, 4), 10L);
            }
        }
    }

    /**
     * Routes an incoming intent. With an "action" extra: view.article opens a post, group or web
     * screen chosen by boardType; view.farm opens the farm screen; any other action is deferred to
     * ActivityActionTask2 with code 0. Without that extra, a moveingroup scheme carries a
     * "groupId/articleId" pair in its qrcode query. Intents matching neither branch do nothing.
     */
    public final void handleIntent(final Intent intent) {
        String scheme = intent.getScheme();
        if (intent.hasExtra("action")) {
            String action = intent.getStringExtra("action");
            // hasExtra can be true while getStringExtra returns null (a null or non-string value);
            // the check then throws NullPointerException instead of falling through the equals
            // calls.
            Objects.requireNonNull(action);
            if (action.equals("view.article")) {
                String boardType = intent.getStringExtra("boardType");
                if (boardType == null) {
                    // A view.article intent without boardType opens nothing itself; task code 23
                    // is posted 100 ms later.
                    loadingView.postDelayed(new ActivityActionTask(this, 23), 100L);
                } else { // 게시글 보기
                    // openedFromPush is set only when other activities are already running. The
                    // 8001 result branch of onActivityResult clears it.
                    if (NhWithApp.hasStartedActivities()) {
                        NhWithApp.openedFromPush = true;
                    }
                    // LIST boards: without directUrl the group screen opens. With directUrl, the
                    // URL is dispatched much like openUrl, but groupId and boardType travel as
                    // extras, and the PDF viewer is started for result 8000.
                    if (boardType.equals("LIST")) {
                        String url = intent.getStringExtra("directUrl");
                        if (url == null) {
                            String groupId = intent.getStringExtra("groupId");
                            openGroupActivity(groupId);
                        } else {
                            boolean webViewHeader;

                            // The "@nv" marker is removed wherever it appears and turns the web
                            // header off. For example, "page@nv" becomes "page" with webViewHeader
                            // false; any URL without the marker keeps the header.
                            if (url.contains("@nv")) {
                                url = url.replace("@nv", "");
                                webViewHeader = false;
                            } else {
                                webViewHeader = true;
                            }
                            if (url.endsWith(getString(R.string.attach_file_pdf)) || url.endsWith(getString(R.string.attach_file_pdf_upcase))) {
                                String groupId = intent.getStringExtra("groupId");
                                // For PDFs the viewer gets a fixed URL from resources, and the
                                // file address goes in the post data. The post data is the user
                                // query built with no article id, followed by "&file=" and the
                                // URL-encoded file URL.
                                String postData = NhWithApp.instance.buildUserQuery(null) + "&file=" + NhWithApp.urlEncode(url);
                                Intent viewIntent = new Intent(this, FileWebViewActivity.class);
                                viewIntent.putExtra(getString(R.string.recommend_url), getString(R.string.format_pdf_view_url));
                                viewIntent.putExtra(getString(R.string.recommend_url_post_data), postData);
                                viewIntent.putExtra(getString(R.string.web_header_view), webViewHeader);
                                viewIntent.putExtra("groupId", groupId);
                                viewIntent.putExtra("boardType", boardType);
                                try {
                                    // Request code 8000 lets onActivityResult follow a url or
                                    // group id that the viewer hands back.
                                    startActivityForResult(viewIntent, 8000);
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else if (url.startsWith("opens")) {
                                openGroupActivity(intent.getStringExtra("groupId"));
                            } else if (url.startsWith("open")) {
                                openGroupActivity(intent.getStringExtra("groupId"));
                            } else {
                                String groupId = intent.getStringExtra("groupId");
                                String articleId = intent.getStringExtra("articleId");
                                Intent webIntent;
                                String postData;
                                // The "@info" checks run in this order: a URL ending in "@info",
                                // then one ending in "@infog", then one containing "@infog", then
                                // any other occurrence. A URL ending in "@infog" does not end in
                                // "@info", so the first test cannot catch it.
                                if (url.contains("@info")) {
                                    // This path passes the intent's articleId into the user query,
                                    // while the PDF path above and openUrl pass null.
                                    postData = NhWithApp.instance.buildUserQuery(articleId);
                                    webIntent = new Intent(this, FileWebViewActivity.class);
                                    if (url.endsWith("@info")) {
                                        // Drops the 5-character "@info" suffix. For example,
                                        // "a/b@info" becomes "a/b", and the user query is sent as
                                        // separate post data.
                                        url = url.substring(0, url.length() - 5);
                                        webIntent.putExtra(getString(R.string.recommend_url), url);
                                        webIntent.putExtra(getString(R.string.recommend_url_post_data), postData);
                                    } else if (url.endsWith("@infog")) {
                                        // For a URL ending in "@infog", the 6-character marker is
                                        // trimmed and the post data is joined to the URL with "?"
                                        // into the single URL extra; no separate post-data extra
                                        // is set.
                                        JsonMapperProvider.putJoinedExtra(JsonMapperProvider.trimEnd(url, 6, 0), "?", postData, webIntent, getString(R.string.recommend_url));
                                    } else if (url.contains("@infog")) {
                                        // For "@infog" in the middle, the URL is rebuilt by a
                                        // format resource from three parts. For "x@infogy", those
                                        // are the prefix "x", the post data, and the suffix "y"
                                        // that starts 6 characters after the index.
                                        int index = url.indexOf("@infog");
                                        String directedUrl = String.format(
                                                getString(R.string.format_url_direct),
                                                url.substring(0, index),
                                                postData, url.substring(index + 6));
                                        webIntent.putExtra(getString(R.string.recommend_url), directedUrl);
                                    } else {
                                        webIntent.putExtra(getString(R.string.recommend_url), url.replace("@info", ""));
                                        webIntent.putExtra(getString(R.string.recommend_url_post_data), postData);
                                    }
                                } else {
                                    // URLs without any "@info" marker go to WebLinkActivity with
                                    // no post data.
                                    webIntent = new Intent(this, WebLinkActivity.class);
                                    webIntent.putExtra(getString(R.string.recommend_url), url);
                                }
                                webIntent.putExtra(getString(R.string.key_user_name), getString(R.string.banner_detail_view));
                                webIntent.putExtra(getString(R.string.web_header_view), webViewHeader);
                                webIntent.putExtra("groupId", groupId);
                                webIntent.putExtra("boardType", boardType);
                                try {
                                    startActivity(webIntent);
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                            // This follow-up task (code 1, carrying the intent) is posted after
                            // every directUrl dispatch in the LIST branch, whichever screen was
                            // opened. It is not posted when directUrl is null.
                            loadingView.postDelayed(new ActivityActionTask2(this, intent, 1), 20L);
                        }
                    } else if (boardType.equals("WLOG")) {
                        String groupId = intent.getStringExtra("groupId");
                        if (groupId != null) {
                            Intent groupIntent = new Intent(this, GroupTweetActivity.class);
                            groupIntent.putExtra("groupId", groupId);
                            try {
                                startActivityForResult(groupIntent, 8001);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        String groupId = intent.getStringExtra("groupId");
                        String articleId = intent.getStringExtra("articleId");
                        if (groupId != null && articleId != null) {
                            Intent viewIntent = new Intent(this, PostViewActivity.class);
                            viewIntent.putExtra("boardType", boardType);
                            viewIntent.putExtra("groupId", groupId);
                            viewIntent.putExtra("articleId", articleId);
                            try {
                                startActivityForResult(viewIntent, 8000);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else if (action.equals("view.farm")) {
                String farmUrl = intent.getStringExtra("url");
                if (farmUrl != null) {
                    // If "@info" is present, the URL is cut at one character before its last
                    // occurrence. For example, "u?@info" has index 2, so substring(0, 1) yields
                    // "u".
                    int index = farmUrl.lastIndexOf("@info");
                    if (index != -1) {
                        farmUrl = farmUrl.substring(0, index - 1);
                    }
                    Intent farmIntent = new Intent(this, FarmHouseActivity.class);
                    farmIntent.putExtra(getString(R.string.recommend_url), farmUrl);
                    try {
                        // Result code 1024 shares its handling with 1000 in onActivityResult (task
                        // 5 on RESULT_OK).
                        startActivityForResult(farmIntent, 1024);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                loadingView.postDelayed(new ActivityActionTask2(this, intent, 0), 10L);
            }
        } else if ("moveingroup".equals(scheme)) {
            Uri intentData = intent.getData();
            String groupKey = null;

            if ("moveingroup".equals(intent.getScheme())) {
                try {
                    // Uri.getQueryParameter throws UnsupportedOperationException for opaque
                    // (non-hierarchical) URIs. That is logged, and groupKey stays null so the
                    // method returns below.
                    groupKey = intentData.getQueryParameter("qrcode");
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }
            // Without a slash there is no group/article pair, so the link is ignored.
            if (groupKey == null || groupKey.indexOf("/") < 0) {
                return;
            }
            int separatorIndex = groupKey.indexOf("/");
            String groupId = groupKey.substring(0, separatorIndex);
            String articleId = groupKey.substring(separatorIndex + 1);
            pendingGroup = WithDatabase.getInstance(this).getGroup(groupId);
            if (pendingGroup != null) {
                // Groups with no direct URL get ActivityStringTask code 2 with the group id. It is
                // posted before, and independently of, the article-length branch below.
                if (pendingGroup.directUrl == null || pendingGroup.directUrl.isEmpty()) {
                    loadingView.postDelayed(new ActivityStringTask(this, groupId, 2), 20L);
                }
            }
            // An article id shorter than 36 characters is treated as no article, so the group
            // itself (or its direct URL) opens. Ids of 36 or more characters open the post view
            // directly.
            if (articleId.length() < 36) {
                if (pendingGroup != null) {
                    if (pendingGroup.directUrl == null || pendingGroup.directUrl.isEmpty()) {
                        Intent webIntent;
                        if (pendingGroup.boardType.equals("WLOG")) {
                            webIntent = new Intent(this, GroupTweetActivity.class);
                        } else {
                            webIntent = new Intent(this, GroupActivity.class);
                        }
                        webIntent.putExtra("groupId", groupId);
                        try {
                            startActivityForResult(webIntent, 8001);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    } else {
                        String url = pendingGroup.directUrl;
                        boolean webViewHeader;
                        if (pendingGroup.directUrl.contains("@nv")) {
                            url = pendingGroup.directUrl.replace("@nv", "");
                            webViewHeader = false;
                        } else {
                            webViewHeader = true;
                        }
                        // The group's direct URL goes through openUrl, so "open"/"opens" prefixes
                        // launch an external browser on this path, unlike the LIST push branch.
                        openUrl(url, webViewHeader);
                    }
                } else {
                    NhWithApp.showToast(getString(R.string.group_info_error));
                }
            } else {
                if (pendingGroup != null) {
                    Intent viewIntent = new Intent(this, PostViewActivity.class);
                    viewIntent.putExtra("groupId", groupId);
                    viewIntent.putExtra("boardType", pendingGroup.boardType);
                    viewIntent.putExtra("articleId", articleId);
                    try {
                        startActivityForResult(viewIntent, 8000);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                } else {
                    NhWithApp.showToast(getString(R.string.group_info_error));
                }
            }
        }
    }

    /**
     * Precondition: currentTab is 0 to 4 and all five tabViews are set, which holds only after the
     * authenticated part of onCreate. Clearing all five first leaves exactly one tab selected.
     */
    public final void updateTabSelection() {
        for (int i = 0; i < 5; ++i) {
            tabViews[i].setSelected(false);
        }
        tabViews[currentTab].setSelected(true);
    }

    /**
     * Reads the settings preferences in private mode (0). A missing key yields an empty string,
     * not null, so the JSON fields built in onCreate are never null.
     */
    public final String getPref(String key) {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.pref_settings), 0);
        return prefs.getString(key, "");
    }

    /**
     * The stored counter is reset only when the badge is visible, so repeated calls on a hidden
     * badge write nothing.
     */
    public final void hideNoticeBadge() {
        View badge = findViewById(R.id.menu_notice_new);
        if (badge != null && badge.getVisibility() == View.VISIBLE) {
            NhWithApp.instance.putIntSetting(0, "article_new_count");
            badge.setVisibility(View.GONE);
        }
    }

    /**
     * The first call while the splash is visible only tries to hide the splash, and returns
     * without touching badges. The splash is hidden unless a lock is required and the unlock flag
     * is not yet set. Later calls handle the current tab: a visible new-item badge triggers a
     * toast and a refresh of that tab, then the badge is hidden and its stored count zeroed. Tabs
     * 2 and 4 have no badge handling.
     */
    public final void updateLoadingState() {
        View splash = findViewById(R.id.iv_splash);
        if (splash.getVisibility() != View.GONE) {
            NhWithApp app = NhWithApp.instance;
            if (!app.isLockRequired() || app.isFlagSet(getString(R.string.key_app_unlock))) {
                splash.setVisibility(View.GONE);
            }
            return;
        }

        switch (currentTab) {
            case 0:
                if (findViewById(R.id.menu_notice_new).getVisibility() == View.VISIBLE) {
                    NhWithApp.showToast(getString(R.string.push_new_notice));
                    refreshHomeNotice();
                }
                // Called whether or not the badge was visible; hideNoticeBadge checks visibility
                // itself.
                hideNoticeBadge();
                break;
            case 1: {
                if (findViewById(R.id.menu_message_new).getVisibility() == View.VISIBLE) {
                    NhWithApp.showToast(getString(R.string.push_new_message));
                    refreshMessageFragment();
                }
                // Same reset as hideNoticeBadge, done inline for the message badge and its
                // "message_new_count" setting.
                View badge = findViewById(R.id.menu_message_new);
                if (badge != null && badge.getVisibility() == View.VISIBLE) {
                    NhWithApp.instance.putIntSetting(0, "message_new_count");
                    badge.setVisibility(View.GONE);
                }
            }
            break;
            case 3: {
                if (findViewById(R.id.menu_schedule_new).getVisibility() == View.VISIBLE) {
                    NhWithApp.showToast(getString(R.string.push_new_schedule));
                    refreshScheduleFragment();
                }
                View badge = findViewById(R.id.menu_schedule_new);
                if (badge != null && badge.getVisibility() == View.VISIBLE) {
                    NhWithApp.instance.putIntSetting(0, "schedule_new_count");
                    badge.setVisibility(View.GONE);
                }
            }
            break;
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        Configuration newConfig = new Configuration(config);

        if (newConfig.fontScale > 1) {
            newConfig.fontScale = 1;

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = newConfig.fontScale * metrics.density;
            getResources().updateConfiguration(newConfig, metrics);
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset so no tab counts as selected until tabViews is filled later in this method.
        currentTab = -1;
        setContentView(R.layout.activity_nh_with);

        // FLAG_SECURE makes the window content blank in screenshots, screen recordings and the
        // recent-apps preview.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE);

        // Android 15 (API 35) 이상에서 엣지투엣지 처리
        Window window = getWindow();
        // On API 35 and higher the decor no longer fits system windows, so a view in the status
        // bar colour is added at the top of the decor. Its height comes from the system
        // status_bar_height dimension, or 0 if that resource is not found. Older versions just
        // colour the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // 엣지투엣지 활성화
            WindowInsetsHelper.disableDecorFitsSystemWindows(window);

            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = 0;
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }

            View statusBarBackground = new View(this);
            statusBarBackground.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    statusBarHeight
            );
            params.gravity = android.view.Gravity.TOP;

            ((FrameLayout) window.getDecorView()).addView(statusBarBackground, params);
        } else {
            window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
        }
        // loadingView must be assigned before any postDelayed call on it; handleIntent just below
        // posts tasks on it.
        loadingView = findViewById(R.id.layout_loading_view);
        // onTouch returns true for this view, so while it is visible it swallows every touch meant
        // for views beneath it.
        loadingView.setOnTouchListener(this);
        NhWithApp app = NhWithApp.instance;

        // The launch intent is routed before the auth check, so its actions are handled even when
        // setup stops early below.
        handleIntent(getIntent());

        if (!app.getBooleanSetting(getString(R.string.cert_key_auth_status))) {
            // Not authenticated: only task 9 is posted, after 1 s, and the rest of setup is
            // skipped. Tabs, receivers, badges and the version request stay unset, and currentTab
            // remains -1.
            loadingView.postDelayed(new ActivityActionTask(this, 9), 1000L);
            return;
        }

        // Every header and tab view gets both listeners. onTouch enforces the one-press-at-a-time
        // lock, and onClick performs the header actions.
        findViewById(R.id.header_layout).setOnTouchListener(this);
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setSingleLine(true);
        TextView menuEdit = findViewById(R.id.tv_menu_edit);
        menuEdit.setOnClickListener(this);
        menuEdit.setOnTouchListener(this);

        View menuToday = findViewById(R.id.tv_menu_today);
        menuToday.setOnClickListener(this);
        menuToday.setOnTouchListener(this);

        View menuSort = findViewById(R.id.iv_menu_sort);
        menuSort.setOnClickListener(this);
        menuSort.setOnTouchListener(this);

        View menuWriteTweet = findViewById(R.id.iv_menu_write);
        menuWriteTweet.setOnClickListener(this);
        menuWriteTweet.setOnTouchListener(this);

        View menuSearchNotice = findViewById(R.id.iv_menu_search);
        menuSearchNotice.setOnClickListener(this);
        menuSearchNotice.setOnTouchListener(this);

        View menuAdd = findViewById(R.id.iv_menu_add);
        menuAdd.setOnClickListener(this);
        menuAdd.setOnTouchListener(this);

        View menuSetting = findViewById(R.id.iv_menu_setting);
        menuSetting.setOnClickListener(this);
        menuSetting.setOnTouchListener(this);

        View menuGroups = findViewById(R.id.iv_menu_groups);
        menuGroups.setOnClickListener(this);
        menuGroups.setOnTouchListener(this);

        TextView groupName = findViewById(R.id.tv_group_name);
        groupName.setSingleLine(true);
        groupName.setOnClickListener(this);
        groupName.setOnTouchListener(this);

        View menuSync = findViewById(R.id.iv_menu_sync);
        menuSync.setOnClickListener(this);
        menuSync.setOnTouchListener(this);

        View menuNotice = findViewById(R.id.menu_notice_board);
        // The array order set here is the tab numbering that selectMenu, onClick and
        // updateHeaderVisibility use for currentTab.
        tabViews[0] = menuNotice;
        menuNotice.setOnClickListener(this);
        menuNotice.setOnTouchListener(this);

        View menuMessage = findViewById(R.id.menu_message);
        tabViews[1] = menuMessage;
        menuMessage.setOnClickListener(this);
        menuMessage.setOnTouchListener(this);

        View menuContact = findViewById(R.id.menu_contact);
        tabViews[2] = menuContact;
        menuContact.setOnClickListener(this);
        menuContact.setOnTouchListener(this);

        View menuSchedule = findViewById(R.id.menu_schedule);
        tabViews[3] = menuSchedule;
        menuSchedule.setOnClickListener(this);
        menuSchedule.setOnTouchListener(this);

        View menuMore = findViewById(R.id.menu_more);
        tabViews[4] = menuMore;
        menuMore.setOnClickListener(this);
        menuMore.setOnTouchListener(this);

        // Only the tab view is marked selected here; no fragment is added in this method.
        currentTab = INITIAL_TAB;
        tabViews[currentTab].setSelected(true);

        // The null check prevents a second registration of the same receiver. Below API 31 plain
        // registerReceiver is used; from 31 the helper class handles it, and the system receiver
        // goes through its not-exported variant.
        if (viewReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("view.article");
            filter.addAction("view.message");
            filter.addAction("view.calendar");
            filter.addAction("view.farm");
            filter.addAction("board.edit");
            filter.addAction("message.write");
            NotificationReceiver receiver = new NotificationReceiver(this, 1);
            viewReceiver = receiver;
            if (Build.VERSION.SDK_INT < 31)
                registerReceiver(receiver, filter);
            else
                ReceiverCompat.register(this, receiver, filter);
        }

        if (systemReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("upgrade");
            filter.addAction("finish");
            filter.addAction("check_version");
            filter.addAction("access_log");
            filter.addAction("other_app_start");
            NotificationReceiver receiver = new NotificationReceiver(this, 2);
            systemReceiver = receiver;
            if (Build.VERSION.SDK_INT < 31)
                registerReceiver(receiver, filter);
            else
                ReceiverCompat.registerNotExported(this, receiver, filter);
        }

        // The animated loading image is loaded into the overlay. An IllegalArgumentException from
        // the image library is logged, and the view stays empty.
        ImageView loading = findViewById(R.id.iv_loading);
        try {
            ((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().
                    into(new DrawableImageViewTarget(loading));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Badges for messages and schedule are restored from their stored counters. The notice
        // badge is not restored here.
        if (app.getIntSetting("message_new_count") > 0) {
            View badge = findViewById(R.id.menu_message_new);
            badge.setVisibility(View.VISIBLE);

        }
        if (app.getIntSetting("schedule_new_count") > 0) {
            View badge = findViewById(R.id.menu_schedule_new);
            badge.setVisibility(View.VISIBLE);
        }

        // mainActive stays true until onDestroy. The touch lock is cleared so a lock left over
        // from earlier does not block the first press.
        NhWithApp.mainActive = true;
        NhWithApp.touchLocked = false;
        NhWithApp.touchedViewId = 0;
        // Builds the user profile payload for the version/system check from the user id and stored
        // profile preferences. If a JSONException occurs, a toast is shown and the request is
        // skipped.
        JSONObject json = new JSONObject();
        try {
            json.put("userId", NhWithApp.userId);
            json.put("name", getPref("name"));
            json.put("jobtitle", getPref("jobTitle"));
            json.put("lv1", getPref("level1"));
            json.put("lv2", getPref("level2"));
            json.put("lv3", getPref("level3"));
            json.put("lv4", getPref("level4"));
            json.put("lv5", getPref("level5"));
            json.put("systemId", "YOUR_SYSTEM_ID");
        } catch (JSONException e) {
            NhWithApp.showToast(getString(R.string.server_response_error));
            e.printStackTrace();
            json = null;
        }
        if (json != null) {
            String url = UrlBuilder.build("https://media.example", getString(R.string.api_media_system_check));
            // The request uses method code 1 with the JSON body. Its response goes to
            // ApiResponseHandler code 0, and it is queued with the app's shared retry policy and
            // queue.
            JsonRequest versionCheck =
                    new JsonRequest(1,
                            url,
                            json,
                            new ApiResponseHandler(this, 0),
                            new JsonResponseListener(9));
            versionCheck.setRetryPolicy(NhWithApp.retryPolicy);
            NhWithApp.requestQueue.add(versionCheck);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            NhWithApp app2 = NhWithApp.instance;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                int permissionState = PermissionCompat.checkNotificationPermission(this);
                // A result of -1 matches PackageManager.PERMISSION_DENIED. When a rationale should
                // be shown, a dialog asks first; otherwise POST_NOTIFICATIONS is requested
                // directly with code 5, which onRequestPermissionsResult handles.
                if (permissionState == -1) {
                    boolean canRequestPermission = PermissionCompat.shouldShowRationale(this);
                    if (canRequestPermission) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(app2.getString(R.string.permission_title));
                        builder.setMessage(app2.getString(R.string.permission_notification_read));
                        builder.setPositiveButton(app2.getString(R.string.dialog_yes), new ActionClickListener(app2, this, 0));
                        builder.setNegativeButton(app2.getString(R.string.dialog_no), new DialogCancelListener(app2, 3));
                        builder.show();
                    } else {
                        PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 5);
                    }
                }
            }
        }
        // The app-wide level1 is filled from preferences only when it is null or empty, so a value
        // set elsewhere is kept.
        if (NhWithApp.level1 == null || NhWithApp.level1.isEmpty()) {
            NhWithApp.level1 = getPref("level1");
        }
        if (NhWithApp.userType.equals("E") || NhWithApp.userType.equals("R")) {
            labEnabled = true;
        }
        // editHidden starts equal to labEnabled. For "E"/"R" users the home tab then hides edit
        // and search and shows the lab toggle; for others it shows edit only.
        editHidden = labEnabled;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered only if it was registered, and its field is cleared. This
        // matters because the early-auth return in onCreate never registers them.
        NhWithApp.mainActive = false;
        if (viewReceiver != null) {
            unregisterReceiver(viewReceiver);
            viewReceiver = null;
        }
        if (systemReceiver != null) {
            unregisterReceiver(systemReceiver);
            systemReceiver = null;
        }
        NhWithApp.mainStarted = false;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NhWithApp app = NhWithApp.instance;
        if (app == null) return;
        if (!app.getBooleanSetting(getString(R.string.cert_key_auth_status))) {
            return;
        }
        NhWithApp.touchLocked = false;
        NhWithApp.touchedViewId = 0;
        handleIntent(intent);
        if (!app.isLockRequired()) {
            return;
        }
        if (NhWithApp.hasStartedActivities()) {
            if (!app.isFlagSet(getString(R.string.key_app_unlock))) {
                loadingView.postDelayed(new ActivityActionTask(this, 22), 150L);
            }
        } else {
            if (Intent.ACTION_MAIN.equals(intent.getAction())) {
                startActivity(intent);
            }
        }
    }

    /**
     * Maps request codes to follow-up tasks posted on the loading view; most codes act only on
     * RESULT_OK. Code 1030 clears groupEditing and then falls through to 1016. Code 7000
     * decrements the activity count whatever the result. super is called last for every code,
     * including unknown ones.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    loadingView.postDelayed(new ActivityActionTask(this, 19), 800L);
                    NhWithApp app = NhWithApp.instance;
                    // Marking the password as initialised makes the next onResume take its
                    // password-initialised branch.
                    app.putBooleanSetting(getString(R.string.key_cert_pwd_init), true);

                    NhWithApp.showToast(getString(R.string.setup_pwd_ok));
                }
                break;
            case 1000:
            case 1024:
                if (resultCode == RESULT_OK) {
                    loadingView.postDelayed(new ActivityActionTask(this, 5), 10L);
                }
                break;
            case 8000:
                // Task 21 runs for every 8000 result, cancelled ones included, before the returned
                // data is examined.
                loadingView.postDelayed(new ActivityActionTask(this, 21), 10L);
                if (resultCode == RESULT_OK && data != null) {
                    String boardType = data.getStringExtra("boardType");
                    String directUrl = data.getStringExtra("url");
                    // A non-empty returned url takes priority over boardType. For example, "x@nv"
                    // becomes openUrl("x", false). Only TEXT and LIST boards fall back to
                    // reopening the group.
                    if (directUrl != null && !directUrl.isEmpty()) {
                        boolean webViewHeader;
                        if (directUrl.contains("@nv")) {
                            directUrl = directUrl.replace("@nv", "");
                            webViewHeader = false;
                        } else {
                            webViewHeader = true;
                        }
                        openUrl(directUrl, webViewHeader);
                    } else if (boardType != null && ("TEXT".equals(boardType) || "LIST".equals(boardType))) {
                        String groupId = data.getStringExtra("groupId");
                        if (groupId != null) {
                            openGroupActivity(groupId);
                        }
                    }
                }
                break;
            case 8001:
                // Any return from a group screen clears the push flag that handleIntent and
                // handleActionIntent set. The home refresh (task 12) runs only when the home tab
                // is showing.
                NhWithApp.openedFromPush = false;
                if (currentTab == 0) {
                    loadingView.postDelayed(new ActivityActionTask(this, 12), 10L);
                }
                break;
            case 1030:
                NhWithApp.groupEditing = false;
                // 1016과 같이 그룹 변경 결과를 처리
            case 1016:
                if (resultCode == RESULT_OK) {
                    // An OK result without data runs task 6. A changed group box runs task 7.
                    // Otherwise the integer change type picks the follow-up: 0 handles delete or
                    // read-mark, 1 an item removal, 4 task 11, and any other value
                    // ActivityStringTask code 1.
                    if (data == null) {
                        loadingView.postDelayed(new ActivityActionTask(this, 6), 10L);
                    } else {
                        boolean isChanged = data.getBooleanExtra(getString(R.string.key_group_box_change), false);
                        if (isChanged) {
                            loadingView.postDelayed(new ActivityActionTask(this, 7), 10L);
                        } else {
                            int changeType = data.getIntExtra(getString(R.string.key_group_change), 0);
                            switch (changeType) {
                                case 0: {
                                    boolean isDeleted = data.getBooleanExtra(getString(R.string.key_group_delete), false);
                                    if (isDeleted) {
                                        loadingView.postDelayed(new ActivityActionTask(this, 8), 10L);
                                    } else {
                                        String groupId = data.getStringExtra("groupId");
                                        if (groupId != null) {
                                            boolean isNew = data.getBooleanExtra(getString(R.string.key_post_new), false);
                                            // The group's read state is updated with the returned
                                            // id and whether the screen reported new posts (false
                                            // when the extra is absent).
                                            loadingView.postDelayed(new GroupReadMarkTask(this, groupId, isNew), 10L);
                                        }
                                    }
                                }
                                break;
                                case 1: {
                                    String deletedGroup = data.getStringExtra(getString(R.string.key_item_group));
                                    if (deletedGroup == null) {
                                        loadingView.postDelayed(new ActivityActionTask(this, 10), 10L);
                                    } else {
                                        loadingView.postDelayed(new ActivityStringTask(this, deletedGroup, 0), 10L);
                                    }
                                }
                                break;
                                case 4:
                                    loadingView.postDelayed(new ActivityActionTask(this, 11), 10L);
                                    break;
                                default: {
                                    String deletedItem = data.getStringExtra(getString(R.string.key_item_group));
                                    if (deletedItem != null) {
                                        loadingView.postDelayed(new ActivityStringTask(this, deletedItem, 1), 10L);
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                break;
            case 6001:
                if (resultCode == RESULT_OK) {
                    loadingView.postDelayed(new ActivityActionTask(this, 18), 900L);
                }
                break;
            case 3000:
                if (resultCode == RESULT_OK) {
                    loadingView.postDelayed(new ActivityActionTask(this, 13), 10L);
                }
                break;
            case 4000:
                if (resultCode == RESULT_OK) {
                    loadingView.postDelayed(new ActivityActionTask(this, 14), 10L);
                }
                break;
            case 5000:
                if (resultCode == RESULT_OK) {
                    loadingView.postDelayed(new ActivityActionTask(this, 15), 10L);
                }
                break;
            case 1019:
                if (resultCode == RESULT_OK) {
                    loadingView.postDelayed(new ActivityActionTask(this, 20), 10L);
                }
                break;
            case 6000:
                if (resultCode == RESULT_OK) {
                    loadingView.postDelayed(new ActivityActionTask(this, 16), 10L);
                }
                break;
            case 7000:
                NhWithApp.decrementActivityCount();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final void onResume() {
        // Task 17 is posted on each resume once authenticated, before any of the early returns
        // below.
        super.onResume();
        NhWithApp app = NhWithApp.instance;
        if (app.getBooleanSetting(getString(R.string.cert_key_auth_status))) {
            loadingView.postDelayed(new ActivityActionTask(this, 17), 20L);
        }

        // Balances the increment made in openExternalUrl, once per external launch.
        if (returnedFromExternal) {
            NhWithApp.decrementActivityCount();
            returnedFromExternal = false;
        }
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            // A share (ACTION_SEND) launch returns here, which also skips the password/lock tasks
            // and the touch-lock reset at the end.
            if (action != null && action.equals(Intent.ACTION_SEND)) {
                return;
            }
        }
        app = NhWithApp.instance;
        if (app.getBooleanSetting(getString(R.string.key_cert_pwd_init))) {
            boolean requireUnlock = app.isLockRequired();
            // With a password set up, task 24 waits 5 s when a lock is required and 3 s otherwise.
            // Task 28 runs only without a lock, for "E" users, and when the password is not
            // disabled.
            long delayMillis = requireUnlock ? 5000L : 3000L;
            loadingView.postDelayed(new ActivityActionTask(this, 24), delayMillis);

            if (!requireUnlock
                    && "E".equals(NhWithApp.userType)
                    && !app.getBooleanSetting(getString(R.string.key_password_disable))) {
                loadingView.postDelayed(new ActivityActionTask(this, 28), 30L);
            }
        } else {
            // Without an initialised password but with auth done, task 29 is posted instead.
            if (app.getBooleanSetting(getString(R.string.cert_key_auth_status))) {
                loadingView.postDelayed(new ActivityActionTask(this, 29), 30L);
            }
        }
        NhWithApp.touchLocked = false;
        NhWithApp.touchedViewId = 0;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Date formats are rebuilt whenever state is saved; an IllegalStateException there is
            // logged and does not stop the save.
            NhWithApp.initDateFormats();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        boolean consumed = false;
        int action = event.getAction();
        int id = view.getId();
        if (id == R.id.layout_loading_view) {
            return true;
        } else if (id == R.id.header_layout) {
            // Header-area touches are never consumed here; they fall through to the activity's
            // onTouchEvent below.
            if (action == 0) {// 화면을 누를때 발생
                String logs = NhWithApp.lastMarker;
            } else if (action == 1 || action == 3) {// 손을 뗄 때 발생, 취소될때 발생
                String logs = NhWithApp.lastMarker;
            }
            consumed = false;
        } else if (id == R.id.menu_message ||
                id == R.id.menu_schedule ||
                id == R.id.menu_contact ||
                id == R.id.menu_notice_board ||
                id == R.id.menu_more) {
            String logs = NhWithApp.lastMarker;
            // On DOWN, a tab takes the lock, records its id and becomes the only visibly selected
            // tab at once. Returning false lets the view keep receiving the gesture.
            if (action == 0) {
                if (NhWithApp.touchLocked) {
                    return true;
                }
                NhWithApp.touchLocked = true;
                NhWithApp.touchedViewId = id;
                final int tabCount = 5;
                for (int i = 0; i < tabCount; ++i) {
                    tabViews[i].setSelected(false);
                }
                view.setSelected(true);
                return false;
            } else if (action == 1) {
                if (NhWithApp.touchedViewId == id) {
                    view.postDelayed(new DeferredTapTask(this, id, 5), 30L);
                }
                return true;
            }
            consumed = false;
        } else if (id == R.id.iv_menu_add ||
                id == R.id.iv_menu_write ||
                id == R.id.tv_menu_edit ||
                id == R.id.tv_menu_today ||
                id == R.id.iv_menu_sort ||
                id == R.id.iv_menu_sync ||
                id == R.id.iv_menu_search ||
                id == R.id.iv_menu_setting) {
            // Header buttons take the lock on DOWN. Only an UP on the same view releases it, and
            // returning false there lets the view's click reach onClick. A CANCEL or an UP from
            // another view leaves the lock as it is.
            if (action == 0) {
                if (NhWithApp.touchLocked) {
                    return true;
                }
                NhWithApp.touchLocked = true;
                NhWithApp.touchedViewId = id;
                return false;
            } else {
                if (action == 1 && NhWithApp.touchedViewId == view.getId()) {
                    NhWithApp.touchLocked = false;
                    NhWithApp.touchedViewId = 0;
                    return false;
                }
            }
            consumed = false;
        } else if (id == R.id.iv_menu_groups || id == R.id.tv_group_name) {
            if (action == 0) {
                if (NhWithApp.touchLocked) {
                    return true;
                }
                NhWithApp.touchLocked = true;
                NhWithApp.touchedViewId = id;
                return false;
            } else {
                if (action == 1 && NhWithApp.touchedViewId == view.getId()) {
                    NhWithApp.touchLocked = false;
                    NhWithApp.touchedViewId = 0;
                    return false;
                }
            }
            consumed = false;
        }
        // Anything not consumed above is passed to the activity's onTouchEvent, and its result is
        // returned.
        if (!consumed) consumed = super.onTouchEvent(event);
        return consumed;
    }

    /**
     * On the contact tab with the group list open, back closes the list through toggleGroupList
     * instead of leaving. In every other case the default back behaviour runs. The do/while(false)
     * body runs exactly once.
     */
    @Override
    public final void onBackPressed() {
        boolean exit = true;
        do {
            if (currentTab == 2) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment != null) {
                    if (fragment instanceof ContactFragment) {
                        ContactFragment contactFragment = (ContactFragment) fragment;
                        exit = !contactFragment.groupChanging;
                        if (!exit) {
                            toggleGroupList();
                        }
                    }
                }
            }
        } while (false);
        if (exit) super.onBackPressed();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as delivered for an interrupted request, is treated as a
        // refusal. Code 3 starts voice search when granted. Code 5 (notifications) only reacts to
        // a refusal, with a toast.
        switch (requestCode) {
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    NhWithApp.instance.startVoiceSearchActivity(this);
                } else {
                    NhWithApp.showToast(getString(R.string.permission_voice_refusal));
                }
                break;
            case 5:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    NhWithApp.showToast(getString(R.string.permission_notification_refusal));
                }
                break;
        }
    }

    public final void openUrl(String url, boolean webViewHeader) {
        if (url.endsWith(getString(R.string.attach_file_pdf)) || url.endsWith(getString(R.string.attach_file_pdf_upcase))) {
            String postData = NhWithApp.instance.buildUserQuery(null) + "&file=" + NhWithApp.urlEncode(url);
            Intent intent = new Intent(NhWithActivity.this, FileWebViewActivity.class);
            intent.putExtra(getString(R.string.recommend_url), getString(R.string.format_pdf_view_url));
            intent.putExtra(getString(R.string.recommend_url_post_data), postData);
            intent.putExtra(getString(R.string.web_header_view), webViewHeader);
            try {
                startActivity(intent);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("opens")) {
            String link = url.replaceFirst("opens", "https");
            openExternalUrl(link);
        } else if (url.startsWith("open")) {
            openExternalUrl(url.replaceFirst("open", "http"));
        } else {
            String postData;
            Intent intent;
            if (url.contains("@info")) {
                // The user query is built with a null article id here, whereas the LIST push path
                // passes the intent's article id.
                String info = NhWithApp.instance.buildUserQuery(null);
                postData = info;
                intent = new Intent(NhWithActivity.this, FileWebViewActivity.class);
                if (url.endsWith("@info")) {
                    url = url.substring(0, url.length() - 5);
                    intent.putExtra(getString(R.string.recommend_url), url);
                    intent.putExtra(getString(R.string.recommend_url_post_data), postData);
                } else if (url.endsWith("@infog")) {
                    JsonMapperProvider.putJoinedExtra(JsonMapperProvider.trimEnd(url, 6, 0), "?", postData, intent, getString(R.string.recommend_url));
                } else if (url.contains("@infog")) {
                    int index = url.indexOf("@infog");
                    String directedUrl = String.format(
                            getString(R.string.format_url_direct),
                            url.substring(0, index),
                            postData, url.substring(index + 6));
                    intent.putExtra(getString(R.string.recommend_url), directedUrl);
                } else {
                    intent.putExtra(getString(R.string.recommend_url), url.replace("@info", ""));
                    intent.putExtra(getString(R.string.recommend_url_post_data), postData);
                }
            } else {
                postData = null;
                intent = new Intent(NhWithActivity.this, WebLinkActivity.class);
                intent.putExtra(getString(R.string.recommend_url), url);
            }
            intent.putExtra(getString(R.string.key_user_name), getString(R.string.banner_detail_view));
            intent.putExtra(getString(R.string.web_header_view), webViewHeader);
            try {
                startActivity(intent);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only when the fragment in the container is an added, attached HomeFragment whose
     * adapter exists. It shows the overlay, reloads and redraws the groups, then posts HomeTask2
     * code 0 on the grid after 100 ms.
     */
    public static void refreshHomeFragment(NhWithActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            if (fragment instanceof HomeFragment) {
                HomeFragment home = (HomeFragment) fragment;
                if (home.groupAdapter != null) {
                    if (home.isAdded() && !home.isDetached()) {
                        if (home.homeActivity != null) {
                            home.homeActivity.showLoadingView();
                        }
                        home.loadGroups();
                        home.refreshGroupList();
                        home.groupGrid.postDelayed(new HomeTask2(home, 0), 100L);
                    }
                }
            }
        }
    }

    /**
     * Any running image/sync task is cancelled and dropped before a new GroupSyncTask code 1
     * starts, so only one runs per home fragment. It needs an added, attached HomeFragment but no
     * adapter.
     */
    public static void reloadGroupList(NhWithActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            if (fragment instanceof HomeFragment) {
                HomeFragment home = (HomeFragment) fragment;
                if (home.isAdded() && !home.isDetached()) {
                    if (home.homeActivity != null) {
                        home.homeActivity.showLoadingView();
                    }
                    if (home.imageTask != null) {
                        home.imageTask.cancel(true);
                        home.imageTask = null;
                    }
                    home.imageTask = new GroupSyncTask(home, 1);
                    home.imageTask.execute();
                }
            }
        }
    }

    /**
     * Compares the stored version with the installed one and returns when they are equal.
     * Otherwise all three are parsed as floats. If the stored minimum is above the installed
     * version, a forced dialog (type 1) shows and upgradeRequired is set. Otherwise, if the stored
     * latest is above it, an optional dialog (type 0) shows. Example: installed 1.5, minimum 1.2,
     * stored 1.7 gives the optional dialog.
     */
    public static void checkAppVersion(NhWithActivity activity) {
        NhWithApp app = NhWithApp.instance;
        String storedVersion = app.getStringSettingOrDefault(activity.getString(R.string.key_app_version),
                activity.getString(R.string.app_default_version));
        String currentVersion = app.getAppVersion();
        if (currentVersion.equals(storedVersion)) {
            return;
        }
        float minimumVersion = Float.parseFloat(app.getStringSettingOrDefault(activity.getString(R.string.key_app_version_least),
                activity.getString(R.string.app_default_version)));
        float appVersion = Float.parseFloat(currentVersion);
        if (minimumVersion > appVersion) {
            activity.showUpdateDialog(1);
            NhWithApp.upgradeRequired = true;
        } else {
            float versionStored = Float.parseFloat(storedVersion);
            if (versionStored > appVersion) {
                activity.showUpdateDialog(0);
            }
        }
    }

    /**
     * Parses group JSON and, when its groupId matches the home fragment's current box, copies five
     * fields into that box. A parse error returns without redrawing. After a successful parse,
     * even with a null result or no match, the adapter is notified both changed and invalidated.
     */
    public static void updateGroupInfo(NhWithActivity activity, String groupJson) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            if (fragment instanceof HomeFragment) {
                HomeFragment home = (HomeFragment) fragment;
                if (home.groupAdapter != null) {
                    Gson mapper = JsonMapperProvider.getMapper();
                    GroupItem groupInfo;
                    try {
                        groupInfo = mapper.fromJson(groupJson, GroupItem.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                        return;
                    }
                    if (groupInfo != null) {
                        GroupItem homeGroup = home.currentBox;
                        if (homeGroup != null) {
                            if (groupInfo.groupId.equals(homeGroup.groupId)) {
                                homeGroup.groupName = groupInfo.groupName;
                                homeGroup.memberCount = groupInfo.memberCount;
                                homeGroup.userId = groupInfo.userId;
                                homeGroup.groupOwner = groupInfo.groupOwner;
                                homeGroup.template = groupInfo.template;
                            }
                        }
                    }
                    home.groupAdapter.notifyDataSetChanged();
                    home.groupAdapter.notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * Action intents set the push flag unless skipPushFlag is true. view.message and view.calendar
     * refresh their tab when it is already current and otherwise switch to it; any other action
     * switches to the notice board. An ACTION_MAIN intent refreshes home (HomeTask2 code 4 with
     * needsRefresh true) or switches to it. Any other intent does nothing.
     */
    public static void handleActionIntent(NhWithActivity activity, Intent intent, boolean skipPushFlag) {
        if (intent.hasExtra("action")) {
            String action = intent.getStringExtra("action");
            if (!skipPushFlag) {
                if (NhWithApp.hasStartedActivities()) {
                    NhWithApp.openedFromPush = true;
                }
            }
            if (action.equals("view.message")) {
                if (activity.currentTab == 1) {
                    activity.refreshMessageFragment();
                    return;
                }
                activity.selectMenu(R.id.menu_message);
                activity.updateTabSelection();
            } else if (action.equals("view.calendar")) {
                if (activity.currentTab == 3) {
                    activity.refreshScheduleFragment();
                    return;
                }
                activity.selectMenu(R.id.menu_schedule);
                activity.updateTabSelection();
            } else {
                activity.selectMenu(R.id.menu_notice_board);
                activity.updateTabSelection();
            }
            return;
        }
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            if (activity.currentTab == 0) {
                Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment != null && fragment instanceof HomeFragment) {
                    try {
                        HomeFragment home = (HomeFragment) fragment;
                        if (home.isAdded() && !home.isDetached() && home.isResumed()) {
                            if (home.homeActivity != null) {
                                home.homeActivity.showLoadingView();
                            }
                            home.needsRefresh = true;
                            home.groupGrid.postDelayed(new HomeTask2(home, 4), 10L);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                activity.selectMenu(R.id.menu_notice_board);
                activity.updateTabSelection();
            }
        }
    }

    /**
     * Before switching, a contact or message fragment has its search text cleared, and the message
     * list also leaves edit mode. currentTab is set before updateHeaderVisibility because that
     * method switches on it. This method does not change tabViews selection; callers follow it
     * with updateTabSelection.
     */
    public final void selectMenu(int menuId) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            if (fragment instanceof ContactFragment) {
                ContactFragment contactFragment = (ContactFragment) fragment;
                contactFragment.clearSearchText();
            } else if (fragment instanceof MessageListFragment) {
                MessageListFragment messageListFragment = (MessageListFragment) fragment;
                messageListFragment.clearSearchText();
                messageListFragment.exitEditMode();
            }
        }
        TextView titleView = findViewById(R.id.tv_title);
        if (menuId == R.id.menu_message) {
            currentTab = 1;
            // If the target tab's fragment is already in the container, it is just shown
            // (addToBackStack only shows and commits). Otherwise the badge is cleared, a new
            // fragment is wired to this activity, and replaceFragment installs it under the tab's
            // tag.
            if (fragment instanceof MessageListFragment) {
                MessageListFragment messageListFragment = (MessageListFragment) fragment;
                addToBackStack(messageListFragment);
            } else {
                View badge = findViewById(R.id.menu_message_new);
                if (badge != null && badge.getVisibility() == View.VISIBLE) {
                    NhWithApp.instance.putIntSetting(0, "message_new_count");
                    badge.setVisibility(View.GONE);
                }
                MessageListFragment messageListFragment = new MessageListFragment();
                messageListFragment.hostActivity = this;
                messageListFragment.listener = this;
                replaceFragment(messageListFragment, fragment, "message");
            }
            updateHeaderVisibility();
            titleView.setText(getString(R.string.tab_message));
            titleView.setBackgroundColor(0);
        } else if (menuId == R.id.menu_schedule) {
            currentTab = 3;
            if (fragment instanceof ScheduleCalendarFragment) {
                ScheduleCalendarFragment scheduleFragment = (ScheduleCalendarFragment) fragment;
                addToBackStack(scheduleFragment);
            } else {
                View badge = findViewById(R.id.menu_schedule_new);
                if (badge != null && badge.getVisibility() == View.VISIBLE) {
                    NhWithApp.instance.putIntSetting(0, "schedule_new_count");
                    badge.setVisibility(View.GONE);
                }
                ScheduleCalendarFragment scheduleFragment = new ScheduleCalendarFragment();
                scheduleFragment.host = this;
                replaceFragment(scheduleFragment, fragment, "schedule");
            }
            updateHeaderVisibility();
            titleView.setText(getString(R.string.tab_schedule));
            titleView.setBackgroundColor(0);
        } else if (menuId == R.id.menu_contact) {
            currentTab = 2;
            if (fragment instanceof ContactFragment) {
                ContactFragment contactFragment = (ContactFragment) fragment;
                addToBackStack(contactFragment);
            } else {
                ContactFragment contactFragment = new ContactFragment();
                contactFragment.hostActivity = this;
                contactFragment.fallbackActivity = this;
                replaceFragment(contactFragment, fragment, "contact");
            }
            updateHeaderVisibility();
            // The contact tab has no title text; its header shows the group name view that
            // updateHeaderVisibility makes visible for tab 2.
            titleView.setVisibility(View.GONE);
            titleView.setBackgroundColor(0);
        } else if (menuId == R.id.menu_notice_board) {
            currentTab = 0;
            if (fragment instanceof HomeFragment) {
                HomeFragment homeFragment = (HomeFragment) fragment;
                addToBackStack(homeFragment);
            } else {
                hideNoticeBadge();
                HomeFragment homeFragment = new HomeFragment();
                homeFragment.homeActivity = this;
                replaceFragment(homeFragment, fragment, "home");
            }
            updateHeaderVisibility();
            titleView.setText("");
            // The home tab shows the logo as the title background with empty text; every other tab
            // resets the background to transparent (0).
            titleView.setBackgroundResource(R.drawable.logo);
        } else if (menuId == R.id.menu_more) {
            currentTab = 4;
            if (fragment instanceof MoreFragment) {
                MoreFragment moreFragment = (MoreFragment) fragment;
                addToBackStack(moreFragment);
            } else {
                MoreFragment moreFragment = new MoreFragment();
                moreFragment.host = this;
                replaceFragment(moreFragment, fragment, "more");
            }
            titleView.setText(getString(R.string.tab_more));
            titleView.setBackgroundColor(0);
            updateHeaderVisibility();
        }
        String logs = NhWithApp.lastMarker;
    }

    /**
     * When the schedule fragment is not added or is detached, its host hides the loading overlay
     * instead of refreshing, so the overlay does not stay up.
     */
    public final void refreshScheduleFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            if (fragment instanceof ScheduleCalendarFragment) {
                ScheduleCalendarFragment scheduleFragment = (ScheduleCalendarFragment) fragment;
                if (scheduleFragment.isAdded() && !scheduleFragment.isDetached()) {
                    scheduleFragment.refresh(scheduleFragment.getView());
                } else {
                    if (scheduleFragment.host != null) {
                        scheduleFragment.host.hideLoadingView();
                    }
                }
            }
        }
    }

    /**
     * The overlay is hidden first, and then messages are requested with first argument 0 using the
     * fragment's own activity and view. It acts only on an added, attached message list.
     */
    public final void refreshMessageFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            if (fragment instanceof MessageListFragment) {
                MessageListFragment messageList = (MessageListFragment) fragment;
                if (messageList.isAdded() && !messageList.isDetached()) {
                    if (messageList.listener != null) {
                        messageList.listener.hideLoadingView();
                    }
                    messageList.requestMessages(0, messageList.getActivity(), messageList.getView());
                }
            }
        }
    }

    /**
     * A null URL is ignored. The activity count is incremented and returnedFromExternal is set
     * after the launch attempt, even when the launch threw, so the next onResume still decrements
     * once.
     */
    public final void openExternalUrl(String url) {
        if (url == null) {
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        NhWithApp.incrementActivityCount();
        returnedFromExternal = true;
    }

    /**
     * With no current fragment, the new one is added under the tag. If a fragment with that tag
     * exists, it is shown and the new instance is not used. Otherwise the current one is hidden
     * and the container is replaced. From API 24 the commit runs synchronously, so a
     * findFragmentById right after sees the result; state loss is allowed on both paths.
     */
    public final void replaceFragment(BaseFragment newFragment, Fragment lastFragment, String backStackTag) {
        if (isDestroyed()) return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (lastFragment == null) {
            fragmentTransaction.add(R.id.fragment_container, newFragment, backStackTag);
        } else {
            Fragment taggedFragment = fragmentManager.findFragmentByTag(backStackTag);
            if (taggedFragment == null) {
                fragmentTransaction.hide(lastFragment);
                fragmentTransaction.replace(R.id.fragment_container, newFragment, backStackTag);
            } else {
                fragmentTransaction.show(taggedFragment);
            }
        }
        if (Build.VERSION.SDK_INT < 24) {
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            try {
                fragmentTransaction.commitNowAllowingStateLoss();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Type 0 is an optional update dialog with a "later" button that just closes it. Type 1 cannot
     * be cancelled and has only an OK button (ExitDialogListener code 1). Any other type shows
     * nothing.
     */
    public final void showUpdateDialog(int type) {
        switch (type) {
            case 0: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.app_update_title));
                builder.setMessage(getString(R.string.app_update_msg));
                builder.setPositiveButton(getString(R.string.app_update_now), new ExitDialogListener(this, 0));
                builder.setNegativeButton(getString(R.string.app_update_later), null);
                builder.show();
                break;
            }
            case 1: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.app_update_title));
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.app_update_msg));
                builder.setPositiveButton(getString(R.string.dialog_ok), new ExitDialogListener(this, 1));
                builder.show();
                break;
            }
        }
    }

    /**
     * Tries to start "su". If it starts, a shell command and "exit" are written, the process is
     * awaited, and any exit code other than 255 counts as rooted. If it does not start, each path
     * from the rooting_path array is checked as an absolute file and then relative to external
     * storage. When rooted, a "finish" broadcast limited to this package goes out (systemReceiver
     * listens for it) and the activity finishes.
     */
    public static void checkRootAndExit(NhWithActivity activity) {
        boolean rootDetected;
        Context context = NhWithApp.instance;

        // su 실행 가능 여부로 루팅 확인
        Process process = null;
        DataOutputStream outputStream = null;
        try {
            process = Runtime.getRuntime().exec("su");
            // A started process is only a provisional result; the exit-code test below replaces
            // it.
            rootDetected = true;
        } catch (SecurityException e) {
            e.printStackTrace();
            rootDetected = false;
        } catch (IOException e) {
            e.printStackTrace();
            rootDetected = false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            rootDetected = false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            rootDetected = false;
        } catch (Exception e) {
            e.printStackTrace();
            rootDetected = false;
        }
        if (process != null) {
            outputStream = new DataOutputStream(process.getOutputStream());
            try {
                outputStream.writeBytes("echo \"Do I have root?\" > /system/sd/temporary.txt\n");
                outputStream.writeBytes("exit\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int exitValue = process.exitValue();
            // For example, exit code 0 gives rootDetected true, and 255 gives false.
            rootDetected = (exitValue != 255);

            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!rootDetected) {
            // 루팅 관련 파일 존재 여부 확인
            Resources resources = context.getResources();
            CharSequence[] filePaths = resources.getTextArray(R.array.rooting_path);
            for (CharSequence filePath : filePaths) {
                File file = new File(filePath.toString());
                if (file.exists() && file.isFile()) {
                    rootDetected = true;
                    break;
                }
            }
            if (!rootDetected) {
                for (CharSequence filePath : filePaths) {
                    File file = new File(Environment.getExternalStorageDirectory(), filePath.toString());
                    if (file.exists() && file.isFile()) {
                        rootDetected = true;
                        break;
                    }
                }
            }
        }
        if (rootDetected) {
            Intent exitIntent = new Intent("finish");
            // setPackage restricts delivery of the broadcast to this app's own receivers.
            exitIntent.setPackage(activity.getPackageName());
            activity.sendBroadcast(exitIntent);
            activity.finish();
        }
    }

    /**
     * The dialog cannot be cancelled, so its only way out is the close button (ExitDialogListener
     * code 2).
     */
    public static void showDormantDialog(NhWithActivity activity) {
        Context context = NhWithApp.instance;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(context.getString(R.string.app_dormant_title));
        builder.setMessage(context.getString(R.string.app_dormant_msg));
        builder.setPositiveButton(context.getString(R.string.close), new ExitDialogListener(activity, 2));
        builder.show();
    }

    /**
     * Flips the contact fragment's groupChanging flag and shows or hides its group list to match,
     * hiding the keyboard from its search field. When the fragment has no view, the flag is left
     * as it is and the arrow is set to down.
     */
    public final void toggleGroupList() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            if (fragment instanceof ContactFragment) {
                ContactFragment contactFragment = (ContactFragment) fragment;
                View rootView = contactFragment.getView();
                boolean isGroupListVisible = false;
                if (rootView != null) {
                    contactFragment.groupChanging = !contactFragment.groupChanging;
                    if (contactFragment.groupChanging) {
                        View groupsLayout = rootView.findViewById(R.id.layout_groups);
                        groupsLayout.setVisibility(View.VISIBLE);
                    } else {
                        View groupsLayout = rootView.findViewById(R.id.layout_groups);
                        groupsLayout.setVisibility(View.GONE);
                    }
                    EditText searchEdit = rootView.findViewById(R.id.edit_search);
                    NhWithApp.instance.hideKeyboard(searchEdit);
                    isGroupListVisible = contactFragment.groupChanging;
                }
                ImageView groupButton = findViewById(R.id.iv_menu_groups);
                if (isGroupListVisible) {
                    groupButton.setImageResource(R.drawable.group_arrow_up);
                } else {
                    groupButton.setImageResource(R.drawable.group_arrow_down);
                }
            }
        }
    }

    /**
     * A null group id opens nothing. The screen is started for result 8001, whose handler clears
     * the push flag.
     */
    public final void openGroupActivity(String groupId) {
        if (groupId != null) {
            Intent intent = new Intent(this, GroupActivity.class);
            intent.putExtra("groupId", groupId);
            try {
                startActivityForResult(intent, 8001);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /** The home groups arrived for the first time: the splash gives way to the screen. */
    public final void onGroupListUpdated() {
        updateLoadingState();
    }

    /** A home sync finished: the loading view shown for it goes away. */
    public final void onHomeSynced() {
        hideLoadingView();
    }

    /** The "today" and contact-sync buttons show the loading view while their work runs. */
    public final void prepareTabRefresh() {
        showLoadingView();
    }

    /** Ends what prepareTabRefresh started when the schedule has nothing to reload. */
    public final void closeMenu() {
        hideLoadingView();
    }

    public final void refreshHeader() {
        updateHeaderVisibility();
    }

    /**
     * Passes straight through to handleActionIntent with the same arguments.
     */
    public static void handleLaunchAction(NhWithActivity activity, Intent intent, boolean skipPushFlag) {
        handleActionIntent(activity, intent, skipPushFlag);
    }

    public final void showLoadingView() {
        // A no-op until onCreate assigns loadingView.
        if (loadingView == null) return;
        loadingView.setVisibility(View.VISIBLE);
    }

    public final void hideLoadingView() {
        if (loadingView == null) return;
        loadingView.setVisibility(View.GONE);
    }

    /** The contact tab shows its title (group name and count) in the group name view. */
    public final void setTitleText(String title) {
        setGroupName(title);
    }

    /** Shows the loading view while a fragment reloads its data. */
    public final void refresh() {
        showLoadingView();
    }

    /**
     * Ignored for a null name or a destroyed activity. Each call that passes these checks resets
     * the group arrow to the down icon as well as setting the text.
     */
    public final void setGroupName(String groupName) {
        if (groupName == null) return;
        if (isDestroyed()) return;
        ImageView groupButton = findViewById(R.id.iv_menu_groups);
        groupButton.setImageResource(R.drawable.group_arrow_down);
        TextView groupNameView = findViewById(R.id.tv_group_name);
        groupNameView.setText(groupName);
    }

    /**
     * Only shows the given fragment and commits; nothing is pushed on the fragment back stack.
     * Commit timing follows the same API 24 split as replaceFragment.
     */
    public final void addToBackStack(BaseFragment baseFragment) {
        if (isDestroyed()) return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.show(baseFragment);
        if (Build.VERSION.SDK_INT < 24) {
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            fragmentTransaction.commitNowAllowingStateLoss();
        }
    }

    /**
     * Shows the title and hides every header button, then re-shows the set for currentTab. The lab
     * toggle is not part of that reset; each case sets it. On tab 0, with the values onCreate
     * sets, lab users see the toggle and no edit or search, and other users see edit but not
     * search.
     */
    public final void updateHeaderVisibility() {
        View tvTitle = findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_menu_today).setVisibility(View.GONE);
            findViewById(R.id.tv_menu_edit).setVisibility(View.GONE);
            findViewById(R.id.iv_menu_write).setVisibility(View.GONE);
            findViewById(R.id.iv_menu_search).setVisibility(View.GONE);
            findViewById(R.id.iv_menu_add).setVisibility(View.GONE);
            findViewById(R.id.iv_menu_sync).setVisibility(View.GONE);
            findViewById(R.id.iv_menu_setting).setVisibility(View.GONE);
            ImageView ivMenuSort = findViewById(R.id.iv_menu_sort);
            ivMenuSort.setVisibility(View.GONE);
            findViewById(R.id.v_header_group).setVisibility(View.GONE);
            switch (currentTab) {
                case 0:
                    View tvMenuEdit = findViewById(R.id.tv_menu_edit);
                    if (editHidden) {
                        tvMenuEdit.setVisibility(View.GONE);
                    } else {
                        tvMenuEdit.setVisibility(View.VISIBLE);
                    }
                    View ivMenuSearch = findViewById(R.id.iv_menu_search);
                    if (editHidden) {
                        ivMenuSearch.setVisibility(View.GONE);
                    } else {
                        ivMenuSearch.setVisibility(View.VISIBLE);
                    }
                    if (labEnabled) {
                        View btnLabToggle = findViewById(R.id.btn_lab_toggle);
                        if (editHidden) {
                            btnLabToggle.setVisibility(View.VISIBLE);
                        } else {
                            btnLabToggle.setVisibility(View.GONE);
                        }
                    } else {
                        ivMenuSearch.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    findViewById(R.id.tv_menu_edit).setVisibility(View.VISIBLE);
                    View tvMenuWrite = findViewById(R.id.iv_menu_write);
                    // Test accounts get no write button on the message tab.
                    if (NhWithApp.isTestAccount) {
                        tvMenuWrite.setVisibility(View.GONE);
                    } else {
                        tvMenuWrite.setVisibility(View.VISIBLE);
                    }
                    findViewById(R.id.btn_lab_toggle).setVisibility(View.GONE);
                    break;
                case 2:
                    findViewById(R.id.tv_title).setVisibility(View.GONE);
                    ivMenuSort.setVisibility(View.GONE);
                    // Only "E" users see the sort button on the contact tab. Its icon reflects
                    // contactSortType: 0 shows the rank-sort icon, and any other value the
                    // name-sort icon.
                    if (NhWithApp.userType.equals("E")) {
                        if (NhWithApp.contactSortType == 0) {
                            ivMenuSort.setImageResource(R.drawable.ic_sort_lank);
                        } else {
                            ivMenuSort.setImageResource(R.drawable.ic_sort_name);
                        }
                        ivMenuSort.setVisibility(View.VISIBLE);
                    } else {
                        ivMenuSort.setVisibility(View.GONE);
                    }
                    findViewById(R.id.v_header_group).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_menu_sync).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_lab_toggle).setVisibility(View.GONE);
                    break;
                case 3:
                    findViewById(R.id.tv_menu_today).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_menu_add).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_lab_toggle).setVisibility(View.GONE);
                    break;
                case 4:
                    findViewById(R.id.iv_menu_setting).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_lab_toggle).setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Same refresh start as the ACTION_MAIN path of handleActionIntent, but it sets needsRefresh
     * false and posts HomeTask2 code 5. It runs only on an added, attached, resumed HomeFragment.
     */
    public final void refreshHomeNotice() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            if (fragment instanceof HomeFragment) {
                HomeFragment home = (HomeFragment) fragment;
                if (home.isAdded() && !home.isDetached() && home.isResumed()) {
                    if (home.homeActivity != null) {
                        home.homeActivity.showLoadingView();
                    }
                    home.needsRefresh = false;
                    home.groupGrid.postDelayed(new HomeTask2(home, 5), 10L);
                }
            }
        }
    }
}
