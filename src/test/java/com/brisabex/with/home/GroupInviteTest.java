package com.brisabex.with.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J27: a user opens an invitation link (groupId and inviteCode) and joins the group. */
@RunWith(RobolectricTestRunner.class)
public class GroupInviteTest extends ServerTestSupport {

    @Before
    public void signedIn() {
        signIn("u1002");
    }

    @Test
    public void acceptingAnInvitationJoinsTheGroup() {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), GroupInviteActivity.class)
                .putExtra("groupId", "g2").putExtra("inviteCode", "INVITE01");
        GroupInviteActivity invite = Robolectric.buildActivity(GroupInviteActivity.class, link).setup().get();
        waitFor("the invitation", () -> "등산 동호회".contentEquals(((TextView) invite.findViewById(R.id.tv_group_name)).getText()));
        waitFor("the membership", () -> server.store().member("g2", "u1002") != null);
        assertEquals("M", server.store().role("g2", "u1002"));
    }
}
