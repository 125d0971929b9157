/*
 * Drives AppLockActivity's on-screen keypad to set, use and change the app-lock PIN for a
 * signed-in user. It also checks the flags the activity leaves in the app settings. The activity
 * is started with a type extra: these tests use 0 to enrol a PIN, 2 to change it and 3 to unlock.
 * PINs are typed key by key with the main looper advanced between presses. Each flow is checked
 * through toasts, result codes, the finishing state and stored settings.
 */
package com.brisabex.with.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.content.Intent;
import android.os.Looper;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/** The app lock PIN, set, used to unlock, and changed (the keypad of AppLockActivity). */
@RunWith(RobolectricTestRunner.class)
public class AppLockActivityTest extends ServerTestSupport {

    /**
     * Indexed by digit value, so KEYS[3] is the button for 3; the order must stay 0 to 9.
     */
    private static final int[] KEYS = {R.id.btn_num_0, R.id.btn_num_1, R.id.btn_num_2, R.id.btn_num_3, R.id.btn_num_4,
            R.id.btn_num_5, R.id.btn_num_6, R.id.btn_num_7, R.id.btn_num_8, R.id.btn_num_9};

    @Before
    public void signedIn() {
        signIn("u1004");
    }

    /** The lock screen as the settings screen opens it. */
    private static AppLockActivity lockScreen(int type) {
        Intent intent = new Intent(NhWithApp.instance, AppLockActivity.class).putExtra("type", type);
        AppLockActivity a = Robolectric.buildActivity(AppLockActivity.class, intent).setup().get();
        a.findViewById(R.id.ed_code_1).requestFocus(); // a device focuses the first field when the window shows
        return a;
    }

    private static void type(AppLockActivity a, String pin) {
        for (char c : pin.toCharArray()) {
            // c - '0' turns a digit character into its index; for example '5' minus '0' is 5.
            a.findViewById(KEYS[c - '0']).performClick();
            // Advancing 20 ms after every press lets posted work from that key run before the next
            // one. The extra 50 ms after the last key lets the completed PIN be handled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Sets the PIN through the enrolment screen and waits for the server to take it. */
    private static void setPin(String pin) {
        AppLockActivity a = lockScreen(0);
        type(a, pin);
        // After the first entry the screen asks for the same PIN again, and the second entry
        // confirms it.
        assertEquals(a.getString(R.string.re_input_pwd), ((android.widget.TextView) a.findViewById(R.id.tv_lock_msg)).getText().toString());
        type(a, pin);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Both conditions are needed: the flag reads Y once the setting is stored, and finishing
        // shows the screen closed.
        waitFor("the server", () -> "Y".equals(NhWithApp.instance.getStringSetting(a.getString(R.string.key_setting_flag))) 
                && a.isFinishing());
    }

    @Test
    public void aPinIsSetOnTheServerAndThenUnlocksTheApp() {
        // Cleared first so the wait in setPin can only pass once this run sets the flag to Y.
        NhWithApp.instance.putStringSetting(NhWithApp.instance.getString(R.string.key_setting_flag), "");
        setPin("135246");
        assertEquals("000000", NhWithApp.instance.getStringSetting(NhWithApp.instance.getString(R.string.key_password)));

        AppLockActivity lock = lockScreen(3);
        type(lock, "975318");
        // One wrong PIN leaves 4 tries, and that count is formatted into the retry message.
        waitFor("the refusal", () -> ShadowToast.showedToast(String.format(lock.getString(R.string.pwd_input_retry), 4)));
        assertFalse(lock.isFinishing());
        type(lock, "135246");
        waitFor("the unlock", lock::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertTrue(NhWithApp.instance.getBooleanSetting(lock.getString(R.string.key_app_unlock)));
    }

    @Test
    public void changingThePinAsksForTheOldOneFirst() {
        setPin("135246");
        // Cleared so the wait below only passes once a fresh hash has arrived.
        NhWithApp.passwordHash = null;
        NhWithApp.instance.requestDevicePasswordVerify(); // as at the next start: the server tells the PIN's hash
        waitFor("the hash", () -> NhWithApp.passwordHash != null);
        AppLockActivity change = lockScreen(2);
        type(change, "135246");
        // Entering the old PIN correctly moves the screen on to lock type 4, where the new PIN is
        // entered.
        assertEquals(4, change.lockType);
        type(change, "135246");
        // Offering the old PIN as the new one is refused with this message.
        assertTrue(ShadowToast.showedToast(change.getString(R.string.app_lock_enable_error_3)));
        // The new PIN is then typed twice, as in enrolment.
        type(change, "802468");
        type(change, "802468");
        waitFor("the change", change::isFinishing);

        // A fresh unlock screen shows that the new PIN works beyond the change screen.
        AppLockActivity lock = lockScreen(3);
        type(lock, "802468");
        waitFor("the unlock with the new PIN", lock::isFinishing);
    }

    @Test
    public void repeatedOrAscendingPinsAreRefused() {
        AppLockActivity a = lockScreen(0);
        type(a, "777777");
        // Six identical digits give error 1, and a run of ascending digits gives error 2.
        assertTrue(ShadowToast.showedToast(a.getString(R.string.app_lock_enable_error_1)));
        type(a, "234567");
        assertTrue(ShadowToast.showedToast(a.getString(R.string.app_lock_enable_error_2)));
        // Neither refused PIN was kept as a first entry awaiting confirmation.
        assertEquals("", a.savedPassword);
    }

    @Test
    public void fiveWrongPinsSendTheUserBackToCertification() {
        setPin("135246");
        AppLockActivity lock = lockScreen(3);
        // Tries 1 to 3 expect the counted message with 4, 3 and 2 tries left. Try 4 expects the
        // separate one-left message.
        for (int tries = 1; tries <= 4; tries++) {
            type(lock, "975318");
            String left = tries == 4 ? lock.getString(R.string.pwd_input_retry_one)
                    : String.format(lock.getString(R.string.pwd_input_retry), 5 - tries);
            // The wait also requires inputLocked to be clear, so the next PIN is not typed while
            // it is still set.
            waitFor("the refusal", () -> ShadowToast.showedToast(left)
                    && !lock.inputLocked);
        }
        // The fifth wrong PIN ends the attempts with a dialog instead of a toast.
        type(lock, "975318");
        waitFor("the lock-out", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && lock.getString(R.string.pwd_error_msg).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        NhWithApp app = NhWithApp.instance;
        // The lock-out also clears the certification status and the stored password.
        assertFalse(app.getBooleanSetting(app.getString(R.string.cert_key_auth_status)));
        assertEquals("", app.getStringSetting(app.getString(R.string.key_password)));

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        boolean restarted = false;
        // Every recorded start is drained, because other screens may be started around the restart
        // of NhWithActivity.
        for (Intent next; (next = shadowOf(lock).getNextStartedActivity()) != null; ) {
            restarted |= next.getComponent() != null && next.getComponent().getClassName().equals(NhWithActivity.class.getName());
        }
        assertTrue(restarted);
    }

    /**
     * Fingerprint, as far as the app owns it: it asks once whether to use it and keeps the answer.
     * The scan itself needs the AndroidKeyStore, which only a device has.
     */
    @Test
    public void theLockScreenAsksOnceWhetherToUseTheFingerprint() {
        NhWithApp app = NhWithApp.instance;
        // The fingerprint service is reached through its shadow so the test can report hardware as
        // present with one enrolled fingerprint.
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        AppLockActivity lock = lockScreen(3);
        assertTrue(lock.fingerprintAvailable);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_fingerprint), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the click's posted work before the setting is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Y", app.getStringSetting(app.getString(R.string.key_fingerprint_auth)));

        // reset clears the last dialog, so a null below means the second lock screen asked
        // nothing.
        ShadowAlertDialog.reset();
        AppLockActivity again = lockScreen(3);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.input_finger_pwd_msg),
                ((android.widget.TextView) again.findViewById(R.id.tv_lock_msg)).getText().toString());
    }
}
