/*
 * Follows an invitation from end to end. u1004 opens a group from Home and shares its invite link
 * through the chooser. The link is then fetched from the test server in place of a browser, and
 * the redirect's Location must resolve to GroupInviteActivity. The database singleton is then
 * dropped and u1002 signs in on the same host as the invitee. The screen opened from that link
 * must show the group, and u1002 must become a member "M" of g2 on the server.
 */
package com.brisabex.with.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import app.home.HomeFragment;

import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.home.GroupInviteActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.db.WithDatabase;

/**
 * A member shares an invitation to her group; the invitee follows its link in a browser,
 * which hands the join:// link to the app, and joins.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupInviteTest extends ServerTestSupport {

    @Test
    public void theSharedLinkOpensTheInvitationAndJoinsTheGroup() throws IOException {
        signIn("u1004");
        HomeFragment home = FromHome.home(server);
        GroupActivity group = FromHome.openGroup(home, "등산 동호회", GroupActivity.class);
        // Waits for the boards to load before the invite menu is used.
        waitFor("the group's boards", () -> group.groupBoard != null);
        group.findViewById(R.id.menu_invite).performClick();
        waitFor("the invite options", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(0); // 다른 앱으로 초대
        // The share choice ends in a chooser intent that the group screen starts.
        waitFor("the share sheet", () -> shadowOf(group).peekNextStartedActivity() != null);
        Intent share = shadowOf(group).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real send intent, and the link is that intent's EXTRA_TEXT.
        String link = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);

        // The invitee's browser opens the link (on the API host the app knows, here the server's
        // replacement) and is sent on to the app's join:// link.
        HttpURLConnection c = (HttpURLConnection) new URL(link.replaceFirst("^https://[^/]+\\.example(:\\d+)?",
                "http://127.0.0.1:" + server.port())).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(c.getHeaderField("Location")))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Asks the package manager which activity has a filter for this browsable view intent, the
        // lookup a browser's hand-off would go through.
        ResolveInfo app = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertNotNull("no screen takes " + view.getData(), app);
        assertEquals(GroupInviteActivity.class.getName(), app.activityInfo.name);

        // on the invitee's phone
        WithDatabase.instance = null;
        signIn("u1002");
        // Makes the intent explicit, as it would be once the system resolved it.
        view.setClassName(app.activityInfo.packageName, app.activityInfo.name);
        GroupInviteActivity invite = Robolectric.buildActivity(GroupInviteActivity.class, view).setup().get();
        // The group's name on the screen means the invitation has loaded.
        waitFor("the invitation", () -> "등산 동호회".contentEquals(((TextView) invite.findViewById(R.id.tv_group_name)).getText()));
        // member() stays null until u1002 is in g2; the role is then checked to be "M".
        waitFor("the membership", () -> server.store().member("g2", "u1002") != null);
        assertEquals("M", server.store().role("g2", "u1002"));
    }
}
