/*
 * Scans QR and CODE_39 barcodes with the camera, or takes a code from an attendance deep link, and
 * turns a code the server has verified into navigation. onCreate wires up the scanner, the two
 * tabs and the loading overlay. onResume and checkCameraPermission resume the scanner only once
 * camera permission exists, and only while the scan layout is visible. The static helpers post
 * Volley requests whose callbacks are QRCodeHolder instances bound to this activity.
 * handleScanResult splits a verified "groupId/contentId" value and opens a web link, a group
 * screen or a post. The two tabs share a touch lock kept in NhWithApp static fields, so only one
 * tab press is tracked at a time.
 */
package com.brisabex.with.more;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AlertDialog;

import app.callbacks.ActionClickListener;
import app.callbacks.GlideRequests;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.group.GroupActivity;
import com.brisabex.with.group.GroupTweetActivity;
import com.brisabex.with.posts.FileWebViewActivity;
import com.brisabex.with.posts.PostViewActivity;

import app.db.WithDatabase;

import app.leave.DialogClickListener;

import app.handlers.QRCodeHolder;
import app.handlers.QrActionRunnable;

import app.work.constraints.WindowInsetsHelper;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.zxing.client.android.BeepManager;

import util.UrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import app.message.PermissionHelper;

import app.task2.DispatchTask;

import app.ui.FontScaleActivity;

public class QRCodeActivity extends FontScaleActivity
        implements View.OnClickListener, View.OnTouchListener {
    public static final int DEFAULT_MODE = 0;
    public View scannerTab = null;
    public View listTab = null;
    public View scanLayout = null;
    public View scanListLayout = null;
    public ListView scanListView = null;
    public View loadingLayout = null;
    public DecoratedBarcodeView barcodeScanner = null;
    public List<BarcodeFormat> barcodeFormats = null;
    public BeepManager loader = null;
    /**
     * Raw list holding scan results; onDestroy clears it and sets it to null.
     */
    public ArrayList scanResults = null;
    /**
     * Filled only from the "qrcode" query parameter of an attendance deep link. When it is
     * non-null at the end of onCreate, the loading overlay is shown and QrActionRunnable mode 0 is
     * posted.
     */
    public String qrCodeValue = null;
    public String scheme = null;
    public String lastValue = null;
    /**
     * Set on every handleScanResult call from the local database. It is null when the group id is
     * not stored there, and that case shows the group_info_error toast.
     */
    public GroupItem selectedGroup = null;

    // 카메라와 연동 관리
    public final QRCodeHolder cameraCallback = new QRCodeHolder(this, 4);

    /*
     * 서버에서 바코드 값을 검증 받는다
     */
    public static void requestQrCodeRead(QRCodeActivity act, String code) {
        // The POST body carries the app-wide user id, device id, the stored token and the raw
        // scanned code.
        JSONObject request = new JSONObject();
        try {
            request.put("userId", NhWithApp.userId);
            request.put("deviceId", NhWithApp.deviceId);
            request.put("token", NhWithApp.instance.getStringSetting("token"));
            request.put("qrcode", code);
        } catch (JSONException e) {
            e.printStackTrace();
            request = null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            request = null;
        }

        String url = UrlBuilder.build(NhWithApp.apiBaseUrl, act.getString(R.string.api_qr_code_read));
        // Method 1 is Volley's POST. Holders 0 and 1 are the success and error listeners, both
        // bound to act so the response can update this screen.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                1,
                url,
                request,
                new QRCodeHolder(act, 0),
                new QRCodeHolder(act, 1));
        // Uses the app-wide retry policy and request queue, so this call follows the same timeout
        // and retry rules as other API calls.
        jsonRequest.setRetryPolicy(NhWithApp.retryPolicy);
        NhWithApp.requestQueue.add(jsonRequest);
    }

    /*
     * 검증된 바코드에 따라서 링크에 따라 처리한다
     */
    public static void handleScanResult(QRCodeActivity act, String result) {
        // Expects a value of the form "groupId/contentId" and splits it at the first slash. For
        // example, "G7/abc" gives groupId "G7" and contentId "abc", and "G7/a/b" gives contentId
        // "a/b".
        int slashPos = result.indexOf("/");
        String groupId = result.substring(0, slashPos);
        String contentId = result.substring(slashPos + 1);

        // Tells the main screen about the external view, as onBackPressed does, then runs only the
        // base back handling so the broadcast is not sent twice.
        if (!NhWithApp.upgradeRequired) {
            Intent intent = new Intent("com.brisabex.with.EXTERNAL_VIEW_MAIN");
            intent.setPackage(act.getPackageName());
            act.sendBroadcast(intent);
        }
        act.callSuperOnBackPressed();

        act.selectedGroup = WithDatabase.getInstance(act).getGroup(groupId);
        // A stored group with no direct URL also gets DispatchTask mode 22 for its id, posted 20
        // ms later on the loading view, alongside the navigation below.
        if (act.selectedGroup != null && ((act.selectedGroup.directUrl == null) || (act.selectedGroup.directUrl.length() == 0))) {
            act.loadingLayout.postDelayed(new DispatchTask(act, 22, groupId), 20L);
        }
        // The content id length picks the target. Fewer than 36 characters opens the group itself
        // (its link or its board), while 36 or more is treated as a post id and opens
        // PostViewActivity.
        if (contentId.length() < 36) {
            Intent intent = null;
            if (act.selectedGroup != null) {
                if (act.selectedGroup.directUrl != null && act.selectedGroup.directUrl.length() > 0) {
                    String openUrl = null;
                    boolean isWebSec = true;
                    if (act.selectedGroup.directUrl.contains("@nv")) {
                        // 외부 링크 헤더 표시 없음 플래그
                        openUrl = act.selectedGroup.directUrl.replace("@nv", "");
                        isWebSec = false;
                    } else {
                        openUrl = act.selectedGroup.directUrl;
                    }
                    // Links ending in either PDF suffix string are not opened directly. The PDF
                    // viewer URL goes in recommend_url, and the user query plus "&file=" and the
                    // URL-encoded link go as post data.
                    if (openUrl.endsWith(act.getString(R.string.attach_file_pdf)) || openUrl.endsWith(
                                    act.getString(R.string.attach_file_pdf_upcase))) {
                        StringBuilder query = new StringBuilder();
                        query.append(NhWithApp.instance.buildUserQuery(null));
                        query.append("&file=");
                        query.append(NhWithApp.urlEncode(openUrl));
                        intent = new Intent(act, FileWebViewActivity.class);
                        intent.putExtra(act.getString(R.string.recommend_url), act.getString(R.string.format_pdf_view_url));
                        intent.putExtra(act.getString(R.string.recommend_url_post_data), query.toString());
                        intent.putExtra(act.getString(R.string.web_header_view), isWebSec);
                        try {
                            act.startActivity(intent);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        query.delete(0, query.length());
                    } else {
                        if (openUrl.startsWith("opens")) {
                            // "opens" 로 시작하면 https 링크로 바꿔 외부 브라우저로 연다.
                            openUrl = openUrl.replaceFirst("opens", "https");
                            act.openUrl(openUrl);
                        } else if (openUrl.startsWith("open")) {
                            // "open" 으로 시작하면 http 링크로 바꿔 외부 브라우저로 연다.
                            openUrl = openUrl.replaceFirst("open", "http");
                            act.openUrl(openUrl);
                        } else {
                            // Any "@info" form sends the user query built by buildUserQuery. Every
                            // "@infog" link also contains "@info", so it is handled inside this
                            // branch.
                            if (openUrl.contains("@info")) {
                                String postData = NhWithApp.instance.buildUserQuery(null);
                                // @info 형식은 사용자 정보를 함께 전달하여 연다.
                                intent = new Intent(act, FileWebViewActivity.class);
                                // A trailing "@info" (5 characters) is cut off and the user query
                                // travels separately as post data.
                                if (openUrl.endsWith("@info")) {
                                    intent.putExtra(act.getString(R.string.recommend_url), openUrl.substring(0, openUrl.length() - 5));
                                    intent.putExtra(act.getString(R.string.recommend_url_post_data), postData);
                                } else if (openUrl.endsWith("@infog")) {
                                    intent.putExtra(act.getString(R.string.recommend_url),
                                            openUrl.substring(0, openUrl.length() - 6) + "?" + postData);
                                } else if (openUrl.contains("@infog")) {
                                    // An "@infog" in the middle splits the link. The text before
                                    // it, the user query and the text after its 6 characters are
                                    // combined through the format_url_direct pattern.
                                    int postDataIndex = openUrl.indexOf("@infog");
                                    String url = String.format(act.getString(R.string.format_url_direct),
                                            openUrl.substring(0, postDataIndex), postData, openUrl.substring(postDataIndex + 6));
                                    intent.putExtra(act.getString(R.string.recommend_url), url);
                                } else {
                                    // Any other "@info" position has every "@info" removed, and
                                    // the query goes as post data.
                                    intent.putExtra(act.getString(R.string.recommend_url), openUrl.replace("@info", ""));
                                    intent.putExtra(act.getString(R.string.recommend_url_post_data), postData);
                                }
                            } else {
                                // Plain links open in WebLinkActivity without user data.
                                intent = new Intent(act, WebLinkActivity.class);
                                intent.putExtra(act.getString(R.string.recommend_url), openUrl);
                            }
                            // Both web screens get the banner_detail_view title and the header
                            // flag decided by the "@nv" check above.
                            intent.putExtra(act.getString(R.string.key_user_name), act.getString(R.string.banner_detail_view));
                            intent.putExtra(act.getString(R.string.web_header_view), isWebSec);
                            try {
                                act.startActivity(intent);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // WLOG 게시판은 타임라인 화면, 이외는 그룹 화면
                    if (act.selectedGroup.boardType.equals("WLOG")) {
                        intent = new Intent(act, GroupTweetActivity.class);
                    } else {
                        intent = new Intent(act, GroupActivity.class);
                    }

                    // Group screens need only the group id. Request code 0x1F41 keeps their result
                    // apart from the post view, which uses 0x1F40.
                    intent.putExtra("groupId", groupId);
                    try {
                        act.startActivityForResult(intent, 0x1F41);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                NhWithApp.showAppToast(act.getString(R.string.group_info_error));
            }
        } else {
            // 게시글 상세 조회
            if (act.selectedGroup != null) {
                // Post detail gets the group id, the board type of the stored group and the full
                // content id as the article id. qrInUse is "1" to mark that the post was opened
                // from a scan.
                Intent intent = new Intent(act, PostViewActivity.class);
                intent.putExtra("groupId", groupId);
                intent.putExtra("boardType", act.selectedGroup.boardType);
                intent.putExtra("articleId", contentId);
                intent.putExtra("qrInUse", "1");
                try {
                    act.startActivityForResult(intent, 0x1F40);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                NhWithApp.showAppToast(act.getString(R.string.group_info_error));
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        // 0x2000 is the value of WindowManager.LayoutParams.FLAG_SECURE.
        int time = 0x2000;
        // 화면 이미지를 저장하거나 공유할 수 없도록 화면을 캡쳐할 수 없도록 한다.
        getWindow().addFlags(time);

        Window window = getWindow();
        // From API 35 the window draws behind the system bars. A plain view as tall as the status
        // bar is added to the top of the decor view to paint the status bar colour.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowInsetsHelper.disableDecorFitsSystemWindows(window);
            int result = 0;
            // The system "status_bar_height" dimension is looked up by name. If it is not found,
            // result stays 0 and the added view has zero height.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
            View statusBarView = new View(this);
            statusBarView.setBackgroundColor(
                    ContextCompat.getColor(this, R.color.status_bar_color));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    result
            );
            params.gravity = Gravity.TOP;
            FrameLayout decorView = (FrameLayout) window.getDecorView();
            decorView.addView(statusBarView, params);
        } else {
            // Below API 35 the status bar colour is set on the window directly.
            window.setStatusBarColor(
                    ContextCompat.getColor(this, R.color.status_bar_color));
        }

        // onResume 에서 권한 체크하여 시작한다
        qrCodeValue = null;
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // A launch without a data URI may carry a title extra for the header.
        if (uri == null) {
            String title = intent.getStringExtra(getString(R.string.board_item_title));
            if (title != null) {
                ((TextView)findViewById(R.id.tv_title)).setText(title);
            }
        } else {
            // Only the "attendance" scheme is read. Any other scheme leaves qrCodeValue null and
            // the default title in place.
            scheme = intent.getScheme();
            // 스킴을 체크한다.
            if ("attendance".equals(scheme)) {
                try {
                    // 값들을 추출한다.
                    qrCodeValue = uri.getQueryParameter("qrcode");
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
                ((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.more_qr_code));
            }
        }

        barcodeScanner = (DecoratedBarcodeView)findViewById(R.id.zxing_barcode_scanner);
        // Only QR_CODE and CODE_39 are decoded; other barcode formats are ignored by the decoder
        // factory.
        barcodeFormats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);

        // BarcodeView 에 인식할 바코드 형식을 설정합니다.
        barcodeScanner.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(barcodeFormats));

        // 한 번만 인식하도록 콜백을 설정하고 디코딩을 시작합니다.
        barcodeScanner.decodeContinuous(cameraCallback);

        // "loader" holds the BeepManager created for this activity.
        loader = new BeepManager(this);
        loadingLayout = findViewById(R.id.layout_loading_view);
        loadingLayout.setOnTouchListener(this);
        ImageView iv = (ImageView)findViewById(R.id.iv_loading);
        DrawableImageViewTarget imgViewTarget = new DrawableImageViewTarget(iv);
        // Glide.with is cast to the app's GlideRequests so its loadLoadingPlaceholder request can
        // fill the loading image.
        try {
            ((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(imgViewTarget);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        View btnBack = findViewById(R.id.btn_exit);
        btnBack.setOnClickListener(this);
        btnBack.setOnTouchListener(this);

        scannerTab = findViewById(R.id.layout_scanner);
        scannerTab.setOnTouchListener(this);
        scannerTab.setOnClickListener(this);
        // The scanner tab starts selected, and the scanner runs only while scanLayout is visible.
        scannerTab.setSelected(true);
        listTab = findViewById(R.id.layout_list);
        listTab.setOnTouchListener(this);
        listTab.setOnClickListener(this);

        scanLayout = findViewById(R.id.layout_qr_code_scan);
        scanListLayout = findViewById(R.id.layout_qr_code_scan_list);
        scanListView = (ListView)findViewById(R.id.list_qr_code_scan);
        scanListView.setOnTouchListener(this);

        // Posting the runnable, instead of running it here, lets it run on the main thread after
        // onCreate has returned and the overlay is visible.
        if (qrCodeValue != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            scannerTab.postDelayed(new QrActionRunnable(this, 0), 20L);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops references to the results list, scanner, formats, code and beep manager once the
        // activity is destroyed.
        if (scanResults != null) {
            scanResults.clear();
            scanResults = null;
        }
        barcodeScanner = null;
        barcodeFormats = null;
        qrCodeValue = null;
        loader = null;
    }

    @Override
    public final void onPause() {
        // 상위 onPause를 호출합니다.
        super.onPause();
        // 뷰가 visible 상태일 때만 pause 로직을 수행합니다.
        if (scanLayout.getVisibility() == View.VISIBLE) {
            // Pausing only when the scan layout is visible matches every resume() call in this
            // activity, which checks the same condition.
            barcodeScanner.pause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // API레벨 23 미만인 경우
        if (Build.VERSION.SDK_INT < 23) {
            if (scanLayout.getVisibility() == View.VISIBLE) {
                // Before API 23, camera permission is granted at install time, so the scanner can
                // resume without a runtime check.
                barcodeScanner.resume();
            }
        } else {
            // API레벨 23 이상은 카메라 퍼미션이 있는지 체크하고 없으면 퍼미션을 요청합니다.
            checkCameraPermission();
        }
    }

    /**
     * 카메라 퍼미션
     * API 레벨 23 이상부터 런타임 퍼미션이 필요
     */
    public final void checkCameraPermission() {
        // 퍼미션이 없는 경우
        if (PermissionHelper.getCameraPermissionState(this) != PackageManager.PERMISSION_GRANTED) {
            // 이전에 퍼미션 요청이 거부된 경우 안내 대화 상자를 보여준다.
            if (PermissionHelper.shouldShowRationale(this)) {
                // The rationale dialog is shown only after an earlier denial. Its yes button uses
                // ActionClickListener mode 5 and its no button uses DialogClickListener mode 4.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(getString(R.string.permission_title));
                dialogBuilder.setMessage(getString(R.string.permission_camera));
                // 확인 버튼 구성
                dialogBuilder.setPositiveButton(getString(R.string.dialog_yes), new ActionClickListener(this, this, 5));
                // 취소 버튼 구성
                dialogBuilder.setNegativeButton(getString(R.string.dialog_no), new DialogClickListener(this, 4));
                Dialog prohibitDialog = dialogBuilder.create();
                prohibitDialog.show();
            } else {
                // 카메라 권한을 요청한다.
                PermissionHelper.requestPermissions(this, new String[] {
                        Manifest.permission.CAMERA
                });
            }
        } else {
            // 이미 권한이 허용된 경우 스캐너를 다시 시작한다.
            if (scanLayout.getVisibility() == View.VISIBLE) {
                // With permission already granted, this is the normal resume path for API 23 and
                // above.
                barcodeScanner.resume();
            }
        }
    }

    /**
     * 권한 요청 결과 반환에 따른 처리
     *
     * @param requestCode : 권한 요청 타입
     * @param permissions : 요청하려는 권한 목록
     * @param grantResults : 권한 요청에 따른 응답 상태
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for request code 2 are handled here; other codes get just the base
        // handling.
        if (requestCode == 2) {
            // 권한 요청을 허용한 경우: 스캐너 시작
            // 권한 요청을 거절한 경우: 안내 메시지 표시
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 이 기능 구현상에서 필요한 권한이 모두 허용된 상태에서 실행할 부분
                if (scanLayout.getVisibility() == View.VISIBLE) {
                    // An empty grantResults array, which can occur when the request is
                    // interrupted, falls to the refusal toast below.
                    barcodeScanner.resume();
                }
            } else {
                // 권한이 거절되었으므로 해당 기능이 동작할 수 없음을 안내
                NhWithApp.showToast(getString(R.string.permission_qr_code_camera_refusal));
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Skipped while an upgrade is required. setPackage limits delivery of this broadcast to
        // receivers in this app.
        if (!NhWithApp.upgradeRequired) {
            // 메인 화면에 브로드캐스트를 보낸다.
            Intent intent = new Intent("com.brisabex.with.EXTERNAL_VIEW_MAIN");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        super.onBackPressed();
    }

    /**
     * 외부링크 열기
     */
    public final void openUrl(String weblink) {
        // A null link returns before the counter below is incremented.
        if (weblink == null) {
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(weblink)));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        // The activity counter is incremented after the start attempt, whether or not an activity
        // was found.
        NhWithApp.incrementActivityCount();
    }

    /**
     * 로딩 화면 숨기기
     */
    public final void hideLoading() {
        // Called from requestQrCodeList when the request body cannot be built, so the overlay does
        // not stay on screen.
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Each button posts a QrActionRunnable with its own mode: 1 for exit after 100 ms, 2 for
        // the scanner tab and 3 for the list tab after 10 ms.
        int id = v.getId();
        if (id == R.id.btn_exit) {
            v.postDelayed(new QrActionRunnable(this, 1), 100L);
            return;
        }
        if (id == R.id.layout_scanner) {
            v.postDelayed(new QrActionRunnable(this, 2), 10L);
            return;
        }
        if (id == R.id.layout_list) {
            // The overlay is shown at once for the list tab, before its runnable runs.
            loadingLayout.setVisibility(View.VISIBLE);
            v.postDelayed(new QrActionRunnable(this, 3), 10L);
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Touches on the two tabs are serialized through NhWithApp.pendingStorageFlag and
        // lastRequestCode. Returning true on ACTION_DOWN consumes the press, so no click follows;
        // returning false lets onClick run.
        int action = event.getAction();
        int id = v.getId();
        if (id == R.id.layout_list) {
            if(action == MotionEvent.ACTION_DOWN){
                // While another press holds the lock, this press is swallowed.
                if (NhWithApp.pendingStorageFlag) {
                    return true;
                } else {
                    NhWithApp.pendingStorageFlag = true;
                    NhWithApp.lastRequestCode = v.getId();
                    // A press on the tab that is already selected is consumed, so its click action
                    // does not run again.
                    if (listTab.isSelected()) {
                        return true;
                    } else {
                        selectListTab();
                        return false;
                    }
                }
            }
            // Release or cancel frees the lock only when this view took it, and then leaves the
            // list tab selected.
            if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
                if (NhWithApp.lastRequestCode == v.getId()) {
                    NhWithApp.pendingStorageFlag = false;
                    NhWithApp.lastRequestCode = 0;
                    selectListTab();
                    return false;
                } else {
                    // If the lock belongs to another view, the scanner tab is shown as selected
                    // again.
                    scannerTab.setSelected(true);
                    listTab.setSelected(false);
                    return false;
                }
            }
        } else if (id == R.id.layout_scanner) {
            // Same lock rules as the list tab, with the roles of the two tabs swapped.
            if(action == MotionEvent.ACTION_DOWN){
                if (NhWithApp.pendingStorageFlag) {
                    // 다른 터치가 진행 중이면 기본 터치 동작을 막는다.
                    return true;
                } else {
                    NhWithApp.pendingStorageFlag = true;
                    NhWithApp.lastRequestCode = v.getId();
                    if (scannerTab.isSelected()) {
                        return true;
                    } else {
                        // 이동 동작이 필요하면 터치 액션을 막지 않는다.
                        scannerTab.setSelected(true);
                        listTab.setSelected(false);
                        return false;
                    }
                }
            }
            if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
                // The lock is cleared only by the view that set it, and lastRequestCode returns to
                // 0.
                if (NhWithApp.lastRequestCode == v.getId()) {
                    NhWithApp.pendingStorageFlag = false;
                    NhWithApp.lastRequestCode = 0;
                    // 스캐너 탭을 선택 상태로 둔다.
                    scannerTab.setSelected(true);
                    listTab.setSelected(false);
                    // 이동 동작이 필요하면 터치 액션을 막지 않는다.
                    return false;
                } else {
                    // When another view holds the lock, the release marks the list tab as
                    // selected.
                    selectListTab();
                    return false;
                }
            }
            // Any other scanner-tab action, such as a move, is consumed.
            return true;
        }

        // The list tab's other actions, and every other view registered here, get the activity's
        // own onTouchEvent result.
        return super.onTouchEvent(event);
    }

    /*
     * 서버에서 리스트를 가져온다
     */
    public static void requestQrCodeList(QRCodeActivity act) {
        // Asks for the first page of up to 1000 entries, starting at offset 0 with a previous
        // total of 0.
        JSONObject request = new JSONObject();
        try {
            request.put("userId", NhWithApp.userId);
            request.put("deviceId", NhWithApp.deviceId);
            request.put("token", NhWithApp.instance.getStringSetting("token"));
            request.put(act.getString(R.string.key_board_list_limit), 1000);
            request.put(act.getString(R.string.key_board_list_offset), 0);
            request.put(act.getString(R.string.key_board_list_preTotal), 0);
        } catch (JSONException e) {
            // If the body cannot be built, no request is sent: the pending code is cleared and the
            // overlay is hidden.
            act.qrCodeValue = null;
            act.hideLoading();
            return;
        }

        String url = UrlBuilder.build(NhWithApp.apiBaseUrl, act.getString(R.string.api_qr_code_list));
        // A POST like the read request, with holders 2 and 3 as the success and error listeners.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                1,
                url,
                request,
                new QRCodeHolder(act, 2),
                new QRCodeHolder(act, 3));
        jsonRequest.setRetryPolicy(NhWithApp.retryPolicy);
        NhWithApp.requestQueue.add(jsonRequest);
    }

    /*
     * 목록 탭을 선택한다
     */
    public final void selectListTab() {
        // Only the selected state of the two tabs changes here; visible layouts are not switched.
        scannerTab.setSelected(false);
        listTab.setSelected(true);
    }

    // 브로드캐스트 없이 상위 뒤로가기 처리만 수행한다.
    private void callSuperOnBackPressed() {
        // Lets handleScanResult reach the base back handling without this class's broadcast, which
        // it sends itself.
        super.onBackPressed();
    }

}
