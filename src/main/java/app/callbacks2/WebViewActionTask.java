/*
 * Carries out one action, chosen by mode, for the FileWebViewActivity held as the target of a
 * MultiModeWebViewClient. The actions are: start voice search behind the microphone permission,
 * open the other-company or group picker for a result, show the QR screen, post the device
 * credentials for verification, run the activity's back handling, and push the user's info into
 * the page through a JavaScript call. Mode 5 here and mode 1 of WebViewTask pass the selected
 * contacts back and forth between NhWithApp.bitmapCache and the activity's pendingCallbacks.
 */
package app.callbacks2;

import com.android.volley.toolbox.JsonObjectRequest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebView;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.member.ChoiceMyGroupActivity;
import com.brisabex.with.member.ChoiceOtherCompanyActivity;
import com.brisabex.with.more.QRCodeActivity;
import com.brisabex.with.posts.FileWebViewActivity;

import app.leave.MultiModeWebViewClient;
import util.UrlBuilder;
import app.json.JsonResponseListener;
import app.message.ContactLoadTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebViewActionTask implements Runnable
{
    public final int mode;
    /**
     * Every branch casts its target to FileWebViewActivity, so the target must be one.
     */
    public final MultiModeWebViewClient holder;

    public WebViewActionTask(MultiModeWebViewClient holder, int mode)
    {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public void run()
    {
        Intent intent;
        FileWebViewActivity activity;
        JSONObject info;
        Context context;
        JsonObjectRequest request;
        switch (mode)
        {
            case 0:
                activity = (FileWebViewActivity) holder.target;

                // Runtime permissions begin at API 23 (M), so older devices open voice search
                // directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                {
                    // 권한설정 필요 없음
                    activity.openVoiceSearch();
                }
                else
                {
                    // If the permission is denied and a rationale should be shown, the app's
                    // explanation dialog appears. Otherwise the system request is made with
                    // request code 3, and its outcome reaches the activity's permission result
                    // callback.
                    int permissionCheck = PermissionCompat.checkRecordAudioPermission(activity);

                    if (permissionCheck == PackageManager.PERMISSION_DENIED)
                    {
                        if (PermissionCompat.shouldShowRecordAudioRationale(activity))
                        {
                            // 권한설정 거부된 상태 : 안내 팝업 출력
                            NhWithApp.instance.showVoicePermissionDialog(activity);
                        }
                        else
                        {
                            // 권한설정 되어있지 않은 상태 : 권한설정 팝업 출력
                            androidx.core.app.ActivityCompat.requestPermissions(activity, new String[] {"android.permission.RECORD_AUDIO"}, 3);
                        }
                    }  else {
                        activity.openVoiceSearch();
                    }
                }
                break;

            // 다른회사 사용자 불러오기
            case 1:
                activity = (FileWebViewActivity) holder.target;

                // The picker's result returns to onActivityResult with request code 1011.
                intent = new Intent(activity, ChoiceOtherCompanyActivity.class);
                intent.putExtra(activity.getString(R.string.key_mode), 1);
                intent.putExtra(activity.getString(R.string.key_display_uninstall), true);
                activity.startActivityForResult(intent, 1011);
                break;

            // QR 코드 화면 실행
            case 2:
                // The cast is not needed for startActivity, since any Context would work, but it
                // still requires the target to be a FileWebViewActivity.
                context = (FileWebViewActivity) holder.target;
                context.startActivity(new Intent(context, QRCodeActivity.class));
                break;

            case 3:
                activity = (FileWebViewActivity) holder.target;

                // The request body is built from the logged-in user id, the device id and the
                // stored token. A JSONException shows an error toast and sends nothing.
                info = new JSONObject();
                try
                {
                    info.put("userId", NhWithApp.userId);
                    info.put("deviceId", NhWithApp.deviceId);
                    info.put("token", NhWithApp.instance.getStringSetting("token"));
                    info.put("devicePassword", null);
                }
                catch (JSONException e)
                {
                    NhWithApp.showToast(activity.getString(R.string.error_device_info));
                    e.printStackTrace();
                    return;
                }

                // Method code 1 is Volley's POST. Success goes to JsonResponseListener(20) and
                // errors go to DeviceVerifyErrorListener with code 12, using the app-wide retry
                // policy and queue.
                request = new JsonObjectRequest(1,
                        UrlBuilder.build(NhWithApp.apiBaseUrl, activity.getString(R.string.api_device_password_verify)),
                        info,
                        new JsonResponseListener(20),
                        new DeviceVerifyErrorListener(activity, 12));

                request.setRetryPolicy(NhWithApp.retryPolicy);
                NhWithApp.requestQueue.add(request);
                break;

            case 4:
                activity = (FileWebViewActivity) holder.target;
                // webBackEnabled is false only while onBackPressed runs and is set back to true
                // straight after, so the back handling sees the flag cleared.
                activity.webBackEnabled = false;
                activity.onBackPressed();
                ((FileWebViewActivity)holder.target).webBackEnabled = true;
                break;

            case 5:
                activity = (FileWebViewActivity) holder.target;

                // Contacts are loaded with ContactLoadTask only when thumbnailCache is empty.
                if (NhWithApp.thumbnailCache.isEmpty())
                {
                    new ContactLoadTask().execute(activity);
                }

                // An empty bitmapCache is left untouched, even if pendingCallbacks has entries.
                // Otherwise its contents are replaced by pendingCallbacks, the reverse of the copy
                // in WebViewTask mode 1.
                if (NhWithApp.bitmapCache.isEmpty() != true)
                {
                    NhWithApp.bitmapCache.clear();
                    NhWithApp.bitmapCache.putAll(activity.pendingCallbacks);
                }

                intent = new Intent(activity, ChoiceMyGroupActivity.class);
                intent.putExtra(activity.getString(R.string.key_mode), 1);
                intent.putExtra(activity.getString(R.string.key_display_uninstall), true);
                // This picker uses groupId "0" and request code 1010, distinct from the 1011 used
                // by mode 1.
                intent.putExtra("groupId", "0");
                activity.startActivityForResult(intent, 1010);
                break;

            // HTML 설정된 정보 전달
            default:
                activity = (FileWebViewActivity) holder.target;

                // info stays null if building the JSON fails, and then the page call is skipped.
                info = null;
                try
                {
                    JSONObject json = new JSONObject();
                    json.put("type", "info");
                    json.put(activity.getString(R.string.param_user_id), NhWithApp.userId);
                    json.put("did", NhWithApp.deviceId);
                    json.put("tk", NhWithApp.instance.getStringSettingOrDefault("token", ""));
                    info = json;
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                if (info != null)
                {
                    String encoded;

                    try
                    {
                        // URL-encoding also turns the JSON's quotes into %22 and %27, so the text
                        // can't close the single-quoted JavaScript string. If UTF-8 encoding
                        // throws, the raw JSON is sent instead.
                        encoded = URLEncoder.encode(info.toString(), "UTF-8");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        encoded = info.toString();
                        e.printStackTrace();
                    }

                    WebView wv = activity.findViewById(R.id.wv_contents);
                    // Calls the page's setInfo function with the encoded JSON, which starts as
                    // %7B%22type%22%3A%22info%22.
                    wv.loadUrl("javascript:setInfo('" + encoded + "')");
                }
                break;
        }
    }
}
