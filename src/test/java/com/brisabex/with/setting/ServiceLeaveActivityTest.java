/*
 * Walks u1002 through leaving the service. The leave screen shows a notice, the leave button asks
 * for confirmation, and the positive answer closes the screen with RESULT_OK. The test then checks
 * that the sign-in settings are cleared, the local contact table no longer exists and the server
 * holds no device for the user.
 */
package com.brisabex.with.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.webkit.WebView;

import app.db.WithDatabase;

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

/** Leaving the service from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class ServiceLeaveActivityTest extends ServerTestSupport {

    @Before
    public void signedIn() {
        signIn("u1002");
    }

    @Test
    public void leavingDropsTheDeviceAndEverythingStoredHere() {
        // As SettingsMenuRunnable(6) opens it, for result 6001.
        ServiceLeaveActivity a = Robolectric.buildActivity(ServiceLeaveActivity.class,
                new Intent(NhWithApp.instance, ServiceLeaveActivity.class)).setup().get();
        WebView notice = a.findViewById(R.id.wv_contents);
        // The notice is loaded as HTML data, so the test waits for loadDataWithBaseURL rather than
        // a URL load.
        waitFor("the notice", () -> shadowOf(notice).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(notice).getLastLoadDataWithBaseURL().data.contains("탈퇴하면"));

        a.findViewById(R.id.bt_leave).performClick();
        // The confirmation dialog is shown through the main looper, so 50 ms are run before it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.service_leave_confirm), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the leave", a::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("", NhWithApp.instance.getStringSetting("userId"));
        assertFalse(NhWithApp.instance.getBooleanSetting(a.getString(R.string.cert_key_auth_status)));
        // sqlite_master lists every table, so a count of 0 for tb_contact means the table is gone,
        // not just empty.
        try (Cursor c = WithDatabase.getInstance(a).getReadableDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE name = 'tb_contact'", null)) {
            assertEquals(0, c.getCount());
        }
        synchronized (server.store()) {
            // An empty device list shows the leave reached the server as well as clearing local
            // state.
            assertTrue(server.store().users.get("u1002").devices.isEmpty());
        }
    }
}
