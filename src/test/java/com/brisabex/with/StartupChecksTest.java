/*
 * Launches the main screen as the launcher would for a signed-in user and checks how it reacts to
 * what the test server reports at start: a raised least app version, a service notice address, a
 * dormant or locked account, and a refused integrity check. Each test changes the server's store
 * under its lock, launches, and then waits for the dialog, started activity or toast that the
 * screen produces. The After method clears the app-wide static state, so no test begins with
 * another test's upgrade flag, lock state or app key.
 */
package com.brisabex.with;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;

import com.brisabex.with.more.WebLinkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The checks the main screen runs when a certified user starts the app; the update. */
@RunWith(RobolectricTestRunner.class)
public class StartupChecksTest extends ServerTestSupport {

    /**
     * Runs before each test, so every launch is made as a certified user; the dormant test then
     * changes this same user's record.
     */
    @Before
    public void signedIn() {
        signIn("u1001");
    }

    /** A forced update or a notice ends the process on a device; the next test's app starts fresh. */
    @After
    public void freshProcess() {
        // These are static fields on the app class, so they live beyond the activity. Clearing
        // them here keeps a later test from starting with this test's upgrade flag, lock state or
        // key.
        NhWithApp.upgradeRequired = false;
        NhWithApp.lockState = 0;
        NhWithApp.appKey = null;
    }

    /**
     * Runs the main activity from a launcher intent through create, start and resume, which is
     * when the start checks run.
     */
    private static NhWithActivity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(NhWithActivity.class, launch).setup().get();
    }

    /** The dialog showing this message, once it is up. */
    private static AlertDialog dialogSaying(int message) {
        // Resolves the resource to text once, so each poll compares plain strings.
        String text = NhWithApp.instance.getString(message);
        // A one-element array lets the lambda hand the matching dialog back, because a lambda can
        // only capture effectively final locals.
        AlertDialog[] found = new AlertDialog[1];
        waitFor("the dialog", () -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                // A match must still be showing, so a dialog dismissed earlier in the same test
                // cannot match. The message goes through String.valueOf because the shadow returns
                // a CharSequence.
                if (d instanceof AlertDialog && d.isShowing()
                        && text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                    found[0] = (AlertDialog) d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void aForcedUpdateSendsTheUserToTheStore() {
        // Raises both the least and the latest version the server reports, changing the store
        // under its lock.
        synchronized (server.store()) {
            server.store().appVersionLeast = "2.0";
            server.store().appVersionLatest = "2.0";
        }
        NhWithActivity main = launch();
        AlertDialog update = dialogSaying(R.string.app_update_msg);
        // The update dialog must not be dismissible. The least version must also be saved in the
        // app's settings under its key.
        assertFalse(shadowOf(update).isCancelable());
        assertEquals("2.0", NhWithApp.instance.getStringSetting(main.getString(R.string.key_app_version_least)));

        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper, so the click's work runs and its activity starts are recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        while (store != null && !Intent.ACTION_VIEW.equals(store.getAction())) store = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse(main.getString(R.string.app_update_url)), store.getData());
    }

    @Test
    public void aServiceNoticeFromTheMediaHostIsShown() {
        synchronized (server.store()) {
            // With a notice address set, the main screen is expected to open the web link screen
            // with that address.
            server.store().systemNoticeUrl = "https://media.example/notice.html";
        }
        NhWithActivity main = launch();
        waitFor("the notice page", () -> {
            // Each poll empties the started-activity queue. The first web link screen found
            // decides the result, by the address under the recommend_url key.
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(WebLinkActivity.class.getName())) {
                    return "https://media.example/notice.html".equals(i.getStringExtra(main.getString(R.string.recommend_url)));
                }
            }
            return false;
        });
    }

    @Test
    public void aDormantOrLockedAccountIsStopped() {
        synchronized (server.store()) {
            // Marking the server's user dormant brings up the dormant dialog. The second launch
            // also sets locked, with dormant still true, and then expects the lock message.
            server.store().users.get("u1001").dormant = true;
        }
        launch();
        AlertDialog dormant = dialogSaying(R.string.app_dormant_msg);
        assertFalse(shadowOf(dormant).isCancelable());

        synchronized (server.store()) {
            server.store().users.get("u1001").locked = true;
        }
        launch();
        assertFalse(shadowOf(dialogSaying(R.string.app_lock_msg)).isCancelable());
    }

    /** The integrity check that follows the system check refuses: the app says so and closes. */
    @Test
    public void theIntegrityCheckRefusesAndTheMainScreenCloses() {
        // The server is left unchanged here, so the integrity check runs as the test setup
        // provides it and refuses. The test waits until the screen is finishing.
        NhWithActivity main = launch();
        waitFor("the refusal", main::isFinishing);
        // The toast joins the resource text, a newline, and the code and reason in brackets. The
        // kill is checked through Robolectric's record of killed pids.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.integrity_error) + "\n[9000][integrity service unavailable]"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
