package app.binders;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.group.GroupSettingActivity;
import com.brisabex.with.posts.QRCodeReadActivity;
import com.brisabex.with.schedule.ScheduleViewActivity;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import app.callbacks2.ActivityDispatchRunnable;
import app.schedule.ScheduleCalendarFragment;

/**
 * Bound to one screen by kind: 12, 28 and 29 take the request errors of the group push setting,
 * the month's schedules and the schedule delete; 26 is the scanner callback of QRCodeReadActivity.
 */
public final class ActivityBinder implements Response.ErrorListener, BarcodeCallback {
    public final Object target;
    public final int kind;

    public ActivityBinder(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Kinds other than 12 and 28 are handled as the schedule view screen, so target must be a
        // ScheduleViewActivity.
        switch (kind) {
            case 12: {
                GroupSettingActivity activity = (GroupSettingActivity) target;
                // The switch goes back to the state the server still holds
                activity.pushCheckBox.setChecked(activity.pushEnabled);
                // The overlay is hidden and the toast shown on every error, not only timeouts.
                activity.hideOverlay();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            }
            case 28: {
                ScheduleCalendarFragment fragment = (ScheduleCalendarFragment) target;
                // host may be null; the loading view is then left alone, but the toast still
                // shows.
                if (fragment.host != null) {
                    fragment.host.hideLoadingView();
                }
                // The text is read through the app instance, which does not need the fragment to
                // be attached.
                NhWithApp.showToast(NhWithApp.instance.getString(R.string.http_timeout_error));
                break;
            }
            default: {
                ScheduleViewActivity activity = (ScheduleViewActivity) target;
                activity.hideProgress();
                NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
                break;
            }
        }
    }

    /**
     * Kind 26: the scanner stops at the first code read, and the code goes back to the caller.
     */
    @Override
    public void barcodeResult(BarcodeResult result) {
        QRCodeReadActivity activity = (QRCodeReadActivity) target;
        String text = result.getText();
        // A read with no text is ignored, and the scanner keeps running.
        if (text == null) return;
        // The scanner is paused before the result is stored, so no later read replaces it.
        activity.barcodeScanner.pause();
        activity.scanResult = text;
        // The hand-off runs 10 ms later through the scanner view, outside this callback.
        activity.barcodeScanner.postDelayed(new ActivityDispatchRunnable(this, 4), 10L);
    }
}
