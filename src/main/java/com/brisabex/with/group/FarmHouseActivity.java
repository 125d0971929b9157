/*
 * Hosts a WebView that loads either a fixed temp address or a URL from the intent, sending the
 * user id, token and device id as form data, and lets the page download files and attach files
 * from the camera or other apps. A download goes from onDownloadStart through a storage or media
 * permission check that depends on the API level, then to downloadFile, which queues it with the
 * system DownloadManager. If permission is missing, the download is parked in the pending fields
 * and resumed from onRequestPermissionsResult. An attachment goes from openImageChooser to
 * onActivityResult, which hands the picked URIs to filePathCallback. permissionAction tells the
 * permission callback which flow to resume, and awaitingExternalResult pairs each external launch
 * with one activity-count decrement in onResume.
 */
package com.brisabex.with.group;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import app.ui.FontScaleActivity;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;

import app.leave.MultiModeWebViewClient;

import app.work.constraints.WindowInsetsHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.callbacks.GlideRequests;

import app.check.PermissionChecks;

import app.group.tasks.FileChooserChromeClient;
import app.group.tasks.PermissionCheck;
import app.group.tasks.PermissionDialogListener;

import loading.LoadUrlTask;

/**
 * 농가 관련 웹 페이지를 WebView로 보여주는 Activity.
 * 파일 다운로드와 파일 첨부(카메라/앨범)를 지원한다.
 */
public class FarmHouseActivity extends FontScaleActivity implements DownloadListener {
    public static final int DEFAULT_STATE = 0;

    /** 외부 화면(카메라, 파일 선택, 브라우저)을 실행하고 복귀를 기다리는 중인지 여부. */
    public boolean awaitingExternalResult  = false;
    // 권한 요청 후 다시 실행할 다운로드 정보 ---------------------------------------------------------
    public String pendingDownloadUrl           = null;
    /**
     * Saved with pendingDownloadUrl in onDownloadStart before a permission request, because
     * onRequestPermissionsResult gets no download arguments and rebuilds the call from these four
     * fields.
     */
    public String pendingUserAgent             = null;
    public String pendingContentDisposition    = null;
    public String pendingMimeType              = null;

    // 파일 첨부(File Upload) 관련 --------------------------------------------------------------------
    private static final int NO_REQUEST_CODE     = 0;
    /** 파일 선택 화면 및 저장소 권한 요청시 사용되는 값. */
    private static final int REQUEST_CODE_1      = 1;
    /** 파일 접근 권한 요청시 사용되는 값. */
    private static final int REQUEST_CODE_2      = 2;

    /** 권한 허용 후 실행할 작업. 1: 다운로드, 0: 파일 선택, -1: 없음. */
    public int permissionAction = -1;
    /** 뒤로 Back 가능여부. */
    public boolean backNavigationEnabled       = true;
    /**
     * The WebView's pending file-chooser callback; each path in this class that ends a choice
     * answers it once and then sets it to null.
     */
    public ValueCallback          filePathCallback    = null;
    /**
     * A file: URI of the file the camera was asked to write, set by openImageChooser;
     * onActivityResult returns it when the result carries no picked content.
     */
    public String                 photoPath           = null;
    /**
     * MIME filter for the chooser, kept so that a permission grant can reopen openImageChooser
     * with the same filter.
     */
    public String                 pendingAcceptType   = null;
    /**
     * The value 1 adds EXTRA_ALLOW_MULTIPLE to the content picker; any other value leaves it
     * single-select.
     */
    public int                    allowMultipleFiles  = 0;

    /**
     * Activity Result API
     * @param requestCode  [in]
     * @param resultCode   [in]
     * @param intent       [in]
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful result for the chooser code builds URIs; any other code, or a cancel,
        // goes to the else branch, which answers the page with null.
        if(requestCode == REQUEST_CODE_1 && resultCode == Activity.RESULT_OK) {
            final ValueCallback callback = filePathCallback;
            if(callback != null) {
                // The cases are tried in order: a data string means one picked item; a null intent
                // means the camera wrote to photoPath; otherwise ClipData holds a multi-select,
                // and without ClipData the photo path is the fallback. If no source gives a URI,
                // results stays null and the page receives no file.
                Uri[] results = null;
    
                // Check that the response is a good one
                if((intent != null) && (!TextUtils.isEmpty(intent.getDataString()))) {
                    final String dataString = intent.getDataString();
                    if(dataString != null) {
                            results = new Uri[] {Uri.parse(dataString)};
                    }
                } else {
                    if(intent == null) {
                        // If there is not data, then we may have taken a photo
                        if (photoPath != null) {
                            results = new Uri[] {Uri.parse(photoPath)};
                        }
                    } else {
                        // Example: picking two images with multiple selection gives no data string
                        // but a ClipData of 2 items, so results becomes a two-element array of
                        // their URIs.
                        final ClipData clipData = intent.getClipData();
                        if (clipData != null) {
                            final int numSelectedFiles = clipData.getItemCount();
                            results = new Uri[numSelectedFiles];
                            try {
                                for (int i = 0; i < numSelectedFiles; i++) {
                                    results[i] = clipData.getItemAt(i).getUri();
                                }
                            } catch (IndexOutOfBoundsException iOOBE) {
                                iOOBE.printStackTrace();
                            }
                        } else {
                            if (photoPath != null) {
                                results = new Uri[] {Uri.parse(photoPath)};
                            }
                        }
                    }
                }
                
                // 선택 결과를 WebView에 전달한다.
                callback.onReceiveValue(results);
                // Cleared after the answer so that the next file input starts with a fresh
                // callback.
                filePathCallback = null;
            } else {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        } else {
            // Cancelled or unrelated results still answer a pending callback with null, so the
            // page's file input is not left waiting.
            if(filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = null;
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * The back button will simply take the application to the previous view if possible instead of completing it immediately.
     */
    @Override
    public final void onBackPressed() {
        final WebView wvContents = findViewById(R.id.wv_contents);
        // Goes back through the page history first; the activity handles back itself only when
        // back navigation is disabled or there is no history.
        if (backNavigationEnabled && wvContents.canGoBack()) {
            wvContents.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings({"deprecation", "SetJavaScriptEnabled"})
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farm_house);

        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // FLAG_SECURE옵션은 현재 Window가 스크린샷이나 화면녹화시에 표시되지 않도록 하는 기능.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // API 35 이상에서는 상태바 높이의 View를 DecorView 위에 추가해 상태바 색을 표시한다.
            WindowInsetsHelper.disableDecorFitsSystemWindows(window);
            // The system status bar height is looked up by name; if it is missing, the id is 0 and
            // the coloured strip gets height 0.
            final int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            final int statusBarHeight = statusBarId > 0 ? getResources().getDimensionPixelSize(statusBarId) : 0;
            View view = new View(this);
            int statusBarColor = ContextCompat.getColor(this, R.color.status_bar_color);
            view.setBackgroundColor(statusBarColor);
            ViewGroup.LayoutParams viewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            ((FrameLayout.LayoutParams) viewParams).gravity = Gravity.TOP;
            // The strip is added to the decor view's FrameLayout with TOP gravity, so it sits
            // under the status bar that edge-to-edge drawing now overlaps.
            FrameLayout rootView = ((FrameLayout)window.getDecorView());
            rootView.addView(view, viewParams);
        } else {
            // Before API 35 the window colours the status bar directly.
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));
        }

        final Intent intent = getIntent();
        // The extra keys come from string resources, so the sender must use the same keys. isTemp
        // wins over url: when isTemp is true the fixed temp address loads and url is ignored; when
        // neither is set, nothing is loaded.
        final boolean isTemp   = intent.getBooleanExtra(getString(R.string.farm_temp  ), false);
        final boolean isFarmer = intent.getBooleanExtra(getString(R.string.farmer), false);
        final String url = intent.getStringExtra(getString(R.string.recommend_url));

        // The body for the temp page carries only this one pair, with the key from resources and
        // NhWithApp.userId as the value.
        final String id = getString(R.string.farm_with_id) + "=" + NhWithApp.userId;

        final WebView wvContents = findViewById(R.id.wv_contents);
        // Colour 0 is fully transparent, so the layout behind shows until the page paints.
        wvContents.setBackgroundColor(0);

        wvContents.setWebChromeClient(new FileChooserChromeClient(this, 0));
        wvContents.setWebViewClient(new MultiModeWebViewClient(this, 5));
        // Routes downloads started by the page to this activity's onDownloadStart.
        wvContents.setDownloadListener(this);

        // --------------------------------------------------------------------------
        // WebView 세팅.
        // --------------------------------------------------------------------------
        final WebSettings webSettings = wvContents.getSettings();
        webSettings.setDomStorageEnabled(true);
        // JavaScript and DOM storage are both on, so the page can run scripts and keep local
        // storage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        // File and content access let the page read file: and content: URIs, including those
        // returned by the chooser.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDisplayZoomControls(false);
        // Text zoom is fixed at 100 percent, so page text stays at the size the page sets.
        webSettings.setTextZoom(100);
        // With no cache, every load goes to the network; together with the clearing below, the
        // page starts without data from earlier sessions.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Appends a trailing token to the default user agent on every request from this WebView.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " nhwith");
        wvContents.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 이전 웹 데이터 모두 삭제
        wvContents.clearHistory();
        // Clears form data and the cache as well as the history.
        wvContents.clearFormData();
        wvContents.clearCache(true);
        // 화면 종류에 따라 POST 데이터를 구성해 페이지를 불러온다.
        if (isTemp) {
            runOnUiThread(new LoadUrlTask(this, id, "https://farmhouse.example:8102/temp", 3, false));
        } else if(url != null) {
            if(isFarmer) {
                // Form body for farmers. Example with key K and user u1:
                // K=u1&CHANNEL=FARMER&tk=<token>&did=<device id>. The values are joined as they
                // are, without URL encoding.
                final String postData = getString(R.string.farm_with_id) + '=' + NhWithApp.userId + "&CHANNEL=FARMER&" + "tk=" + NhWithApp.instance.getStringSetting("token") + "&did=" + NhWithApp.deviceId;
                runOnUiThread(new LoadUrlTask(this, postData, url, 3, false));
            } else {
                // The same body without the CHANNEL pair.
                final String postData = getString(R.string.farm_with_id) + '=' + NhWithApp.userId + "&tk=" + NhWithApp.instance.getStringSetting("token") + "&did=" + NhWithApp.deviceId;
                runOnUiThread(new LoadUrlTask(this, postData, url, 3, false));
            }
        }

        backNavigationEnabled = true;

        // 로딩 화면 ---------------------------------------------------------
        overlay = findViewById(R.id.layout_loading_view);
        // The loading overlay uses this activity as its touch listener, so onTouch can swallow
        // touches on it while it is shown.
        overlay.setOnTouchListener(this);
        final ImageView imageView = findViewById(R.id.iv_loading);
        try {
            ((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(new DrawableImageViewTarget(imageView));
        } catch(final IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        // ---------------------------------------------------------
    }

    /**
     * Screen finished: alive to dead.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Form data, cache and history are wiped before destroy() so nothing from this session
        // stays in the WebView; after destroy() the WebView must not be used.
        final WebView wv = findViewById(R.id.wv_contents);
        if(wv != null) {
            wv.clearFormData();
            wv.clearCache(true);
            wv.clearHistory();
            wv.removeAllViews();
            wv.destroy();
        }
        // Resets the flow markers to their no-action values.
        permissionAction = -1;
        backNavigationEnabled = false;
    }

    /**
     * 파일 다운로드 작업 시작.
     * Android 6.0 이상에서는 저장소 권한을 확인한 뒤 다운로드한다.
     */
    @Override
    public final void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimeType, long contentLength) {
        // 동적 권한 확인이 필요 없는 버전에서는 바로 다운로드한다.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            downloadFile(url, userAgent, contentDisposition, mimeType);
            return;
        }
        // Marks the download flow before any check, so that a later grant replays the parked
        // download.
        permissionAction = REQUEST_CODE_1;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // API 23 to 27: checks the write storage permission. If it is missing, the arguments
            // are parked and the code either explains first or requests the permission with code
            // 1.
            if(PermissionChecks.checkWriteStoragePermission(this) != PackageManager.PERMISSION_GRANTED) {
                // 권한 허용 후 다시 다운로드하기 위해 정보를 저장해 둔다.
                pendingDownloadUrl  = url;
                pendingUserAgent    = userAgent;
                pendingContentDisposition = contentDisposition;
                pendingMimeType     = mimeType;
                if(PermissionChecks.shouldShowWriteStorageRationale(this)) {
                    showStoragePermissionDialog();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_1);
                }
            } else {
                downloadFile(url, userAgent, contentDisposition, mimeType);
            }
        } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // API 28 to 32: checked with checkStoragePermission, but the request still asks for
            // WRITE_EXTERNAL_STORAGE under code 1.
            if(PermissionChecks.checkStoragePermission(this) != PackageManager.PERMISSION_GRANTED) {
                pendingDownloadUrl  = url;
                pendingUserAgent    = userAgent;
                pendingContentDisposition = contentDisposition;
                pendingMimeType     = mimeType;
                if(PermissionChecks.shouldShowStorageRationale(this)) {
                    showStoragePermissionDialog();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_1);
                }
            } else {
                downloadFile(url, userAgent, contentDisposition, mimeType);
            }
        } else {
            // Android 13 이상: 미디어(오디오, 이미지, 비디오) 읽기 권한을 확인한다.
            if(PermissionChecks.checkAudioPermission(this) != PackageManager.PERMISSION_GRANTED
                || PermissionChecks.checkImagesPermission(this) != PackageManager.PERMISSION_GRANTED
                || PermissionChecks.checkVideoPermission(this) != PackageManager.PERMISSION_GRANTED
            ) {
                pendingDownloadUrl  = url;
                pendingUserAgent    = userAgent;
                pendingContentDisposition = contentDisposition;
                pendingMimeType     = mimeType;
                // Any one of the three rationale flags is enough to show the explanation dialog
                // instead of the system prompt.
                if(PermissionChecks.shouldShowAudioRationale(this) ||
                        PermissionCheck.shouldShowReadImagesRationale(this) ||
                        PermissionChecks.shouldShowVideoRationale(this)) {
                    showStoragePermissionDialog();
                } else {
                    // Code 7 is handled in onRequestPermissionsResult together with code 1.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}, 7);
                }
            } else {
                downloadFile(url, userAgent, contentDisposition, mimeType);
            }
        }
    }

    /**
     * Callback for the result of requesting permissions.
     * @param requestCode  [in]
     * @param permissions  [in]
     * @param grantResults [in]
     */
    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode) {
            case REQUEST_CODE_1: // 저장소 권한 요청한 경우.
            case 7: { // 미디어 권한 요청한 경우, API 33 이후
                // Only the first grant result is read, so for code 7 the audio permission alone
                // decides whether the action resumes.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // allowed the permission.
                    switch(permissionAction) {
                        // Here REQUEST_CODE_1 stands for the download flow set in onDownloadStart,
                        // not for a request code.
                        case REQUEST_CODE_1: {
                            // Download 작업인 경우 다시 Download를 실행한다.
                            if(pendingDownloadUrl != null) {
                                // Replays the parked download with the saved arguments.
                                downloadFile(pendingDownloadUrl, pendingUserAgent, pendingContentDisposition, pendingMimeType);
                            }
                            break;
                        }
                        // The value 0 selects the file-chooser flow.
                        case NO_REQUEST_CODE: {
                            // 파일 선택 요청인 경우
                            if(pendingAcceptType != null) {
                                openImageChooser(pendingAcceptType);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                } else {
                    // A denial ends any pending file choice with null before the toast.
                    if(filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                    }
                    filePathCallback = null;
                    // Shows a toast guide about permission.
                    NhWithApp.showToast(getString(R.string.permission_file_refusal));
                }
                break;
            }
            // Code 2 is a first permission step for the chooser. After it is granted, the write
            // storage permission is checked as a second step, and the chooser opens only when both
            // are held.
            case REQUEST_CODE_2: {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(pendingAcceptType != null) {
                        if(PermissionChecks.checkWriteStoragePermission(this) == PackageManager.PERMISSION_GRANTED) {
                            openImageChooser(pendingAcceptType);
                        } else if(PermissionChecks.shouldShowWriteStorageRationale(this)) {
                            showStoragePermissionDialog();
                        } else {
                            // Without a rationale to show, the storage permission is requested
                            // again directly.
                            PermissionChecks.requestStoragePermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE });
                        }
                    }
                } else {
                    // 처리 결과를 WebView에 바로 반환한다.
                    if(filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                    }
                    filePathCallback = null;
                    // A denial answers the page with no file and then calls the app-level denial
                    // handler.
                    NhWithApp.instance.onCameraPermissionDenied();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 화면 복귀시 처리.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // Only returns from a launch made by openImageChooser or openExternalUri lower the app's
        // activity count, once for each launch.
        if(awaitingExternalResult) {
            NhWithApp.instance.decrementActivityCount();
            awaitingExternalResult = false;
        }
        ((WebView) findViewById(R.id.wv_contents)).onResume();
    }

    /**
     * User Touch Listener.
     * @param v     [in]
     * @param event [in]
     * @return boolean value.
     */
    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        final int vId = v.getId();
        // 로딩 화면은 터치 이벤트를 소비한다.
        if(vId == R.id.layout_loading_view) {
            return true;
        }
        // Other views fall back to the activity's own touch handling.
        return super.onTouchEvent(event);
    }

    /**
     * Downloads a file to the external storage.
     * @param url                the URL of the file to download
     * @param userAgent          the user agent for the request
     * @param contentDisposition the content disposition of the file
     * @param mimeType           the MIME type of the file
     */
    public final void downloadFile(String url, String userAgent, String contentDisposition, String mimeType) {
        // A null URL is ignored without any feedback.
        if (url == null) return;
        
        DownloadManager.Request request;
        try {
            // DownloadManager.Request rejects URIs that are not http or https with
            // IllegalArgumentException, so such links are dropped here.
            request = new DownloadManager.Request(Uri.parse(url));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return;
        }
        
        // Decode the contentDisposition.
        try {
            // Percent-decodes the header so guessFileName sees a readable name; for example,
            // filename=report%20final.pdf becomes report final.pdf.
            contentDisposition = URLDecoder.decode(contentDisposition, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If decoding fails, the raw header is kept.
            e.printStackTrace();
        }
        
        // guessFileName takes the name from the disposition and falls back to the URL and the MIME
        // type.
        final String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        request.setMimeType(mimeType);
        // The WebView's cookies for this URL are forwarded, so the DownloadManager request carries
        // the same session as the page.
        final String cookie = CookieManager.getInstance().getCookie(url);
        request.addRequestHeader("cookie", cookie);
        request.addRequestHeader("User-Agent", userAgent);
        request.setDescription(getString(R.string.file_download_title));
        request.setTitle(fileName);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file is saved under the public Downloads folder with the guessed name, and a
        // notification is shown when it finishes.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        
        final DownloadManager dm = (DownloadManager) getSystemService(Activity.DOWNLOAD_SERVICE);
        // The toast is shown only when the request was enqueued.
        if (dm != null) {
            dm.enqueue(request);
            NhWithApp.showToast(getString(R.string.file_download_title));
        }
    }

    /**
     * Shows a dialog to ask the user to grant storage permission.
     */
    public final void showStoragePermissionDialog () {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setTitle(getString(R.string.permission_title));
        builder.setMessage(getString(R.string.permission_storage));
        builder.setPositiveButton(getString(R.string.dialog_yes), new PermissionDialogListener(this, 1));
        builder.setNegativeButton(getString(R.string.dialog_no), new PermissionDialogListener(this, 2));
        // The dialog's buttons pass control to PermissionDialogListener; this method itself
        // requests nothing.
        builder.show();
    }

    /**
     * Opens the image chooser.
     * @param acceptType the type of file to accept
     */
    public final void openImageChooser(final String acceptType) {
        // 파일 선택을 위해 카메라/갤러리 목록을 열어 줌
        final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera option is prepared only if some app handles image capture.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // 카메라가 있는 경우 촬영 이미지를 저장할 파일 경로를 만든다.
            final File pictureResultDefaultDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // Photos go to an app-specific Pictures subfolder, created on demand.
            final File photoCustomDir = new File(pictureResultDefaultDir, "nhwith");
            if (!photoCustomDir.exists()) {
                photoCustomDir.mkdirs();
            }
            final Locale pictureResultDefaultLocale = Locale.getDefault();
            final SimpleDateFormat pictureResultDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", pictureResultDefaultLocale);
            // The name uses a yyyyMMdd_HHmmss timestamp, so two shots taken in the same second get
            // the same name.
            final String imageFileName = String.format("%swith_image_%s.jpg", photoCustomDir + File.separator, pictureResultDateFormat.format(new Date()));
            final File photoFile = new File(imageFileName);
            // Stored with a file: prefix so that onActivityResult can parse it straight into a
            // URI.
            photoPath = "file:" + photoFile.getAbsolutePath();

            // 만든 파일 경로의 Uri 값을 전달
            final Uri imageUri = FileProvider.getUriForFile(this, "com.brisabex.with.fileprovider", photoFile);
            // The camera writes through a FileProvider content URI. The authority string must
            // match the provider declared for the app, or getUriForFile throws.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // The write grant lets the camera app write to that URI.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            takePictureIntent.putExtra("PhotoPath", photoPath);
        }
        
        final Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType(acceptType);
        // Multiple selection is switched on only when allowMultipleFiles is exactly 1.
        if(allowMultipleFiles == 1) {
            contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        
        // The camera intent is offered next to the content picker as an extra chooser entry.
        final Intent[] intentArray = new Intent[]{ takePictureIntent };
        
        final Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        
        // Uses REQUEST_CODE_1 so that onActivityResult takes the branch that builds URIs.
        startActivityForResult(chooserIntent, REQUEST_CODE_1);
        // Each increment is matched by one decrement in onResume when this activity comes back.
        NhWithApp.instance.incrementActivityCount();
        awaitingExternalResult = true;
    }

    /**
     * Static helper that opens a URI in whatever app handles ACTION_VIEW and marks the activity as
     * waiting, so its next onResume lowers the count raised here.
     */
    public static void openExternalUri(final FarmHouseActivity activity, final Uri uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        NhWithApp.instance.incrementActivityCount();
        activity.awaitingExternalResult = true;
    }
}
