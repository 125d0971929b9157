package app.handlers;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;

import app.message.UiActionRunnable;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.Attendance;
import com.brisabex.with.data.ResponseAttendance;
import com.brisabex.with.data.ResponseGroup;
import com.brisabex.with.data.ResponseJson;
import com.brisabex.with.more.QRCodeActivity;
import com.google.gson.JsonSyntaxException;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.ArrayList;

import network.ErrorListener;
import network.ResponseListener;

import org.json.JSONObject;

import util.JsonMapperProvider;

/**
 * Listener of the QR screen: kinds 0 and 1 take the reply and the error of the code read, 2 and 3
 * those of the history list, 4 is the scanner callback, and 5 and 6 take the reply and the error
 * of the scanned group's info.
 */
public final class QRCodeHolder implements ResponseListener, ErrorListener, BarcodeCallback {
	/**
	 * onResponse treats every kind but 0 and 2 as the group reply. onError ignores every kind but
	 * 1 and 3.
	 */
	public final int kind;
	public final QRCodeActivity activity;

	public QRCodeHolder(QRCodeActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public void onResponse(JSONObject response) {
		switch (kind) {
		case 0: {
			ResponseJson result = null;
			try {
				// A malformed reply leaves result null, which is reported as a data error below.
				result = JsonMapperProvider.getMapper().fromJson(response.toString(), ResponseJson.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			activity.hideLoading();
			// Cleared on every reply, success or not, just as onError kind 1 does.
			activity.qrCodeValue = null;
			if (result == null) {
				NhWithApp.showAppToast(activity.getString(R.string.data_error));
			} else {
				if (result.success) {
					// A token sent back replaces the stored one; a null token keeps the old one.
					if (result.token != null)
						NhWithApp.instance.putStringSetting("token", result.token);
					// The history list is reloaded so the new record shows on the list tab.
					activity.loadingLayout.postDelayed(new UiActionRunnable(this, 19), 10L);
				}
				if (result.message != null)
					NhWithApp.showToast(result.message);
			}
			// Reached on every path of kind 0, including a data error.
			resumeScanner();
			break;
		}
		case 2: {
			ResponseAttendance result = null;
			try {
				result = JsonMapperProvider.getMapper().fromJson(response.toString(), ResponseAttendance.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// The loading view is hidden here only on failure. On success it is left for
			// UiActionRunnable 20.
			if (result == null) {
				activity.hideLoading();
				NhWithApp.showAppToast(activity.getString(R.string.data_error));
			} else if (!result.success) {
				activity.hideLoading();
				if (result.message != null)
					NhWithApp.showToast(result.message);
			} else {
				if (result.token != null)
					NhWithApp.instance.putStringSetting("token", result.token);
				// A null list becomes empty, so the adapter below shows no rows.
				activity.scanResults = result.records == null ? new ArrayList() : result.records;
				// One row per record: class, place and seat, then the attendance and leave times
				// (zero means not set).
				ArrayList<String> rows = new ArrayList<String>();
				for (Object item : activity.scanResults) {
					Attendance a = (Attendance) item;
					StringBuilder row = new StringBuilder();
					row.append(a.className).append(' ').append(a.location).append(' ').append(a.seatNo);
					if (a.attendanceDttm != 0)
						row.append('\n').append(DateFormat.format("yyyy-MM-dd HH:mm", a.attendanceDttm));
					// A leave time without an attendance time goes on the first line, after the
					// seat.
					if (a.leaveDttm != 0)
						row.append(" ~ ").append(DateFormat.format("HH:mm", a.leaveDttm));
					rows.add(row.toString());
				}
				activity.scanListView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
				activity.loadingLayout.postDelayed(new UiActionRunnable(this, 20), 10L);
			}
			break;
		}
		// Kind 5 lands here, and so does any other kind that is not 0 or 2.
		default: {
			ResponseGroup result = null;
			try {
				result = JsonMapperProvider.getMapper().fromJson(response.toString(), ResponseGroup.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Only a successful reply with a record replaces the group read from the local
			// database.
			if (result != null && result.success && result.record != null) {
				if (result.token != null)
					NhWithApp.instance.putStringSetting("token", result.token);
				activity.selectedGroup = result.record;
			}
			break;
		}
		}
	}

	@Override
	public void onError() {
		switch (kind) {
		case 1:
			activity.hideLoading();
			activity.qrCodeValue = null;
			NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
			resumeScanner();
			break;
		case 3:
			activity.hideLoading();
			NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
			break;
		default:
			// The group screen is already open; it loads the group itself.
			break;
		}
	}

	/**
	 * Kind 4: a code recognised by the scanner. Only codes of the form .../qrcode/attendance/code
	 * or .../qrcode/moveInGroup/groupId/contentId are taken; the scanner stops until the code has
	 * been handled.
	 */
	@Override
	public void barcodeResult(BarcodeResult result) {
		String text = result.getText();
		if (text == null)
			return;
		// Text without the attendance marker is searched for the group marker. Text with neither
		// is ignored, and the scanner keeps running.
		String marker = text.contains("/qrcode/attendance/") ? "/qrcode/attendance/" : "/qrcode/moveInGroup/";
		int at = text.indexOf(marker);
		if (at < 0)
			return;
		// Paused before the request starts, so further reads are not handled until resumeScanner
		// runs.
		activity.barcodeScanner.pause();
		activity.loader.playBeepSoundAndVibrate();
		activity.lastValue = text;
		// The part after the marker: ".../qrcode/moveInGroup/12/34" gives "12/34".
		activity.qrCodeValue = text.substring(at + marker.length());
		activity.loadingLayout.setVisibility(View.VISIBLE);
		activity.loadingLayout.postDelayed(new UiActionRunnable(this, 21), 10L);
	}

	private void resumeScanner() {
		// Only resumed while the scan layout is visible; otherwise the scanner stays paused.
		if (activity.scanLayout.getVisibility() == View.VISIBLE)
			activity.barcodeScanner.resume();
	}
}
