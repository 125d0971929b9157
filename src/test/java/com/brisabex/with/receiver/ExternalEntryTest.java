/*
 * Checks the ways other apps and links reach this app, each starting from a signed-in user with no
 * pending upgrade. Attendance and move-in-group links arrive as VIEW intents at the screens that
 * handle them, and the router activity is fed jscall youtube links. The ExternalCall receiver is
 * called directly with its broadcast action. Started screens are read back from Robolectric's
 * record of started activities rather than actually launched.
 */
package com.brisabex.with.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.brisabex.with.JsCallRouterActivity;
import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.group.GroupActivity;
import com.brisabex.with.more.QRCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app opened from outside: deep links, the YouTube router and the ExternalCall broadcast. */
@RunWith(RobolectricTestRunner.class)
public class ExternalEntryTest extends ServerTestSupport {

    @Before
    public void signedIn() {
        signIn("u1001");
        NhWithApp.upgradeRequired = false; // a fresh app process: no upgrade pending (a static other tests may leave set)
    }

    /**
     * Returns the first recorded start that names a component or carries data, skipping entries
     * with neither. The loop ends on null when nothing is left, so callers get null if no screen
     * was started.
     */
    private static Intent nextScreen(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null && next.getData() == null) {
            next = shadowOf(activity).getNextStartedActivity(); // the notification permission request
        }
        return next;
    }

    @Test
    public void anAttendanceLinkChecksIn() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("attendance://check?qrcode=QR-EDU-101"));
        // setClass makes the link explicit, so reaching the activity needs no intent filter
        // resolution.
        link.setClass(NhWithApp.instance, QRCodeActivity.class);
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, link).setup().get();
        assertEquals(qr.getString(R.string.more_qr_code), ((TextView) qr.findViewById(R.id.tv_title)).getText().toString());
        // The toast is matched by exact text, so the server's check-in reply for QR-EDU-101 must
        // be this message.
        waitFor("the check-in", () -> "신입사원 교육 출석이 확인되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aMoveInGroupLinkOpensTheGroup() {
        // the app's database holds my groups as a home sync leaves them
        com.brisabex.with.data.GroupItem group = new com.brisabex.with.data.GroupItem();
        group.groupId = "g2";
        group.groupName = "등산 동호회";
        group.boardType = "LIST";
        // Saved before the main screen is built, so a group with id g2 is already stored when the
        // link is handled.
        app.db.WithDatabase.getInstance(NhWithApp.instance).saveGroups(new java.util.ArrayList<>(java.util.List.of(group)));
        // The qrcode value g2/a1002 has the group id before the slash, and only g2 is asserted on
        // the started intent.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("moveingroup://move?qrcode=g2/a1002"));
        link.setClass(NhWithApp.instance, NhWithActivity.class);
        NhWithActivity main = Robolectric.buildActivity(NhWithActivity.class, link).setup().get();
        Intent next = nextScreen(main);
        assertEquals(GroupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("g2", next.getStringExtra("groupId"));
    }

    @Test
    public void theRouterOpensOnlyYoutubeLinks() {
        Intent youtube = new Intent(Intent.ACTION_VIEW,
                Uri.parse("jscall://youtube?url=" + Uri.encode("opens://www.youtube.com/watch?v=abc")));
        youtube.setClass(NhWithApp.instance, JsCallRouterActivity.class);
        JsCallRouterActivity router = Robolectric.buildActivity(JsCallRouterActivity.class, youtube).setup().get();
        Intent opened = shadowOf(router).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.youtube.com/watch?v=abc", opened.getDataString());
        // The router finishes itself whether or not it opened anything, as the second case below
        // also checks.
        assertTrue(router.isFinishing());

        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("jscall://youtube?url=" + Uri.encode("https://notyoutube.com/x")));
        other.setClass(NhWithApp.instance, JsCallRouterActivity.class);
        JsCallRouterActivity ignored = Robolectric.buildActivity(JsCallRouterActivity.class, other).setup().get();
        // A link whose host is not youtube.com leads to no started activity at all.
        assertNull(shadowOf(ignored).getNextStartedActivity());
        assertTrue(ignored.isFinishing());
    }

    @Test
    public void theExternalCallBroadcastBringsTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent call = new Intent("com.brisabex.with.EXTERNAL_VIEW_MAIN").setPackage(app.getPackageName());
        NhWithApp.upgradeRequired = false; // a new process: no update asked for yet
        // onReceive is called directly, so no broadcast dispatch or manifest registration is
        // involved. The started screen is recorded on the application's shadow because the
        // application is the context passed in.
        new ExternalCall().onReceive(app, call);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NhWithActivity.class.getName(), opened.getComponent().getClassName());
        // The flag is tested by masking, so other flags set alongside CLEAR_TOP do not affect the
        // check.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        NhWithApp.upgradeRequired = true;
        // With an upgrade pending the receiver starts nothing. The finally block resets the static
        // so a failed assertion cannot carry the flag into later tests.
        try {
            new ExternalCall().onReceive(app, call);
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            NhWithApp.upgradeRequired = false;
        }
    }
}
