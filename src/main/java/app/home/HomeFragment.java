/*
 * Runs the home screen: a banner web view, an optional full-screen web page, a grid of groups and
 * group boxes, a recent-articles list and up to five menu shortcuts. onAttach creates the data
 * lists. onCreateView sizes and loads the web views, wires the touch and click handlers, and
 * restores lists that onDestroyView parked in NhWithApp's static lists; onDetach later recycles
 * cached bitmaps and nulls everything. Group rows and thumbnails come from WithDatabase through
 * loadGroups, which runs on the main thread via the static handler, and the thumbnails are kept in
 * NhWithApp.cacheMap. Taps are mostly deferred with short postDelayed tasks behind a shared
 * one-press-at-a-time lock in onTouch, and links from the pages are routed by handleUri to
 * activities, the system viewer or openUrl.
 */
package app.home;

import com.google.gson.Gson;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.Banner;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.data.Menu;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.group.FarmHouseActivity;
import com.brisabex.with.group.GroupActivity;
import com.brisabex.with.group.GroupMarketActivity;
import com.brisabex.with.group.GroupTweetActivity;
import com.brisabex.with.group.GroupsActivity;
import com.brisabex.with.group.PraiseActivity;
import com.brisabex.with.more.QRCodeActivity;
import com.brisabex.with.more.WebLinkActivity;
import com.brisabex.with.posts.BannerViewActivity;
import com.brisabex.with.posts.FileWebViewActivity;
import com.brisabex.with.posts.PostViewActivity;
import com.brisabex.with.view.HeightResizeGridView;
import com.brisabex.with.view.HeightResizeListView;
import com.brisabex.with.view.WebViewInScrollView;

import app.callbacks.GlideRequests;
import app.db.WithDatabase;
import app.json.JsonResponseListener;
import network.JsonRequest;
import app.ui.BaseFragment;
import util.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment
            implements View.OnTouchListener
{
    /**
     * Banner image slots; loadBannerImage writes into them by index, so only positions 0 and 1 are
     * valid.
     */
    public ImageView[] advImages = null;
    /**
     * The ten tv_image_N labels, where label N sits at index N-1.
     */
    public TextView[] imageLabels = null;
    public HeightResizeGridView    groupGrid = null;

    /**
     * Found by the same id as scrollLayout, so both fields refer to one ScrollView;
     * setupGroupAdapter changes its focus behaviour.
     */
    public ScrollView  groupScroll = null;

    /**
     * contentWebView, bannerWebView and homeWebView are all looked up with R.id.wv_contents, so
     * they are one view, and settings or clients set through any of them apply to the same page.
     */
    public WebViewInScrollView contentWebView = null;
    public WebView bannerWebView;
    /**
     * Page shown instead of the normal layout while NhWithApp.isFirstRun is set;
     * showFullscreenWebView and hideFullscreenWebView swap the two.
     */
    public WebView fullscreenWebView = null;

    // 실행 시간
    public static Handler            handler;
    /**
     * HomeTask2 code 11, posted on the static handler in onResume and removed in onStop;
     * removeCallbacks matches this exact instance, so the field must not be replaced while it is
     * posted.
     */
    public HomeTask2               refreshRunnable = null;

    // 배너 애니메이션
    public int                     bannerIndex = 0;
    /**
     * onResume starts the 5-second repeat of refreshRunnable only when this count is greater than
     * 1; onDetach resets it to 0.
     */
    public int                     autoScrollCount = 0;

    // 데이터들
    public ArrayList<PostItem> lastArticles = null;
    /**
     * Grid model: groups and boxes from loadGroups followed by the GROUP_BOX, GROUP_NEW and
     * WITH_INVITATION items it appends. The adapter is given this same list object, so it is
     * cleared and refilled in place rather than replaced.
     */
    public ArrayList<GroupItem> groups = null;
    /**
     * Copied into NhWithApp.contactList by onDestroyView; onCreateView checks that list to choose
     * between the bundled banner image and the delayed HomeTask code 8.
     */
    public ArrayList<Banner>       savedItems = null;

    // 그룹 어댑터
    public   GroupListAdapter2       groupAdapter = null;

    // 배너 애니메이션
    public Animation               slideInLeft = null;
    public Animation               slideOutRight = null;
    public Animation               slideInRight = null;
    public Animation               slideOutLeft = null;

    // 화면 갱신용
    public NhWithActivity      homeActivity = null;
    /**
     * When true, refreshGroupList only notifies the existing adapter instead of building a new
     * one; each check clears it, and onCreateView resets it.
     */
    public boolean                 needsRefresh = false;
    /**
     * Background tasks; onDestroyView cancels each one with cancel(true) and nulls it, so none
     * outlives the view.
     */
    public GroupSyncTask groupLoadTask = null;
    public GroupSyncTask articleTask = null;
    public GroupSyncTask lastArticleTask = null;
    public GroupSyncTask imageTask = null;
    /**
     * Set by openExternalUrl right after it raises NhWithApp's activity count; onResume lowers the
     * count once and clears the flag, keeping the two calls paired.
     */
    public boolean                 pendingExternalReturn = false;

    // 그룹박스
    public GroupItem            currentBox = null;
    /**
     * Static, so shared by every instance: the member count of the GROUP_BOX item from the last
     * loadGroups, reset to 0 in onDetach.
     */
    public static int boxCount;

    // 홈메뉴
    public ArrayList<Menu> menus = null;

    /**
     * Raw list that onDetach clears and nulls.
     */
    public ArrayList pendingList = null;

    /**
     * 0 means the group tab is selected.
     */
    public int tabState = 0;

    public boolean loadingFlag = false;

    /**
     * Cleared at the start of each handleUri call.
     */
    public boolean handlingUrl = false;

    public boolean resumeFlag = false;
    public boolean bannerTouched = false;
    /**
     * When set, onResume lowers NhWithApp's activity count once and clears it; onDestroy clears it
     * as well.
     */
    public boolean reloadFlag = false;

    @Override
    public void onAttach(Context activity)
    {
        // The lists and the banner task are created here, before any view exists, because
        // onCreateView appends restored data to lastArticles and menus and onResume reads groups;
        // onDetach nulls them again.
        super.onAttach(activity);

        refreshRunnable = new HomeTask2(this, 11);
        savedItems = new ArrayList<>();
        lastArticles = new ArrayList<>();
        menus = new ArrayList<>();

        groups = new ArrayList<>();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        needsRefresh = false;
        loadingFlag = false;
        // Sized to the two banner images and ten labels looked up further down.
        advImages = new ImageView[2];
        imageLabels = new TextView[10];

        // The static handler is created again each time the view is built, on the thread running
        // onCreateView; reloadGroups and onResume post through it, so both need onCreateView to
        // have run first.
        handler = new Handler();
        homeWebView = view.findViewById(R.id.wv_contents);
        scrollLayout = view.findViewById(R.id.layout_scroll);
        fullscreenWebView = view.findViewById(R.id.fullscreen_webview);
        Context context = getActivity();
        Resources resources = context.getResources();

        // 단말 크기 구하기
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);

        // Converts the screen width to whole dp and back to pixels; with 1080 px at density 2.625
        // this gives round(411.43) = 411 dp, then 411 × 2.625 = 1078.875, cast to 1078 px.
        int    width = Math.round(metrics.widthPixels / metrics.density);
        width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, resources.getDisplayMetrics());
        // Keeps the banner's 640:294 shape: a 1078 px width gives 1078 / 640 × 294 ≈ 495.2, minus
        // 2 is 493.2, which the cast at the next use turns into 493 px.
        float   height = (float) width / 640 * 294;    // 배너 이미지 비율 640 : 294
        height -= 2.0f;

        // 웹뷰 크기 지정하기
        RelativeLayout relLayout = view.findViewById(R.id.lay_advertising);
        FrameLayout frameLayout = view.findViewById(R.id.fl_advertising);
        contentWebView = view.findViewById(R.id.wv_contents);

        fullscreenWebView = view.findViewById(R.id.fullscreen_webview);
        // Starts hidden; onViewCreated decides from NhWithApp.isFirstRun whether it is shown.
        fullscreenWebView.setVisibility(View.GONE);

        // 웹뷰 설정
        WebSettings settings = fullscreenWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setTextZoom(100);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setGeolocationEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);

        int abc = (int) height;
        // The same width and height go to the outer layout, the frame inside it and the web view
        // inside that, and each LayoutParams class matches the type of that view's parent.
        relLayout.setLayoutParams(new LinearLayout.LayoutParams(width, abc));
        frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, abc));

        contentWebView.setLayoutParams(new FrameLayout.LayoutParams(width, abc));

        groupScroll = view.findViewById(R.id.layout_scroll);

        bannerIndex = 0;

        // 광고 이미지 컨트롤
        RelativeLayout    adRelLayout = view.findViewById(R.id.lay_advertising);
        // For this id onTouch always returns true, so events delivered to the layout itself end
        // there.
        adRelLayout.setOnTouchListener(this);

        String url = getString(R.string.url_new_home);

        String bannerUrl = getString(R.string.url_banner_home);

        // The '@nv' marker is only stripped from the banner URL; it changes nothing else in this
        // load.
        if (bannerUrl.contains("@nv")) {
            bannerUrl = bannerUrl.replace("@nv", "");
        }

        String postData = null;
        String itemUrl = null;

        // '@info' means the page receives the user query as POST data. A trailing marker is cut by
        // its 5 characters ('page@info' becomes 'page'); a marker elsewhere is removed with
        // replace.
        if (bannerUrl.contains("@info")) {
            postData = NhWithApp.instance.buildUserQuery(null);
            if (bannerUrl.endsWith("@info")) {
                itemUrl = bannerUrl.substring(0, bannerUrl.length() - 5);
            }
            else {
                itemUrl = bannerUrl.replace("@info", "");
            }
        }

        // Without '@info' the banner uses loadUrl and client mode 2; with it, postUrl sends the
        // query, and client mode 3 plus a touch listener are attached.
        if (postData == null)
        {
            bannerWebView = view.findViewById(R.id.wv_contents);
            // 웹뷰 설정
            bannerWebView.getSettings().setJavaScriptEnabled(true);
            bannerWebView.getSettings().setDomStorageEnabled(true);
            bannerWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            bannerWebView.getSettings().setLoadWithOverviewMode(true);
            bannerWebView.getSettings().setAllowContentAccess(true);
            bannerWebView.getSettings().setSupportZoom(true);
            bannerWebView.getSettings().setBuiltInZoomControls(true);
            bannerWebView.getSettings().setUseWideViewPort(true);
            bannerWebView.setWebViewClient(new HomeWebViewClient(this, 2)); // WebViewClient 설정
            bannerWebView.loadUrl(itemUrl);
        }
        else {
            bannerWebView = view.findViewById(R.id.wv_contents);
            // 웹뷰 설정
            bannerWebView.getSettings().setJavaScriptEnabled(true);
            bannerWebView.getSettings().setDomStorageEnabled(true);
            bannerWebView.setWebViewClient(new HomeWebViewClient(this, 3)); // WebViewClient 설정
            bannerWebView.setOnTouchListener(new HomeTouchListener2(this, 1));
            bannerWebView.postUrl(itemUrl, postData.getBytes());
        }

        // Only user types E and R get the full-screen page loaded here; onViewCreated uses the
        // same test to set isTestMode.
        if (NhWithApp.userType.equals("E") || NhWithApp.userType.equals("R")) {
            if (url.contains("@nv")) {
                url = url.replace("@nv", "");
            }

            String postData2 = null;
            String itemUrl2 = null;

            // Same marker handling as for the banner, except that a URL with no '@info' is used
            // unchanged.
            if (url.contains("@info")) {
                postData2 = NhWithApp.instance.buildUserQuery(null);
                if (url.endsWith("@info")) {
                    itemUrl2 = url.substring(0, url.length() - 5);
                }
                else {
                    itemUrl2 = url.replace("@info", "");
                }
            } else {
                itemUrl2 = url;
            }

            if (postData2 == null) {

                // 웹뷰 설정
                WebSettings settings1 = homeWebView.getSettings();
                // settings1 belongs to homeWebView, the wv_contents view, while the page itself is
                // loaded into fullscreenWebView, whose settings were set near the top of this
                // method.
                settings1.setJavaScriptEnabled(true);
                settings1.setDomStorageEnabled(true);
                settings1.setUseWideViewPort(true);
                settings1.setLoadWithOverviewMode(true);
                settings1.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings1.setTextZoom(100);
                settings1.setBuiltInZoomControls(true);
                settings1.setDisplayZoomControls(false);
                settings1.setSupportMultipleWindows(true);
                settings1.setJavaScriptCanOpenWindowsAutomatically(true);

                fullscreenWebView.setWebViewClient(new HomeWebViewClient(this, 0)); // WebViewClient 설정
                fullscreenWebView.loadUrl(itemUrl2);
            }
            else {
                // 웹뷰 설정
                WebSettings settings1 = homeWebView.getSettings();
                settings1.setJavaScriptEnabled(true);
                settings1.setDomStorageEnabled(true);
                settings1.setUseWideViewPort(true);
                settings1.setLoadWithOverviewMode(true);
                settings1.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings1.setTextZoom(100);
                settings1.setBuiltInZoomControls(true);
                settings1.setDisplayZoomControls(false);
                settings1.setSupportMultipleWindows(true);
                settings1.setJavaScriptCanOpenWindowsAutomatically(true);

                fullscreenWebView.setOnTouchListener(new HomeTouchListener2(this, 0));
                fullscreenWebView.setWebViewClient(new HomeWebViewClient(this, 1)); // WebViewClient 설정
                fullscreenWebView.setOnTouchListener(new HomeTouchListener2(this, 0));
                fullscreenWebView.postUrl(itemUrl2, postData2.getBytes(StandardCharsets.UTF_8));
            }
        }

        advImages[0] = view.findViewById(R.id.iv_adv_1);
        advImages[1] = view.findViewById(R.id.iv_adv_2);

        // Both banner images use this fragment's onTouch; their ids match no branch there, so it
        // ends in the final return true.
        advImages[0].setOnTouchListener(this);
        advImages[1].setOnTouchListener(this);

        // 화면 스크롤 애니메이션.
        slideInLeft = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);
        slideOutRight = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
        slideInRight = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
        slideOutLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);

        advImages[0].startAnimation(slideInLeft);
        advImages[1].startAnimation(slideInLeft);

        imageLabels[0] = view.findViewById(R.id.tv_image_1);
        imageLabels[1] = view.findViewById(R.id.tv_image_2);
        imageLabels[2] = view.findViewById(R.id.tv_image_3);
        imageLabels[3] = view.findViewById(R.id.tv_image_4);
        imageLabels[4] = view.findViewById(R.id.tv_image_5);
        imageLabels[5] = view.findViewById(R.id.tv_image_6);
        imageLabels[6] = view.findViewById(R.id.tv_image_7);
        imageLabels[7] = view.findViewById(R.id.tv_image_8);
        imageLabels[8] = view.findViewById(R.id.tv_image_9);
        imageLabels[9] = view.findViewById(R.id.tv_image_10);

        // 즐겨찾기 컨트롤
        View menuButton = view.findViewById(R.id.iv_home_menu_0);
        // Each of the five shortcuts gets both listeners: onTouch takes the shared press lock and
        // onClick posts the HomeTask for that slot.
        menuButton.setOnClickListener(this);
        menuButton.setOnTouchListener(this);

        menuButton = view.findViewById(R.id.iv_home_menu_1);
        menuButton.setOnClickListener(this);
        menuButton.setOnTouchListener(this);

        menuButton = view.findViewById(R.id.iv_home_menu_2);
        menuButton.setOnClickListener(this);
        menuButton.setOnTouchListener(this);

        menuButton = view.findViewById(R.id.iv_home_menu_3);
        menuButton.setOnClickListener(this);
        menuButton.setOnTouchListener(this);

        menuButton = view.findViewById(R.id.iv_home_menu_4);
        menuButton.setOnClickListener(this);
        menuButton.setOnTouchListener(this);

        // 그룹 컨트롤
        groupGrid = view.findViewById(R.id.grid_group);
        groupGrid.setExpanded(true);
        // Grid item clicks go through DelayedItemClickListener code 0 and long presses through
        // GroupDragStartListener; the article list below uses code 1.
        groupGrid.setOnItemClickListener(new DelayedItemClickListener(this, 0));
        groupGrid.setOnItemLongClickListener(new GroupDragStartListener());
        groupGrid.setOnTouchListener(this);

        HeightResizeListView groupList = view.findViewById(R.id.list_last_article);
        groupList.setExpanded(true);
        groupList.setOnItemClickListener(new DelayedItemClickListener(this, 1));
        groupList.setOnTouchListener(this);

        // 탭하기 컨트롤
        View tabButton = view.findViewById(R.id.layout_tap_group);
        tabButton.setOnClickListener(this);
        tabButton.setOnTouchListener(this);

        tabButton = view.findViewById(R.id.layout_tap_last_article);
        tabButton.setOnClickListener(this);
        tabButton.setOnTouchListener(this);

        // 그룹글보기 컨트롤
        View allMorePosts = view.findViewById(R.id.iv_all_view_posts);
        allMorePosts.setOnClickListener(this);
        allMorePosts.setOnTouchListener(this);

        // 메모리 상에 기본이미지 세팅
        if (getActivity() != null) {
            // Default group thumbnails for indices 0–4 and category images for 100–115 (16 of
            // them) are decoded once into NhWithApp.sessionMap under the index as text, e.g. key
            // "3" or "107"; onDetach recycles them and empties the map.
            String packageName = getActivity().getPackageName();

            // 그룹기본이미지
            for (int idx = 0; idx < 5; idx++) {
                int resId = getResources().getIdentifier(String.format(getString(R.string.drawable_group_thumb_d), idx), getString(R.string.drawable), packageName);

                Bitmap bit = BitmapFactory.decodeResource(getResources(), resId);
                NhWithApp.sessionMap.put(String.valueOf(idx), bit);
            }

            // 그룹분류이미지
            for (int idx = 100; idx < 116; idx++) {
                int resId = getResources().getIdentifier(String.format(getString(R.string.drawable_group_thumb_d), idx), getString(R.string.drawable), packageName);

                Bitmap bit = BitmapFactory.decodeResource(getResources(), resId);
                NhWithApp.sessionMap.put(String.valueOf(idx), bit);
            }
        }

        // Resets the shared press lock used by onTouch, so a press whose UP or CANCEL never
        // arrived cannot keep blocking taps on the new view.
        NhWithApp.pendingStorageFlag = false;
        NhWithApp.lastRequestCode = 0;

        // 저장해 놓은 보조 데이터를 복원
        if (NhWithApp.contactList.isEmpty()) {
            // No banner data was left from the previous view, so the bundled main_banner01 image
            // is shown.
            advImages[0].setImageResource(R.drawable.main_banner01);
        } else {
            // Banner data was parked by an earlier view: bannerIndex restarts at 0 and HomeTask
            // code 8 runs 10 ms later.
            bannerIndex = 0;
            view.postDelayed(new HomeTask(this, 8), 10L);
        }

        // Lists parked by onDestroyView come back here, and the parked copies are cleared so that
        // a later onDestroyView does not add them twice.
        if (!NhWithApp.imageList.isEmpty()) {
            lastArticles.addAll(NhWithApp.imageList);
            NhWithApp.imageList.clear();
        }

        if (!NhWithApp.fileList.isEmpty()) {
            menus.addAll(NhWithApp.fileList);
            NhWithApp.fileList.clear();
        }

        // Setting -1 makes showGroupTab run its full body, since it returns early when tabState is
        // already 0.
        tabState = -1;
        showGroupTab(view);

        return view;
    }

    /**
     * Reports a delete result to the wv_contents page by calling its setInfo function with a
     * URL-encoded JSON object of type deleteInfo and an empty articleId; a null message is sent as
     * an empty string.
     */
    public void sendDeleteInfoResult(String message, boolean success)
    {
        JSONObject jObject = new JSONObject();

        try {
            jObject.put("type", "deleteInfo");
            jObject.put("articleId", "");
            jObject.put("success", success ? "true" :  "false");
            jObject.put("message", (message == null ? "" : message));
        } catch (JSONException e) {
            e.printStackTrace();
            jObject = null;
        }

        if (jObject == null) {
            return;
        }

        String targetUrl;
        try {
            // URL encoding turns quotes and spaces into escapes (an apostrophe becomes %27), so
            // the text cannot end the single-quoted JavaScript argument early; the page has to
            // decode it.
            targetUrl = URLEncoder.encode(jObject.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this fallback to the raw JSON text is not
            // expected to run.
            targetUrl = jObject.toString();
            e.printStackTrace();
        }

        // getView() is null once the view is destroyed, and the page is then gone.
        if (getView() == null) {
            return;
        }
        WebView wv = getView().findViewById(R.id.wv_contents);
        wv.loadUrl("javascript:setInfo('" + targetUrl + "')");
    }

    /**
     * Builds a fresh GroupListAdapter2 over the shared groups list, with the current time as its
     * now value, attaches it to the grid and posts HomeTask2 code 10 on the scroll view 10 ms
     * later. Does nothing when the fragment has no activity.
     */
    public void setupGroupAdapter() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        GroupListAdapter2 adapter = new GroupListAdapter2();
        adapter.listHost = null;
        adapter.context = activity;
        adapter.items = groups;
        adapter.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adapter.now = System.currentTimeMillis();
        groupAdapter = adapter;
        adapter.listHost = this;

        groupGrid.setAdapter(adapter);
        groupAdapter.notifyDataSetChanged();
        groupAdapter.notifyDataSetInvalidated();

        groupScroll.postDelayed(new HomeTask2(this, 10), 10L);
        // With focusableInTouchMode and FOCUS_BEFORE_DESCENDANTS, the ScrollView can take focus
        // itself before any child in the grid is offered it.
        groupScroll.setFocusableInTouchMode(true);
        groupScroll.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }

    /**
     * needsRefresh selects a cheap notify on the existing adapter. Otherwise, or when no adapter
     * exists yet, a new adapter is built, which also refreshes its now time.
     */
    public void refreshGroupList() {
        if (needsRefresh) {
            needsRefresh = false;

            if (groupAdapter == null) {
                setupGroupAdapter();
                return;
            }

            groupAdapter.notifyDataSetChanged();
            groupAdapter.notifyDataSetInvalidated();
            return;
        }

        setupGroupAdapter();
    }

    // 그룹의 최근글 시각 또는 조회 시각을 현재 시각으로 갱신
    public void markGroupUpdated(String groupId, boolean articleUpdated) {
        // Without an adapter the grid has never been set up, so there is nothing to notify.
        if (groupAdapter == null) {
            return;
        }

        // While a box is open (currentBox set), only that box is searched; the top-level groups
        // list is not touched.
        if (currentBox != null) {
            long now = System.currentTimeMillis();

            // Inside a box only the first member with a matching groupId changes. For an open item
            // that is not a box, its own time is updated whatever groupId was passed, and the
            // adapter is notified even when no member matched.
            if (currentBox.isBox) {
                ArrayList<GroupItem> listGroup = currentBox.listGroup;
                if (listGroup == null) {
                    return;
                }

                for (GroupItem subItem : listGroup) {
                    if (groupId.equals(subItem.groupId)) {
                        if (articleUpdated) {
                            subItem.lastArticleDttm = now;
                        } else {
                            subItem.viewDttm = now;
                        }
                        break;
                    }
                }
            } else if (articleUpdated) {
                currentBox.lastArticleDttm = now;
            } else {
                currentBox.viewDttm = now;
            }

            groupAdapter.notifyDataSetChanged();
            groupAdapter.notifyDataSetInvalidated();
            return;
        }

        // Searches one level deep, checking each box's members and then plain groups. For example,
        // groupId "g1" inside box B sets found in the inner loop, which ends both loops. The
        // adapter is notified only when something matched.
        if (groups != null) {
            long now = System.currentTimeMillis();
            boolean found = false;

            for (GroupItem item : groups) {
                if (item.isBox) {
                    for (GroupItem subItem : item.listGroup) {
                        if (groupId.equals(subItem.groupId)) {
                            if (articleUpdated) {
                                subItem.lastArticleDttm = now;
                            } else {
                                subItem.viewDttm = now;
                            }
                            found = true;
                            break;
                        }
                    }

                    if (found) {
                        break;
                    }
                    continue;
                }

                if (!groupId.equals(item.groupId)) {
                    continue;
                }

                if (articleUpdated) {
                    item.lastArticleDttm = now;
                } else {
                    item.viewDttm = now;
                }
                found = true;
                break;
            }

            if (found) {
                groupAdapter.notifyDataSetChanged();
                groupAdapter.notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Requests one article with method code 0 and no body. userId, deviceId, the stored token and
     * articleId are formatted into the URL through format_url_param, and the reply goes to
     * JsonResponseListener code 16 and ApiResponseHandler code 13. The tag_home tag lets
     * onDestroyView cancel the request.
     */
    public void requestPostItem(String articleId) {
        RequestParams params = new RequestParams();
        params.put("userId", NhWithApp.userId);
        params.put("deviceId", NhWithApp.deviceId);
        params.put("token", NhWithApp.instance.getStringSetting("token"));
        params.put("articleId", articleId);

        String format = getString(R.string.format_url_param);
        String api = getString(R.string.api_post_item);
        String url = String.format(format, NhWithApp.apiBaseUrl, api, params);

        JsonRequest jsonObjReq = new JsonRequest(0,
                url,
                null,
                new JsonResponseListener(16),
                new ApiResponseHandler(this, 13));

        jsonObjReq.setRetryPolicy(NhWithApp.retryPolicy);
        jsonObjReq.setTag(getString(R.string.tag_home));

        NhWithApp.requestQueue.add(jsonObjReq);
    }

    /**
     * Builds a new PostListAdapter over lastArticles with the new mark hidden and attaches it to
     * list_last_article. It needs both an activity and a view, so it does nothing before
     * onCreateView or after onDestroyView.
     */
    public void setupLastArticleList() {
        Activity ctx = getActivity();

        View view = getView();
        if (ctx == null || view == null) {
            return;
        }

        PostListAdapter listAdapter = new PostListAdapter(ctx, lastArticles);
        listAdapter.showNewMark     = false;

        HeightResizeListView lastListView = view.findViewById(R.id.list_last_article);
        lastListView.setAdapter(listAdapter);

        listAdapter.notifyDataSetChanged();
        listAdapter.notifyDataSetInvalidated();
    }


    /**
     * Shows up to five menu images taken from menus in order; an empty list hides the whole menu
     * row instead.
     */
    public void loadHomeMenu() {
        View view = getView();
        if (view == null)
            return;

        View menuLayout = view.findViewById(R.id.layout_home_menu);

        if (menus.isEmpty()) {
            menuLayout.setVisibility(View.GONE);
            return;
        }

        ImageView[] imagesForMenu = new ImageView[5];

        imagesForMenu[0] = view.findViewById(R.id.iv_home_menu_0);
        imagesForMenu[1] = view.findViewById(R.id.iv_home_menu_1);
        imagesForMenu[2] = view.findViewById(R.id.iv_home_menu_2);
        imagesForMenu[3] = view.findViewById(R.id.iv_home_menu_3);
        imagesForMenu[4] = view.findViewById(R.id.iv_home_menu_4);

        for (int idx = 0; idx < 5; idx++) {
            Menu thisMenu = null;

            // The loop stops at the first IndexOutOfBoundsException: with 3 menus, index 3 throws,
            // so slots 3 and 4 keep whatever image they already had. An IllegalArgumentException,
            // which Glide raises for a destroyed host, also stops the loop.
            try {
                thisMenu = menus.get(idx);
                ((GlideRequests) Glide.with(this)).loadString(thisMenu.imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(imagesForMenu[idx]);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                break;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                break;
            }
        }

        // The row is shown even if the loop stopped early, as long as at least one menu exists.
        menuLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Every click only posts a HomeTask 10 ms later on the clicked view, with one code per
     * control: 0 for all posts, 1 for the group tab, 2 for the article tab, and 3–7 for menu slots
     * 0–4. The article tab also shows the loading view and rebuilds its list at once when
     * lastArticles has items.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        if (id == R.id.iv_all_view_posts) {
            v.postDelayed(new HomeTask(this, 0), 10L);
        } else if (id == R.id.layout_tap_group) {
            v.postDelayed(new HomeTask(this, 1), 10L);
        } else if (id == R.id.layout_tap_last_article) {
            if (homeActivity != null) {
                homeActivity.showLoadingView();
            }

            if (lastArticles != null && !lastArticles.isEmpty()) {
                setupLastArticleList();
            }

            v.postDelayed(new HomeTask(this, 2), 10L);
        } else if (id == R.id.iv_home_menu_0) {
            v.postDelayed(new HomeTask(this, 3), 10L);
        } else if (id == R.id.iv_home_menu_1) {
            v.postDelayed(new HomeTask(this, 4), 10L);
        } else if (id == R.id.iv_home_menu_2) {
            v.postDelayed(new HomeTask(this, 5), 10L);
        } else if (id == R.id.iv_home_menu_3) {
            v.postDelayed(new HomeTask(this, 6), 10L);
        } else if (id == R.id.iv_home_menu_4) {
            v.postDelayed(new HomeTask(this, 7), 10L);
        }
    }


    /**
     * Cancels network requests tagged tag_home, runs HomeTask2 code 9 on a new thread, clears
     * Glide's memory cache and cancels the four background tasks.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        NhWithApp.requestQueue.cancelAll(getString(R.string.tag_home));

        new Thread(new HomeTask2(this, 9)).start();

        // 이미지 해제.
        FragmentActivity ctx = getActivity();

        if (ctx != null) {
            Glide.get(getActivity()).clearMemory();
        }

        if (lastArticleTask != null) {
            lastArticleTask.cancel(true);
            lastArticleTask = null;
        }

        if (articleTask != null) {
            articleTask.cancel(true);
            articleTask = null;
        }

        if (groupLoadTask != null) {
            groupLoadTask.cancel(true);
            groupLoadTask = null;
        }

        if (imageTask != null) {
            imageTask.cancel(true);
            imageTask = null;
        }

        // Non-empty lists are parked in NhWithApp's static lists: lastArticles to imageList,
        // savedItems to contactList, menus to fileList. The next onCreateView restores them. This
        // has to happen here because onDetach later clears and nulls these fields.
        if (!lastArticles.isEmpty()) {
            NhWithApp.imageList.addAll(lastArticles);
        }
        if (!savedItems.isEmpty()) {
            NhWithApp.contactList.addAll(savedItems);
        }
        if (!menus.isEmpty()) {
            NhWithApp.fileList.addAll(menus);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        reloadFlag = false;
    }

    /**
     * Releases what onAttach and onCreateView set up: recycles the bitmaps in NhWithApp.cacheMap
     * and sessionMap, empties box member lists and the data lists and then nulls them, and resets
     * banner and box state. From here until the next onAttach, groups, lastArticles, savedItems
     * and menus are null.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();

        clearBitmapCache();

        // 세션 맵 정리
        for (String key : NhWithApp.sessionMap.keySet()) {
            // Recycling frees the pixel memory at once; a recycled bitmap must not be drawn again,
            // which is why the map is cleared right after.
            Bitmap bmp = NhWithApp.sessionMap.get(key);
            if (bmp != null) {
                bmp.recycle();
            }
        }

        NhWithApp.sessionMap.clear();

        if (pendingList != null) {
            pendingList.clear();
            pendingList = null;
        }

        // 데이터 정리
        if (groups != null) {
            for (GroupItem item : groups) {
                if (item.isBox) {
                    if (item.listGroup != null) {
                        item.listGroup.clear();
                        item.listGroup = null;
                    }
                }
            }
            groups.clear();
            groups = null;
        }

        // 배너 초기화
        autoScrollCount = 0;
        bannerIndex = 0;
        refreshRunnable = null;

        // 애니메이션 해제.
        slideInLeft = slideOutRight = slideOutLeft = slideInRight = null;
        if (lastArticles != null) {
            lastArticles.clear();
            lastArticles = null;
        }
        if (savedItems != null) {
            savedItems.clear();
            savedItems = null;
        }
        if (menus != null) {
            menus.clear();
            menus = null;
        }

        // 그룹 어댑터
        groupAdapter = null;

        // lastError is set to "GROUP_BOX" by loadGroups and is reset here together with boxCount.
        NhWithApp.lastError = null;
        boxCount = 0;
        currentBox = null;
    }

    /**
     * Chooses how to refresh the screen from what the lists already hold, restarts the banner
     * timer, settles activity counts raised before leaving, and resets the press lock and loading
     * flag.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        resumeFlag = false;

        // Calls the page's resetScrollTextPosition function; the null callback discards its
        // result.
        if (fullscreenWebView != null) {
            fullscreenWebView.evaluateJavascript("resetScrollTextPosition()", null);
        }

        // 그룹 리스트
        if (groups.isEmpty()) {
            // An empty groups list means a full load: the loading view, the menu row if menus were
            // restored, a new GroupSyncTask code 3 replacing any running one, and the three steps
            // of scheduleRefresh.
            if (homeActivity != null) {
                homeActivity.showLoadingView();
            }

            if (menus != null && !menus.isEmpty()) {
                loadHomeMenu();
            }

            if (lastArticleTask != null) {
                lastArticleTask.cancel(true);
                lastArticleTask = null;
            }

            lastArticleTask = new GroupSyncTask(this, 3);
            lastArticleTask.execute();

            scheduleRefresh();
        } else {
            if (menus.isEmpty()) {
                if (homeActivity != null) {
                    homeActivity.showLoadingView();
                }
                scheduleRefresh();
            }
            else if (groups.size() < 3) {
                // loadGroups always appends GROUP_NEW and WITH_INVITATION, so after it runs, fewer
                // than 3 items means at most one other item. That case shows the loading view and
                // runs HomeTask2 code 2 after 20 ms; larger lists get code 3 after 100 ms.
                if (homeActivity != null) {
                    homeActivity.showLoadingView();
                }
                groupGrid.postDelayed(new HomeTask2(this, 2), 20L);
            } else {
                groupGrid.postDelayed(new HomeTask2(this, 3), 100L);
            }
        }

        // 자동 배너 컨트롤
        if (!NhWithApp.sessionFlagA) {
            // The repeating banner task is posted only when sessionFlagA is off and
            // autoScrollCount is above 1; onStop removes it again.
            if (autoScrollCount > 1) {
                handler.postDelayed(refreshRunnable, 5000);
            }
        }

        if (pendingExternalReturn) {
            pendingExternalReturn = false;
            NhWithApp.instance.decrementActivityCount();
        }

        if (reloadFlag) {
            NhWithApp.instance.decrementActivityCount();
            reloadFlag = false;
        }

        // The press lock is reset here too, so a press cut off before its UP or CANCEL does not
        // block taps after returning to the screen.
        NhWithApp.pendingStorageFlag = false;
        NhWithApp.lastRequestCode = 0;
        loadingFlag = false;
    }

    /**
     * Stops the banner task and the four slide animations. The animations exist from onCreateView
     * until onDetach, and onDetach comes after onStop, so they are never null here.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        handler.removeCallbacks(refreshRunnable);
        slideInLeft.cancel();
        slideOutRight.cancel();
        slideOutLeft.cancel();
        slideInRight.cancel();
    }

    /**
     * Implements a single-press lock in two NhWithApp statics. On ACTION_DOWN a listed control
     * claims pendingStorageFlag and stores its id in lastRequestCode; if the flag is already held,
     * the event is consumed, so a second control pressed meanwhile does nothing. UP or CANCEL on
     * the stored id frees the lock. Returning false lets the view's own click handling continue;
     * any other event, and any unlisted id, ends with true.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        int id   = view.getId();
        int act  = event.getAction();

        if (id == R.id.lay_advertising) {
            return true;
        } else if (id == R.id.layout_tap_group || id == R.id.layout_tap_last_article) {
            if (act == MotionEvent.ACTION_DOWN) {
                if (NhWithApp.pendingStorageFlag) {
                    return true;
                }

                NhWithApp.pendingStorageFlag = true;
                NhWithApp.lastRequestCode = id;
                return false;
            }
            // For example, DOWN on the group tab sets the flag and stores its id; a DOWN on a menu
            // image before the tab's UP returns true; the tab's UP then clears both.
            if ((act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) && NhWithApp.lastRequestCode == id) {
                NhWithApp.pendingStorageFlag = false;
                NhWithApp.lastRequestCode = 0;
                return false;
            }
        } else if (id == R.id.iv_all_view_posts) {
            // 레이아웃 활성화를 중지
            if (act == MotionEvent.ACTION_DOWN) {
                if (NhWithApp.pendingStorageFlag) {
                    return true;
                }

                NhWithApp.pendingStorageFlag = true;
                NhWithApp.lastRequestCode = id;
                return false;
            }
            if((act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) && NhWithApp.lastRequestCode == id) {
                NhWithApp.pendingStorageFlag = false;
                NhWithApp.lastRequestCode = 0;
                return false;
            }
            return true;
        } else if (id == R.id.iv_home_menu_0 || id == R.id.iv_home_menu_1 || id == R.id.iv_home_menu_2 || id == R.id.iv_home_menu_3 || id == R.id.iv_home_menu_4) {
            // 레이아웃 활성화를 중지
            if (act == MotionEvent.ACTION_DOWN) {
                if (NhWithApp.pendingStorageFlag) {
                    return true;
                }

                NhWithApp.pendingStorageFlag = true;
                NhWithApp.lastRequestCode = id;
                return false;
            }
            if ((act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) && NhWithApp.lastRequestCode == id) {
                NhWithApp.pendingStorageFlag = false;
                NhWithApp.lastRequestCode = 0;
                return false;
            }
        } else if (id == R.id.grid_group || id == R.id.list_last_article) {
            if (act == MotionEvent.ACTION_DOWN) {
                if (NhWithApp.pendingStorageFlag) {
                    return true;
                }

                NhWithApp.pendingStorageFlag = true;
                NhWithApp.lastRequestCode = id;
                return false;
            }
            if ((act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) && NhWithApp.lastRequestCode == id) {
                NhWithApp.pendingStorageFlag = false;
                NhWithApp.lastRequestCode = 0;
                return false;
            }
        }

        return true;
    }

    /** The scheduled home refresh: the group arrangement is requested again. */
    public static void handleScheduledTask(HomeFragment hf) {
        requestHomeArrange(hf);
    }

    /**
     * Sends the home arrangement request, but only while the fragment is added and not detached.
     * While NhWithApp.isFirstRun is set it only hides the loading view. The body carries userId,
     * deviceId, token and the two stored change times as text, under key names taken from
     * resources.
     */
    public static void requestHomeArrange(HomeFragment hf) {
        if (!hf.isAdded() || hf.isDetached())
            return;

        if (NhWithApp.isFirstRun) {
            hf.notifyActivityReady();
            return;
        }

        JSONObject jsonRequest = new JSONObject();
        NhWithApp app = NhWithApp.instance;

        try {
            jsonRequest.put("userId", NhWithApp.userId);
            jsonRequest.put("deviceId", NhWithApp.deviceId);
            jsonRequest.put("token", app.getStringSetting("token"));
            jsonRequest.put(hf.getString(R.string.key_chg_dttm), String.valueOf(app.getLongSetting(hf.getString(R.string.key_group_chg_dttm))));
            jsonRequest.put(hf.getString(R.string.key_image_chg_dttm), String.valueOf(app.getLongSetting(hf.getString(R.string.key_group_image_chg_dttm))));
        } catch (JSONException e) {
            // A JSON failure hides the loading view and shows a toast, so the screen is not left
            // waiting on a request that was never sent.
            hf.notifyActivityReady();
            NhWithApp.showToast(hf.getString(R.string.error_device_info));
            e.printStackTrace();

            return;
        }

        String url = UrlBuilder.build(NhWithApp.apiBaseUrl,
                hf.getString(R.string.api_home_arrange));

        // Uses method code 1 with the JSON body; both callbacks are ApiResponseHandler on this
        // fragment, told apart by codes 11 and 12.
        JsonRequest jsonObjReq = new JsonRequest(1,
                url,
                jsonRequest,
                new ApiResponseHandler(hf, 11),
                new ApiResponseHandler(hf, 12));

        // Set the retry policy
        jsonObjReq.setRetryPolicy(NhWithApp.retryPolicy);

        // Adding request Tag
        jsonObjReq.setTag(hf.getString(R.string.tag_home));

        // Adding the request to the request Queue
        NhWithApp.requestQueue.add(jsonObjReq);
    }

    /**
     * Passes straight to sendWriteReplyResult with the same values in its parameter order.
     */
    public static void sendCommentResult(HomeFragment hf, boolean success, String message) {
        sendWriteReplyResult(hf, success, message);
    }

    /**
     * Same message path as sendDeleteInfoResult but with type writeReply.
     */
    public static void sendWriteReplyResult(HomeFragment hf, boolean success, String message)
    {
        // The view is checked before anything is built, so nothing is encoded once the view is
        // gone; unlike the delete result, no articleId is sent.
        View view = hf.getView();
        if (view == null) {
            return;
        }
        // webview에 보낸다.
        JSONObject jObject = new JSONObject();
        String targetUrl = null;

        try {
            jObject.put("type", "writeReply");
            jObject.put("success", success ? "true" :  "false");
            jObject.put("message", (message == null ? "" : message));
        } catch (JSONException e) {
            e.printStackTrace();
            jObject = null;
        }

        if (jObject != null) {
            try {
                targetUrl = URLEncoder.encode(jObject.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                targetUrl = jObject.toString();
                e.printStackTrace();
            }

            WebView wv = view.findViewById(R.id.wv_contents);
            wv.loadUrl("javascript:setInfo('" + targetUrl + "')");
        }
    }

    /**
     * Recycles and removes every bitmap in NhWithApp.cacheMap, including the GROUP_NEW and
     * WITH_INVITATION icons. loadGroups calls this first, so all thumbnails are decoded again on
     * each reload.
     */
    public static void clearBitmapCache()
    {
        Set<String> keys = NhWithApp.cacheMap.keySet();
        for (String key : keys) {
            // ConcurrentHashMap.get can return null when another thread removed the key after the
            // key set was read.
            Bitmap bitmap = NhWithApp.cacheMap.get(key);

            if (bitmap != null)
                bitmap.recycle();
        }

        NhWithApp.cacheMap.clear();
    }

    /**
     * Hides the host activity's loading view; does nothing while homeActivity is not set.
     */
    public void notifyActivityReady()
    {
        if (homeActivity != null) {
            homeActivity.hideLoadingView();
        }
    }

    /**
     * Forwards to loadBannerImage with the same arguments.
     */
    public void loadImage(int position, String imageUrl) {
        loadBannerImage(position, imageUrl);
    }

    /**
     * Loads imageUrl into banner slot position with Glide, caching all versions on disk. A
     * position outside 0–1 throws ArrayIndexOutOfBoundsException, which is not caught here.
     */
    public void loadBannerImage(int position, String imageUrl)
    {
        try {
            ((GlideRequests) Glide.with(this)).loadString(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(advImages[position]);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from GroupSyncTask's background work after the database changed. The grid reads
     * groups on the UI thread, so the list is rebuilt there, before the task's onPostExecute.
     */
    public void reloadGroups() {
        // handler must already exist from onCreateView; posting moves loadGroups onto that
        // handler's thread.
        handler.post(this::loadGroups);
    }

    /**
     * Rebuilds groups in place from WithDatabase and refills NhWithApp.cacheMap with thumbnails.
     * The result is ordered as visible groups with boxes inserted by nMoveOrder, then a GROUP_BOX
     * item for groups returned for a null box id, then GROUP_NEW and WITH_INVITATION. It returns
     * at once when the fragment is detached or has no activity.
     */
    public void loadGroups() {
        Context context = getActivity();
        if (isDetached() || (! isAdded()) || context == null)
            return;

        clearBitmapCache();

        // Old boxes' member lists are emptied, then the list itself; groups is never replaced,
        // because the adapter holds this same object.
        for (GroupItem item : groups) {
            if (item.isBox) {
                if (item.listGroup != null) {
                    item.listGroup.clear();
                    item.listGroup = null;
                }
            }
        }
        groups.clear();

        WithDatabase manager = WithDatabase.getInstance(context);
        manager.fillVisibleGroups(groups);

        ArrayList<GroupItem> listBox = manager.listGroupBoxes();
        if (! listBox.isEmpty()) {
            for (GroupItem item : listBox) {
                item.listGroup = manager.listGroupsInBox(item.groupId);

                int count       = item.listGroup.size();
                // A box needs at least two members. With none it is deleted. With exactly one it
                // is deleted too, its membership is cleared and the remaining group is added as a
                // plain item. In neither case is the box added.
                if (count < 2) {
                    manager.deleteGroupBox(item.groupId);

                    if (count == 1) {
                        manager.clearGroupBox(item.groupId);

                        GroupItem leftItem = item.listGroup.get(0);
                        leftItem.isBoxIn    = false;
                        leftItem.boxId      = null;

                        groups.add(leftItem);
                    }
                    item.listGroup = null;
                    continue;
                }
                else if (count != item.memberCount) {
                    // Brings the stored member count in line with the real one when the two
                    // differ.
                    manager.updateGroupBoxCount(count, item.groupId);
                }

                // nMoveOrder places the box: 1000 appends, a value below the current size inserts
                // at that index, and anything larger appends. For example, with 5 items, order 2
                // lands at index 2 and shifts the rest, while order 7 goes to the end.
                if (item.nMoveOrder == 1000)
                    groups.add(item);
                else if (item.nMoveOrder < groups.size())
                    groups.add(item.nMoveOrder, item);
                else
                    groups.add(item);
            }
        }

        // Groups returned for a null box id are wrapped in a synthetic box with id GROUP_BOX;
        // boxCount and NhWithApp.lastError record it.
        ArrayList<GroupItem> listNotInBox = manager.listGroupsInBox(null);

        if ((! listNotInBox.isEmpty())) {
            GroupItem group = new GroupItem();
            group.groupId = "GROUP_BOX";
            group.groupName = getString(R.string.group_box);
            group.template = "";
            group.boardType = "";
            group.isBox = true;
            group.listGroup = listNotInBox;
            group.memberCount = listNotInBox.size();

            groups.add(group);

            NhWithApp.lastError = "GROUP_BOX";
            boxCount = group.memberCount;
        }

        // My 그룹 아이템 넣어주기
        GroupItem group1 = new GroupItem();
        // GROUP_NEW and WITH_INVITATION always end the list, so the grid holds at least these two
        // items after every call.
        group1.groupId = "GROUP_NEW";

        group1.groupName = "";
        group1.template = "";
        group1.boardType = "";

        groups.add(group1);

        // 그룹초대하기 배치(위드 멤버초대)
        GroupItem group2 = new GroupItem();

        group2.groupId = "WITH_INVITATION";

        group2.groupName = "";
        group2.template = "";
        group2.boardType = "";

        groups.add(group2);

        // The fixed tiles' icons are cached under their own ids; the thumbnail lookup below checks
        // containsKey, so once cached they are not looked up in tb_photo_group.
        if (! NhWithApp.cacheMap.containsKey("GROUP_NEW")) {
            int resId = getResources().getIdentifier("@drawable/ic_group_new", getString(R.string.drawable), context.getPackageName());
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);

            if (bmp != null) {
                NhWithApp.cacheMap.put("GROUP_NEW", bmp);
            }
        }

        // 그룹초대하기 관련 이미지 세팅
        if (! NhWithApp.cacheMap.containsKey("WITH_INVITATION")) {
            int resId = getResources().getIdentifier("@drawable/ic_with_invite", getString(R.string.drawable), context.getPackageName());
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);

            if (bmp != null) {
                NhWithApp.cacheMap.put("WITH_INVITATION", bmp);
            }
        }

        // With no boxes and nothing in the null-box query, every in-use photo row is cached by
        // imageId. Otherwise only the items now in groups are looked up one by one.
        if (listNotInBox.isEmpty() && listBox.isEmpty()) {
            ConcurrentHashMap<String, Bitmap> keys = NhWithApp.cacheMap;
            SQLiteDatabase db = manager.getReadableDatabase();
            NhWithApp app = NhWithApp.instance;
            Cursor cursor;

            try {
                cursor = db.rawQuery("SELECT * FROM tb_photo_group where inUse = '1'", null);
            } catch (SQLiteException e) {
                // A failed query leaves the cache without database thumbnails and ends the method.
                return;
            }
            // An IllegalStateException or OutOfMemoryError stops the filling but keeps what was
            // already decoded; the cursor is closed afterwards in both cases.
            if (cursor.moveToFirst()) {
                int imageIdc = cursor.getColumnIndex("imageId");
                int contentC = cursor.getColumnIndex("content");
                String uid;

                try {
                    do {
                        uid = cursor.getString(imageIdc);
                        if (!keys.containsKey(uid)) {
                            byte[] thumbData = cursor.getBlob(contentC);
                            Bitmap bmp = app.decodeBitmapBytes(thumbData);
                            keys.put(uid, bmp);
                        }
                    } while (cursor.moveToNext());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }

            cursor.close();
        } else {
            ArrayList<GroupItem> items = groups;
            ConcurrentHashMap<String, Bitmap> keys = NhWithApp.cacheMap;
            if (items != null && (!items.isEmpty())) {
                SQLiteDatabase db = manager.getReadableDatabase();
                Cursor cursor;
                Bitmap bmp;
                NhWithApp app = NhWithApp.instance;

                for (GroupItem item : items) {
                    if (item.isBox) {
                        if (item.listGroup == null || item.listGroup.isEmpty()) {
                            continue;
                        }

                        // Only the first four members of a box are looked up; a box of 6 loads
                        // members 0–3.
                        int limit = Math.min(item.listGroup.size(), 4);
                        for (int idx = 0; idx < limit; idx++) {
                            GroupItem subItem = item.listGroup.get(idx);
                            // Items with a non-empty template get no database thumbnail.
                            if ((subItem.template != null) && (!subItem.template.isEmpty())) {
                                continue;
                            }
                            if (!keys.containsKey(subItem.groupId)) {
                                try {
                                    // The groupId is bound as a query parameter. The finally block
                                    // closes the cursor even if reading the blob fails, and a null
                                    // decode result is not stored.
                                    cursor = db.rawQuery("SELECT content FROM tb_photo_group WHERE imageId = ?", new String[]{subItem.groupId});

                                    try {
                                        if (cursor.moveToFirst()) {
                                            int thumbIdx = cursor.getColumnIndexOrThrow("content");
                                            byte[] thumbData = cursor.getBlob(thumbIdx);
                                            bmp = app.decodeBitmapBytes(thumbData);
                                            if (bmp != null)
                                                keys.put(subItem.groupId, bmp);
                                        }
                                    } finally {
                                        cursor.close();
                                    }
                                } catch (SQLiteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        continue;
                    }

                    if ((item.template != null) && (! item.template.isEmpty())) {
                        continue;
                    }

                    if (!keys.containsKey(item.groupId)) {
                        try {
                            cursor = db.rawQuery("SELECT content FROM tb_photo_group WHERE imageId = ?", new String[] { item.groupId });

                            try {
                                if (cursor.moveToFirst()) {
                                    int thumbIdx = cursor.getColumnIndexOrThrow("content");
                                    byte[] thumbData = cursor.getBlob(thumbIdx);
                                    bmp = app.decodeBitmapBytes(thumbData);
                                    if (bmp != null)
                                        keys.put(item.groupId, bmp);
                                }
                            } finally {
                                cursor.close();
                            }
                        } catch (SQLiteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Selects the group tab: bold label, highlighted underline, grid shown and article list
     * hidden. Returns at once when tabState is already 0 or view is null.
     */
    public void showGroupTab(View view) {
        if (tabState == 0)
            return;

        if (null == view) {
            return;
        }

        tabState = 0;

        TextView myGroupTab = view.findViewById(R.id.tv_my_group);
        myGroupTab.setTypeface(null, Typeface.BOLD);

        TextView lastArticleTab = view.findViewById(R.id.tv_last_article);
        lastArticleTab.setTypeface(null, Typeface.NORMAL);

        view.findViewById(R.id.v_line_tap_group).setBackgroundColor(0xaa196ddf);
        view.findViewById(R.id.v_line_tap_article).setBackgroundColor(0);

        HeightResizeListView listView = view.findViewById(R.id.list_last_article);

        groupGrid.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * 화면 갱신을 예약.
     */
    public void scheduleRefresh() {
        // Posts HomeTask2 codes 6, 7 and 8 at 20, 30 and 50 ms on the grid's queue, so they run in
        // that order.
        groupGrid.postDelayed(new HomeTask2(this,6), 20L);
        groupGrid.postDelayed(new HomeTask2(this, 7), 30L);
        groupGrid.postDelayed(new HomeTask2(this, 8), 50L);
    }

    /**
     * Starts FarmHouseActivity for a result with request code 1024, passing false under the
     * farm_temp key and url under recommend_url. A failed start is only logged.
     */
    public void openFarmHouse(String url) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Intent it = new Intent(activity, FarmHouseActivity.class);
        String str = getString(R.string.farm_temp);
        it.putExtra(str, false);

        str = getString(R.string.recommend_url);
        it.putExtra(str, url);

        try {
            activity.startActivityForResult(it, 1024);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts on menu slot idx. A missing slot or null entry does nothing; 'withFarmUp' opens the
     * farm screen with its action; 'qrcode' opens the QR screen titled with the menu name. Other
     * entries are routed by the scheme of their action, and a null action, a missing scheme or an
     * unknown scheme shows the preparing-service toast.
     */
    public void handleMenuClick(int idx) {
        if (menus == null)
            return;

        Menu item = null;

        try {
            item = menus.get(idx);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        if (item == null)
            return;

        // 클릭된 아이템 찾기
        if ("withFarmUp".equals(item.id)) {
            openFarmHouse(item.action);
            return;
        }

        if ("qrcode".equals(item.id)) {
            String title = item.name;

            Context activity = getActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, QRCodeActivity.class);
                intent.putExtra(getString(R.string.board_item_title), title);
                activity.startActivity(intent);
            }
            return;
        }

        if (item.action == null) {
            NhWithApp.showToast(getString(R.string.preparing_service));
            return;
        }

        Uri parse = Uri.parse(item.action);
        String scheme = parse.getScheme();
        if (scheme == null) {
            NhWithApp.showToast(getString(R.string.preparing_service));
            return;
        }

        String value;

        // 그룹화면으로 이동해야 된다.
        if (getString(R.string.url_scheme_js_call).equals(scheme)) {
            // A js-call action with host 'group' opens a group screen for its gid parameter; other
            // hosts do nothing. withLife and withFarmer use GroupsActivity with request code 1024,
            // withMarket uses GroupMarketActivity, and the rest use GroupActivity, both with 1016.
            value = parse.getHost();
            if (value != null && value.equals("group")) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                value = null;
                // getQueryParameter throws UnsupportedOperationException for a non-hierarchical
                // URI; value then stays null and nothing opens.
                try {
                    value = parse.getQueryParameter(getString(R.string.param_gid));
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }

                if (value == null) {
                    return;
                }

                int requestCode = 0;
                Intent intent;
                switch (item.id) {
                    case "withLife":
                        intent = new Intent(activity, GroupsActivity.class);
                        requestCode = 1024;
                        break;

                    case "withFarmer":
                        intent = new Intent(activity, GroupsActivity.class);
                        requestCode = 1024;
                        break;

                    case "withMarket":
                        intent = new Intent(activity, GroupMarketActivity.class);
                        requestCode = 1016;
                        break;

                    default:
                        intent = new Intent(activity, GroupActivity.class);
                        requestCode = 1016;
                        break;
                }
                
                intent.putExtra("groupId", value);

                try {
                    activity.startActivityForResult(intent, requestCode);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            String url = item.action;
            // '@nv' in the action is removed, and its presence turns the native header view off
            // for openUrl.
            boolean nativeView = true;
            if (url.contains("@nv")) {
                url = url.replace("@nv", "");
                nativeView = false;
            }
            openUrl(url, nativeView);
        } else {
            NhWithApp.showToast(getString(R.string.preparing_service));
        }
    }

    /**
     * Routes a URL in a fixed order. A PDF suffix goes to openPdfFile. 'opens' is tested before
     * 'open' because both share that prefix; each is rewritten to https or http and handed to the
     * system. Anything else opens in an in-app web screen.
     */
    public void openUrl(String url, boolean isNativeView) {
        if (url.endsWith(getString(R.string.attach_file_pdf))
                || url.endsWith(getString(R.string.attach_file_pdf_upcase))) {
            openPdfFile(url, isNativeView);
        } else if (url.startsWith("opens")) {
            // replaceFirst changes only the first match, so a leading 'opens' becomes 'https' and
            // the rest of the text is kept.
            openExternalUrl(url.replaceFirst("opens", "https"));
        } else if (url.startsWith("open")) {
            openExternalUrl(url.replaceFirst("open", "http"));
        } else {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            Intent it;
            // '@info' markers select FileWebViewActivity with the user query. A trailing '@info'
            // (5 characters) is cut and the query is sent as POST data. A trailing '@infog' (6
            // characters) is cut and the query appended after '?'. An '@infog' in the middle
            // splits the URL, and format_url_direct joins the front, the query and the rest. Any
            // other '@info' is removed and the query posted. The endsWith('@info') test cannot
            // match a URL ending in '@infog', so the branches do not overlap.
            if (url.contains("@info")) {
                String postData = NhWithApp.instance.buildUserQuery(null);
                it = new Intent(activity, FileWebViewActivity.class);
                if (url.endsWith("@info")) {
                    it.putExtra(getString(R.string.recommend_url), url.substring(0, url.length() - 5));
                    it.putExtra(getString(R.string.recommend_url_post_data), postData);
                }
                else if (url.endsWith("@infog")) {
                    String loadUrl = url.substring(0, url.length() - 6);
                    loadUrl += "?" + postData;
                    it.putExtra(getString(R.string.recommend_url), loadUrl);
                }
                else if (url.contains("@infog")) {
                    // For example, 'pageA@infogB' gives orgUrl 'pageA' and extUrl 'B', because the
                    // 6 marker characters are skipped.
                    int    nPos = url.indexOf("@infog");
                    String orgUrl = url.substring(0, nPos);
                    String extUrl = url.substring(nPos + "@infog".length());

                    String targetUrl = String.format(getString(R.string.format_url_direct),
                            orgUrl,
                            postData,
                            extUrl);

                    it.putExtra(getString(R.string.recommend_url), targetUrl);
                } else {
                    it.putExtra(getString(R.string.recommend_url), url.replace("@info", ""));
                    it.putExtra(getString(R.string.recommend_url_post_data), postData);
                }
            } else {
                it = new Intent(activity, WebLinkActivity.class);
                it.putExtra(getString(R.string.recommend_url), url);
            }

            // Every in-app page gets the banner_detail_view title under key_user_name, along with
            // the native-view flag.
            it.putExtra(getString(R.string.key_user_name), getString(R.string.banner_detail_view));
            it.putExtra(getString(R.string.web_header_view), isNativeView);

            try {
                startActivity(it);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void openLinkWithInfo(String url, String title, String content, String href, String text) {
        boolean isNativeView = true;
        if (url.contains("@nv")) {
            url = url.replace("@nv", "");
            isNativeView = false;
        }

        if (url.endsWith(getString(R.string.attach_file_pdf))
                || url.endsWith(getString(R.string.attach_file_pdf_upcase))) {
            openPdfFile(url, isNativeView);
        } else if (url.startsWith("opens")) {
            openExternalUrl(url.replaceFirst("opens", "https"));
        } else if (url.startsWith("open")) {
            openExternalUrl(url.replaceFirst("open", "http"));
        } else {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            Intent it;
            if (url.contains("@info")) {
                String postData = NhWithApp.instance.buildGroupQuery(title, content, href, text);
                it = new Intent(activity, FileWebViewActivity.class);
                if (url.endsWith("@info")) {
                    it.putExtra(getString(R.string.recommend_url), url.substring(0, url.length() - 5));
                    it.putExtra(getString(R.string.recommend_url_post_data), postData);
                }
                else if (url.endsWith("@infog")) {
                    String loadUrl = url.substring(0, url.length() - 6);
                    loadUrl += "?" + postData;
                    it.putExtra(getString(R.string.recommend_url), loadUrl);
                }
                else if (url.contains("@infog")) {
                    int    nPos = url.indexOf("@infog");
                    String orgUrl = url.substring(0, nPos);
                    String extUrl = url.substring(nPos + "@infog".length());

                    String targetUrl = String.format(getString(R.string.format_url_direct),
                            orgUrl,
                            postData,
                            extUrl);

                    it.putExtra(getString(R.string.recommend_url), targetUrl);
                } else {
                    it.putExtra(getString(R.string.recommend_url), url.replace("@info", ""));
                    it.putExtra(getString(R.string.recommend_url_post_data), postData);
                }
            } else {
                it = new Intent(activity, WebLinkActivity.class);
                it.putExtra(getString(R.string.recommend_url), url);
            }

            it.putExtra(getString(R.string.key_user_name), getString(R.string.banner_detail_view));
            it.putExtra(getString(R.string.web_header_view), isNativeView);

            try {
                startActivity(it);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    // PDF 보기
    public void openPdfFile(String url, boolean nativeMode) {
        // Opens PDFs in FileWebViewActivity: the page is the format_pdf_view_url string, and the
        // POST data is the user query plus '&file=' and the encoded document URL.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        String postData = NhWithApp.instance.buildUserQuery(null);
        postData += "&file=" + NhWithApp.urlEncode(url);

        Intent it = new Intent(activity, FileWebViewActivity.class);
        it.putExtra(getString(R.string.recommend_url), getString(R.string.format_pdf_view_url));
        it.putExtra(getString(R.string.recommend_url_post_data), postData);
        it.putExtra(getString(R.string.web_header_view), nativeMode);

        try {
            startActivity(it);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        postData = null;
    }

    /**
     * Hands url to the system with ACTION_VIEW. After the attempt, whatever its outcome, the
     * activity count is raised and pendingExternalReturn set; onResume lowers the count once on
     * return.
     */
    public void openExternalUrl(String url) {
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

        NhWithApp.instance.incrementActivityCount();
        pendingExternalReturn = true;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int nOrientation = newConfig.orientation;
    }

    /**
     * Finds the toolbar controls in the host activity rather than in this fragment's view, so the
     * activity layout must contain tv_menu_edit, iv_menu_search, btn_lab_toggle and tv_title. It
     * then picks the full-screen or the normal layout from NhWithApp.isFirstRun and isTestMode.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        menuEditText = requireActivity().findViewById(R.id.tv_menu_edit);
        searchIcon = requireActivity().findViewById(R.id.iv_menu_search);
        labToggleButton = requireActivity().findViewById(R.id.btn_lab_toggle);
        titleView = requireActivity().findViewById(R.id.tv_title);

        if (NhWithApp.userType.equals("E") || NhWithApp.userType.equals("R")) {
            isTestMode = true;
        }

        // titlePrefix is at most the first 7 characters of level1: a 10-character value gives its
        // first 7, while a 4-character value stays whole.
        if (NhWithApp.level1.length() >= 7) {
            titlePrefix = NhWithApp.level1.substring(0, 7);
        }
        else {
            titlePrefix = NhWithApp.level1;
        }

        // On first run only test users (type E or R) keep the full-screen page; others get the
        // normal layout, which also clears isFirstRun.
        if (NhWithApp.isFirstRun) {
            if (!isTestMode)
                hideFullscreenWebView();
            else
                showFullscreenWebView();
        } else {
            fullscreenWebView.setVisibility(View.GONE);
        }

        labToggleButton.setOnClickListener(new com.google.android.material.datepicker.HomeToggleClickListener(this, 1));
    }

    public WebView homeWebView;
    public TextView menuEditText;
    public ImageView searchIcon;
    public TextView labToggleButton;
    public TextView titleView;

    public ScrollView scrollLayout;

    public String titlePrefix;
    public boolean isTestMode = false;

    /**
     * Sets NhWithApp.isFirstRun, which makes requestHomeArrange skip its request. It hides the
     * search controls and swaps the content web view and scroll layout for the full-screen page.
     * Test users keep the toggle with a fixed label.
     */
    public void showFullscreenWebView() {
        NhWithApp.isFirstRun = true;

        menuEditText.setVisibility(View.GONE);
        searchIcon.setVisibility(View.GONE);
        if (isTestMode) {
            labToggleButton.setVisibility(View.VISIBLE);
            labToggleButton.setText("한빛연합");
        } else {
            labToggleButton.setVisibility(View.GONE);
        }

        fullscreenWebView.setVisibility(View.VISIBLE);
        contentWebView.setVisibility(View.GONE);
        scrollLayout.setVisibility(View.GONE);
    }

    /**
     * Reverses showFullscreenWebView: clears isFirstRun so requestHomeArrange sends again,
     * restores the toolbar controls and title, and labels the test toggle with titlePrefix.
     */
    public void hideFullscreenWebView() {
        NhWithApp.isFirstRun = false;

        menuEditText.setVisibility(View.VISIBLE);
        searchIcon.setVisibility(View.VISIBLE);
        if (isTestMode) {
            labToggleButton.setVisibility(View.VISIBLE);
            labToggleButton.setText(titlePrefix);
        } else {
            labToggleButton.setVisibility(View.GONE);
        }

        titleView.setVisibility(View.VISIBLE);

        fullscreenWebView.setVisibility(View.GONE);
        contentWebView.setVisibility(View.VISIBLE);
        scrollLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Routes a link from the home web views and reports whether it handled it. It returns false
     * only for a null URI, a missing scheme or the banner-directory prefix. Every other case
     * returns true after starting a screen, posting a UriAction or HomeTask2, or passing the URL
     * on. Fixed prefixes are tested before the scheme checks, and 'opens' before 'open'.
     */
    public boolean handleUri(WebView view, Uri uri) {
        handlingUrl = false;

        if (uri == null) {
            return false;
        }

        String scheme = uri.getScheme();
        String url = uri.toString();

        if (scheme == null) {
            return false;
        }

        if (url.startsWith("article://?")) {
            PostItem item = new PostItem();
            item.articleId = url.substring(url.indexOf("articleId") + 10);

            if (item.directUrl == null) {
                Activity activity = getActivity();

                if (activity != null) {
                    Intent intent = new Intent(activity, PostViewActivity.class);

                    // The item goes to PostViewActivity as Gson JSON under key_item_post, with
                    // request code 2001.
                    Gson mapper = new Gson();
                    intent.putExtra(getString(R.string.key_item_post),
                            mapper.toJson(item));

                    try {
                        activity.startActivityForResult(intent, 2001);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A direct URL is routed as in openUrl, without the '@info' forms, and
                // requestPostItem then fetches the article as well.
                if (item.directUrl.endsWith(getString(R.string.attach_file_pdf))
                        || item.directUrl.endsWith(getString(R.string.attach_file_pdf_upcase))) {
                    openPdfFile(item.directUrl, true);
                } else if (item.directUrl.startsWith("opens")) {
                    openExternalUrl(item.directUrl.replaceFirst("opens", "https"));
                } else if (item.directUrl.startsWith("open")) {
                    openExternalUrl(item.directUrl.replaceFirst("open", "http"));
                } else {
                    String url2 = item.directUrl;

                    if (url2 != null) {
                        Activity activity = getActivity();

                        if (activity != null) {
                            Intent it = new Intent(activity, WebLinkActivity.class);
                            it.putExtra(getString(R.string.recommend_url), url2);
                            it.putExtra(getString(R.string.key_user_name), getString(R.string.banner_detail_view));

                            try {
                                startActivity(it);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                requestPostItem(item.articleId);
            }
            return true;
        } else if (url.startsWith("banner://?")) {
            if (url.contains("articleId")) {
                // Uses the same 10-character offset as article links, and BannerViewActivity
                // receives the id. Links without articleId are still reported as handled.
                String id = url.substring(url.indexOf("articleId") + 10);

                Activity activity = getActivity();

                if (activity != null) {
                    Intent intent = new Intent(activity, BannerViewActivity.class);
                    intent.putExtra("articleId", id);

                    try {
                        startActivity(intent);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        } else if (url.startsWith("group")) {
            // Needs both groupId and boardType; if either is missing, the link is reported as
            // handled with nothing opened. WITHFARM opens the farm screen; WITHHOME and NACF open
            // GroupsActivity with 1024; MARKET, WLOG, WLOGEVENT and every other type open their
            // group screens with 1016.
            Uri uri2 = Uri.parse(url);
            String targetGid = null;

            try {
                targetGid = uri2.getQueryParameter("groupId");
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }

            if (targetGid == null) {
                return true;
            }

            String boardType = null;

            try {
                boardType = uri2.getQueryParameter("boardType");
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }

            if (boardType == null) {
                return true;
            }

            Intent it;
            Activity ctx;

            if ("WITHFARM".equals(boardType)) {
                openFarmHouse(getString(R.string.url_farm_up));
                return true;
            }
            else if ("WITHHOME".equals(boardType) || "NACF".equals(boardType)) {
                ctx = getActivity();
                if (ctx != null) {
                    it = new Intent(ctx, GroupsActivity.class);
                    it.putExtra("groupId", targetGid);

                    try {
                        ctx.startActivityForResult(it, 1024);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            ctx = getActivity();
            if (ctx != null) {
                switch (boardType) {
                    case "MARKET":
                        it = new Intent(ctx, GroupMarketActivity.class);
                        break;

                    case "WLOG":
                        it = new Intent(ctx, GroupTweetActivity.class);
                        break;

                    case "WLOGEVENT":
                        it = new Intent(ctx, PraiseActivity.class);
                        break;

                    default:
                        it = new Intent(ctx, GroupActivity.class);
                        break;
                }

                it.putExtra("groupId", targetGid);

                try {
                    ctx.startActivityForResult(it, 1016);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        } else if (url.startsWith("opens")) {
            openExternalUrl(url.replaceFirst("opens", "https"));
            return true;
        } else if (url.startsWith("open")) {
            openExternalUrl(url.replaceFirst("open", "http"));
            return true;
        } else if ((url.contains(getString(R.string.url_youtube))) || url.contains(getString(R.string.url_youtube_2)) || ((url.contains(getString(R.string.google_download_uc))) && (url.endsWith(getString(R.string.e_download))))) {
            // Links matching the video-site or download patterns from resources go to the system
            // instead of the WebView.
            openExternalUrl(url);
            return true;
        } else if (url.contains("jscall://reloadBanner")) {
            // Reloads the same WebView that sent the link.
            view.reload();
            return true;
        } else if (url.startsWith(getString(R.string.url_banner_banrdir))) {
            // Only this prefix returns false, leaving the load to the WebView.
            return false;
        } else if (scheme.equals(getString(R.string.url_scheme_tel))) {
            // tel links and js-call actions are posted 10 ms later as UriAction codes, so they run
            // after this callback has returned.
            view.postDelayed(new UriAction(this, uri, 0), 10L);
            return true;
        } else if (scheme.equals(getString(R.string.url_scheme_js_call))) {
            String host = uri.getHost();

            if (host == null) {
                return true;
            }

            // Known hosts map to UriAction codes (group 1, video 2, writeArticle 3, writeReply 4,
            // openArticle 5, openGroup 6), or to HomeTask2 code 1 for info; unknown hosts are
            // reported as handled with no action.
            switch (host) {
                case "group":
                    view.postDelayed(new UriAction(this, uri, 1), 10L);
                    break;

                case "video":
                    view.postDelayed(new UriAction(this, uri, 2), 10L);
                    break;

                case "info":
                    view.postDelayed(new HomeTask2(this, 1), 10L);
                    break;

                case "writeReply":  // 댓글 쓰기
                    view.postDelayed(new UriAction(this, uri, 4), 10L);
                    break;

                case "writeArticle":    // 새글 쓰기
                    view.postDelayed(new UriAction(this, uri, 3), 10L);
                    break;

                case "openArticle":     // 글 상세 보기
                    view.postDelayed(new UriAction(this, uri, 5), 10L);
                    break;

                case "openGroup":
                    view.postDelayed(new UriAction(this, uri, 6), 10L);
                    break;

            }
            return true;
        }

        // Everything else goes to openUrl; '@nv' is removed and sets the native-view flag to
        // false, as in handleMenuClick.
        String targetUrl = url;
        boolean isText = true;
        if (url.contains("@nv")) {
            targetUrl = url.replace("@nv", "");
            isText = false;
        }
        openUrl(targetUrl, isText);

        if (url.startsWith(getString(R.string.url_http)) || url.startsWith(getString(R.string.url_https))) {
        }
        return true;
    }
}
