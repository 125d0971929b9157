/*
 * Dispatches small UI callbacks by actionId, and each case casts payload to the type it expects,
 * so an id paired with the wrong payload fails with a ClassCastException. Most cases hide a
 * loading overlay on an activity reached through a handler or web view client. Others load the
 * next list page, close a screen with RESULT_OK, request camera or storage permission, or send a
 * Volley POST. Cases 13 and 23 build a JSON body from the app's user id, device id and stored
 * token, then add the request to the shared NhWithApp queue with its retry policy.
 */
package app.message;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.message.MessageViewActivity;
import com.brisabex.with.message.MessageWriteActivity;
import com.brisabex.with.more.AreaSearchActivity;
import com.brisabex.with.more.IdeologySearchActivity;
import com.brisabex.with.more.OrgChartActivity;
import com.brisabex.with.more.ProfileActivity;
import com.brisabex.with.more.QRCodeActivity;
import com.brisabex.with.more.SettingsActivity;
import com.brisabex.with.more.WebLinkActivity;
import com.brisabex.with.posts.CommentEditActivity;

import app.ui.FontScaleActivity;
import app.callbacks.ActionClickListener;
import app.callbacks2.CommentEditHolder;
import app.handlers.AreaSearchResponseHandler;
import app.handlers.IdeologySearchResponseHandler;
import app.handlers.MoreFragment;
import app.handlers.OrgChartCallback;
import app.handlers.OrgTreeCallback;
import app.handlers.PictureOptionListener;
import app.handlers.ProfileResponseHandler;
import app.handlers.QRCodeHolder;
import app.handlers.RegistryResponseHandler;
import app.handlers.SettingsUpgradeClickListener;
import app.handlers.WebLinkDialogClickListener;
import app.leave.MultiModeWebViewClient;
import util.UrlBuilder;
import app.profile.ProfileRefHolder;
import app.common.ServiceHolder;
import listeners.ListScrollListener;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one of several UI actions, selected by {@code actionId}, against the given payload.
 */
public final class UiActionRunnable implements Runnable {
    /**
     * Chooses the case in run and must match the runtime type of payload. Any id not listed, 3
     * included, runs the default comment-edit branch.
     */
    public final int actionId;
    /**
     * Handler, listener, holder or activity whose fields lead to the screen that the chosen case
     * acts on.
     */
    public final Object payload;

    public UiActionRunnable(Object o, int i) {
        this.actionId = i;
        this.payload = o;
    }

    @Override
    public final void run() {
        switch (this.actionId) {
            case 0:
                // Hides the message view's overlay, so the web view client's target must be a
                // MessageViewActivity.
                FontScaleActivity activity = (MessageViewActivity) ((MultiModeWebViewClient) this.payload).target;
                int i = MessageViewActivity.DEFAULT_FLAG;
                activity.hideOverlay();
                return;
            case 1:
                // Closing is left to MessageWriteActivity, which is given the activity held by the
                // write callback.
                MessageWriteActivity.finishWithResult(((MessageWriteCallback) this.payload).activity);
                return;
            case 2:
                FontScaleActivity activity2 = (MessageWriteActivity) ((MultiModeWebViewClient) this.payload).target;
                activity2.hideOverlay();
                return;
            case 4:
                FontScaleActivity activity3 = ((AreaSearchResponseHandler) this.payload).activity;
                int i3 = AreaSearchActivity.ZERO_VALUE;
                activity3.hideOverlay();
                return;
            case 5:
                // Reloads area users for the sub-area name already stored on the activity behind
                // the scroll listener.
                AreaSearchActivity areaSearchActivity = (AreaSearchActivity) ((ListScrollListener) this.payload).target;
                AreaSearchActivity.loadAreaUsers(areaSearchActivity, areaSearchActivity.subAreaName);
                return;
            case 6:
                FontScaleActivity activity4 = ((IdeologySearchResponseHandler) this.payload).activity;
                int i4 = IdeologySearchActivity.NO_SELECTION;
                activity4.hideOverlay();
                return;
            case 7:
                // Does the same as case 6, through the same handler type.
                FontScaleActivity activity5 = ((IdeologySearchResponseHandler) this.payload).activity;
                int i5 = IdeologySearchActivity.NO_SELECTION;
                activity5.hideOverlay();
                return;
            case 8:
                IdeologySearchActivity ideologySearchActivity = (IdeologySearchActivity) ((ListScrollListener) this.payload).target;
                int i6 = IdeologySearchActivity.NO_SELECTION;
                ideologySearchActivity.requestUsers();
                return;
            case 9:
                NhWithActivity nhWithActivity = ((MoreFragment) ((ServiceHolder) this.payload).target).host;
                // The fragment's host can be null, and in that case nothing is hidden.
                if (nhWithActivity != null) {
                    nhWithActivity.hideLoadingView();
                    return;
                }
                return;
            case 10:
                FontScaleActivity activity6 = ((OrgTreeCallback) this.payload).activity;
                int i7 = OrgChartActivity.ROOT_LEVEL;
                activity6.hideOverlay();
                return;
            case 11:
                FontScaleActivity activity7 = ((OrgChartCallback) this.payload).activity;
                int i8 = OrgChartActivity.ROOT_LEVEL;
                activity7.hideOverlay();
                return;
            case 12:
                OrgChartActivity orgChartActivity = (OrgChartActivity) ((ListScrollListener) this.payload).target;
                // Loads members for the contact currently stored on the org chart activity.
                orgChartActivity.loadOrgMembers(orgChartActivity.currentContact);
                return;
            case 13:
                ProfileActivity profileActivity = ((PictureOptionListener) this.payload).activity;
                int i9 = ProfileActivity.initialValue;
                // Request body for the image API; the contact id is set to the app's own user id,
                // so the request concerns the user's own profile.
                JSONObject jSONObject = new JSONObject();
                try {
                    jSONObject.put("userId", NhWithApp.userId);
                    jSONObject.put("deviceId", NhWithApp.deviceId);
                    jSONObject.put("token", NhWithApp.instance.getStringSetting("token"));
                    jSONObject.put(profileActivity.getString(R.string.key_contact_id), NhWithApp.userId);
                    ProfileResponseHandler profileResponseHandler = new ProfileResponseHandler(profileActivity, 0);
                    ProfileResponseHandler profileResponseHandler2 = new ProfileResponseHandler(profileActivity, 1);
                    // Method 1 is a Volley POST. The handler in mode 0 is the response listener
                    // and the one in mode 1 is the error listener, by their constructor positions.
                    JsonObjectRequest jsonRequest = new JsonObjectRequest(1, UrlBuilder.build(NhWithApp.apiBaseUrl, profileActivity.getString(R.string.api_base_image)), jSONObject, profileResponseHandler, profileResponseHandler2);
                    jsonRequest.setRetryPolicy(NhWithApp.retryPolicy);
                    NhWithApp.requestQueue.add(jsonRequest);
                    return;
                } catch (JSONException e) {
                    // No response handler will run when the body can't be built, so the overlay is
                    // hidden here before the toast.
                    profileActivity.hideOverlay();
                    NhWithApp.showToast(profileActivity.getString(R.string.error_device_info));
                    e.printStackTrace();
                    return;
                }
            case 14:
                // Cases 14, 15, 17 and 18 each only hide the profile overlay through the response
                // handler's activity.
                FontScaleActivity activity8 = ((ProfileResponseHandler) this.payload).activity;
                int i10 = ProfileActivity.initialValue;
                activity8.hideOverlay();
                return;
            case 15:
                FontScaleActivity activity9 = ((ProfileResponseHandler) this.payload).activity;
                int i11 = ProfileActivity.initialValue;
                activity9.hideOverlay();
                return;
            case 16:
                ProfileRefHolder profileRefHolder = (ProfileRefHolder) this.payload;
                FontScaleActivity activity10 = (ProfileActivity) profileRefHolder.target;
                int i12 = ProfileActivity.initialValue;
                activity10.hideOverlay();
                ProfileActivity profileActivity2 = (ProfileActivity) profileRefHolder.target;
                // The result is set before the back press closes the screen, so the caller
                // receives -1, Activity.RESULT_OK.
                profileActivity2.setResult(-1);
                profileActivity2.onBackPressed();
                return;
            case 17:
                FontScaleActivity activity11 = ((ProfileResponseHandler) this.payload).activity;
                int i13 = ProfileActivity.initialValue;
                activity11.hideOverlay();
                return;
            case 18:
                FontScaleActivity activity12 = ((ProfileResponseHandler) this.payload).activity;
                int i14 = ProfileActivity.initialValue;
                activity12.hideOverlay();
                return;
            case 19:
                QRCodeActivity.requestQrCodeList(((QRCodeHolder) this.payload).activity);
                return;
            case 20:
                QRCodeActivity qRCodeActivity = ((QRCodeHolder) this.payload).activity;
                qRCodeActivity.hideLoading();
                return;
            case 21:
                QRCodeActivity qRCodeActivity2 = ((QRCodeHolder) this.payload).activity;
                // The path in the last scanned value chooses the request: attendance codes are
                // read, group-move codes are handled, and any other path does nothing. Both
                // requests send qrCodeValue, not lastValue.
                if (qRCodeActivity2.lastValue.contains("/qrcode/attendance/")) {
                    QRCodeActivity.requestQrCodeRead(qRCodeActivity2, qRCodeActivity2.qrCodeValue);
                    return;
                } else {
                    if (qRCodeActivity2.lastValue.contains("/qrcode/moveInGroup/")) {
                        QRCodeActivity.handleScanResult(qRCodeActivity2, qRCodeActivity2.qrCodeValue);
                        return;
                    }
                    return;
                }
            case 22:
                QRCodeActivity qRCodeActivity3 = (QRCodeActivity) ((ActionClickListener) this.payload).payload;
                // Request code 2 marks camera requests here and in case 25, and code 1 marks the
                // storage request in case 26, for the activity's permission result callback.
                ActivityCompat.requestPermissions(qRCodeActivity3, new String[]{"android.permission.CAMERA"}, 2);
                return;
            case 23:
                SettingsActivity settingsActivity = ((SettingsUpgradeClickListener) this.payload).activity;
                int i17 = SettingsActivity.NO_ID;
                JSONObject jSONObject2 = new JSONObject();
                try {
                    // Uses the same identity fields as case 13 but no contact id, and posts to the
                    // web password reset API. If the JSON fails, only a toast is shown.
                    jSONObject2.put("userId", NhWithApp.userId);
                    jSONObject2.put("deviceId", NhWithApp.deviceId);
                    jSONObject2.put("token", NhWithApp.instance.getStringSetting("token"));
                    RegistryResponseHandler responseHandler = new RegistryResponseHandler(settingsActivity);
                    // Two instances of the same handler type serve as the success and error
                    // listeners.
                    RegistryResponseHandler responseHandler2 = new RegistryResponseHandler(settingsActivity);
                    JsonObjectRequest jsonRequest2 = new JsonObjectRequest(1, UrlBuilder.build(NhWithApp.apiBaseUrl, settingsActivity.getString(R.string.api_web_pwd_reset)), jSONObject2, responseHandler, responseHandler2);
                    jsonRequest2.setRetryPolicy(NhWithApp.retryPolicy);
                    NhWithApp.requestQueue.add(jsonRequest2);
                    return;
                } catch (JSONException e2) {
                    NhWithApp.showToast(settingsActivity.getString(R.string.error_device_info));
                    e2.printStackTrace();
                    return;
                }
            case 24:
                ((WebLinkActivity) this.payload).onBackPressed();
                return;
            case 25:
                ActionClickListener actionClickListener = (ActionClickListener) this.payload;
                WebLinkActivity webLinkActivity = (WebLinkActivity) actionClickListener.target;
                // Permission is requested for the activity in the listener's payload, which need
                // not be the WebLinkActivity target.
                Activity activity13 = (Activity) actionClickListener.payload;
                webLinkActivity.getClass();
                ActivityCompat.requestPermissions(activity13, new String[]{"android.permission.CAMERA"}, 2);
                return;
            case 26:
                WebLinkActivity webLinkActivity2 = ((WebLinkDialogClickListener) this.payload).activity;
                webLinkActivity2.getClass();
                ActivityCompat.requestPermissions(webLinkActivity2, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                return;
            case 27:
                WebLinkActivity webLinkActivity3 = (WebLinkActivity) ((MultiModeWebViewClient) this.payload).target;
                // canNavigateBack is cleared first, so the back press that follows runs with it
                // false.
                webLinkActivity3.canNavigateBack = false;
                webLinkActivity3.onBackPressed();
                return;
            default:
                // Like case 16, this hides the overlay, returns RESULT_OK and then closes through
                // the back press.
                CommentEditHolder commentEditHolder = (CommentEditHolder) this.payload;
                FontScaleActivity activity14 = commentEditHolder.activity;
                int i19 = CommentEditActivity.defaultValue;
                activity14.hideOverlay();
                CommentEditActivity commentEditActivity = commentEditHolder.activity;
                commentEditActivity.setResult(-1);
                commentEditActivity.onBackPressed();
                return;
        }
    }
}
