/*
 * Opens GroupActivity directly with a groupId extra against the test server. The first test waits
 * for postList to fill and looks for a known title among the posts. The second test switches to a
 * user who is a visitor to g2 and waits for role 3. It then taps the pin menu and waits for the
 * server's store to record that user as subscriber "S".
 */
package com.brisabex.with.group;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.data.PostItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Opening a group (as the home grid does, by id) shows its board and posts; a visitor subscribes. */
@RunWith(RobolectricTestRunner.class)
public class GroupActivityTest extends ServerTestSupport {

    @Before
    public void signedIn() {
        signIn("u1001");
    }

    @Test
    public void openingAGroupShowsItsPosts() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupActivity.class).putExtra("groupId", "g2");
        GroupActivity group = Robolectric.buildActivity(GroupActivity.class, open).setup().get();
        waitFor("the posts", () -> group.postList != null && group.postList.size() >= 2);
        StringBuilder titles = new StringBuilder();
        // postList holds plain Objects, so each is cast to PostItem; the titles are joined with
        // '|' so a failure message lists every title seen.
        for (Object p : group.postList) titles.append(((PostItem) p).title).append('|');
        assertTrue(titles.toString(), titles.toString().contains("10월 정기 산행 안내"));
    }

    @Test
    public void aVisitorSubscribesToAGroup() {
        // Replaces the @Before sign-in, so this test runs as u1002.
        signIn("u1002");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupActivity.class).putExtra("groupId", "g2");
        GroupActivity group = Robolectric.buildActivity(GroupActivity.class, open).setup().get();
        // A memberRole of 3 is the state in which this test expects the pin button to subscribe.
        waitFor("the group", () -> group.groupItem != null && group.memberRole == 3);
        group.findViewById(com.brisabex.with.R.id.menu_pin).performClick();
        // The outcome is read from the server's store rather than from the screen.
        waitFor("the subscription", () -> "S".equals(server.store().role("g2", "u1002")));
    }
}
