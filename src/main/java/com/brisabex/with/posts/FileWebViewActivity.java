/*
 * Hosts a web page in a WebView and connects it to native screens. onCreate reads the URL, an
 * optional POST body and flags from the launching Intent, strips the @bk and @landscape markers,
 * configures the WebView and queues the first load. Results from native screens, permission
 * prompts and file pickers come back through onActivityResult and onRequestPermissionsResult.
 * Several of them are reported to the page by URL-encoding a JSON object and calling its setInfo
 * function through a javascript: URL. File uploads pass through ensureMediaPermission or
 * ensureStoragePermission to openImageChooser, and request code 1 then hands the picked Uris to
 * filePathCallback.
 */
package com.brisabex.with.posts;

import app.work.constraints.WindowInsetsHelper;

import util.JsonMapperProvider;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.callbacks.ActionClickListener;
import app.callbacks.GlideRequests;
import app.callbacks2.ErrorReporter;
import app.callbacks2.FileChooserCancelListener;
import app.callbacks2.FileWebViewCallback;
import app.callbacks2.WebPermissionClient;
import app.callbacks2.WebViewTask;
import app.group.tasks.FileChooserChromeClient;
import app.leave.MultiModeWebViewClient;
import app.message.PermissionHelper;
import app.ui.FontScaleActivity;

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.voice.VoiceSearchActivity;

import loading.LoadUrlTask;

import network.JsonRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import util.UrlBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tasks.ActivityTask;

/**
 * 파일 업로드 가능한 WebView Activity
 */
public class FileWebViewActivity extends FontScaleActivity {

    // 외부 화면으로 나간 뒤 돌아오는 중인지 여부
    public boolean pendingExternalReturn = false;
    //Camera capture user image
    public Uri cameraImageUri = null;
    public boolean webBackEnabled = true;
    /**
     * Created empty at the end of onCreate; onDestroy clears it and sets it to null when it holds
     * entries.
     */
    public HashMap<String, ContactItem> pendingCallbacks = null;
    /**
     * Taken from the groupId extra, or else parsed from the gid parameter of the POST body. When
     * it is non-null, it is returned with boardType as RESULT_OK data once back closes the screen.
     */
    public String groupId = null;
    public String boardType = null;
    // voice search
    public String voiceSearchDesc = null;
    public boolean closeOnBack = false;
    /**
     * Set in onCreate when the start URL contains either of two host strings. This is a plain
     * substring test, so a match anywhere in the URL counts, the query included.
     */
    public boolean trustedDomain = false;

    /*Upload variables*/
    public ValueCallback filePathCallback = null;
    /**
     * MIME filter reused when a permission grant arrives in onRequestPermissionsResult; when it is
     * null, a grant opens nothing.
     */
    public String pendingMimeType = null;
    /**
     * A value of 1 adds EXTRA_ALLOW_MULTIPLE to the content picker, so picks come back as ClipData
     * that onActivityResult copies into the Uri array; any other value allows a single pick.
     */
    public int multipleSelect = 0;
    public static final int FLAG_NONE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Extras are looked up by keys read from string resources. The user name becomes the
        // header title, recommend_url becomes the page URL and the post-data key gives an optional
        // POST body; the header shows unless its extra is false.
        String userName = intent.getStringExtra(getString(R.string.key_user_name));
        String message = intent.getStringExtra(getString(R.string.recommend_url));
        final String postData = intent.getStringExtra(getString(R.string.recommend_url_post_data));
        final boolean enableHeader = intent.getBooleanExtra(getString(R.string.web_header_view), true);

        // Each marker is removed once detected, so for a URL ending in page@bk@landscape both
        // flags are set and only page is loaded.
        if (message.contains("@bk")) {
            // @bk: 뒤로 가기 시 웹으로 알림
            this.closeOnBack = true;
            message = message.replace("@bk", "");
        }

        if (message.contains("@landscape")) {
            // 모바일 가로보기 지원을 위한 강제 가로화면 설정
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            message = message.replace("@landscape", "");

        } else {

            // Any URL without the landscape marker resets orientation to unspecified, so the
            // system chooses it again.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        if (message.contains("sign.company.example") || message.contains("with.company.example")) {
            trustedDomain = true;
        }

        // The assignment inside the condition keeps the groupId extra when present. Parsing
        // happens only when that extra is missing and the body has a gid parameter preceded by an
        // ampersand, so a body that begins with gid= is not parsed.
        if ((this.groupId = intent.getStringExtra("groupId")) == null && postData != null && postData.contains("&gid=")) {
            // groupId가 intent로 오지 않으면 post data의 gid 값 사용
            int pStart = postData.indexOf("&gid=");
            // For the body a=1&gid=77&b=2, pStart is 3, the value starts at 3 + 5 = 8 and the next
            // & is at 10, so groupId becomes 77. With no later &, the value runs to the end of the
            // body.
            int pEnd = postData.indexOf("&", pStart + 5);
            if (pEnd < 0) {
                pEnd = postData.length();
            }
            this.groupId = postData.substring(pStart + 5, pEnd);
        }
        this.boardType = intent.getStringExtra("boardType");

        setContentView(R.layout.activity_file_web_view);
        // FLAG_SECURE keeps the window out of screenshots, screen recordings and the recent-apps
        // preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        //status bar color = color
        Window window = getWindow();
        // From API 35 the window draws edge to edge and setStatusBarColor no longer tints the bar.
        // A colored view as tall as the status bar is therefore pinned to the top of the decor
        // view, while older versions set the color directly.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowInsetsHelper.disableDecorFitsSystemWindows(window);
            // getIdentifier returns 0 when the platform dimension is missing, which leaves the
            // backing view 0 pixels high.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
            View statusBarBg = new View(this);
            statusBarBg.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));
            FrameLayout.LayoutParams statusLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusLp.gravity = android.view.Gravity.TOP;
            ((FrameLayout) window.getDecorView()).addView(statusBarBg, statusLp);
        } else {
            window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
        }

        loadingView = findViewById(R.id.layout_loading_view);
        // The touch listener is this activity, and onTouch swallows every touch on this overlay.
        loadingView.setOnTouchListener(this);

        //로딩 바 이미지
        ImageView loadImg = findViewById(R.id.iv_loading);
        // Glide throws IllegalArgumentException when asked to load for an activity it considers
        // destroyed; catching it lets onCreate carry on without the loading image.
        try {
            ((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(new DrawableImageViewTarget(loadImg));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        //헤더 처리
        if (enableHeader) {
            // Only the exit button gets a click handler; onClick posts the close task for it.
            findViewById(R.id.btn_exit).setOnClickListener(this);

            //header 제목명
            TextView headerTitle = findViewById(R.id.tv_title);
            headerTitle.setText(userName);
        } else {
            findViewById(R.id.layout_header).setVisibility(View.GONE);
        }

        //웹화면 설정
        WebView webView = findViewById(R.id.wv_contents);
        // Color 0 is fully transparent, so the layout behind shows through until the page paints.
        webView.setBackgroundColor(0);
        webView.setNestedScrollingEnabled(false);

        WebSettings webSettings = webView.getSettings();

        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        webSettings.setLoadWithOverviewMode(true);
        // File and content URLs may load, but pages from file URLs get no access to other file
        // URLs or to other origins; both bans are set again below with the same values.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);

        webSettings.setBuiltInZoomControls(true);
        // With multiple windows enabled, window.open and target=_blank go to the chrome client's
        // onCreateWindow instead of replacing this page.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDisplayZoomControls(false);

        //file 처리
        // 파일로드 설정
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // 크기설정
        webSettings.setTextZoom(100);

        // No-cache mode plus the clears below start each visit without cached responses, history
        // or form data, and onDestroy clears them again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);

        webView.setWebViewClient(new MultiModeWebViewClient(this, 12));
        // set the chromeClient
        webView.setWebChromeClient(new FileChooserChromeClient(this, 1));
        // 요청 권한 처리
        webView.setWebChromeClient(new WebPermissionClient(this, 1));

        // load web page
        final String targetUrl = message;
        // Without a body, the URL goes to ActivityTask in mode 2; with one, LoadUrlTask gets the
        // body, the URL and mode 16. onCreate runs on the main thread, so runOnUiThread runs
        // either task at once rather than queueing it.
        if (postData == null) {
            runOnUiThread(new ActivityTask(this, targetUrl, 2, false));
        } else {
            runOnUiThread(new LoadUrlTask(this, postData, targetUrl, 16, false));
        }

        // These two are set last, after the first load has started; pendingCallbacks must exist
        // before onDestroy reads it.
        webBackEnabled = true;
        pendingCallbacks = new HashMap();
    }


    @Override
    public final void onDestroy() {
        // The WebView is wiped of cache, form data and history, stripped of child views and then
        // destroyed, so it must not be touched after this point.
        super.onDestroy();

        WebView webView = findViewById(R.id.wv_contents);
        if (webView != null) {
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        }

        // An empty map is left in place; a map with entries is cleared and then dropped.
        if (!pendingCallbacks.isEmpty()) {
            pendingCallbacks.clear();
            pendingCallbacks = null;
        }

        // The app-wide thumbnail cache is emptied as this screen goes away.
        NhWithApp.clearThumbnailCache();

        pendingExternalReturn = false;
        webBackEnabled = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs only after a call that left for another app set the flag. The count raised then is
        // lowered once here, and clearing the flag keeps later resumes from lowering it again.
        if (pendingExternalReturn) {
            NhWithApp.instance.decrementActivityCount();
            pendingExternalReturn = false;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // -1 is the value of Activity.RESULT_OK, so cases that compare against this local behave
        // the same as those that use the constant.
        int resultOk = -1;

        // Request codes 1010 and 1011 run WebViewTask modes 1 and 2 on success, 2000 and 2001
        // report article results, 9000 is voice search and 9001 is a QR scan. Code 1, the file
        // picker, is handled after the switch.
        switch (requestCode) {
            case 1010:
                if (resultCode == Activity.RESULT_OK) {
                    runOnUiThread(new WebViewTask(this, 1));
                } else {
                    // A cancelled or failed 1010 result empties the shared bitmap cache instead.
                    NhWithApp.bitmapCache.clear();
                }

                break;

            case 1011:
                if (resultCode == resultOk) {
                    runOnUiThread(new WebViewTask(this, 2));
                }

                break;

            // 글 작성 결과
            case 2000:
                // On success the page gets a writeArticle event carrying the articleId extra,
                // which stays null when no result Intent came back; a non-OK result sends nothing.
                String postId = null;
                JSONObject data = null;

                if (intent != null) {
                    postId = intent.getStringExtra("articleId");
                }

                if (resultCode == resultOk) {
                    data = new JSONObject();

                    try {
                        data.put("type", "writeArticle");
                        data.put("success", "true");
                        data.put("message", "");
                        data.put("articleId", postId);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        data = null;
                    }

                    if (data != null) {
                        String url = null;
                        try {
                            // URLEncoder output holds only letters, digits, percent escapes, plus
                            // signs and a few marks, never a quote, so it fits inside the
                            // single-quoted setInfo argument. UTF-8 is a charset every Java
                            // platform must support, so the raw-JSON fallback is not expected to
                            // run.
                            url = URLEncoder.encode(data.toString(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            url = data.toString();
                            e.printStackTrace();
                        }

                        WebView webView = (WebView) findViewById(R.id.wv_contents);
                        webView.loadUrl("javascript:setInfo('" + url + "')");
                    }
                }

                break;

            // 게시글 화면 결과
            case 2001:
                // Handled whatever the result code. A null Intent throws NullPointerException on
                // the first getStringExtra and is caught, so the case does nothing. A url extra
                // reloads the page through ActivityTask mode 2, and the removed flag sends an
                // openArticle_D event for the article.
                String targetUrl = null;
                String postId2 = null;
                boolean canceled = false;

                try {
                    targetUrl = intent.getStringExtra("url");
                    if (targetUrl != null) {
                        runOnUiThread(new ActivityTask(this, targetUrl, 2, false));

                    }
                    postId2 = intent.getStringExtra("articleId");
                    canceled = intent.getBooleanExtra(getString(R.string.key_item_remove), false);
                    if (canceled) {
                        sendArticleResult("", "openArticle_D", postId2, true);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                break;

            // On success ActivityTask takes the result Intent itself in mode 3; on failure
            // WebViewTask runs in mode 3.
            case 9000:
                // 보이스 서치
                if (resultCode == Activity.RESULT_OK) {
                    // 음성입력 성공
                    runOnUiThread(new ActivityTask(this, intent, 3, false));

                } else {
                    // 음성입력 실패
                    runOnUiThread(new WebViewTask(this, 3));
                }

                break;

            case 9001:
                // QR 코드 스캔 결과
                if (resultCode == Activity.RESULT_OK) {
                    // Only an OK result with a qrcode extra produces a qrcode event for the page.
                    String msg = intent.getStringExtra("qrcode");

                    if (msg != null) {
                        data = null;
                        JSONObject json = new JSONObject();

                        try {
                            json.put("type", "qrcode");
                            json.put("qrcode", msg);
                            data = json;

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (data != null) {
                            String url = null;
                            try {
                                url = URLEncoder.encode(data.toString(), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                url = data.toString();
                                e.printStackTrace();
                            }

                            WebView webView = (WebView) findViewById(R.id.wv_contents);
                            // This send also backslash-escapes the encoded text. A quote encodes
                            // as %27 and becomes %5C%27, and a backslash encodes as %5C and
                            // becomes %5C%5C, so once percent-decoded they read as \' and \\.
                            webView.loadUrl("javascript:setInfo('" + url.replace("%5C", "%5C%5C").replace("%27", "%5C%27") + "')");
                        }
                    }
                }

                break;
        }

        // Code 1 is not in the switch; it answers the chooser started by openImageChooser. Each
        // path through here ends in exactly one super.onActivityResult call, either through the
        // early return or through the last line.
        if (requestCode == 1 /*REQUEST_CHOOSE_FILE*/) {
            if (resultCode == Activity.RESULT_OK) {
                // With no pending callback there is nothing waiting for files, so the result only
                // goes to super.
                ValueCallback filePathCallback = this.filePathCallback;
                if (filePathCallback == null) {
                    super.onActivityResult(requestCode, resultCode, intent);
                    return;
                }

                // Results are chosen in order. A data Uri means one picked file, and no Intent at
                // all means a camera capture whose photo went to cameraImageUri. An Intent with
                // ClipData holds several picks, and any other Intent falls back to the camera Uri.
                // results stays null when none of these applies.
                Uri[] results = null;
                // Check that the response is a good one
                if (intent != null && !TextUtils.isEmpty(intent.getDataString())) {
                    String dataString = intent.getDataString();
                    results = new Uri[]{Uri.parse(dataString)};
                } else if (intent == null) {
                    //Capture Image(camera)
                    if (cameraImageUri != null) {
                        results = new Uri[]{cameraImageUri};
                    }
                } else {
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        final int numSelectedFiles = clipData.getItemCount();
                        results = new Uri[numSelectedFiles];

                        // Each clip item fills its own slot; if reading one fails, the loop stops
                        // and the remaining slots stay null.
                        for (int i = 0; i < numSelectedFiles; i++) {
                            try {
                                results[i] = clipData.getItemAt(i).getUri();
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                    } else {
                        if (cameraImageUri != null) {
                            results = new Uri[]{cameraImageUri};
                        }
                    }
                }

                // The callback is cleared after one delivery so the next upload request can set
                // its own.
                filePathCallback.onReceiveValue(results);
                this.filePathCallback = null;
            } else {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }

                this.filePathCallback = null;
            }

        }

        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * Sends a writeReply event in the same encoded setInfo form as the other senders. A null
     * message goes out as an empty string, and success goes out as the text true or false.
     */
    public static void sendWriteReply(FileWebViewActivity activity, boolean success, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "writeReply");
            json.put("success", success ? "true" : "false");
            json.put("message", message == null ? "" : message);

        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }

        if (json != null) {
            String url = null;
            try {
                //json 형태의 데이터를 브라우저에 전송할 경우 파라미터 호출시 손상 방지를 위해 인코딩 처리
                url = URLEncoder.encode(json.toString(), "UTF-8");

            } catch (UnsupportedEncodingException e) {
                url = json.toString();
                e.printStackTrace();
            }

            WebView webView = (WebView) activity.findViewById(R.id.wv_contents);
            webView.loadUrl("javascript:setInfo('" + url + "')");
        }
    }


    /**
     * Opens the Uri in whichever app handles ACTION_VIEW, then raises the activity count and sets
     * pendingExternalReturn so onResume lowers it on return. If no app handles the Uri,
     * ActivityNotFoundException is thrown before the count changes.
     */
    public static void openUriExternally(FileWebViewActivity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
        NhWithApp.instance.incrementActivityCount();
        activity.pendingExternalReturn = true;
    }


    /**
     * Builds the request body from the stored user, device and token values plus title, content
     * and a group array keyed by resource strings, marks it encrypted and queues it with the
     * shared retry policy. FileWebViewCallback mode 0 gets the response and mode 1 the error. A
     * JSONException hides the overlay, shows a toast and sends nothing.
     */
    public static void postArticle(final FileWebViewActivity activity, String groups, String title, String content) {
        JSONObject params = new JSONObject();
        JSONArray groupIds = new JSONArray();
        // The groups argument is added as one element, not split.
        groupIds.put(groups);
        try {
            params.put("userId", NhWithApp.userId);
            params.put("deviceId", NhWithApp.deviceId);
            params.put("token", NhWithApp.instance.getStringSetting("token"));

            params.put(activity.getString(R.string.board_item_title), title);
            params.put(activity.getString(R.string.key_group_ids), groupIds);
            params.put(activity.getString(R.string.board_content), content);
            // E2ES
            params.put("encrypted", true);

        } catch (JSONException e) {
            for (int i = 0; i < groupIds.length(); i++) {
                groupIds.remove(i);
            }
            activity.hideOverlay();
            NhWithApp.showToast(activity.getString(R.string.error_device_info));
            e.printStackTrace();
            return;
        }

        FileWebViewCallback successListener = new FileWebViewCallback(activity, 0);
        FileWebViewCallback errorListener = new FileWebViewCallback(activity, 1);

        JsonRequest request = new JsonRequest(1,
                UrlBuilder.build(NhWithApp.apiBaseUrl, activity.getString(R.string.api_message)), params, successListener, errorListener);

        request.setRetryPolicy(NhWithApp.retryPolicy);

        NhWithApp.requestQueue.add(request);
        // release memory
        for (int i = 0; i < groupIds.length(); i++) {
            groupIds.remove(i);
        }
    }


    /**
     * If checkMediaAccess passes, below API 33 ensureStoragePermission decides. From 33 the
     * chooser opens only when image, video and audio reads are all granted; otherwise a rationale
     * dialog appears or the three READ_MEDIA permissions are requested. If checkMediaAccess fails,
     * a camera rationale dialog appears or CAMERA is requested, with the answer arriving in
     * onRequestPermissionsResult.
     */
    public static void ensureMediaPermission(final FileWebViewActivity activity, String mimeType) {
        if (PermissionHelper.checkMediaAccess(activity) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT < 33) {
                // 카메라 및 다중 이미지 파일 선택 저장소 권한 체크
                activity.ensureStoragePermission(mimeType);

            } else if (Build.VERSION.SDK_INT >= 33) {
                // android 13 - 이미지ㆍ미디어ㆍ오디오 권한 체크
                if (ErrorReporter.checkImagesAccess(activity) == PackageManager.PERMISSION_GRANTED
                        && ErrorReporter.checkVideoAccess(activity) == PackageManager.PERMISSION_GRANTED
                        && PermissionHelper.checkAudioAccess(activity) == PackageManager.PERMISSION_GRANTED) {
                    activity.openImageChooser(mimeType);

                } else {
                    // 권한 안내
                    if (PermissionHelper.shouldShowMediaRationale(activity)
                            || PermissionHelper.shouldShowImageRationale(activity)
                            || PermissionHelper.shouldShowAudioRationale(activity)) {
                        // The dialog ends this call; FileChooserCancelListener modes 1 and 2
                        // handle its yes and no buttons.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        String message = activity.getString(R.string.permission_storage);
                        builder.setTitle(activity.getString(R.string.permission_title));
                        builder.setMessage(message);
                        builder.setPositiveButton(activity.getString(R.string.dialog_yes),
                                new FileChooserCancelListener(activity, 1));
                        builder.setNegativeButton(activity.getString(R.string.dialog_no),
                                new FileChooserCancelListener(activity, 2));
                        builder.show();
                        return;
                        // 이미지 권한 요청
                    } else {
                        String manifest = Manifest.permission.READ_MEDIA_AUDIO;
                        String manifest1 = Manifest.permission.READ_MEDIA_IMAGES;
                        String manifest2 = Manifest.permission.READ_MEDIA_VIDEO;
                        String[] permissions = new String[]{manifest, manifest1, manifest2};
                        // The grant or denial comes back through onRequestPermissionsResult under
                        // whatever request code the helper uses.
                        PermissionHelper.requestMediaPermissions(activity, permissions);
                    }
                }
            }

        } else {
            // 카메라 권한 요청
            if (PermissionHelper.shouldShowCameraRationale(activity)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String message = activity.getString(R.string.permission_camera);
                builder.setTitle(activity.getString(R.string.permission_title));
                builder.setMessage(message);
                builder.setPositiveButton(activity.getString(R.string.dialog_yes),
                        new ActionClickListener(activity, activity, 8));
                builder.setNegativeButton(activity.getString(R.string.dialog_no),
                        new FileChooserCancelListener(activity, 3));
                builder.show();

            } else {
                String[] permissions = new String[]{Manifest.permission.CAMERA};
                ErrorReporter.requestPermissions(activity, permissions);
            }
        }
    }


    /**
     * Reports an article outcome to the page. type names the event, such as openArticle_D from
     * request 2001, and a null articleId or content goes out as an empty string.
     */
    public final void sendArticleResult(String content, String type, String articleId, boolean success) {
        JSONObject data = new JSONObject();
        try {
            data.put("type", type);
            data.put("articleId", articleId == null ? "" : articleId);
            data.put("success", success ? "true" : "false");
            data.put("message", content == null ? "" : content);
        } catch (JSONException e) {
            e.printStackTrace();
            data = null;
        }
        if (data == null) {
            return;
        }
        String url = null;
        try {
            //json 형태의 데이터를 브라우저에 전송할 경우 파라미터 호출시 손상 방지를 위해 인코딩 처리
            url = URLEncoder.encode(data.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            url = data.toString();
            e.printStackTrace();
        }
        WebView webView = (WebView) findViewById(R.id.wv_contents);

        webView.loadUrl("javascript:setInfo('" + url + "')");
    }


    /**
     * likeCount is stored as given under likeCnt, so a number stays a JSON number and a string
     * stays a JSON string, while a null value leaves the key out. evaluated goes as a boolean and
     * success as text.
     */
    public final void sendEvaluateResult(boolean success, boolean evaluated, Object likeCount) {
        String url = null;
        JSONObject data = new JSONObject();
        try {
            data.put("type", "evaluate");
            data.put("success", success ? "true" : "false");
            data.put("evaluated", evaluated);
            data.put("likeCnt", likeCount);

        } catch (JSONException e) {
            e.printStackTrace();
            data = null;
        }

        if (data == null) {
            return;
        }

        try {
            //json 형태의 데이터를 브라우저에 전송할 경우 파라미터 호출시 손상 방지를 위해 인코딩 처리
            url = URLEncoder.encode(data.toString(), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            url = data.toString();
            e.printStackTrace();
        }

        WebView webView = (WebView) findViewById(R.id.wv_contents);
        webView.loadUrl("javascript:setInfo('" + url + "')");
    }


    /**
     * Opens the chooser at once when storage access is granted. Otherwise it shows a rationale
     * dialog whose buttons use FileChooserCancelListener modes 4 and 0, or asks for
     * WRITE_EXTERNAL_STORAGE directly.
     */
    public final void ensureStoragePermission(final String mimeType) {
        if (PermissionHelper.checkStorageAccess(this) == PackageManager.PERMISSION_GRANTED) {
            openImageChooser(mimeType);

        } else {
            if (PermissionHelper.shouldShowStorageRationale(this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String message = getString(R.string.permission_storage);
                builder.setTitle(getString(R.string.permission_title));
                builder.setMessage(message);
                builder.setPositiveButton(getString(R.string.dialog_yes),
                        new FileChooserCancelListener(this, 4));
                builder.setNegativeButton(getString(R.string.dialog_no),
                        new FileChooserCancelListener(this, 0));
                builder.show();

            } else {
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                PermissionHelper.requestStoragePermission(this, permissions);
            }
        }
    }

    public final void openImageChooser(final String mimeType) {
        // The camera intent gets an output file only when some app can take a picture, yet it is
        // offered as an initial choice either way.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File storageDir;
            NhWithApp app = NhWithApp.instance;
            // The name is built from crop_img_, the current time to the second in yyyyMMdd_HHmmss
            // form and .jpg.
            String androidFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA).format(new Date());
            String fileName = JsonMapperProvider.concat3("crop_img_", androidFormat, ".jpg");

            // Below API 29 the photo goes under shared external storage, and mkdir creates just
            // one level, so the app root folder is made before the image folder. From 29 the app's
            // own external Pictures folder is used, and mkdirs builds the whole path.
            if (Build.VERSION.SDK_INT < 29) {
                String folderName = app.getString(R.string.nh_with_app_root);
                File externalStorage = new File(Environment.getExternalStorageDirectory(), folderName);
                if (!externalStorage.exists()) {
                    externalStorage.mkdir();
                }

                folderName = app.getString(R.string.nh_with_image_dir);
                storageDir = new File(Environment.getExternalStorageDirectory(), folderName);
                if (!storageDir.exists()) {
                    storageDir.mkdir();
                }
            } else {
                storageDir = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (!storageDir.exists()) {
                    storageDir.mkdirs();
                }
            }

            // Save a file: path for use with ACTION_VIEW intent
            File file = new File(storageDir, fileName);
            Uri fileUri = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(app, "com.brisabex.with.fileprovider", file);

            } else {
                fileUri = Uri.fromFile(file);
            }

            // Kept so onActivityResult can return the camera file when the result carries no data;
            // the write grant lets the camera app save into it.
            this.cameraImageUri = fileUri;
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType(mimeType);

        //다중선택(변경)
        if (multipleSelect == 1) contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        // The chooser lists the content picker with the camera as an extra choice. Request code 1
        // routes its result to the file branch of onActivityResult, and the count and return flag
        // are set as for other outside apps.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePictureIntent});

        startActivityForResult(chooserIntent, 1/*REQUEST_CHOOSE_FILE*/);
        NhWithApp.instance.incrementActivityCount();
        pendingExternalReturn = true;
    }

    /**
     * 보이스 검색 실행
     */
    public final void openVoiceSearch() {
        // Voice search opens with type 2 and voiceSearchDesc in the voice_search_des extra, and
        // request code 9000 brings the outcome back. Unlike the other launches, this one leaves
        // the activity count alone.
        Intent intent = new Intent(this, VoiceSearchActivity.class);
        intent.putExtra("voice_search_type", 2);
        intent.putExtra("voice_search_des", voiceSearchDesc);
        startActivityForResult(intent, 9000);
    }


    /**
     * 외부 앱으로 url 열기
     */
    public final void openExternalUrl(String innerLink) {
        // A null link is ignored. A failed launch is only logged, yet the count is still raised
        // and the flag set, so the next onResume lowers it and the two stay balanced.
        if (innerLink == null) return;

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(innerLink)));

        } catch (IllegalStateException e) {
            e.printStackTrace();

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        NhWithApp.instance.incrementActivityCount();
        pendingExternalReturn = true;
    }


    /**
     * 뒤로 가기 처리
     */
    @Override
    public final void onBackPressed() {
        // With webBackEnabled and closeOnBack, the page gets an @bk event and the screen stays.
        // Otherwise, with webBackEnabled and web history, the WebView goes back one page. Failing
        // both, the screen closes.
        JSONObject json;

        // @bk 가 포함된 경우 웹 뒤로 가기 대신 웹으로 알림
        if (webBackEnabled && closeOnBack) {
            json = new JSONObject();
            try {
                json.put("type", "@bk");
                json.put("success", "true");
            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }

            if (json != null) {
                String url = null;
                try {
                    //json 형태의 데이터를 브라우저에 전송할 경우 파라미터 호출시 손상 방지를 위해 인코딩 처리
                    url = URLEncoder.encode(json.toString(), "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    url = json.toString();
                    e.printStackTrace();
                }
                WebView webView = (WebView) findViewById(R.id.wv_contents);
                webView.loadUrl("javascript:setInfo('" + url + "')");
            }

        } else {
            WebView webView = (WebView) findViewById(R.id.wv_contents);
            if (webBackEnabled && webView.canGoBack()) {
                webView.goBack();
            } else {
                // With no groupId no result is set, so the caller receives the default canceled
                // result.
                if (groupId != null) {
                    Intent intent = new Intent();
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("boardType", boardType);
                    setResult(Activity.RESULT_OK, intent);
                }

                super.onBackPressed();
            }
        }
    }


    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        // Returning true consumes every touch on the loading overlay, so nothing beneath it reacts
        // while it shows; touches on other views fall back to onTouchEvent.
        if (v.getId() == R.id.layout_loading_view) {
            return true;
        }

        return super.onTouchEvent(event);
    }


    @Override
    public void onClick(View view) {
        int itemId = view.getId();
        if (itemId == R.id.btn_exit) {
            // The close task runs 100 ms later through the button's message queue, after the press
            // itself has been handled.
            view.postDelayed(new WebViewTask(this, 0), 100);

        }
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        // An empty grantResult, as when a request is interrupted, counts as a denial in every case
        // below.
        switch (requestCode) {
            // 위치 권한
            case 4:
                // A location denial only shows a toast; a grant needs no action here.
                if (grantResult.length <= 0 || grantResult[0] != PackageManager.PERMISSION_GRANTED) {
                    NhWithApp.showToast(getString(R.string.permission_access_coarse_location_refusal));
                }
                break;

            // Codes 7 and 1 behave the same way. A grant reopens the chooser with pendingMimeType,
            // while a denial answers the page with null, drops the callback and shows the image
            // refusal toast.
            case 7:
                if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingMimeType != null) {
                        openImageChooser(pendingMimeType);
                    }

                } else {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                    }

                    filePathCallback = null;
                    NhWithApp.showToast(getString(R.string.permission_image_refusal));
                }

                break;

            case 1:
                if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingMimeType != null) {
                        openImageChooser(pendingMimeType);
                    }
                } else {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                    }

                    filePathCallback = null;
                    NhWithApp.showToast(getString(R.string.permission_image_refusal));
                }
                break;

            // 카메라 권한
            case 2:
                // A camera grant moves on to the storage check rather than straight to the
                // chooser, following the same order as ensureMediaPermission below API 33.
                if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingMimeType != null) {
                        ensureStoragePermission(pendingMimeType);
                    }

                } else {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                    }

                    filePathCallback = null;
                    NhWithApp.showToast(getString(R.string.permission_camera_refusal));
                }
                break;

            // 음성 권한
            case 3:
                // A voice grant starts voice search right away; a denial only shows a toast.
                if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                    openVoiceSearch();

                } else {
                    NhWithApp.showToast(getString(R.string.permission_voice_refusal));
                }
                break;
        }
    }

}
