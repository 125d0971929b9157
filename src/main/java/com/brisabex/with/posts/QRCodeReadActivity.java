/*
 * Scans QR and Code 39 barcodes with the ZXing DecoratedBarcodeView. onCreate limits decoding to
 * those two formats and starts continuous decoding into the barcodeCallback binder. Scanning runs
 * only while the activity is resumed: onPause pauses the camera, and onResume restarts it when
 * camera access is granted. When access is not granted, onResume shows a rationale dialog or asks
 * for CAMERA. The exit button posts an ActivityDispatchRunnable with code 2.
 */
package com.brisabex.with.posts;

import app.callbacks.ActionClickListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.binders.ActivityBinder;

import app.callbacks2.ActivityDispatchRunnable;
import app.callbacks2.ErrorReporter;

import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.brisabex.with.R;

import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import app.leave.DialogClickListener;

import java.util.Arrays;
import java.util.List;

import app.callbacks2.PermissionCompat;

import com.google.zxing.BarcodeFormat;

public class QRCodeReadActivity extends Activity implements View.OnClickListener
{
    public static final int defaultValue = 0;
    public DecoratedBarcodeView barcodeScanner = null;
    /**
     * Raw list of the BarcodeFormat values given to the decoder factory; set in onCreate.
     */
    public List formats = null;
    public PermissionCompat helper = null;
    public String scanResult = null;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_read);

        Intent it = getIntent();
        String title = it.getStringExtra("title");
        if (title != null) ((TextView)findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.btn_exit).setOnClickListener(this);

        barcodeScanner = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
        // A DefaultDecoderFactory built from this list ignores every other format, such as EAN or
        // Data Matrix.
        barcodeScanner.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));

        // hand the wrapped scan callback to the barcode view and start decoding
        barcodeScanner.decodeContinuous(barcodeCallback);

        helper = new PermissionCompat(this);
        // No result until the callback reports a scan.
        scanResult = null;
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        // Fields are nulled after super.onDestroy so the activity drops its references to the view
        // and helper.
        barcodeScanner = null;
        formats = null;
        scanResult = null;
        helper = null;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btn_exit) {
            v.postDelayed(new ActivityDispatchRunnable(this, defaultValue + 2), 100);
        }
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        // Pausing releases the camera even when onResume never resumed it.
        barcodeScanner.pause();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Before API 23 (M) the permission is granted at install time, so the camera is resumed
        // without a check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) barcodeScanner.resume();
        else {
            int permissionStatus = ErrorReporter.checkPermission(this);
            if (permissionStatus == PackageManager.PERMISSION_GRANTED) barcodeScanner.resume();
            else {
                // When a rationale is due, a dialog explains the camera need. Yes goes to an
                // ActionClickListener with code 11 and No to a DialogClickListener with code 5.
                if (ErrorReporter.shouldShowRationale(this)) {
                    final AlertDialog.Builder permissionAlertCam = new AlertDialog.Builder(this);
                    permissionAlertCam.setTitle(getString(R.string.permission_title));
                    permissionAlertCam.setMessage(getString(R.string.permission_camera));
                    permissionAlertCam.setPositiveButton(getString(R.string.dialog_yes), new ActionClickListener(this, this, defaultValue + 11));
                    permissionAlertCam.setNegativeButton(getString(R.string.dialog_no), new DialogClickListener(this, defaultValue + 5));
                    permissionAlertCam.show();
                }
                else {
                    String[] requiredPermission = new String[1];
                    // defaultValue is 0 here, so this fills the array's single slot.
                    requiredPermission[defaultValue] = android.Manifest.permission.CAMERA;
                    ErrorReporter.requestPermissions(this, requiredPermission);
                }
            }
        }
    }

    /**
     * Instance field initializers run when the activity is constructed, before onCreate, so this
     * binder is already non-null when decodeContinuous receives it.
     */
    public final ActivityBinder barcodeCallback = new ActivityBinder(this, 26);
}
