package com.brisabex.with.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J8: resetting the web-site password asks first, then shows the server's answer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends ServerTestSupport {

    @Before
    public void signedIn() {
        signIn("u1001");
    }

    @Test
    public void resettingTheWebPasswordShowsTheServersMessage() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.layout_web_password_reset).performClick();
        waitFor("the confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.setting_password_reset_des),
                org.robolectric.Shadows.shadowOf(confirm).getMessage().toString());

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the answer", () -> ShadowDialog.getLatestDialog() != confirm);
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(confirm, answer);
        assertEquals("임시 비밀번호를 휴대폰 문자로 보냈습니다.",
                org.robolectric.Shadows.shadowOf(answer).getMessage().toString());
    }
}
