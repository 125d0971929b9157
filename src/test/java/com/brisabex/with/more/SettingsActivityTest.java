/*
 * Drives the settings screen through two dialog flows, each run after signing in as u1001. The
 * password test taps the reset row and checks that the confirmation shows the resource's text. It
 * then confirms and expects a second dialog carrying the server's reply. The update test stores a
 * version setting before the activity is built. It then follows the update row through its dialog
 * to a store intent, an "upgrade" broadcast and the activity finishing.
 */
package com.brisabex.with.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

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
import org.robolectric.shadows.ShadowDialog;

/** Resetting the web-site password asks first, then shows the server's answer; from the settings screen: a newer version the server reported is offered in the store. */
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
        // The confirmation is raised through the main looper, so it is waited for rather than read
        // straight after the click.
        waitFor("the confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.setting_password_reset_des),
                org.robolectric.Shadows.shadowOf(confirm).getMessage().toString());

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reply is recognised by the latest dialog no longer being the confirmation, which
        // means the server's answer has replaced it.
        waitFor("the answer", () -> ShadowDialog.getLatestDialog() != confirm);
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(confirm, answer);
        assertEquals("임시 비밀번호를 휴대폰 문자로 보냈습니다.",
                org.robolectric.Shadows.shadowOf(answer).getMessage().toString());
    }

    @Test
    public void aNewerVersionIsOfferedAndOpensTheStore() {
        NhWithApp app = NhWithApp.instance;
        // The setting is written before the activity is built, so it is already in place when the
        // screen decides whether to show the update row.
        app.putStringSetting(app.getString(R.string.key_app_version), "1.5"); // as the last device check stored it
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup().get();
        View update = a.findViewById(R.id.tv_app_update);
        assertEquals(View.VISIBLE, update.getVisibility());

        update.performClick();
        // Running 50 ms of the main looper lets the click's posted work raise the dialog before it
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.app_update_msg), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the positive button queued, so the store intent, the broadcast and
        // finish() have all happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(a.getString(R.string.app_update_url)), store.getData());
        // The "upgrade" action is matched among every broadcast the application sent, not just the
        // last one.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "upgrade".equals(i.getAction())));
        assertTrue(a.isFinishing());
    }
}
