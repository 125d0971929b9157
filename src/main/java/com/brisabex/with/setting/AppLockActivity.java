/*
 * An Android activity drives a six-digit PIN pad whose behaviour depends on lockType. It sets up
 * enrolment (0, then 4), release (1), change (2, 5, 6, each switching to 4 once the old code
 * checks out) or unlock (3, optionally with fingerprint). onCreate picks the mode from the intent
 * extras or the saved state and calls setupMode. Each pad press posts work through onClick, and
 * handleCodeEntry then reads the fields and dispatches on lockType. The modes share inputLocked,
 * which blocks presses until clearCodeFields resets it, and savedPassword, which holds the first
 * entry during enrolment. The failure count is kept in the app's "pwd_error_count" setting, and
 * five failures trigger lockOutAfterFailures.
 */
package com.brisabex.with.setting;

import app.work.constraints.WindowInsetsHelper;

import util.JsonMapperProvider;

import app.leave.AppLockCallback;
import app.leave.AppLockDialogListener;
import app.leave.DismissClickListener;
import app.leave.UnlockCheckTask;
import app.leave.TaskRunnable;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import compat.ColorCompat;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;

import app.codec.CodecUtils;

import app.ui.FontScaleActivity;

import network.JsonRequest;

import java.util.Locale;

import app.security.fingerprint.FingerprintAuthController;

import util.UrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the pad buttons itself: setupMode registers this activity as the click listener of every
 * digit, clear and delete button.
 */
public class AppLockActivity extends FontScaleActivity {
    public static final int NORMAL_TYPE;
    /**
     * True only when fingerprint hardware is detected and has enrolled prints; checked on API 23
     * and later.
     */
    public boolean fingerprintAvailable = false;
    public FingerprintAuthController fingerprintHelper = null;
    /**
     * Set by handleCodeEntry while an entry is being processed, so onClick ignores presses;
     * clearCodeFields and setupMode reset it.
     */
    public boolean inputLocked = false;
    /**
     * The current mode. handleCodeEntry can change it from 2, 5 or 6 to 4, and onSaveInstanceState
     * keeps it across recreation.
     */
    public int lockType = 0;
    /**
     * Wrong tries counted in modes 3 and 6; reloaded from settings in mode 3 so the count survives
     * restarts.
     */
    public int pwdErrorCount = 0;
    /**
     * The first of two enrolment entries; empty means the next entry in modes 0 or 4 is the first
     * one. It isn't saved across recreation.
     */
    public String savedPassword = "";

    /**
     * Resets all six fields and wires the pad, then sets the title and message for the mode. Modes
     * 3, 5 and 6 also run extra setup. Mode 4 matches no branch, so the texts stay as they were.
     */
    public final void setupMode(int type) {
        this.lockType = type;
        TextView textView = (TextView) findViewById(R.id.tv_lock_title);
        TextView textView2 = (TextView) findViewById(R.id.tv_lock_msg);
        EditText editText = (EditText) findViewById(R.id.ed_code_1);
        EditText editText2 = editText;
        resetCodeField(editText2);
        EditText editText3 = (EditText) findViewById(R.id.ed_code_2);
        EditText editText4 = editText3;
        resetCodeField(editText4);
        EditText editText5 = (EditText) findViewById(R.id.ed_code_3);
        EditText editText6 = editText5;
        resetCodeField(editText6);
        EditText editText7 = (EditText) findViewById(R.id.ed_code_4);
        EditText editText8 = editText7;
        resetCodeField(editText8);
        EditText editText9 = (EditText) findViewById(R.id.ed_code_5);
        EditText editText10 = editText9;
        resetCodeField(editText10);
        EditText editText11 = (EditText) findViewById(R.id.ed_code_6);
        EditText editText12 = editText11;
        resetCodeField(editText12);
        findViewById(R.id.btn_num_1).setOnClickListener(this);
        findViewById(R.id.btn_num_2).setOnClickListener(this);
        findViewById(R.id.btn_num_3).setOnClickListener(this);
        findViewById(R.id.btn_num_4).setOnClickListener(this);
        findViewById(R.id.btn_num_5).setOnClickListener(this);
        findViewById(R.id.btn_num_6).setOnClickListener(this);
        findViewById(R.id.btn_num_7).setOnClickListener(this);
        findViewById(R.id.btn_num_8).setOnClickListener(this);
        findViewById(R.id.btn_num_9).setOnClickListener(this);
        findViewById(R.id.btn_num_0).setOnClickListener(this);
        findViewById(R.id.btn_clear).setOnClickListener(this);
        findViewById(R.id.btn_del).setOnClickListener(this);
        // Cleared here so a mode switch never leaves the pad blocked from an earlier entry.
        this.inputLocked = false;
        if (type != 0) {
            if (type != 1) {
                if (type != 2) {
                    if (type != 3) {
                        // Mode 5 shows the same old-code prompt as mode 2 and adds a dialog
                        // offering to change the code now or later.
                        if (type == 5) {
                            textView.setText(getString(R.string.change_pwd_quarter));
                            textView2.setText(getString(R.string.input_old_pwd));
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(getString(R.string.change_pwd_quarter));
                            builder.setMessage(getString(R.string.change_pwd_comment));
                            builder.setPositiveButton(getString(R.string.dialog_now), new DismissClickListener(0));
                            builder.setNegativeButton(getString(R.string.dialog_later), new AppLockDialogListener(this, 0));
                            builder.show();
                        } else if (type == 6) {
                            textView.setText(getString(R.string.change_pwd));
                            textView2.setText(getString(R.string.input_old_pwd));
                            // Mode 6 hides the last two fields (visibility 8 is View.GONE), so
                            // only four digits are entered; handleCodeEntry reads just those four.
                            editText10.setVisibility(8);
                            editText12.setVisibility(8);
                        }
                    } else {
                        textView.setText(getString(R.string.input_pwd));
                        textView2.setText(getString(R.string.input_pwd_msg));
                        // A count already at 5 or more when the unlock screen opens goes straight
                        // to the lockout dialog.
                        this.pwdErrorCount = NhWithApp.instance.getIntSetting("pwd_error_count");
                        if (this.pwdErrorCount >= 5) {
                            lockOutAfterFailures();
                        }
                        this.fingerprintAvailable = false;
                        this.fingerprintHelper = null;
                        // The fingerprint hint and setup only run on API 23 and later, where
                        // FingerprintManager exists.
                        if (Build.VERSION.SDK_INT >= 23) {
                            findViewById(R.id.tv_finger_msg).setVisibility(0);
                            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService("fingerprint");
                            if (fingerprintManager != null) {
                                try {
                                    if (fingerprintManager.isHardwareDetected()) {
                                        this.fingerprintAvailable = fingerprintManager.hasEnrolledFingerprints();
                                    }
                                    // While the fingerprint setting is still at its default "D",
                                    // the user is asked whether to use fingerprints. The dialog
                                    // shows even if no prints are enrolled.
                                    if (NhWithApp.instance.getStringSettingOrDefault(getString(R.string.key_fingerprint_auth), "D").equals("D")) {
                                        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                                        builder2.setTitle(getString(R.string.permission_title));
                                        builder2.setMessage(getString(R.string.permission_fingerprint));
                                        builder2.setPositiveButton(getString(R.string.dialog_yes), new AppLockDialogListener(this, 1));
                                        builder2.setNegativeButton(getString(R.string.dialog_no), new AppLockDialogListener(this, 2));
                                        builder2.show();
                                    }
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                }
                            }
                            // A helper is built only when the setting is "Y", prints are enrolled
                            // and key_fingerprint_off is false; onResume starts listening with it.
                            if (NhWithApp.instance.getStringSettingOrDefault(getString(R.string.key_fingerprint_auth), "D").equals("Y") && this.fingerprintAvailable && !NhWithApp.instance.getBooleanSetting(getString(R.string.key_fingerprint_off))) {
                                try {
                                    FingerprintAuthController fingerprintHelper2 = new FingerprintAuthController();
                                    fingerprintHelper2.controller = new AppLockCallback(this, 4);
                                    fingerprintHelper2.activity = this;
                                    this.fingerprintHelper = fingerprintHelper2;
                                } catch (IllegalArgumentException e2) {
                                    this.fingerprintHelper = null;
                                    e2.printStackTrace();
                                }
                                // The message mentions fingerprints only when the helper was
                                // actually created, not when its constructor threw.
                                if (this.fingerprintHelper != null) {
                                    textView2.setText(getString(R.string.input_finger_pwd_msg));
                                }
                            }
                        }
                    }
                } else {
                    textView.setText(getString(R.string.change_pwd));
                    textView2.setText(getString(R.string.input_old_pwd));
                }
            } else {
                textView.setText(getString(R.string.release_pwd_use));
                textView2.setText(getString(R.string.input_pwd_msg));
            }
        } else {
            textView.setText(getString(R.string.pwd_enroll));
            textView2.setText(getString(R.string.input_pwd_msg));
        }
    }

    @Override
    public void onClick(View view) {
        // Presses are dropped while an entry is being checked. Otherwise the work is posted on the
        // view to run 10 ms later on the UI thread.
        if (!this.inputLocked) {
            view.postDelayed(new TaskRunnable(this, 0, view), 10);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock);
        // FLAG_SECURE: keep the lock screen out of screenshots and recents
        getWindow().addFlags(8192);
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 35) {
            WindowInsetsHelper.disableDecorFitsSystemWindows(window);
            // Draw a colored view behind the status bar, since edge-to-edge ignores the status bar color
            int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = identifier > 0 ? getResources().getDimensionPixelSize(identifier) : 0;
            View view = new View(this);
            view.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, height);
            params.gravity = 48;
            ((FrameLayout) window.getDecorView()).addView(view, params);
        } else {
            window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
        }
        // The intent's type is read first, but a saved state overrides it. After mode 6 has
        // switched to 4 and the activity is recreated, mode 4 is restored, not 6.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.lockType = extras.getInt("type", 0);
        }
        if (savedInstanceState != null) {
            this.lockType = savedInstanceState.getInt("saved_lock_type", 0);
        }
        setupMode(this.lockType);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Dropped so onPause and onResume skip fingerprint work after destruction, since both
        // check for null.
        this.fingerprintHelper = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Runs only in unlock mode with a live helper, matching the conditions under which
        // onResume starts listening.
        if (Build.VERSION.SDK_INT >= 23 && this.lockType == 3 && this.fingerprintAvailable && this.fingerprintHelper != null) {
            FingerprintAuthController fingerprintHelper2 = this.fingerprintHelper;
            if (fingerprintHelper2.cancellationSignal != null) {
                // authenticating is set before cancel so the helper can tell this from a real failure.
                fingerprintHelper2.authenticating = true;
                fingerprintHelper2.cancellationSignal.cancel();
                // Cleared after cancelling so the null check skips a second cancel; the next
                // onResume calls startListening again.
                fingerprintHelper2.cancellationSignal = null;
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= 23 && this.lockType == 3 && this.fingerprintAvailable && this.fingerprintHelper != null) {
            try {
                this.fingerprintHelper.startListening();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Only lockType is saved, so after recreation savedPassword is empty and enrolment
            // restarts from the first entry.
            outState.putInt("saved_lock_type", this.lockType);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the user to the home screen, then finishes this activity even if no home activity
     * could be started.
     */
    public static void goToHome(AppLockActivity am) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        try {
            am.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        am.finish();
    }

    @Override
    public final void onBackPressed() {
        // Back is not a plain exit in unlock mode or during first enrolment; an UnlockCheckTask is
        // posted instead. First enrolment counts as one while key_cert_pwd_init is false.
        if (this.lockType == 3) {
            findViewById(R.id.tv_lock_title).postDelayed(new UnlockCheckTask(this, 1), 20);
        } else if (this.lockType == 0) {
            if (NhWithApp.instance.getBooleanSetting(getString(R.string.key_cert_pwd_init))) {
                super.onBackPressed();
            } else {
                findViewById(R.id.tv_lock_title).postDelayed(new UnlockCheckTask(this, 2), 20);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * In modes 3 and 6, each wrong entry raises the count and warns with the tries left. For
     * example, a count of 3 gives "2 remaining" plus a 100 ms vibration, and a count of 5 locks
     * out. Other modes only show a wrong-code toast.
     */
    public final void handleWrongPassword() {
        if (this.lockType == 3 || this.lockType == 6) {
            this.pwdErrorCount++;
            if (this.pwdErrorCount < 5) {
                int remaining = 5 - this.pwdErrorCount;
                if (remaining == 1) {
                    NhWithApp.showToast(getString(R.string.pwd_input_retry_one));
                } else {
                    NhWithApp.showToast(String.format(getString(R.string.pwd_input_retry), new Object[]{Integer.valueOf(remaining)}));
                }
                Vibrator vib = (Vibrator) getSystemService("vibrator");
                if (vib != null) {
                    vib.vibrate(100);
                }
            } else {
                lockOutAfterFailures();
            }
            // The count is persisted after each counted failure, so closing the app doesn't reset
            // it.
            NhWithApp.instance.putIntSetting(this.pwdErrorCount, "pwd_error_count");
            return;
        }
        NhWithApp.showToast(getString(R.string.wrong_pwd));
    }

    /**
     * Ends the unlock: it marks the app unlocked, zeroes the failure count and clears the app's
     * lock flag. It then sends an "access_log" broadcast limited to this package, cancels all
     * notifications and returns RESULT_OK (-1).
     */
    public final void unlockApp() {
        NhWithApp.instance.putBooleanSetting(getString(R.string.key_app_unlock), true);
        NhWithApp.instance.putIntSetting(0, "pwd_error_count");
        NhWithApp.appLocked = false;
        Intent accessLogIntent = new Intent("access_log");
        accessLogIntent.setPackage(getPackageName());
        sendBroadcast(accessLogIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
        notificationManager.cancelAll();
        setResult(-1);
        finish();
    }

    /**
     * Focus returns to the first field, and clearing inputLocked lets the pad accept presses
     * again.
     */
    public final void clearCodeFields() {
        EditText editText = (EditText) findViewById(R.id.ed_code_1);
        editText.setText("");
        editText.requestFocus();
        ((EditText) findViewById(R.id.ed_code_2)).setText("");
        ((EditText) findViewById(R.id.ed_code_3)).setText("");
        ((EditText) findViewById(R.id.ed_code_4)).setText("");
        ((EditText) findViewById(R.id.ed_code_5)).setText("");
        ((EditText) findViewById(R.id.ed_code_6)).setText("");
        this.inputLocked = false;
    }

    /**
     * After five failures the stored code and secret are removed, and the cert auth and init flags
     * are reset. A dialog that can't be dismissed leaves re-authentication as the only way on.
     */
    public final void lockOutAfterFailures() {
        NhWithApp.instance.putBooleanSetting(getString(R.string.cert_key_auth_status), false);
        NhWithApp.instance.removeSetting(getString(R.string.key_password));
        NhWithApp.instance.removeSetting(getString(R.string.key_secret));
        NhWithApp.instance.putIntSetting(0, "pwd_error_count");
        NhWithApp.instance.putBooleanSetting(getString(R.string.key_cert_pwd_init), false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.app_lock_title));
        builder.setMessage(getString(R.string.pwd_error_msg));
        builder.setPositiveButton(getString(R.string.re_auth), new AppLockDialogListener(this, 3));
        builder.show();
    }

    /**
     * Input type 0 (TYPE_NULL) and the password transformation mask each digit; text only enters
     * through the pad handler.
     */
    public static void resetCodeField(EditText field) {
        field.setText("");
        field.setInputType(0);
        field.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * Runs after a pad press has filled the fields. It locks input, joins the digits into one
     * string (four in mode 6, six otherwise) and acts on it by mode. Most paths end in
     * clearCodeFields or finish.
     */
    public static void handleCodeEntry(AppLockActivity am) {
        am.inputLocked = true;
        EditText digit1 = (EditText) am.findViewById(R.id.ed_code_1);
        EditText digit2 = (EditText) am.findViewById(R.id.ed_code_2);
        EditText digit3 = (EditText) am.findViewById(R.id.ed_code_3);
        EditText digit4 = (EditText) am.findViewById(R.id.ed_code_4);
        EditText digit5 = (EditText) am.findViewById(R.id.ed_code_5);
        EditText digit6 = (EditText) am.findViewById(R.id.ed_code_6);
        // Type 6 hides the last two fields, so only four digits are read
        String hashedInput = am.lockType == 6 ? digit1.getText().toString() + digit2.getText().toString() + digit3.getText().toString() + digit4.getText().toString() : JsonMapperProvider.builder(digit1.getText().toString(), digit2.getText().toString(), digit3.getText().toString(), digit4.getText().toString(), digit5.getText().toString()).append(digit6.getText().toString()).toString();
        switch (am.lockType) {
            case 0:
            case 4:
                // First entry of a new code: the code is checked against the rules below, then
                // kept in savedPassword, and the user is asked to enter it again.
                if (am.savedPassword.isEmpty()) {
                    String d1 = ((EditText) am.findViewById(R.id.ed_code_1)).getText().toString();
                    String d2 = ((EditText) am.findViewById(R.id.ed_code_2)).getText().toString();
                    String d3 = ((EditText) am.findViewById(R.id.ed_code_3)).getText().toString();
                    String d4 = ((EditText) am.findViewById(R.id.ed_code_4)).getText().toString();
                    String d5 = ((EditText) am.findViewById(R.id.ed_code_5)).getText().toString();
                    String d6 = ((EditText) am.findViewById(R.id.ed_code_6)).getText().toString();
                    // Reject codes made of one repeated digit
                    if (!d1.equals(d2) || !d2.equals(d3) || !d3.equals(d4) || !d4.equals(d5) || !d5.equals(d6)) {
                        // The digits are compared as numbers here, so an ascending run is caught.
                        // For example 123456 gives 1=2-1, 2=3-1 and so on and is rejected, while
                        // 654321 passes.
                        int n1 = Integer.parseInt(d1);
                        int n2 = Integer.parseInt(d2);
                        int n3 = Integer.parseInt(d3);
                        int n4 = Integer.parseInt(d4);
                        int n5 = Integer.parseInt(d5);
                        int n6 = Integer.parseInt(d6);
                        // Reject ascending sequences such as 123456
                        if (n1 != n2 - 1 || n2 != n3 - 1 || n3 != n4 - 1 || n4 != n5 - 1 || n5 != n6 - 1) {
                            // On a change, the new code must differ from the current one
                            if (am.lockType != 4 || !NhWithApp.instance.verifyPassword(String.format(Locale.getDefault(), "%d%d%d%d%d%d", new Object[]{Integer.valueOf(n1), Integer.valueOf(n2), Integer.valueOf(n3), Integer.valueOf(n4), Integer.valueOf(n5), Integer.valueOf(n6)}))) {
                                // Enrolment continues in the same mode. The fields are cleared and
                                // the message changes, and the method returns without touching the
                                // failure count.
                                am.savedPassword = hashedInput;
                                am.clearCodeFields();
                                TextView textView = (TextView) am.findViewById(R.id.tv_lock_msg);
                                textView.setText(R.string.re_input_pwd);
                                return;
                            }
                            NhWithApp.showToast(am.getString(R.string.app_lock_enable_error_3));
                            am.clearCodeFields();
                            break;
                        } else {
                            NhWithApp.showToast(am.getString(R.string.app_lock_enable_error_2));
                            am.clearCodeFields();
                            break;
                        }
                    } else {
                        NhWithApp.showToast(am.getString(R.string.app_lock_enable_error_1));
                        am.clearCodeFields();
                        break;
                    }
                } else {
                    // Second entry: a match sends the code, passed through CodecUtils.sha256Hex,
                    // to the device-password API. A mismatch discards the first entry and starts
                    // over.
                    if (am.savedPassword.equals(hashedInput)) {
                        String pwdHash = CodecUtils.sha256Hex(hashedInput);
                        JSONObject params = new JSONObject();
                        try {
                            params.put("userId", NhWithApp.userId);
                            params.put("deviceId", NhWithApp.deviceId);
                            params.put("token", NhWithApp.instance.getStringSetting("token"));
                            params.put("devicePassword", pwdHash);
                            JsonRequest request = new JsonRequest(1, UrlBuilder.build(NhWithApp.apiBaseUrl, am.getString(R.string.api_device_password)), params, new AppLockCallback(am, 0), new AppLockCallback(am, 1));
                            request.setRetryPolicy(NhWithApp.retryPolicy);
                            NhWithApp.requestQueue.add(request);
                        } catch (JSONException e) {
                            NhWithApp.showToast(am.getString(R.string.error_device_info));
                            e.printStackTrace();
                        }
                        // The local code is stored as the placeholder "000000", so later unlocks
                        // in mode 3 go through server verification.
                        NhWithApp.instance.putIntSetting(0, "pwd_error_count");
                        NhWithApp.instance.putStringSetting(am.getString(R.string.key_password), "000000");
                        NhWithApp.passwordHash = pwdHash;
                        NhWithApp.instance.putBooleanSetting(am.getString(R.string.key_app_unlock), true);
                        // The activity finishes right after queuing the request and does not wait
                        // for the callbacks.
                        am.setResult(-1);
                        am.finish();
                        break;
                    }
                    // A mismatch in modes 0 or 4 isn't counted, because handleWrongPassword only
                    // counts in modes 3 and 6.
                    am.savedPassword = "";
                    TextView textView2 = (TextView) am.findViewById(R.id.tv_lock_msg);
                    textView2.setText(R.string.input_pwd_msg);
                    am.clearCodeFields();
                    am.handleWrongPassword();
                    break;
                }
            case 1:
                // Release mode: the code is checked locally, and on success the stored code is
                // removed and the count reset.
                if (NhWithApp.instance.verifyPassword(hashedInput)) {
                    NhWithApp.instance.removeSetting(am.getString(R.string.key_password));
                    NhWithApp.instance.putIntSetting(0, "pwd_error_count");
                    am.setResult(-1);
                    am.finish();
                    break;
                }
                am.clearCodeFields();
                am.handleWrongPassword();
                break;
            case 2:
            case 5:
            case 6:
                if (NhWithApp.instance.verifyPassword(hashedInput)) {
                    // After the old code checks out, the screen switches to new-code entry in mode
                    // 4, and the fields hidden in mode 6 become visible again.
                    am.lockType = 4;
                    TextView textView3 = (TextView) am.findViewById(R.id.tv_lock_title);
                    textView3.setText(am.getString(R.string.pwd_enroll));
                    TextView textView4 = (TextView) am.findViewById(R.id.tv_lock_msg);
                    textView4.setText(am.getString(R.string.input_pwd_msg));
                    EditText digits5 = (EditText) am.findViewById(R.id.ed_code_5);
                    EditText digits6 = (EditText) am.findViewById(R.id.ed_code_6);
                    digits5.setVisibility(0);
                    digits6.setVisibility(0);
                    NhWithApp.instance.putIntSetting(0, "pwd_error_count");
                } else {
                    am.handleWrongPassword();
                }
                am.clearCodeFields();
                break;
            case 3:
                // Without a stored code the default "" is used, which fails the placeholder test,
                // so the code is checked locally.
                String pwdInput = NhWithApp.instance.getStringSettingOrDefault(am.getString(R.string.key_password), "");
                String hashedForApi = CodecUtils.sha256Hex(hashedInput);
                String storedPlain = "000000";
                // The placeholder value means the code is verified by the server
                if (pwdInput.equals(storedPlain)) {
                    // The fields aren't cleared on this path, so inputLocked stays set while the
                    // server request is pending.
                    JSONObject params2 = new JSONObject();
                    try {
                        params2.put("userId", NhWithApp.userId);
                        params2.put("deviceId", NhWithApp.deviceId);
                        params2.put("token", NhWithApp.instance.getStringSetting("token"));
                        params2.put("devicePassword", hashedForApi);
                    } catch (JSONException e2) {
                        NhWithApp.showToast(am.getString(R.string.error_device_info));
                        e2.printStackTrace();
                    }
                    JsonRequest request2 = new JsonRequest(1, UrlBuilder.build(NhWithApp.apiBaseUrl, am.getString(R.string.api_device_password_verify)), params2, new AppLockCallback(am, 2), new AppLockCallback(am, 3));
                    request2.setRetryPolicy(NhWithApp.retryPolicy);
                    NhWithApp.requestQueue.add(request2);
                    break;
                } else if (NhWithApp.instance.verifyPassword(hashedInput)) {
                    am.unlockApp();
                    break;
                } else {
                    am.clearCodeFields();
                    am.handleWrongPassword();
                    break;
                }
        }
    }

    static {
        NORMAL_TYPE = 0;
    }
}
