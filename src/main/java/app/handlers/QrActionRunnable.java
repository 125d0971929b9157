/*
 * Runs one deferred action on QRCodeActivity, chosen by mode: sending a scanned code, going back,
 * switching to the camera scanner, or switching to the list of scanned codes.
 */
package app.handlers;

import android.os.Build;
import android.view.View;

import com.brisabex.with.more.QRCodeActivity;

public final class QrActionRunnable implements Runnable {
	public final int mode;
	public final QRCodeActivity activity;

	public QrActionRunnable(QRCodeActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void run() {
		switch (mode) {
		case 0:
			// Only the "attendance" scheme sends the code, but both fields are cleared whatever
			// the scheme, so each scanned value is used at most once.
			if ("attendance".equals(activity.scheme)) {
				QRCodeActivity.requestQrCodeRead(activity, activity.qrCodeValue);
			}
			activity.qrCodeValue = null;
			activity.scheme = null;
			break;
		case 1:
			activity.onBackPressed();
			break;
		case 2:
			activity.scanLayout.setVisibility(View.VISIBLE);
			activity.scanListLayout.setVisibility(View.GONE);
			
			// Below API 23 (M), camera permission is granted at install, so the scanner resumes at
			// once; from 23 on, the permission check runs instead.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				activity.barcodeScanner.resume();
			} else {
				activity.checkCameraPermission();
			}
			break;
		default:
			// The default branch requests the code list, shows the list layout and pauses the
			// scanner.
			QRCodeActivity.requestQrCodeList(activity);

			activity.scanLayout.setVisibility(View.GONE);
			activity.scanListLayout.setVisibility(View.VISIBLE);
			activity.barcodeScanner.pause();
			break;
		}
	}
}
