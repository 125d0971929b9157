/*
 * Shows a web page named by an Intent extra in a WebView, and routes the page's file uploads and
 * outbound links through other apps. onCreate reads the extras, configures the window and WebView,
 * and queues the load. The back key either passes a "@bk" message to the page through setInfo,
 * steps back through WebView history, or finishes with groupId and boardType as the result. The
 * chooser methods pair a content picker with a camera capture whose target path is kept in
 * photoPath, and onActivityResult hands the chosen or captured URI to filePathCallback. Each
 * launch of another app increments the app's activity count and sets awaitingExternalResult, so
 * onResume decrements it once on return.
 */
package com.brisabex.with.more;

import app.work.constraints.WindowInsetsHelper;

import app.leave.MultiModeWebViewClient;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import compat.ColorCompat;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;

import app.ui.FontScaleActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import util.UrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import app.message.PermissionHelper;
import app.message.UiActionRunnable;

import app.handlers.WebLinkDialogClickListener;
import app.handlers.WebLinkLoadTask;
import app.handlers.FullscreenChromeClient;

public class WebLinkActivity extends FontScaleActivity {
  public static final int DEFAULT_REQUEST = 0; // request 1:read, 2:camera
  /**
   * Set by every method that starts another app after incrementing the activity count; onResume
   * uses it to decrement exactly once.
   */
  public boolean awaitingExternalResult = false;

  public String groupId = null;
  public String boardType = null;

  /**
   * Cleared by the exit button and onDestroy; while false, back skips the page message and WebView
   * history and finishes directly.
   */
  public boolean canNavigateBack = true;
  public boolean closeOnBack = false;

  /**
   * Pending upload callback from the page; every path that ends a file request calls it once (with
   * a URI array or null) and then clears it.
   */
  public ValueCallback filePathCallback = null;
  /**
   * file: URI of the camera target, read by onActivityResult when the result carries no data
   * string.
   */
  public String photoPath;

  /**
   * Read when a permission result arrives; if null there, nothing is opened after the grant.
   */
  public String[] pendingMimeTypes = null;

  @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
  @SuppressWarnings("deprecation")
  @Override
  public final void onCreate(Bundle p0) {
    super.onCreate(p0);
    Intent intent = getIntent();
    String url = intent.getStringExtra(getString(R.string.recommend_url));
    String userName = intent.getStringExtra(getString(R.string.key_user_name));
    boolean cache = intent.getBooleanExtra(getString(R.string.web_cache), false);
    boolean isExitBt =
        intent.getBooleanExtra(getString(R.string.web_header_view), true);

    groupId = intent.getStringExtra("groupId");
    boardType = intent.getStringExtra("boardType");

    // javascript setInfo('@bk')
    if (url.contains("@bk")) {
      closeOnBack = true;
      url = url.replace("@bk", "");
    }

    setContentView(R.layout.activity_web_link);

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

    // app content 전체를 status bar 아래에서 그려지게 함.
    Window window = getWindow();
    // On API 35 and up the window draws under the status bar, so a view of the bar's height filled
    // with status_bar_color is pinned to the top of the decor view; older releases colour the bar
    // directly.
    if (Build.VERSION.SDK_INT >= 35) {
      WindowInsetsHelper.disableDecorFitsSystemWindows(window);
      int statusBarHeight = 0;
      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
      if (resourceId > 0) {
        statusBarHeight = getResources().getDimensionPixelSize(resourceId);
      }

      View statusBarBackground = new View(this);
      statusBarBackground.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));

      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
      params.gravity = Gravity.TOP;

      FrameLayout root = (FrameLayout) window.getDecorView();
      root.addView(statusBarBackground, params);
    } else {
      window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
    }

    // web_header_view defaults to true, so the header with its exit button and optional title
    // shows unless the caller turns it off.
    if (isExitBt) {
      View view = findViewById(R.id.btn_exit);
      view.setOnClickListener(this);

      if (userName != null) {
        TextView tv = (TextView) findViewById(R.id.tv_title);
        tv.setText(userName);
      }
    } else {
      View view = findViewById(R.id.layout_header);
      view.setVisibility(View.GONE);
    }

    WebView wv_contents = (WebView) findViewById(R.id.wv_contents);
    // Colour 0 is fully transparent, letting the layout background show through the page.
    wv_contents.setBackgroundColor(0); // 투명

    // MultiModeWebViewClient handles the page's navigation and FullscreenChromeClient its
    // browser-chrome callbacks, such as the file chooser that fills filePathCallback.
    WebViewClient webChromeClient = new MultiModeWebViewClient(this, 10);
    wv_contents.setWebViewClient(webChromeClient);
    WebChromeClient webViewClient = new FullscreenChromeClient(this, this);
    wv_contents.setWebChromeClient(webViewClient);
    wv_contents.setNestedScrollingEnabled(false);

    WebSettings webSettings = wv_contents.getSettings();
    webSettings.setDomStorageEnabled(true);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setSupportMultipleWindows(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setAllowFileAccess(true);
    webSettings.setAllowContentAccess(true);
    webSettings.setSupportZoom(true);
    webSettings.setBuiltInZoomControls(true);
    webSettings.setPluginState(WebSettings.PluginState.ON);
    webSettings.setUseWideViewPort(true);
    webSettings.setDisplayZoomControls(false);
    // File and content access stay on for the WebView itself, while pages loaded from file: URLs
    // may not reach other files or origins.
    webSettings.setAllowFileAccessFromFileURLs(false);
    webSettings.setAllowUniversalAccessFromFileURLs(false);
    webSettings.setTextZoom(100); // text size 구분없이 100%

    // The web_cache extra chooses between the normal HTTP cache and always fetching from the
    // network.
    if (cache) {
      webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    } else {
      webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    // Clearing history, form data and cache before the first load means no earlier session state
    // is carried into this page.
    wv_contents.clearHistory();
    wv_contents.clearFormData();
    wv_contents.clearCache(true);

    wv_contents.setScrollbarFadingEnabled(true);
    wv_contents.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);

    if (url != null) {
      // Called on the main thread, runOnUiThread runs the load task at once rather than queueing
      // it.
      runOnUiThread(new WebLinkLoadTask(this, url, 0));
    }

    canNavigateBack = true;
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 1 is the chooser both open methods start; any other code, or a cancelled pick,
    // answers the page with null so its file input is released.
    if (requestCode != 1 || resultCode != Activity.RESULT_OK) {
      if (filePathCallback != null) {
        filePathCallback.onReceiveValue(null);
      }
      filePathCallback = null;
      super.onActivityResult(requestCode, resultCode, data);
      return;
    }
    if (filePathCallback == null) {
      super.onActivityResult(requestCode, resultCode, data);
      return;
    }

    Uri uri = null;
    // An empty result is taken as a camera capture, whose file was written to the EXTRA_OUTPUT
    // target, so the saved photoPath is handed back instead.
    if (data == null || TextUtils.isEmpty(data.getDataString())) {
      if (photoPath != null) {
        uri = Uri.parse(photoPath);
      }
    } else {
      String dataString = data.getDataString();
      if (dataString != null) {
        uri = Uri.parse(dataString);
      }
    }

    filePathCallback.onReceiveValue(new Uri[]{uri});
    filePathCallback = null;
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.btn_exit) {
      canNavigateBack = false;
      // canNavigateBack is cleared first so that the back handling reached by the posted action
      // skips page history.
      view.postDelayed(new UiActionRunnable(this, 24), 100);
    }
  }

  @Override
  public final void onResume() {
    super.onResume();

    // Returning from the other app balances the increment done when it was launched.
    if (awaitingExternalResult) {
      NhWithApp.decrementActivityCount();
      awaitingExternalResult = false;
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();

    // findViewById can return null here once the content view is gone, hence the check before the
    // WebView is torn down.
    WebView wv_contents = (WebView) findViewById(R.id.wv_contents);
    if (wv_contents != null) {
      wv_contents.clearCache(true);
      wv_contents.clearFormData();
      wv_contents.clearHistory();
      wv_contents.removeAllViews();
      wv_contents.destroy();
    }

    canNavigateBack = false;
  }

  @SuppressWarnings("deprecation")
  @Override
  public final void onBackPressed() {
    // Example: with both flags set the page receives javascript:setInfo('...') holding
    // {"type":"@bk","success":"true"} URL-encoded in UTF-8, and the activity stays open.
    if (canNavigateBack && closeOnBack) {
      JSONObject info = new JSONObject();

      try {
        info.put("type", "@bk");
        info.put("success", "true");
      } catch (JSONException e) {
        e.printStackTrace();
        info = null;
      }

      if (info != null) {
        WebView wv_contents = (WebView) findViewById(R.id.wv_contents);

        String param;
        try {
          param = URLEncoder.encode(info.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
          param = info.toString();
          e.printStackTrace();
        }
        wv_contents.loadUrl("javascript:setInfo('" + param + "')");
      }
    } else {
      WebView wv_contents = (WebView) findViewById(R.id.wv_contents);

      // Back steps through page history first; only when there is none, or navigation is disabled,
      // does the activity finish.
      if (canNavigateBack && wv_contents.canGoBack()) {
        wv_contents.goBack();
      } else {
        // groupId and boardType are returned to the caller only when the opening Intent carried a
        // groupId.
        if (groupId != null) {
          Intent intent = new Intent();
          intent.putExtra("groupId", groupId);
          intent.putExtra("boardType", boardType);
          setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
      }
    }
  }

  @SuppressLint("SimpleDateFormat")
  public static File createImageFile() {
    // Photos go to a nhwith folder under the app's external Pictures directory; a
    // SecurityException from mkdirs is logged and ignored.
    File direct = NhWithApp.instance.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    File wallpaperDirectory = new File(direct, "nhwith");
    if (!wallpaperDirectory.exists()) {
      try {
        wallpaperDirectory.mkdirs();
      } catch (SecurityException e) {
        e.printStackTrace();
      }
    }
    // Names follow with_image_yyyyMMdd_HHmmss.jpg, formatted with the Korean locale.
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA).format(new Date());
    String imageFileName = String.format(
        "%s%swith_image_%s.jpg",
        wallpaperDirectory,
        File.separator,
        timeStamp
    );
    return new File(imageFileName);
  }

  public final void openFileChooser(String mimeType) {
    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // The camera entry gets a target only when some app can take the capture; its EXTRA_OUTPUT is
    // a FileProvider content URI granted for writing, while photoPath keeps the file: form for
    // onActivityResult.
    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
      File image = createImageFile();
      photoPath = UrlBuilder.build("file:", image.getAbsolutePath());
      takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.brisabex.with.fileprovider", image));
      takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      takePictureIntent.putExtra("PhotoPath", photoPath);
    }
    Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
    contentSelectionIntent.setType(mimeType);
    // The content picker is the chooser's main target and the camera Intent is offered beside it
    // as an extra entry.
    Intent[] intentArray = new Intent[]{takePictureIntent};

    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
    chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
    chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

    try {
      // Request code 1 routes the result to the upload branch of onActivityResult.
      startActivityForResult(chooserIntent, 1);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
    }
    NhWithApp.incrementActivityCount();
    awaitingExternalResult = true;
  }

  public final void openChooserWithMimeTypes(String[] mimeTypes) {
    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
      File image = createImageFile();
      photoPath = UrlBuilder.build("file:", image.getAbsolutePath());
      takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.brisabex.with.fileprovider", image));
      takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      takePictureIntent.putExtra("PhotoPath", photoPath);
    }
    Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
    contentSelectionIntent.setType("*/*");
    contentSelectionIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
    Intent[] intentArray = new Intent[]{takePictureIntent};

    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
    chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
    chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

    try {
      startActivityForResult(chooserIntent, 1);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
    }
    NhWithApp.incrementActivityCount();
    awaitingExternalResult = true;
  }

  public static void openUriExternally(WebLinkActivity activity, Uri uri) {
    try {
      activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
    }
    NhWithApp.incrementActivityCount();
    activity.awaitingExternalResult = true;
  }

  public final void openExternalLink(String urlStr) {
    Uri urlUri;
    // A null URL returns before any app is started, so the activity count is left untouched.
    if (urlStr != null) {
      urlUri = Uri.parse(urlStr);
    } else {
      return;
    }
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, urlUri);
      startActivity(intent);
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
    }
    NhWithApp.incrementActivityCount();
    awaitingExternalResult = true;
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case 1: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          if (pendingMimeTypes != null) {
            openChooserWithMimeTypes(pendingMimeTypes);
          }
        } else {
          if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
          }
          filePathCallback = null;

          String message = getString(R.string.permission_file_refusal);
          NhWithApp.showToast(message);
        }
      }
      break;

      case 2: {
        // Request Camera
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

          // After a camera grant, only the first stored MIME type is used, for openFileChooser.
          final String[] extraMimeTypes = pendingMimeTypes;
          if (extraMimeTypes == null) {
            break;
          }

          String mimeTypes = extraMimeTypes[0];

          // With read access already held the chooser opens at once; otherwise either a dialog is
          // shown, when checkReadExternalPermissions returns true, or write storage access is
          // requested.
          if (PermissionHelper.verifyReadExternalPermissions(this) ==
              PackageManager.PERMISSION_GRANTED) {
            openFileChooser(mimeTypes);
            break;
          }

          if (PermissionHelper.checkReadExternalPermissions(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.permission_title));
            builder.setMessage(getString(R.string.permission_storage));
            builder.setPositiveButton(getString(R.string.dialog_yes),
                new WebLinkDialogClickListener(this, 2));
            builder.setNegativeButton(getString(R.string.dialog_no),
                new WebLinkDialogClickListener(this, 0));
            builder.show();
          } else {
            PermissionHelper
                .requestReadExternalPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                });
          }
        } else {
          // A camera denial also ends the pending upload with null before the app instance handles
          // the refusal.
          if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
          }
          filePathCallback = null;

          // NOT granted
          NhWithApp.instance.onCameraPermissionDenied();
        }
      }
      break;
    }
  }
}
