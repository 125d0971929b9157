/*
 * Drives the SMS certification screen step by step against the test server: consent, terms, name
 * and SIM number, requesting and confirming a code, then a user type or an employee number,
 * third-party consent, and the choice whether to open the mobile number, ending when the main
 * screen starts. Helpers fill in each step. Before each tap, click asserts that the view and all
 * its parents are visible, so a test fails on a step that is not shown rather than tapping a
 * hidden button. The code to type is read from the server's record of the last code sent to that
 * number. Results are checked in the app's settings and in the server's user records, under the
 * store's lock.
 */
package com.brisabex.with.certification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.os.Looper;

import java.time.Duration;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import withserver.Store;

/** Certification by SMS, from the consent dialog to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CertificationActivityTest extends ServerTestSupport {

    /** Opens the screen as NhWithActivity does, with the SIM's number readable, and says yes to the notice. */
    private CertificationActivity open(String simNumber) {
        // Grants the phone-number and notification permissions and sets the SIM line number before
        // the activity is built, so the screen can read the number and fill it in.
        NhWithApp app = (NhWithApp) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.POST_NOTIFICATIONS);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(simNumber);
        // Builds the screen with CLEAR_TOP, as the main screen starts it. Then it accepts the
        // consent dialog shown during setup and waits until the terms have loaded from the server.
        CertificationActivity a = Robolectric.buildActivity(CertificationActivity.class,
                new Intent(app, CertificationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the terms", () -> a.usePolicy != null);
        return a;
    }

    private static void click(CertificationActivity a, int id) {
        View v = a.findViewById(id);
        // The assertion message names the view's resource entry, so a failure shows which button
        // was hidden.
        assertEquals("visible " + a.getResources().getResourceEntryName(id), View.VISIBLE, visibility(v));
        v.performClick();
    }

    /** GONE if the view or a parent is not shown. */
    private static int visibility(View v) {
        // Walks up from the view through each parent while the parent is a View, which stops at
        // the view root because that is not a View. Any level that is not VISIBLE, INVISIBLE
        // included, reports GONE.
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
            if (((View) p).getVisibility() != View.VISIBLE) return View.GONE;
        }
        return View.VISIBLE;
    }

    /**
     * Ticks all three required boxes and then advances. The wait holds until step 2 is visible,
     * which means the screen accepted the boxes.
     */
    private static void agreeToTerms(CertificationActivity a) {
        ((CheckBox) a.findViewById(R.id.cb_use_terms)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.cb_privacy_policy_agree)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.cb_teenager_certification)).setChecked(true);
        click(a, R.id.bt_agree_step1);
        waitFor("step 2", () -> a.findViewById(R.id.layout_step_2).getVisibility() == View.VISIBLE);
    }

    /** Asks for a code for the filled-in name and phone and types the one the server sent. */
    private static void confirmSmsCode(CertificationActivity a, String phone) {
        click(a, R.id.bt_phone_confirm);
        // The code counts as arrived only once the server has stored one for the number and the
        // code field is enabled.
        waitFor("the code", () -> server.lastSmsCode(phone) != null && a.findViewById(R.id.ed_auth_code).isEnabled());
        ((EditText) a.findViewById(R.id.ed_auth_code)).setText(server.lastSmsCode(phone));
        click(a, R.id.bt_auth_confirm);
        // isProcessing turning true marks the code as accepted. The refusal test checks that it
        // stays false after a wrong code.
        waitFor("the confirmed code", () -> a.isProcessing);
    }

    @Test
    public void anEmployeeCertifiesBySmsAndReachesTheMainScreen() {
        // The SIM number in international form is shown as a local number with dashes:
        // +821011110005 becomes 010-1111-0005. Later lookups use the same digits without dashes,
        // 01011110005.
        CertificationActivity a = open("+821011110005");
        assertEquals("010-1111-0005", ((EditText) a.findViewById(R.id.ed_phone_number)).getText().toString());
        agreeToTerms(a);
        ((EditText) a.findViewById(R.id.ed_name)).setText("정예준");
        confirmSmsCode(a, "01011110005");

        click(a, R.id.bt_user_agree);
        waitFor("the third-party offer step", () -> visibility(a.findViewById(R.id.bt_agree_third_party)) == View.VISIBLE);
        ((CheckBox) a.findViewById(R.id.cb_third_party_offer)).setChecked(true);
        ((EditText) a.findViewById(R.id.ed_sabeon)).setText("E1004");
        // A wrong employee number is refused with a toast and the step stays in place. The right
        // one, typed next, moves on to the phone-open step.
        click(a, R.id.bt_agree_third_party);
        waitFor("the refusal of another's number", () -> ShadowToast.showedToast("사번이 일치하지 않습니다."));
        ((EditText) a.findViewById(R.id.ed_sabeon)).setText("E1005");
        click(a, R.id.bt_agree_third_party);
        waitFor("the phone-open step", () -> visibility(a.findViewById(R.id.bt_phone_open_setting)) == View.VISIBLE);

        // Choosing private and confirming ends certification. The wait reads started activities
        // until it finds the main screen.
        click(a, R.id.tv_phone_private);
        click(a, R.id.bt_phone_open_setting);
        waitFor("the main screen", () -> {
            Intent next = shadowOf(a).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(NhWithActivity.class.getName());
        });

        NhWithApp app = NhWithApp.instance;
        // The app must have saved the server's user id for the confirmed phone, and the auth
        // status flag must be true.
        assertEquals("u1005", app.getStringSetting("userId"));
        assertEquals("E", app.getStringSettingOrDefault("E", "")); // the user type, as the next start reads it
        assertTrue(app.getBooleanSetting(a.getString(R.string.cert_key_auth_status)));
        // The server record must show terms and third-party consent, with the mobile number closed
        // because private was chosen.
        synchronized (server.store()) {
            Store.User u = server.store().users.get("u1005");
            assertTrue(u.termsAgree && u.privacy3rdOfferAgree);
            assertFalse(u.mobilePhoneNoOpenAgree);
        }
    }

    @Test
    public void aNewPersonRegistersAsAGeneralMember() {
        // This number has no user record, so after the code the screen loads and shows the
        // user-type list.
        CertificationActivity a = open("+821099990001");
        agreeToTerms(a);
        ((EditText) a.findViewById(R.id.ed_name)).setText("한지우");
        confirmSmsCode(a, "01099990001");
        click(a, R.id.bt_user_agree);
        waitFor("the user types", () -> a.userTypeNames != null);
        Spinner types = a.findViewById(R.id.sp_user_type);
        assertEquals(View.VISIBLE, visibility(types));
        // Picks the type by its display name, so the test does not depend on the order of types.
        // The chosen entry must carry type G.
        types.setSelection(a.userTypeNames.indexOf("일반 회원"));
        waitFor("the chosen type", () -> a.selectedUserType != null && "G".equals(a.selectedUserType.userType));
        click(a, R.id.bt_agree_third_party);
        waitFor("the phone-open step", () -> visibility(a.findViewById(R.id.bt_phone_open_setting)) == View.VISIBLE);
        click(a, R.id.tv_phone_open);
        click(a, R.id.bt_phone_open_setting);
        // Any started activity ends the wait here. The checks below look up the new user by phone
        // number.
        waitFor("the main screen", () -> shadowOf(a).getNextStartedActivity() != null);

        // The server must hold a new user with the typed name, type G and the number opened, and
        // the app must have stored that user's id.
        synchronized (server.store()) {
            Store.User u = server.store().userByPhone("01099990001");
            assertEquals("한지우", u.name);
            assertEquals("G", u.userType);
            assertTrue(u.mobilePhoneNoOpenAgree);
            assertEquals(u.userId, NhWithApp.instance.getStringSetting("userId"));
        }
    }

    @Test
    public void aRegisteredPersonOnANewPhoneSkipsTheTypeStep() {
        // This number already belongs to a user on the server, so the user agreement leads
        // straight to the phone-open step, with the screen's contact set to that existing user.
        CertificationActivity a = open("+821011110002");
        agreeToTerms(a);
        ((EditText) a.findViewById(R.id.ed_name)).setText("이서연");
        confirmSmsCode(a, "01011110002");
        click(a, R.id.bt_user_agree);
        waitFor("the phone-open step", () -> visibility(a.findViewById(R.id.bt_phone_open_setting)) == View.VISIBLE);
        assertEquals("u1002", a.contactItem.userId);
    }

    @Test
    public void aWrongSmsCodeOrAnotherNameIsRefused() {
        CertificationActivity a = open("+821011110003");
        agreeToTerms(a);
        ((EditText) a.findViewById(R.id.ed_name)).setText("홍길동");
        // This name does not match the record for the number. It must be refused before any code
        // is sent, which the null last code confirms.
        click(a, R.id.bt_phone_confirm);
        waitFor("the refusal", () -> ShadowToast.showedToast("등록된 이름과 휴대폰 번호가 일치하지 않습니다."));
        assertNull(server.lastSmsCode("01011110003"));

        ((EditText) a.findViewById(R.id.ed_name)).setText("박지훈");
        click(a, R.id.bt_phone_confirm);
        waitFor("the code", () -> server.lastSmsCode("01011110003") != null && a.findViewById(R.id.ed_auth_code).isEnabled());
        String code = server.lastSmsCode("01011110003");
        ((EditText) a.findViewById(R.id.ed_auth_code)).setText(code.equals("000000") ? "111111" : "000000");
        click(a, R.id.bt_auth_confirm);
        waitFor("the refusal", () -> ShadowToast.showedToast("인증번호가 일치하지 않습니다."));
        // After the refusal the screen is not processing, so the user-agree tap must be refused
        // with the not-confirmed toast instead of moving on.
        assertFalse(a.isProcessing);
        click(a, R.id.bt_user_agree);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ShadowToast.showedToast(a.getString(R.string.cert_sms_not_confirm)));
    }

    @Test
    public void anEmptyNameOrPhoneIsAskedForBeforeAnyCodeIsSent() {
        // An empty SIM number leaves the phone field empty. The name is checked first and then the
        // phone, and no code is sent.
        CertificationActivity a = open("");
        agreeToTerms(a);
        click(a, R.id.bt_phone_confirm);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ShadowToast.showedToast(a.getString(R.string.user_name_hint)));
        ((EditText) a.findViewById(R.id.ed_name)).setText("김민준");
        click(a, R.id.bt_phone_confirm);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ShadowToast.showedToast(a.getString(R.string.user_phone_hint)));
        assertNull(server.lastSmsCode("01011110001"));
    }
}
