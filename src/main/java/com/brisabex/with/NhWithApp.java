/*
 * Holds process-wide state for the app as its Application subclass: static session fields, the
 * Volley request queue, date formatters and bitmap caches are built once in onCreate. It also
 * provides helpers for settings, Base64 and bitmap conversion, media pickers, cropping and
 * permission prompts. It registers itself for activity lifecycle callbacks and keeps
 * startedActivityCount. When a stop brings that count to zero, lockCheckPending is armed, and the
 * next resume uses stored timestamps to decide whether to launch AppLockActivity. Picker entry
 * points record pendingRequestType and pass runtime permission checks before startPendingRequest
 * opens the chooser.
 */
package com.brisabex.with;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.callbacks.ActivityActionListener;
import app.callbacks.ActivityDialogListener;
import app.callbacks.AppCallback;
import app.callbacks.DialogCancelListener;
import app.callbacks.FileListAdapter;
import app.callbacks.FileNameFilter;
import app.home.FragmentResponseListener;
import app.callbacks.MessageWriteHolder;
import app.callbacks.PermissionChecker;
import app.codec.CodecUtils;
import app.db.WithDatabase;
import app.files.ActivityHolder;
import app.json.JsonResponseListener;
import app.ui.FontScaleActivity;

import com.brisabex.with.certification.CertificationPolicyGuideActivity;
import com.brisabex.with.posts.FileWebViewActivity;
import com.brisabex.with.posts.PostWriteActivity;
import com.brisabex.with.posts.VideoViewActivity;
import com.brisabex.with.setting.AppLockActivity;
import com.brisabex.with.voice.VoiceSearchActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ActivityLifecycleCallbacks on itself, and onCreate registers this instance, so every
 * activity in the process reports its create, start, resume and stop here. Every setting helper
 * reads or writes the one SharedPreferences file named by R.string.pref_settings.
 */
public class NhWithApp extends Application implements   Application.ActivityLifecycleCallbacks{

    // Date & Time
    public static SimpleDateFormat dateTimeFormat;
    public static SimpleDateFormat amPmTimeFormat;
    /**
     * One Date shared by formatTime12, formatTime24 and formatDateTime; each call overwrites its
     * time and then formats it, so those calls must not overlap across threads.
     */
    public static Date sharedDate;

    /**
     * Set by onCreate to the first Application created in the process and cleared by onTerminate;
     * static helpers such as showToast and showAppToast return silently while it is null.
     */
    public static NhWithApp instance;

    // Network
    public static RequestQueue requestQueue;
    /**
     * Built in onCreate and attached to every JSON request this class sends.
     */
    public static DefaultRetryPolicy retryPolicy;

    //Image
    public static Bitmap launcherIcon;

    /**
     * Armed by onCreate, and by onActivityStopped when startedActivityCount reaches zero, only
     * while a password is stored; onActivityResumed consumes it once, and onActivityCreated clears
     * it when the video player opens.
     */
    public static boolean lockCheckPending;
    /**
     * Raised on each activity start and lowered on each stop. Helpers that launch the camera,
     * pickers or crop apps raise it as well, so the app's own activity stopping behind them does
     * not bring it to zero and arm the lock.
     */
    public static int startedActivityCount;
    /**
     * Loaded from the badge_count setting in onCreate and reset to 0 on every activity resume,
     * which also pushes zero to the launcher badge and back into the setting.
     */
    public static int badgeCount;
    public static boolean load;
    public static int contactSortType;
    public static int lastRequestCode;

    // App-wide touch locks: the view pressed first holds the lock until it is released.
    public static boolean pendingStorageFlag;
    public static boolean touchLocked;
    public static int touchedViewId;

    public static boolean upgradeRequired;
    public static boolean openedFromPush;
    public static boolean groupEditing;
    public static boolean appLocked;
    public static boolean mainActive;
    public static boolean mainStarted;
    public static boolean sessionActive;
    public static boolean sessionFlagA;
    public static boolean sessionFlagB;
    public static String lastMarker = "";
    public static String logTag = "NhWithApp";
    public static String pendingPostContent;

    public static ConcurrentHashMap<String, Bitmap> cacheMap;
    public static HashMap<String, Bitmap> sessionMap;
    /**
     * Created in onCreate; clearThumbnailCache recycles each bitmap before emptying it, and
     * onTerminate calls that.
     */
    public static ConcurrentHashMap<String, Bitmap> thumbnailCache;
    /**
     * Created in onCreate and emptied by clearPreviewCache, which recycles each entry first.
     */
    public static ConcurrentHashMap<String, Bitmap> previewCache;

    /**
     * Loaded from the userId setting in onCreate and sent as userid or userId in every query
     * string and request body built here.
     */
    public static String userId = "";
    /**
     * Loaded from the deviceId setting in onCreate; initDeviceId fills both this field and the
     * setting when no non-empty id is stored.
     */
    public static String deviceId = "";
    public static String userType = "";
    public static String level1 = "";

    /**
     * Set in onCreate by comparing userId with a fixed string.
     */
    public static boolean isTestAccount;

    public static ConcurrentHashMap bitmapCache;
    public static ConcurrentHashMap fileCache;

    public static boolean resumeCheckPending;
    public static boolean refreshPending;
    public static boolean reloadPending;

    public static String appKey;
    public static String authToken;
    /**
     * Set from the default locale's language code in onCreate; initDateFormats uses Korean
     * formatters only when it equals ko.
     */
    public static String language;

    public static ArrayList contactList;
    public static ArrayList imageList;
    public static ArrayList fileList;

    public static boolean listChanged;
    public static boolean dataChanged;

    /**
     * Idle time allowed before the lock screen returns. With 5, onActivityResumed relaunches the
     * lock once more than 5 * 60 * 1000 = 300000 ms have passed since the stored unlock time.
     */
    public static int lockTimeoutMinutes = 5;

    //Authorize
    public static boolean serviceChecked;
    /**
     * onCreate sends the unlock-time and device-password-verify requests only when this is 0 or 5.
     */
    public static int lockState;

    public static String deviceModel;
    /**
     * In verifyPassword, compared with the SHA-256 hex digest of the entered password when the
     * stored password setting is the literal 000000.
     */
    public static String passwordHash;
    public static String lastError = "";
    public static String searchText = "";

    public static boolean isFirstRun = true;
    /**
     * Set in onCreate before the database and the request queue are built, and prefixed to every
     * API path resource; serverUrl can redirect it when each request is sent.
     */
    public static String apiBaseUrl = "";

    public static SimpleDateFormat dateFormat;
    public static SimpleDateFormat timeFormat24;

    //Call Flag
    public int pendingRequestType = -1;
    /**
     * Stored by startVoiceSearch so that startVoiceSearchActivity still has it after a permission
     * prompt; passed on as the voice_search_type extra.
     */
    public int voiceSearchType = -1;

    //File
    public File currentDir = null;
    /**
     * Rows for the file chooser, built by loadFileList; showFileChooser treats null as no storage
     * available.
     */
    public ActivityHolder[] fileItems = null;
    /**
     * When false, loadFileList puts an Up row at index 0, which shifts every file row down by one.
     */
    public boolean atRoot = true;
    /**
     * Rebuilt at the end of each successful loadFileList and handed to the chooser dialog by
     * showFileChooser.
     */
    public FileListAdapter fileAdapter = null;

    public String receiverName = "";

    /**
     * Replaced with a fresh empty list each time startFileBrowse begins.
     */
    public ArrayList tempList = null;

    /**
     * Overwritten by every pickMedia call; requestCamera passes null here.
     */
    public PostWriteActivity writingPost = null;  // 서버에 글 저장하는 중 클래스 저장


    /**
     * True while at least one activity is started or an outside app launch has been counted and
     * not yet matched by a decrement.
     */
    public static boolean hasStartedActivities() {
        return startedActivityCount > 0;
    }

    public static void incrementActivityCount() {
        startedActivityCount++;
    }

    public static void decrementActivityCount() {
        startedActivityCount--;
    }

    // Callers mark the moment they open an outside app and the moment they are back with these.
    public static void onExternalAppOpened() {
        incrementActivityCount();
    }

    /**
     * Each of these increments must be matched by one decrement helper once the outside screen
     * closes. An unmatched increment keeps the count above zero, and the lock check is then never
     * armed on the next stop.
     */
    public static void beginExternalView() {
        incrementActivityCount();
    }

    public static void onLeaveToExternal() {
        incrementActivityCount();
    }

    public static void endExternalView() {
        decrementActivityCount();
    }

    public static void onReturnFromExternal() {
        decrementActivityCount();
    }

    /**
     * Instance-level form of the same counter increase, paired with dismissActivity.
     */
    public final void setRefreshState() {
        incrementActivityCount();
    }

    public final void dismissActivity() {
        decrementActivityCount();
    }

    /**
     * Recycles every cached bitmap before dropping the entries, so any view still showing one of
     * them must stop drawing it. The isEmpty check skips the pass when the cache is already empty.
     */
    public static void clearThumbnailCache() {
        if (!NhWithApp.thumbnailCache.isEmpty()) {
            Set<String> keySet = NhWithApp.thumbnailCache.keySet();
            Iterator<String> it = keySet.iterator();
            while (it.hasNext()) {
                String file_name = it.next();
                Bitmap bitmap = NhWithApp.thumbnailCache.get(file_name);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            NhWithApp.thumbnailCache.clear();
        }
    }

    /**
     * Applies the same recycle-then-clear pass as clearThumbnailCache to previewCache.
     */
    public static void clearPreviewCache() {
        if (!NhWithApp.previewCache.isEmpty()) {
            Set<String> keySet = NhWithApp.previewCache.keySet();
            Iterator<String> it = keySet.iterator();
            while (it.hasNext()) {
                String file_name = it.next();
                Bitmap bitmap = NhWithApp.previewCache.get(file_name);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            NhWithApp.previewCache.clear();
        }
    }

    /**
     * Finds the first launcher activity whose package matches this app and broadcasts
     * BADGE_COUNT_UPDATE naming that activity. If no launcher entry belongs to this package,
     * nothing is sent.
     */
    public static void updateBadgeCount(ContextWrapper context, int count) {
        String className = null;
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                className = resolveInfo.activityInfo.name;
                break;
            }
        }
        resolveInfos.clear();
        if (className == null) return;

        // setPackage limits delivery of this broadcast to receivers in this app's own package.
        Intent nhbadge_intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        nhbadge_intent.setPackage(context.getPackageName());
        nhbadge_intent.putExtra("badge_count", count);
        nhbadge_intent.putExtra("badge_count_package_name", context.getPackageName());
        nhbadge_intent.putExtra("badge_count_class_name", className);

        context.sendBroadcast(nhbadge_intent);
    }

    /**
     * Uses the hh:mm a pattern, so 13:05 becomes 01:05 PM under the English locale.
     * initDateFormats and onCreate must have run first, or the formatter or shared Date is null.
     */
    public static String formatTime12(long time) {
        sharedDate.setTime(time);
        return amPmTimeFormat.format(sharedDate);
    }

    /**
     * Returns null for text that Base64 rejects and for bytes that BitmapFactory cannot decode. An
     * OutOfMemoryError while decoding is also caught and gives null.
     */
    public static Bitmap decodeBase64Bitmap(String data) {
        byte[] imgBytes = null;
        Bitmap bitmap = null;

        try {
            imgBytes = Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return bitmap;
        }

        BufferedInputStream imageStream = new BufferedInputStream(
                new ByteArrayInputStream(imgBytes));
        try {
            bitmap = BitmapFactory.decodeStream(imageStream);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        try {
            imageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Compresses to JPEG at the given quality (0 to 100) and encodes with NO_WRAP, so the string
     * has no line breaks. Any failure gives null instead of an exception.
     */
    public static String encodeBitmapToBase64(Bitmap bitmap, int quality) {
        if (bitmap == null)
            return null;

        String imageData = null;
        boolean isComplete = false;

        ByteArrayOutputStream rawBitmapStream = new ByteArrayOutputStream();
        try {
            isComplete = bitmap.compress(Bitmap.CompressFormat.JPEG,
                    quality, rawBitmapStream);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Encodes only when compress reported success, so a partly written stream is never
        // returned as an image.
        if (isComplete) {
            try {
                imageData = Base64.encodeToString(rawBitmapStream.toByteArray(),
                        Base64.NO_WRAP);
            } catch (AssertionError e) {
                e.printStackTrace();
            }
        }

        try {
            rawBitmapStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return imageData;
    }

    /**
     * A null or empty array returns null without reaching BitmapFactory. Decode errors and running
     * out of memory also give null.
     */
    public static Bitmap decodeBitmapBytes(byte data[]) {
        if (data == null || data.length == 0)
            return null;

        Bitmap bitmap = null;
        BufferedInputStream imageStream = null;

        try {
            imageStream = new BufferedInputStream(new ByteArrayInputStream(
                    data));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        if (imageStream != null) {
            try {
                bitmap = BitmapFactory.decodeStream(imageStream);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            try {
                imageStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * Formats the shared Date with the yyyy.MM.dd HH:mm pattern, after the same reset as
     * formatTime12.
     */
    public static String formatDateTime(long time) {
        sharedDate.setTime(time);
        return dateTimeFormat.format(sharedDate);
    }

    /**
     * Rebuilds all four formatters from language. ko selects Locale.KOREA; anything else,
     * including null, selects Locale.ENGLISH. The patterns are identical, so only the AM/PM marker
     * text differs between the two.
     */
    public static void initDateFormats() {
        if ("ko".equals(language)) {
            dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
            timeFormat24 = new SimpleDateFormat("HH:mm", Locale.KOREA);
            amPmTimeFormat = new SimpleDateFormat("hh:mm a", Locale.KOREA);
            dateTimeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.KOREA);
        } else {
            dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH);
            timeFormat24 = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            amPmTimeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            dateTimeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.ENGLISH);
        }
    }

    /**
     * Reads the whole file into memory in 5 KB chunks and encodes it with Base64.DEFAULT, which
     * inserts line breaks, unlike the NO_WRAP output of readUriAsBase64. A missing file or a read
     * error returns null.
     */
    public static String encodeFileToBase64(File file) {
        InputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[5 * 1024];
        int readLength = 0;
        boolean isIOError = false;
        try {
            while ((readLength = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, readLength);
            }
        } catch (IOException e) {
            e.printStackTrace();
            isIOError = true;
        }

        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (isIOError) {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        String file_data = Base64.encodeToString(baos.toByteArray(),
                Base64.DEFAULT);
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file_data;
    }

    /**
     * Shows a long toast on the application instance, and does nothing before onCreate has set
     * instance.
     */
    public static void showToast(String message) {
        NhWithApp app = instance;
        if (app == null)
            return;
        Toast.makeText(app, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Form-encodes as UTF-8, so a space becomes + and & becomes %26; null becomes an empty string.
     */
    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return value;
        }
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /** -Dwith.server=http://127.0.0.1:8101 sends the app's *.example hosts to a local server. */
    public static String serverUrl(String url) {
        final String withServer = System.getProperty("with.server");
        return withServer == null ? url : url.replaceFirst("^https://[^/]+\\.example(:\\d+)?", withServer);
    }

    /**
     * Short-duration counterpart of showToast, shown through the application context.
     */
    public static void showAppToast(String message) {
        Context appContext = NhWithApp.instance;
        if (appContext == null)
            return;
        Toast.makeText(appContext.getApplicationContext(), message,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses the HH:mm pattern, so 13:05 stays 13:05.
     */
    public static String formatTime24(long time) {
        sharedDate.setTime(time);
        return timeFormat24.format(sharedDate);
    }

    /**
     * Launches a square crop (aspect 1:1, scaled to outputX by outputY) of scanUri into a new
     * crop_img_<fileName>.jpg and returns that file's Uri, which the caller reads when request
     * 1008 returns. The Uri is returned even when no crop activity exists or a grant fails; in
     * those cases nothing was started.
     */
    public final Uri startImageCrop(FontScaleActivity activity, Uri scanUri,
                               String fileName, int outputX, int outputY) {
        try {
            // First grants access to the package named by R.string.package_camera. A failure only
            // shows a toast, and the method carries on.
            this.grantUriPermission(getString(R.string.package_camera), scanUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException e) {
            showToast(getString(R.string.camera_permission_fail));
            e.printStackTrace();
        }

        Intent cropIntent = new Intent(getString(R.string.action_camera_crop));
        cropIntent.setDataAndType(scanUri, getString(R.string.image_type));
        cropIntent.putExtra("output", scanUri);

        // Resolves the implicit crop action to an explicit component, so the Uri grants below go
        // to the same package that will run the crop.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(
                cropIntent, 0);

        int size = list.size();

        // result file
        Uri resultFileUri = createCropFile(fileName);

        if (size == 0) {
            showToast(getString(R.string.save_image_fail));
            return resultFileUri;
        }

        // Tries the first resolver. If granting it access to scanUri throws, the second resolver
        // is tried, and the method gives up when there is no second one.
        ResolveInfo targetResolve = list.get(0);

        try {
            this.grantUriPermission(targetResolve.activityInfo.packageName,
                    scanUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException e1) {
            e1.printStackTrace();
            if (size > 1) {
                targetResolve = list.get(1);
                try {
                    this.grantUriPermission(
                            targetResolve.activityInfo.packageName, scanUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (SecurityException e2) {
                    e2.printStackTrace();
                    return resultFileUri;
                }
            } else {
                return resultFileUri;
            }
        }

        cropIntent.putExtra("outputX", outputX);
        cropIntent.putExtra("outputY", outputY);

        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);

        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("scale", true);

        cropIntent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        cropIntent.putExtra("return-data", false);

        // set crop result
        cropIntent.putExtra("output", resultFileUri);

        // Grant flags go on both the source intent and the copy that is actually launched. The
        // result Uri also gets an explicit grant below, because it travels only as an extra.
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Intent targetIntent = new Intent(cropIntent);
        targetIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            this.grantUriPermission(targetResolve.activityInfo.packageName,
                    resultFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException e) {
            showToast(getString(R.string.photo_permission_fail));
            return resultFileUri;
        }

        targetIntent.setComponent(new ComponentName(
                targetResolve.activityInfo.packageName,
                targetResolve.activityInfo.name));

        // If the launch throws SecurityException, the decrement and the increment after it cancel
        // out, so the count rises only when the crop screen actually started.
        try {
            activity.startActivityForResult(targetIntent, 1008);
        } catch (SecurityException e) {
            startedActivityCount--;
        }
        startedActivityCount++;

        return resultFileUri;
    }

    /**
     * Removes key from the settings file; apply writes to disk asynchronously.
     */
    public final void removeSetting(String key) {
        SharedPreferences.Editor editor = this.getSharedPreferences(
                getString(R.string.pref_settings), MODE_PRIVATE).edit();
        editor.remove(key);
        editor.apply();
    }

    public final void deleteUriContent(Uri uri) {
        if (uri != null) {
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    getContentResolver().delete(uri, null, null);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                // old target less than marshmallow
                String filePath = uri.getPath();
                if (filePath != null) {
                    File file = new File(filePath);
                    file.delete();
                }
            }
        }
    }

    /**
     * Checks an entered password against the stored one in three ways. If the stored value is the
     * literal 000000, the SHA-256 hex digest must equal passwordHash. If the stored value equals
     * the digest, it returns true and also posts the digest to the device-password API. Otherwise
     * it tries the older stored format and migrates it on a match.
     */
    public final boolean verifyPassword(String password) {
        String chkPassword = getStringSettingOrDefault(
                getString(R.string.key_password), "");
        String digestPassword = CodecUtils.sha256Hex(password);
        if (chkPassword.equals("000000")) {
            if (passwordHash.equals(digestPassword)) {
                return true;
            }
            return false;
        } else if (chkPassword.equals(digestPassword)) {
            JSONObject devicePasswordParams = new JSONObject();

            try {
                devicePasswordParams.put("userId", userId);
                devicePasswordParams.put("deviceId", deviceId);
                devicePasswordParams.put("token", getStringSetting("token"));
                devicePasswordParams.put("devicePassword", digestPassword);
            } catch (JSONException e) {
                showToast(getString(R.string.error_device_info));
                e.printStackTrace();
                // The digest has already matched, so a failure to build the request body still
                // returns true.
                return true;
            }

            String requestUrl = apiBaseUrl + getString(R.string.api_device_password);
            // Method 1 is Volley's POST. The outcome of this request does not change the return
            // value.
            JsonObjectRequest passwordRegRequest = new JsonObjectRequest(
                    1,
                    requestUrl, devicePasswordParams,
                    new AppCallback(this, 3),
                    new AppCallback(this, 4));
            passwordRegRequest.setRetryPolicy(retryPolicy);
            NhWithApp.requestQueue.add(passwordRegRequest);
            return true;
        } else {
            // 이전 정상을 사용하는 앱 지원을 위한  변환처리
            // sha-256 방식이 아닌 AES 방식 Check
            if (isPwdSha256Set(getString(R.string.key_pwd_sha_256))) {
                return false;
            }

            // Reached only while the SHA-256 flag is unset. The stored password and the key in
            // R.string.key_secret are both Base64 text, and the cipher and the key spec both use
            // the algorithm name in R.string.key_algorithm.
            String encodePwd = instance.getStringSettingOrDefault(getString((R.string.key_password)), "");
            String secretKey = instance.getStringSettingOrDefault(getString(R.string.key_secret), "");

            byte[] encodePwdBytes = Base64.decode(encodePwd, Base64.DEFAULT);
            byte[] secretKeyBytes = Base64.decode(secretKey, Base64.DEFAULT);

            Cipher cipher = null;
            try {
                cipher = Cipher.getInstance(getString(R.string.key_algorithm));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }

            SecretKeySpec secretKeySpec = null;
            if (cipher != null) {
                try {
                    secretKeySpec = new SecretKeySpec(secretKeyBytes, getString(R.string.key_algorithm));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            // Any failure to obtain the cipher or to build the key counts as a mismatch.
            if (cipher == null || secretKeySpec == null) {
                return false;
            }

            byte[] plainBytes = null;
            try {
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
                plainBytes = cipher.doFinal(encodePwdBytes);
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }

            String plainPwd = null;
            // A key, block size or padding failure leaves plainBytes null, which also counts as a
            // mismatch.
            if (plainBytes != null) {
                plainPwd = new String(plainBytes);
            } else {
                return false;
            }


            // 복호화
            if (password.equals(plainPwd)) {
                // 비밀번호가 일치 그러나 sha-256 변환 방식 설정없다면 변환하고 Y 로 변경
                putStringSetting(getString(R.string.key_password), digestPassword);
                // Afterwards the stored value equals the digest, so later calls match in the
                // digest branch and post it to the server.
                putBooleanSetting(getString(R.string.key_pwd_sha_256), true);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the manifest versionName, or an empty string if the package lookup fails.
     */
    public final String getAppVersion() {
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo = null;
        String version = "";
        try {
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            version = packageInfo.versionName;
        }
        return version;
    }

    /**
     * A missing boolean reads as false.
     */
    public final boolean getBooleanSetting(String key) {
        return getSharedPreferences(
                getString(R.string.pref_settings), Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }

    /**
     * Reads any boolean key with false as the default. Besides the SHA-256 flag, onActivityStopped
     * also uses it for the key_app_unlock flag.
     */
    public final boolean isPwdSha256Set(String key) {
        return getSharedPreferences(
                getString(R.string.pref_settings), Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }

    /**
     * Builds a query string from the user's fields in this order: userid, the URL-encoded name,
     * each non-empty level1 to level5 and jobTitle, then aid when displayType is given, then
     * token, device id, user type, device model and app version. A name containing a space is sent
     * with + in its place, and an empty level field adds no parameter at all.
     */
    public final String buildUserQuery(String displayType) {
        StringBuilder builder = new StringBuilder("userid=");
        builder.append(userId);
        builder.append("&name=").append(urlEncode(getStringSetting("name")));

        String lv1 = getStringSetting("level1");
        if (lv1.length() > 0) {
            builder.append("&lv1=").append(urlEncode(lv1));
        }
        String lv2 = getStringSetting("level2");
        if (lv2.length() > 0) {
            builder.append("&lv2=").append(urlEncode(lv2));
        }
        String lv3 = getStringSetting("level3");
        if (lv3.length() > 0) {
            builder.append("&lv3=").append(urlEncode(lv3));
        }
        String lv4 = getStringSetting("level4");
        if (lv4.length() > 0) {
            builder.append("&lv4=").append(urlEncode(lv4));
        }
        String lv5 = getStringSetting("level5");
        if (lv5.length() > 0) {
            builder.append("&lv5=").append(urlEncode(lv5));
        }
        String jobTitle = getStringSetting("jobTitle");
        if (jobTitle.length() > 0) {
            builder.append("&jobtitle=").append(urlEncode(jobTitle));
        }

        // displayType, the token, the ids, the user type and the model are appended without URL
        // encoding.
        if (displayType != null) {
            builder.append("&aid=").append(displayType);
        }

        builder.append("&tk=").append(getStringSetting("token"));
        builder.append("&did=").append(deviceId);
        builder.append("&utype=").append(userType);
        builder.append("&dmodel=").append(Build.MODEL);
        builder.append("&appver=").append(getAppVersion());

        String query = builder.toString();
        builder.delete(0, builder.length());
        return query;
    }

    /**
     * Appends group parameters to the string from buildUserQuery: gid and guid unencoded, gname
     * URL-encoded, each only when non-null.
     */
    public final String buildGroupQuery(String displayType, String restorationId, String parentUserId, String groupName) {
        StringBuilder builder = new StringBuilder();

        builder.append(buildUserQuery(displayType));

        if (restorationId != null) {
            builder.append("&gid=").append(restorationId);
        }

        if (parentUserId != null) {
            builder.append("&guid=").append(parentUserId);
        }

        if (groupName != null) {
            builder.append("&gname=").append(urlEncode(groupName));
        }
        String query = builder.toString();
        builder.delete(0, builder.length());
        return query;
    }

    public final int getIntSetting(String key) {
        return getSharedPreferences(
                getString(R.string.pref_settings), Context.MODE_PRIVATE)
                .getInt(key, 0);
    }

    /**
     * Returns 84 when the key is absent, where getIntSetting returns 0.
     */
    public final int getIntSettingWithDefault(String key) {
        return getSharedPreferences(
                getString(R.string.pref_settings), Context.MODE_PRIVATE)
                .getInt(key, 84);
    }

    public final long getLongSetting(String key) {
        return getSharedPreferences(
                getString(R.string.pref_settings), Context.MODE_PRIVATE)
                .getLong(key, 0);
    }

    public final long getLongSettingValue(String key) {
        return getSharedPreferences(
                getString(R.string.pref_settings), Context.MODE_PRIVATE)
                .getLong(key, 0L);
    }

    public final String getMimeType(Uri uri) {
        String mimeType = null;

        String scheme = uri.getScheme();
        if (scheme == null)
            return mimeType;

        if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver contentResolver = getContentResolver();
            mimeType = contentResolver.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }

        return mimeType;
    }

    // key 에 해당하는 string 을 읽어온다.
    public final String getStringSetting(String key) {
        SharedPreferences sp = getSharedPreferences(getString(R.string.pref_settings), MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public final String getStringSettingOrDefault(String key, String def) {
        return getSharedPreferences(
                getString(R.string.pref_settings), Context.MODE_PRIVATE)
                .getString(key, def);
    }

    /**
     * Uses the EditText's window token, so the keyboard is hidden only while that view is attached
     * to a window.
     */
    public final void hideKeyboard(EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null)
            return;
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Tests whether the password key is present, not what it holds; isLockRequired and the lock
     * logic rely on this.
     */
    public final boolean hasPasswordSet() {
        return getSharedPreferences(
                getString(R.string.pref_settings), Context.MODE_PRIVATE)
                .contains(getString(R.string.key_password));
    }

    /** The lock screen is needed once an app password has been set. */
    public final boolean isLockRequired() {
        return hasPasswordSet();
    }

    public final boolean isFlagSet(String key) {
        return getBooleanSetting(key);
    }

    /**
     * Lists currentDir through FileNameFilter, gives directories the folder icon and other entries
     * the file icon, then rebuilds fileAdapter. currentDir must be set first, as startFileBrowse
     * does. A missing directory or a failed listing returns without touching fileItems or the
     * adapter.
     */
    public final void loadFileList(Activity activity) {
        if (!currentDir.exists()) {
            return;
        }

        String[] fileNames = currentDir.list(new FileNameFilter());
        if (fileNames == null) {
            return;
        }

        if (fileNames.length != 0) {
            fileItems = new ActivityHolder[fileNames.length];
            for (int i = 0; i < fileItems.length; i++) {
                String fileName = fileNames[i];
                ActivityHolder newItem = new ActivityHolder();
                newItem.name = fileName;
                newItem.iconRes = R.drawable.popup_file;
                fileItems[i] = newItem;

                // Each name is checked with a fresh isDirectory call to pick its icon.
                if (new File(currentDir, fileNames[i]).isDirectory()) {
                    fileItems[i].iconRes = R.drawable.popup_folder02;
                }
            }

            // add an "Up" entry in front when not at the root directory
            if (!atRoot) {
                // Copies into an array one longer so the Up row can take index 0; file i ends up
                // at position i + 1.
                ActivityHolder[] tmpItems = new ActivityHolder[fileItems.length + 1];
                for (int i = 0; i < fileItems.length; i++) {
                    tmpItems[i + 1] = fileItems[i];
                }

                ActivityHolder folderItem = new ActivityHolder();
                folderItem.name = "Up";
                folderItem.iconRes = R.drawable.popup_folder01;
                tmpItems[0] = folderItem;
                fileItems = tmpItems;
            }
        } else {
            // An empty directory below the root shows only Up. An empty root leaves fileItems as
            // it was before the call.
            if (!atRoot) {
                fileItems = new ActivityHolder[1];
                ActivityHolder folderItem = new ActivityHolder();
                folderItem.name = "Up";
                folderItem.iconRes = R.drawable.popup_folder01;
                fileItems[0] = folderItem;
            }
        }
        fileAdapter = new FileListAdapter(this, activity, fileItems);
    }

    /**
     * Stores the search type, then starts the voice screen directly below API 23 or when
     * RECORD_AUDIO is already granted. Otherwise it shows the rationale dialog or requests the
     * permission with request code 3 and returns, keeping voiceSearchType for a later
     * startVoiceSearchActivity.
     */
    public final void startVoiceSearch(Activity activity, int type) {
        this.voiceSearchType = type;
        // In case of level23+, Request runtime permission.
        // In case of lesser level, we don't need runtime permission. (grant at install time)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startVoiceSearchActivity(activity);
            return;
        }

        if (activity == null)
            return;

        /* 1. check permission */
        int permissionStatus = PermissionChecker.checkRecordAudio(activity);

        /* 2. permission request */
        if (permissionStatus == PackageManager.PERMISSION_DENIED) {
            if (PermissionChecker.shouldShowAudioRationale(activity)) {
                // show dialog to inform the user of why you need to request permission
                showVoicePermissionDialog(activity);
            } else {
                androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 3);
            }
            return;
        }
        // Permission has already been granted
        startVoiceSearchActivity(activity);

    }

    /**
     * Both buttons hand the SslErrorHandler to FragmentResponseListener, with 0 for yes and 1 for
     * no.
     */
    public final void showSslErrorDialog(Context context, SslErrorHandler handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(getString(R.string.web_ssl_error));
        builder.setPositiveButton(getString(R.string.dialog_yes),
                new FragmentResponseListener(handler, 0));
        builder.setNegativeButton(getString(R.string.dialog_no),
                new FragmentResponseListener(handler, 1));
        builder.create().show();
    }

    /**
     * Types 0 and 1 start the screen plainly. Types 3, 4 and 5 start it for request code 9000, so
     * the calling activity receives the result. Any other type, including the initial -1, starts
     * nothing.
     */
    public final void startVoiceSearchActivity(Activity activity) {
        Intent voiceSearchIntent = new Intent(activity, VoiceSearchActivity.class);
        voiceSearchIntent.putExtra("voice_search_type", voiceSearchType);

        switch (voiceSearchType) {
            case 0:
            case 1:
                activity.startActivity(voiceSearchIntent);
                break;
            case 3:
            case 4:
            case 5: {
                activity.startActivityForResult(voiceSearchIntent, 9000);
                break;
            }
        }

    }

    /**
     * Opens the update URL from resources in whatever app handles ACTION_VIEW. If none does, the
     * exception is logged and nothing happens.
     */
    public final void openAppUpdate(Context context) {
        Intent updateIntent = new Intent(Intent.ACTION_VIEW);
        updateIntent.setData(Uri.parse(getString(R.string.app_update_url)));

        try {
            context.startActivity(updateIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Carries out the request in pendingRequestType once permissions allow. 10 opens the system
     * document picker from API 30 and the in-app file browser below that; 11 opens the image
     * picker; 12 opens the camera; 13 opens the video picker with request code 1028; -1 or any
     * other value does nothing. Only the camera path returns a Uri, the place the photo will be
     * written.
     */
    public final Uri startPendingRequest(Activity activity, boolean isSingle) {
        switch (pendingRequestType) {
            case 10:
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    startPendingPicker(activity, isSingle);
                } else {
                    startFileBrowse(activity);
                }
                pendingRequestType = -1;
                return null;
            case 11:
                startPendingPicker(activity, isSingle);
                pendingRequestType = -1;
                return null;
            case 12:
                // The camera case leaves pendingRequestType set.
                return startCameraCapture(activity);
            case 13:
                Intent videoPickerIntent = new Intent(Intent.ACTION_PICK);
                videoPickerIntent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
                try {
                    activity.startActivityForResult(Intent.createChooser(videoPickerIntent,
                            getString(R.string.video_choice_title)), 1028);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // The counter is raised even when the chooser could not be started.
                incrementActivityCount();
                return null;
            default:
                return null;
        }
    }

    /**
     * Creates crop_img_<current millis>.jpg through createCropFile and passes its Uri as
     * EXTRA_OUTPUT, so the camera writes the photo there for request code 1018. The caller must
     * keep the returned Uri to find the picture.
     */
    public final Uri startCameraCapture(Activity activity) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri imageUri = createCropFile(String.valueOf(System.currentTimeMillis()));
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        try {
            activity.startActivityForResult(cameraIntent, 1018);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The counter rises even when the launch failed and was only logged.
        incrementActivityCount();
        return imageUri;
    }

    /**
     * With camera permission granted, it goes through pickMedia with type 12, so storage or media
     * permissions are also checked before the camera opens, and writingPost is cleared. Without
     * camera permission, the rationale dialog or a system request is shown and null is returned.
     */
    public final Uri requestCamera(Activity activity) {
        // In case of level23+, Request runtime permission.
        // In case of lesser level, we don't need runtime permission. (grant at install time)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return startCameraCapture(activity);
        }
        /* 1. check permission */
        int permissionStatus = PermissionChecker.checkCameraPermission(this);

        /* 2. permission request */
        // Permission granted
        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            return pickMedia(activity, 12, true, null);
        }
        // Permission not granted, request permission.
        else if (PermissionChecker.shouldShowCameraRationale(activity)) {
            // show dialog to inform the user of why you need to request permission
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.permission_title));
            builder.setMessage(getString(R.string.permission_camera));
            builder.setPositiveButton(getString(R.string.dialog_yes),
                    new ActivityActionListener(this, activity, 2));
            builder.setNegativeButton(getString(R.string.dialog_no),
                    new DialogCancelListener(this, 1));
            builder.show();
        }
        else {
            PermissionChecker.requestCameraPermission(activity, new String[]{Manifest.permission.CAMERA});
        }
        return null;
    }

    /**
     * Image requests use ACTION_PICK on the media store: a single pick uses code 1007, and a
     * multiple pick goes through a chooser with code 1020. File requests use ACTION_OPEN_DOCUMENT
     * for any type with code 1021 in both modes. Type 12 goes back through requestCamera.
     */
    public final Uri startPendingPicker(Activity activity, boolean isSingle) {
        Uri imageUri = null;

        switch (pendingRequestType) {
            case 11:
                Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent.setType(getString(R.string.image_type));
                if (isSingle) {
                    try {
                        activity.startActivityForResult(pickIntent, 1007);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // multiple image picker
                    pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    Intent choiceIntent = Intent.createChooser(pickIntent,
                            getString(R.string.image_choice_title));

                    try {
                        activity.startActivityForResult(choiceIntent,
                                1020);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Counted even if startActivityForResult threw and the exception was only logged.
                incrementActivityCount();
                break;
            case 10:
                Intent fileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                fileIntent.setType("*/*");
                if (isSingle) {
                    try {
                        activity.startActivityForResult(fileIntent,
                                1021);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // multiple file picker
                    fileIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    Intent choiceIntent = Intent.createChooser(fileIntent,
                            getString(R.string.image_choice_title));

                    try {
                        activity.startActivityForResult(choiceIntent,
                                1021);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                incrementActivityCount();
                break;
            case 12:
                imageUri = requestCamera(activity);
                break;
        }
        return imageUri;
    }

    /**
     * Records the request type and the post, then picks the permissions by API level: none below
     * 23, write plus read storage below 28, read storage below 33, and read media images, audio
     * and video from 33. Once all are granted it calls startPendingRequest. Otherwise it shows the
     * storage rationale or asks the system, returns null and leaves pendingRequestType set for a
     * later attempt.
     */
    public final Uri pickMedia(Activity activity, int requestType, boolean isSingle, PostWriteActivity postWriteActivity) {
        pendingRequestType = requestType;
        writingPost = postWriteActivity;

        // In case of level23+, Request runtime permission.
        // In case of lesser level, we don't need runtime permission. (grant at install time)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return startPendingRequest(activity, isSingle);
        }

        /* 1. check permission */

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {

            /* 2. permission request */
            // Permission granted
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && PermissionChecker.checkStoragePermission(this) == PackageManager.PERMISSION_GRANTED) {
                return startPendingRequest(activity, isSingle);
            }

            if (PermissionChecker.shouldShowStorageRationale(activity)
                    || PermissionChecker.shouldShowStorageRationaleLegacy(activity)) {
                showStoragePermissionDialog(activity);
                return null;
            }

            PermissionChecker.requestStoragePermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
            return null;
        } else if (Build.VERSION.SDK_INT < 33) {

            // 요구권한 : Manifest.permission.READ_EXTERNAL_STORAGE
            int permissionStatus = PermissionChecker.checkStoragePermission(this);

            /* 2. permission request */
            if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                return startPendingRequest(activity, isSingle);
            }
            // Permission not granted, request permission.
            else if (PermissionChecker.shouldShowStorageRationaleLegacy(activity)) {
                // show dialog to inform the user of why you need to request permission
                showStoragePermissionDialog(activity);
            }
            else {
                PermissionChecker.requestStoragePermission(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
            }
        } else {
            // 요구권한 : Manifest.permission.READ_MEDIA_IMAGES, audio, video
            int permissionPictureStatus = PermissionChecker.checkMediaImagesPermission(this);
            int permissionAudioStatus = PermissionChecker.checkMediaAudioPermission(this);
            int permissionVideoStatus = PermissionChecker.checkMediaVideoPermission(this);

            /* 2. permission request */
            if (permissionPictureStatus == 0 && permissionAudioStatus == 0 && permissionVideoStatus == 0) {
                // Reached only when all three media checks return 0, which is
                // PackageManager.PERMISSION_GRANTED.
                return startPendingRequest(activity, isSingle);
            }
            else if (PermissionChecker.shouldShowMediaAudioRationale(activity) ||
                    PermissionChecker.shouldShowMediaImagesRationale(activity) ||
                    PermissionChecker.shouldShowMediaVideoRationale(activity)) {
                showStoragePermissionDialog(activity);
            } else {
                PermissionChecker.requestMediaPermissions(activity,
                        new String[]{Manifest.permission.READ_MEDIA_AUDIO
                                , Manifest.permission.READ_MEDIA_IMAGES
                                , Manifest.permission.READ_MEDIA_VIDEO});
            }
        }
        return null;
    }

    /**
     * POSTs user id, device id and the stored token to the unlock-time API; onCreate sends it
     * together with requestDevicePasswordVerify.
     */
    public final void requestUnlockTime() {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            params.put("deviceId", deviceId);
            params.put("token", getStringSetting("token")); //액세스 토큰
        } catch (JSONException e) {
            showToast(getString(R.string.error_device_info));
            e.printStackTrace();
            return;
        }

        String requestUrl = apiBaseUrl + getString(R.string.api_unlock_time);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(1, requestUrl, params,
                new JsonResponseListener(10),
                new AppCallback(this, 0));
        jsonRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(jsonRequest);
    }

    /**
     * POSTs the same identity fields to the device-password-verify API; errors go to AppCallback
     * with 2.
     */
    public final void requestDevicePasswordVerify() {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            params.put("deviceId", deviceId);
            params.put("token", getStringSetting("token"));
            // JSONObject.put with a null value removes the key, so the body carries no
            // devicePassword field.
            params.put("devicePassword", null);
        } catch (JSONException e) {
            showToast(getString(R.string.error_device_info));
            e.printStackTrace();
            return;
        }

        String strUrl = NhWithApp.apiBaseUrl
                + getString(R.string.api_device_password_verify);
        JsonObjectRequest devicePasswordVerifyRequest = new JsonObjectRequest(1,
                strUrl,
                params,
                new JsonResponseListener(11),
                new AppCallback(this, 2));
        devicePasswordVerifyRequest.setRetryPolicy(retryPolicy);
        NhWithApp.requestQueue.add(devicePasswordVerifyRequest);
    }

    /**
     * 사용자의 정보를 업로드한다.
     */
    public final void uploadUserInfo() {
        JSONObject params = new JSONObject();

        try {
            params.put("userId", NhWithApp.userId);
            params.put("name", this.getStringSetting("name"));
            params.put("jobtitle", this.getStringSetting("jobTitle"));
            params.put("lv1", this.getStringSetting("level1"));
            params.put("lv2", this.getStringSetting("level2"));
            params.put("lv3", this.getStringSetting("level3"));
            params.put("lv4", this.getStringSetting("level4"));
            params.put("lv5", this.getStringSetting("level5"));
            params.put("systemId", "nhwith"); // 시스템 명칭
        } catch (JSONException e) {
            showToast(this.getString(R.string.server_response_error));
            e.printStackTrace();
            return;
        }

        String requestUrl = "https://media.example"
                + getString(R.string.api_media_system_check);
        JsonObjectRequest userInfoRequest = new JsonObjectRequest(1, requestUrl,
                params,
                new AppCallback(this, 1),
                new JsonResponseListener(11));
        userInfoRequest.setRetryPolicy(retryPolicy);
        NhWithApp.requestQueue.add(userInfoRequest);
    }

    /**
     * Yes passes action 1 to ActivityActionListener and No passes 0 to DialogCancelListener. The
     * camera rationale in requestCamera uses 2 and 1 instead.
     */
    public final void showStoragePermissionDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        String dialogTitle = getString(R.string.permission_title);
        String dialogMessage = getString(R.string.permission_storage);
        String yesText = getString(R.string.dialog_yes);
        String noText = getString(R.string.dialog_no);

        builder.setTitle(dialogTitle);
        builder.setMessage(dialogMessage);
        builder.setPositiveButton(yesText,
                new ActivityActionListener(this, activity, 1));
        builder.setNegativeButton(noText,
                new DialogCancelListener(this, 0));
        builder.show();
    }

    /**
     * Saves an image given as a data URL into the app's public image folder as
     * with_image_<millis>.jpg. The payload starts 8 characters after the index of ;base64, (that
     * marker's length), so for data:image/png;base64,AAAA only AAAA is decoded. The decoded bitmap
     * is re-compressed as JPEG at quality 100, so any input format is stored as JPEG.
     */
    public final boolean saveBase64Image(String base64Value) {
        if (base64Value == null)
            return false;

        int startIndex = base64Value.indexOf(";base64,");
        if (startIndex == -1) return false;

        File nhAppDirectory = new File(Environment.getExternalStorageDirectory(),
                getString(R.string.nh_with_app_root));
        // Both folders are created one level at a time with mkdir, so the app root has to exist
        // before the image folder can be made.
        if (!nhAppDirectory.exists()) {
            nhAppDirectory.mkdir();
        }

        File nhImageDirectory = new File(Environment.getExternalStorageDirectory(),
                getString(R.string.nh_with_image_dir));
        if (!nhImageDirectory.exists()) {
            nhImageDirectory.mkdir();
        }

        File imageFile = new File(nhImageDirectory, "with_image_" +
                System.currentTimeMillis() + ".jpg");

        boolean isImageCopied = true;
        FileOutputStream imageStream = null;
        try {
            imageStream = new FileOutputStream(imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (imageStream != null) {
            byte[] buffer = null;
            try {
                buffer = Base64.decode(
                        base64Value.substring(startIndex + 8), Base64.DEFAULT);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // Undecodable Base64 removes the empty file that opening the stream already created.
            if (buffer == null) {
                imageFile.delete();
                try {
                    imageStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            }
            BufferedInputStream imageBaseBufferedInput = new BufferedInputStream(
                    new ByteArrayInputStream(buffer));
            Bitmap bitmap = BitmapFactory.decodeStream(imageBaseBufferedInput);

            if (bitmap != null) {
                isImageCopied = bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                        imageStream);
            } else
                isImageCopied = false;

            try {
                imageStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                imageStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                imageBaseBufferedInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (bitmap != null) {
                bitmap.recycle();
            }
        } else {
            isImageCopied = false;
        }

        // A failed copy is deleted. A successful one is announced to the media scanner so gallery
        // apps list it.
        if (!isImageCopied) {
            imageFile.delete();
        } else {
            // Update System Media
            Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile));
            this.sendBroadcast(mediaScanIntent);
        }

        return isImageCopied;
    }

    /**
     * Each put opens an editor on the settings file and applies it. The in-memory value changes at
     * once, so a read right after sees it while the disk write finishes asynchronously.
     */
    public final void putBooleanSetting(String key, boolean booleanValue) {
        SharedPreferences.Editor editor = this.getSharedPreferences(
                this.getString(R.string.pref_settings), MODE_PRIVATE).edit();
        editor.putBoolean(key, booleanValue);
        editor.apply();
    }

    /**
     * Takes the value before the key, unlike putStringSetting and putBooleanSetting;
     * putLongSetting uses the same order.
     */
    public final void putIntSetting(int intValue, String key) {
        SharedPreferences.Editor editor = this.getSharedPreferences(
                this.getString(R.string.pref_settings), MODE_PRIVATE).edit();
        editor.putInt(key, intValue);
        editor.apply();
    }

    public final void putLongSetting(long longValue, String key) {
        SharedPreferences.Editor editor = this.getSharedPreferences(
                this.getString(R.string.pref_settings), MODE_PRIVATE).edit();
        editor.putLong(key, longValue);
        editor.apply();
    }

    public final void putStringSetting(String key, String value) {
        SharedPreferences.Editor editor = this.getSharedPreferences(
                this.getString(R.string.pref_settings), MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Reads everything the ContentResolver opens for uri into memory in 5 KB chunks and encodes it
     * with NO_WRAP. A Uri that cannot be opened, or a read error, returns null.
     */
    public final String readUriAsBase64(Uri uri) {
        InputStream fileInputStream;
        ContentResolver resolver = getContentResolver();

        try {
            fileInputStream = resolver.openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            fileInputStream = null;
        }

        if (fileInputStream == null)
            return null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[5 * 1024];
        int readLength = 0;

        boolean isIOError = false;
        try {
            while ((readLength = fileInputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, readLength);
            }
        } catch (IOException e) {
            e.printStackTrace();
            isIOError = true;
        }

        try {
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (isIOError) {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        String result = null;

        try {
            result = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        } catch (AssertionError e) {
            e.printStackTrace();
        }

        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Yes hands the activity to ActivityDialogListener; No uses DialogCancelListener with 2.
     */
    public final void showVoicePermissionDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        String dialogTitle = getString(R.string.permission_title);
        String dialogMessage = getString(R.string.permission_voice);
        String yesText = getString(R.string.dialog_yes);
        String noText = getString(R.string.dialog_no);

        builder.setTitle(dialogTitle);
        builder.setMessage(dialogMessage);
        builder.setPositiveButton(yesText, new ActivityDialogListener(this, activity));
        builder.setNegativeButton(noText, new DialogCancelListener(this, 2));
        builder.show();
    }

    /**
     * The dialog cannot be cancelled, so its close button, handled by ActivityDialogListener with
     * the activity, is the only way out.
     */
    public final void showAppLockDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        String dialogTitle = getString(R.string.app_lock_title);
        String dialogMessage = getString(R.string.app_lock_msg);
        String okText = getString(R.string.close);

        builder.setCancelable(false).setTitle(dialogTitle).setMessage(
                dialogMessage).setPositiveButton(okText, new ActivityDialogListener(activity)).show();

    }

    /**
     * Shows the refusal toast, then clears pendingRequestType.
     */
    public final void onCameraPermissionDenied() {
        String toastMessage = getString(R.string.permission_camera_refusal);
        showToast(toastMessage);

        pendingRequestType = -1;
    }


    /**
     * Decodes the full image, by file path below API 23 and through MediaStore from 23. It then
     * decodes the image a second time with a sample size chosen from its width against the screen
     * width. It returns the smaller copy, or the full one if the second decode gives nothing.
     */
    public final Bitmap loadBitmapFromUri(Uri uri) {
        Bitmap srcBitmap = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            String realPath = uri.getPath();
            try {
                srcBitmap = BitmapFactory.decodeFile(realPath);
            } catch (IllegalArgumentException e) {
                showAppToast(getString(R.string.attach_image_error));
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                showAppToast(getString(R.string.image_out_of_memory));
                e.printStackTrace();
            }
        } else {
            try {
                srcBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            } catch (FileNotFoundException e1) {
                showAppToast(getString(R.string.attach_image_error));
                e1.printStackTrace();
                return null;
            } catch (IOException e1) {
                showAppToast(getString(R.string.attach_image_error));
                e1.printStackTrace();
                return null;
            }
        }

        if (srcBitmap == null)
            return null;

        // If no window manager is available, the metrics keep a width of zero, so every image
        // counts as wider than the screen.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(metrics);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inBitmap = srcBitmap;
        options.inDither = false;

        // choose a sample size from the image width
        if (srcBitmap.getWidth() > metrics.widthPixels) {
            // For an image wider than the screen, from API 23 a 3000-pixel width on a 1080-pixel
            // screen is above 1000 but not above 4000, which gives sample size 2 and about 1500
            // pixels. Below 23, the step to 4 starts above 2000 instead of 4000.
            if (Build.VERSION.SDK_INT < 23) {
                if (srcBitmap.getWidth() > 2000) {
                    options.inSampleSize = 4;

                } else if (srcBitmap.getWidth() > 1000) {

                    options.inSampleSize = 2;
                } else {
                    options.inSampleSize = 1;
                }
            } else {
                if (srcBitmap.getWidth() > 4000) {
                    options.inSampleSize = 4;

                } else if (srcBitmap.getWidth() > 1000) {

                    options.inSampleSize = 2;
                } else {
                    options.inSampleSize = 1;
                }
            }
            options.inScreenDensity = metrics.widthPixels;

        } else {
            // An image no wider than the screen is still halved with sample size 2.
            options.inSampleSize = 2;
        }
        // scale end

        Bitmap scaleBitmap = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            String realPath = uri.getPath();
            try {
                scaleBitmap = BitmapFactory.decodeFile(realPath, options);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            // From API 23 the full bitmap is re-encoded in memory as JPEG at quality 100 and
            // decoded from those bytes, because this branch uses no file path.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                byte[] imgBytes = bos.toByteArray();
                try {
                    scaleBitmap = BitmapFactory.decodeByteArray(imgBytes, 0,
                            imgBytes.length, options);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The full bitmap is recycled only when the scaled one exists.
        if (scaleBitmap != null) {
            srcBitmap.recycle();
            srcBitmap = scaleBitmap;
        }
        return srcBitmap;
    }

    /**
     * Needs loadFileList to have filled fileItems; null shows the no-storage toast instead. Row
     * clicks go to ActivityActionListener with action 0.
     */
    public final void showFileChooser(Activity activity) {
        if (fileItems == null) {
            showAppToast(getString(R.string.sd_card_not_exist));
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        String dialogTitle = getString(R.string.file_choose_title);

        builder.setTitle(dialogTitle);
        builder.setAdapter(fileAdapter, new ActivityActionListener(this,
                activity, 0));
        builder.show();
    }

    /**
     * Forces landscape for VideoViewActivity and clears lockCheckPending when it opens.
     * FileWebViewActivity keeps its own orientation, and every other activity is locked to
     * portrait. setRequestedOrientation can throw IllegalStateException; it is logged so creation
     * continues.
     */
    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof VideoViewActivity) {
            try {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                lockCheckPending = false;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            if (activity instanceof FileWebViewActivity) {
                return;
            }
            try {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Paired with the decrement in onActivityStopped; a count of zero after a stop means no
     * started activity remains.
     */
    @Override
    public final void onActivityStarted(Activity activity) {
        startedActivityCount++;
    }

    /**
     * When a lock check is pending and a password exists, this decides whether to show the lock
     * screen or the certification guide. Except for the AppLockActivity early return, it then
     * resets the badge to zero on the launcher and in settings.
     */
    @Override
    public final void onActivityResumed(Activity activity) {

        if (lockCheckPending) {
            lockCheckPending = false;

            if (hasPasswordSet()) {
                // An AppLockActivity already showing type 3 is left alone, and the method returns
                // before the badge reset.
                if (activity instanceof AppLockActivity) {
                    int lockType = ((AppLockActivity) activity).lockType;
                    if (lockType == 3) {
                        return;
                    }
                }

                long now = System.currentTimeMillis();
                long unlockDate = NhWithApp.instance.getLongSettingValue(getString(R.string.key_pwd_unlock_dttm));
                long loginDate = NhWithApp.instance.getLongSettingValue(getString(R.string.key_service_check_dttm));

                // Both timestamps are written by onActivityStopped. If the service was checked and
                // the app was last stopped at most 300000 ms ago, the lock opens only when the
                // last unlock is older than lockTimeoutMinutes. Otherwise the profile is uploaded
                // again, and a MessageWriteHolder carrying now and unlockDate runs after 900 ms.
                if (serviceChecked && now - loginDate <= 5 * 60 * 1000L) {
                    if (now - unlockDate > lockTimeoutMinutes * 60 * 1000L) {
                        launchAppLock();
                    }
                } else {
                    uploadUserInfo();

                    new Handler()
                            .postDelayed(
                                    new MessageWriteHolder(this, now, unlockDate, 0),
                                    900);
                }

                String settingFlag = NhWithApp.instance.getStringSettingOrDefault(
                        getString(R.string.key_setting_flag), "");
                // Until key_setting_flag is Y, the certification guide is started.
                // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the Application
                // context.
                if (!settingFlag.equals("Y")) {
                    Intent phoneSettingIntent = new Intent(this,
                            CertificationPolicyGuideActivity.class);
                    phoneSettingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try {
                        startActivity(phoneSettingIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }

            }
        }


        // reset badge count
        badgeCount = 0;
        updateBadgeCount(this, badgeCount);
        if (NhWithApp.instance != null)
            NhWithApp.instance.putIntSetting(badgeCount, "badge_count");

    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    /**
     * Arms the lock check when the last started activity stops. Every stop stamps the
     * service-check time, and also the unlock time while key_app_unlock is true. launchAppLock
     * sets that flag false, so the unlock time stays frozen while the lock is showing.
     */
    @Override
    public final void onActivityStopped(Activity activity) {
        startedActivityCount--;
        if (startedActivityCount == 0) {
            lockCheckPending = hasPasswordSet();
        }

        NhWithApp app = NhWithApp.instance;

        boolean useAppUnlock = app.isPwdSha256Set(getString(R.string.key_app_unlock));
        long unlockTime = System.currentTimeMillis();

        if (useAppUnlock) {
            app.putLongSetting(unlockTime, getString(R.string.key_pwd_unlock_dttm));
        }

        app.putLongSetting(unlockTime, getString(R.string.key_service_check_dttm));
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }

    /**
     * The instance guard runs the setup inside it only while instance is null, so the queue,
     * caches and session fields are built only then. Lifecycle registration, the database's
     * all-contacts label, and the lock and badge state below run on every onCreate.
     */
    @Override
    public final void onCreate() {
        super.onCreate();

        language = Locale.getDefault().getLanguage();
        // Marks the code cache directory read-only on every start.
        getCodeCacheDir().setReadOnly();

        if (instance == null) {
            instance = this;

            apiBaseUrl = "https://api.example:8101";

            // initialize database after setting apiBaseUrl
            WithDatabase.getInstance(this);

            DiskBasedCache buddyPicCache = new DiskBasedCache(getCacheDir());
            // serverUrl is passed as the HurlStack URL rewriter, so every request URL goes through
            // it before connecting.
            BasicNetwork network = new BasicNetwork(new HurlStack(NhWithApp::serverUrl));
            RequestQueue queue = new RequestQueue(buddyPicCache, network);
            requestQueue = queue;
            queue.start();

            // Sets a 20000 ms initial timeout, Volley's default retry count and a backoff
            // multiplier of 2.0, which doubles the timeout on each retry.
            retryPolicy = new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 2.0F);

            initDateFormats();

            sharedDate = new Date();

            NhWithApp.thumbnailCache = new ConcurrentHashMap<>();
            NhWithApp.previewCache = new ConcurrentHashMap<>();

            // Looks up the launcher icon resource by name at run time and decodes it once into
            // launcherIcon.
            int resId = this.getResources().getIdentifier("@mipmap/ic_launcher",
                    this.getString(R.string.drawable), this.getPackageName());

            launcherIcon = BitmapFactory.decodeResource(this.getResources(), resId);

            NhWithApp.userId = this.getStringSetting("userId");
            // userType is read from the setting stored under the key E.
            NhWithApp.userType = this.getStringSettingOrDefault("E", "");
            NhWithApp.deviceId = this.getStringSetting("deviceId");
            NhWithApp.level1 = this.getStringSetting("level1");
            if ("4cb58d44003659550dc122c896da4e64".equals(userId)) {
                NhWithApp.isTestAccount = true;
            } else {
                NhWithApp.isTestAccount = false;
            }

            // Init Cached Stacks
            NhWithApp.bitmapCache = new ConcurrentHashMap<>();
            NhWithApp.fileCache = new ConcurrentHashMap<>();
            NhWithApp.sessionMap = new HashMap<>();
            NhWithApp.cacheMap = new ConcurrentHashMap<>();
            NhWithApp.contactList = new ArrayList<>();
            NhWithApp.imageList = new ArrayList<>();
            NhWithApp.fileList = new ArrayList<>();

            // Startup sends the profile upload and, for lock states 0 and 5, the unlock-time and
            // device-password checks.
            uploadUserInfo();
            if (NhWithApp.lockState == 0 || NhWithApp.lockState == 5) {
                requestUnlockTime();
                requestDevicePasswordVerify();
            }
        }

        WithDatabase.allLabel = getString(R.string.contact_all);
        this.registerActivityLifecycleCallbacks(this);

        // A stored password arms the lock check, so the first resume evaluates it.
        lockCheckPending = hasPasswordSet();
        badgeCount = getIntSetting("badge_count");
        resumeCheckPending = false;
    }

    /**
     * Android does not call onTerminate on production devices, so this release of statics runs
     * only in emulated processes. After it, instance, the queue, the formatters and the shared
     * Date are null, and the format helpers must not be called.
     */
    @Override
    public final void onTerminate() {
        super.onTerminate();

        clearThumbnailCache();

        this.unregisterActivityLifecycleCallbacks(instance);

        // Release Cache Stack
        NhWithApp.instance = null;
        NhWithApp.requestQueue = null;
        NhWithApp.retryPolicy = null;

        NhWithApp.dateFormat = null;
        NhWithApp.timeFormat24 = null;
        NhWithApp.dateTimeFormat = null;
        NhWithApp.amPmTimeFormat = null;
        NhWithApp.sharedDate = null;

        NhWithApp.startedActivityCount = 0;
        NhWithApp.badgeCount = 0;
        NhWithApp.lockCheckPending = false;
    }

    /**
     * Performs the same two-pass decode as loadBitmapFromUri, but always from a file path. An
     * image no wider than the screen is halved only below API 23, and a missing window manager
     * returns null.
     */
    public final Bitmap loadBitmapFromPath(String filePath) {
        Bitmap srcBitmap = null;

        try {
            srcBitmap = BitmapFactory.decodeFile(filePath);
        } catch (IllegalArgumentException e) {
            showAppToast(getString(R.string.attach_image_error));
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            showAppToast(getString(R.string.image_out_of_memory));
            e.printStackTrace();
        }

        if (srcBitmap == null) {
            return null;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) this.getSystemService(
                Context.WINDOW_SERVICE);
        if (windowManager != null)
            windowManager.getDefaultDisplay().getMetrics(metrics);
        else
            return null;

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inBitmap = srcBitmap;
        options.inDither = false;
        if (srcBitmap.getWidth() > metrics.widthPixels) {
            options.inScreenDensity = metrics.widthPixels;

            if (Build.VERSION.SDK_INT < 23) {
                if (srcBitmap.getWidth() > 2000) {
                    options.inSampleSize = 4;

                } else if (srcBitmap.getWidth() > 1000) {

                    options.inSampleSize = 2;
                } else {
                    options.inSampleSize = 1;
                }
            } else {
                if (srcBitmap.getWidth() > 4000) {
                    options.inSampleSize = 4;

                } else if (srcBitmap.getWidth() > 1000) {

                    options.inSampleSize = 2;
                } else {
                    options.inSampleSize = 1;
                }
            }


        } else {
            if (Build.VERSION.SDK_INT < 23) {
                options.inSampleSize = 2;
            } else
                options.inSampleSize = 1;
        }

        Bitmap scaleBitmap = null;

        try {
            scaleBitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (scaleBitmap != null) {
            srcBitmap.recycle();
            srcBitmap = scaleBitmap;
        }
        return srcBitmap;
    }

    /**
     * Loads the image through MediaStore and scales it so the longer side is at most 1280 while
     * keeping the aspect ratio. It then rotates it by the orientation column if the provider
     * reports one.
     */
    public final Bitmap loadScaledBitmap(Uri imageUri) {
        Bitmap srcBitmap = null;
        try {
            srcBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        if (srcBitmap == null) {
            return null;
        }

        int targetHeight = srcBitmap.getHeight();
        int targetWidth = srcBitmap.getWidth();
        boolean needResize = false;

        int backStorage = 1280; // longest side after resizing
        if (targetHeight > backStorage || targetWidth > backStorage)
        {
            needResize = true;
            // Landscape 4000x3000 becomes 1280x960 (1280*3000/4000), and portrait 3000x4000
            // becomes 960x1280. Integer division rounds down.
            if (srcBitmap.getWidth() > srcBitmap.getHeight()) // 가로가 세로보다 크다면?
            {
                targetHeight = backStorage * srcBitmap.getHeight()
                        / srcBitmap.getWidth();
                targetWidth = backStorage;
            } else // 가로가 세로보다 작다면?
            {
                targetHeight = backStorage;
                targetWidth = backStorage * srcBitmap.getWidth()
                        / srcBitmap.getHeight();
            }
        }

        String[] filePathColumn = {MediaStore.Images.ImageColumns.ORIENTATION};

        // rotate image
        Cursor orientationCursor = getContentResolver().query(imageUri, filePathColumn, null,
                null, null);
        int orientation = 0;
        // With no row returned, orientation stays 0 and no rotation is applied.
        if (orientationCursor != null && orientationCursor.getCount() >= 1) {
            orientationCursor.moveToFirst();
            try {
                orientation = orientationCursor.getInt(0);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        if (orientationCursor != null) {
            orientationCursor.close();
        }

        Bitmap scaleBitmap;

        if (needResize) {
            scaleBitmap = Bitmap.createScaledBitmap(srcBitmap,
                    targetWidth, targetHeight, true);
            srcBitmap.recycle();
        } else {
            scaleBitmap = srcBitmap;
        }

        // A 90-degree rotation swaps width and height, so 1280x960 becomes 960x1280.
        if (orientation > 0) {
            Matrix matrix = new Matrix();

            matrix.postRotate(orientation);

            Bitmap rotateBitmap = Bitmap.createBitmap(scaleBitmap, 0, 0, scaleBitmap.getWidth(),
                    scaleBitmap.getHeight(), matrix, true);

            scaleBitmap.recycle();
            scaleBitmap = rotateBitmap;
        }

        return scaleBitmap;
    }

    /**
     * Shows the refusal toast matching the pending type (11 image, 10 file, 13 video; none for 12
     * or -1), then clears the pending request.
     */
    public final void onPermissionDenied() {
        String toastMessage = null;

        switch (pendingRequestType) {
            case 11:
                toastMessage = getString(R.string.permission_image_refusal);
                break;
            case 10:
                toastMessage = getString(R.string.permission_file_refusal);
                break;
            case 13:
                toastMessage = getString(R.string.permission_video_refusal);
                break;
        }

        if (null != toastMessage) {
            showToast(toastMessage);
        }

        pendingRequestType = -1;
    }


    /**
     * Chooses the lock screen type and starts AppLockActivity from the Application context. Type 3
     * applies when the setting flag is Y and either the password changed within 90 days or a
     * change reminder was skipped within 30 days. Type 5 applies when the flag is Y, the last
     * change is older than 90 days and no skip is active. Otherwise the type is 6, or 0 if the
     * stored password is null.
     */
    public final void launchAppLock() {
        String chkpw = (NhWithApp.instance.getStringSettingOrDefault(
                getString(R.string.key_password), ""));
        String setFlag = (NhWithApp.instance.getStringSettingOrDefault(
                getString(R.string.key_setting_flag), ""));
        long changeDate = NhWithApp.instance.getLongSettingValue(
                getString(R.string.key_pwd_chg_dttm));
        long skipDate = NhWithApp.instance.getLongSettingValue(
                getString(R.string.key_pwd_chg_skip_dttm));
        String skipFlag = (NhWithApp.instance.getStringSettingOrDefault(
                getString(R.string.key_pwd_chg_skip_flag), "N"));

        long now = System.currentTimeMillis();
        // 90 days is 90 * 24 * 60 * 60 * 1000 = 7776000000 ms and 30 days is 2592000000 ms. The L
        // suffix makes the last multiplication long, and the int product before it, 7776000, fits
        // in an int.
        long longTime = 90 * 24 * 60 * 60 * 1000L;  // 90일
        long skipLimit = 30 * 24 * 60 * 60 * 1000L; // 30일

        Intent appLockIntent = new Intent(this, AppLockActivity.class);

        // A password changed 100 days ago with skip flag Y and a skip 10 days ago gives type 3;
        // with the skip 40 days ago it gives type 5.
        if (setFlag.equals("Y")
                && ((now - changeDate < longTime) || (skipFlag.equals("Y") && (now - skipDate < skipLimit)))) {
            appLockIntent.putExtra("type", 3);
        } else if (setFlag.equals("Y")
                && (now - changeDate > longTime) && (skipFlag.equals("N") || (skipFlag.equals("Y") && now - skipDate > skipLimit))) {
            appLockIntent.putExtra("type", 5);
        } else {
            if (chkpw == null) {
                appLockIntent.putExtra("type", 0);
            } else {
                appLockIntent.putExtra("type", 6);
            }
        }
        // NEW_TASK is needed to start an activity outside an activity context; CLEAR_TOP removes
        // activities above an existing AppLockActivity in its task.
        appLockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(appLockIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        // This flag will be changed after authentication passed
        // by the user from other resumed lock check activity.
        putBooleanSetting(getString(R.string.key_app_unlock), false);
    }

    /**
     * Decodes through loadBitmapFromUri from API 23 and through loadBitmapFromPath below 23. When
     * decoding gives nothing, the content behind the Uri, or the file at its path, is deleted.
     */
    public final Bitmap loadImageFromUri(Uri imageUri) {

        Bitmap srcBitmap = null;
        if (imageUri != null) {
            if (Build.VERSION.SDK_INT >= 23) {
                srcBitmap = loadBitmapFromUri(imageUri);
                if (srcBitmap == null) {
                    try {
                        getContentResolver().delete(imageUri, null, null);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // old target less than marshmallow
                String filePath = imageUri.getPath();
                if (filePath != null) {
                    srcBitmap = loadBitmapFromPath(filePath);
                    if (srcBitmap == null) {
                        File file = new File(filePath);
                        file.delete();
                    }
                }
            }
        }
        return srcBitmap;
    }

    /**
     * Resets browse state to the external storage root with an empty tempList, lists that root and
     * shows the chooser. startPendingRequest uses it below API 30 instead of the document picker.
     */
    public final void startFileBrowse(Activity activity) {

        if(tempList!=null){
            tempList.clear();
            tempList = null;
        }
        tempList = new ArrayList<String>();
        atRoot = true;

        currentDir = new File(
                Environment.getExternalStorageDirectory() + "");
        loadFileList(activity);

        showFileChooser(activity);
    }

    /**
     * Builds the name crop_img_<fileName>.jpg. Below API 29 it sits in the public app image folder
     * under external storage; from 29, in the app's own external Pictures folder. Only the Uri is
     * made, and the file is written by whichever app receives it.
     */
    public final Uri createCropFile(String fileName) {
        Uri cropUri = null;
        String cropFileName;

        // name
        cropFileName = "crop_img_" + fileName + ".jpg";

        File cropFileDir = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)

        {
            File nhWithApp = new File(
                    Environment.getExternalStorageDirectory(),
                    getString(R.string.nh_with_app_root));
            if (!nhWithApp.exists()) {
                nhWithApp.mkdir();
            }
            cropFileDir = new File(
                    Environment.getExternalStorageDirectory(),
                    getString(R.string.nh_with_image_dir));
            if (!cropFileDir.exists()) {
                cropFileDir.mkdir();
            }
        } else {
            cropFileDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);  // 해당 경로는 사용자가 볼 수 없는 경로임

            if (!cropFileDir.exists()) {
                cropFileDir.mkdirs();
            }
        }
        File cropFile = new File(cropFileDir, cropFileName);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            cropUri = Uri.fromFile(cropFile);
        } else {
            try {
                cropUri = FileProvider.getUriForFile(this, "com.brisabex.with.fileprovider", cropFile);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return cropUri;
    }

    /**
     * Keeps an existing non-empty deviceId. Otherwise it derives a name-based UUID from
     * ANDROID_ID, using the telephony device id or IMEI instead for the one listed ANDROID_ID
     * value, and falls back to a random UUID when neither can be read. The same input bytes always
     * yield the same UUID.
     */
    public final void initDeviceId() {
        SharedPreferences appPreferences = this.getSharedPreferences(this.getString(
                R.string.pref_settings), MODE_PRIVATE);
        boolean isUUIDExist = false;
        if (appPreferences.contains("deviceId")) {
            String deviceId = appPreferences.getString("deviceId", "");
            if (!deviceId.equals("")) {
                isUUIDExist = true;
            }
        }

        if (!isUUIDExist) {
            String androidId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            UUID uuid = null;

            boolean flagGalaxyA6 = false;
            // this ANDROID_ID value is shared by many devices, so fall back to the device id
            if ("9774d56d682e549c".equals(androidId)) {

                flagGalaxyA6 = true;
            }

            if (flagGalaxyA6) {
                String deviceID = null;

                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                // Uses getDeviceId below API 26 and getImei from 26; a SecurityException from
                // either leaves deviceID null, which leads to the random fallback.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    try {
                        deviceID = telephonyManager.getDeviceId();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        deviceID = telephonyManager.getImei();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }

                if (deviceID != null) {
                    try {
                        uuid = UUID.nameUUIDFromBytes(deviceID.getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (null != androidId) {
                    try {
                        uuid = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (uuid == null) {
                uuid = UUID.randomUUID();
            }

            // Stored in both the static field and the deviceId setting, so onCreate reads it on
            // the next start.
            NhWithApp.deviceId = uuid.toString();
            instance.putStringSetting("deviceId", NhWithApp.deviceId);
        }
    }

    /**
     * This method and convertImageUri both pass their arguments unchanged to startCrop.
     */
    public final Uri changeRotationVideo(Activity activity, Uri imageUri) {
        return startCrop(activity, imageUri);
    }

    public final Uri convertImageUri(Activity activity, Uri imageUri) {
        return startCrop(activity, imageUri);
    }

    public final Uri startCrop(Activity activity, Uri imageUri) {
        if (imageUri == null)
            return null;

        String imageFullPath = imageUri.toString();
        String fileName = imageFullPath.substring(imageFullPath.lastIndexOf('/') + 1);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return startCropLegacy(activity, imageUri, fileName);
        } else {
            return startCropModern(activity, imageUri, fileName);
        }
    }


    /**
     * Launches the implicit crop action with no package resolution or Uri grants. The output extra
     * is replaced by the result Uri, and nothing starts when createCropFile returns null.
     */
    public final Uri startCropLegacy(Activity activity, Uri scanUri, String fileName) {
        Intent cropIntent = new Intent(getString(R.string.action_camera_crop));
        cropIntent.setDataAndType(scanUri, getString(R.string.image_type));
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, scanUri);
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());

        Uri resultFileUrl = createCropFile(fileName);
        if (resultFileUrl != null) {
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, resultFileUrl);
            activity.startActivityForResult(cropIntent, 1008);
            incrementActivityCount();
        }

        return resultFileUrl;
    }

    /**
     * Starts a square crop scaled to outputX by outputY, like startImageCrop, but without
     * resolving a target or granting Uri access. It launches even when the result Uri is null.
     */
    public final Uri startCropWithApp(FontScaleActivity activity, Uri scanUri,
                                 String fileName, int outputX, int outputY) {
        Intent cropIntent = new Intent(getString(R.string.action_camera_crop));
        cropIntent.setDataAndType(scanUri, getString(R.string.image_type));
        cropIntent.putExtra("output", scanUri);

        cropIntent.putExtra("outputX", outputX);
        cropIntent.putExtra("outputY", outputY);

        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());

        // set crop result
        Uri resultFileUri = createCropFile(fileName);
        cropIntent.putExtra("output", resultFileUri);
        // Start Crop Activity
        activity.startActivityForResult(cropIntent, 1008);
        incrementActivityCount();
        return resultFileUri;
    }

    /**
     * Follows the same resolve-and-grant steps as startImageCrop, without output size or aspect
     * extras. A failed grant on scanUri shows save_image_permission_no and returns without
     * starting. A failed grant on the result Uri is only logged, and the crop still starts.
     */
    public final Uri startCropModern(Activity activity, Uri scanUri, String fileName) {

        try {
            this.grantUriPermission(getString(R.string.package_camera),
                    scanUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException e) {
            showToast(getString(R.string.camera_permission_fail));
            e.printStackTrace();
        }

        Intent cropIntent = new Intent(getString(R.string.action_camera_crop));
        cropIntent.setDataAndType(scanUri, getString(R.string.image_type));
        cropIntent.putExtra("output", scanUri);

        // set crop result
        Uri resultFileUri = createCropFile(fileName);

        List<ResolveInfo> list = getPackageManager().queryIntentActivities(cropIntent, 0);

        int size = list.size();

        if (size == 0) {
            showToast(getString(R.string.save_image_fail));
            return resultFileUri;
        }

        ResolveInfo targetResolve = list.get(0);

        try {
            this.grantUriPermission(targetResolve.activityInfo.packageName,
                    scanUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException e1) {
            e1.printStackTrace();

            if (size > 1) {
                targetResolve = list.get(1);
                try {
                    this.grantUriPermission(
                            targetResolve.activityInfo.packageName, scanUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (SecurityException e2) {
                    e2.printStackTrace();
                    showToast(getString(R.string.save_image_permission_no));
                    return resultFileUri;
                }
            } else {
                showToast(getString(R.string.save_image_permission_no));
                return resultFileUri;
            }
        }

        cropIntent.putExtra("crop", "true");

        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        cropIntent.putExtra("return-data", false);

        cropIntent.putExtra("output", resultFileUri);

        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Intent targetIntent = new Intent(cropIntent);
        targetIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            this.grantUriPermission(targetResolve.activityInfo.packageName,
                    resultFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        targetIntent.setComponent(new ComponentName(
                targetResolve.activityInfo.packageName,
                targetResolve.activityInfo.name));

        // Launch errors are logged, and the counter is raised either way.
        try {
            activity.startActivityForResult(targetIntent, 1008);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        incrementActivityCount();

        return resultFileUri;
    }



}
