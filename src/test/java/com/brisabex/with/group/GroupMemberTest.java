/*
 * Drives the member screens reached from GroupInfoActivity for a public group led by u1001 with
 * u1002. The first test adds u1004 through the employee picker, then switches u1002 to subscriber
 * and back through the member-type list, then hands the group to u1002. Each step is confirmed by
 * the roles "M", "S" and "A" in the server's store. The second test makes a group of 24 members
 * plus the leader and checks that 20 load first and the more button brings the rest with no
 * repeats, then hides. Role reads and the test's own user inserts both hold the store's lock.
 */
package com.brisabex.with.group;

import static com.brisabex.with.group.FromHome.next;
import static com.brisabex.with.group.FromHome.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brisabex.with.MainTabs;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.member.ChoiceOtherCompanyActivity;
import com.brisabex.with.member.GroupMemberActivity;
import com.brisabex.with.member.GroupNewMembersActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import withserver.Store;

/**
 * The leader of an open group adds a member, switches a member to subscriber and back, and
 * hands the group on; the member-type list of a bigger group pages with its more button. The
 * member screens sit behind the integrity check, which refuses here (the app toasts and asks to be
 * killed, which the test host only records); the tests go on from the step the check would hand
 * over to.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberTest extends ServerTestSupport {

    private String groupId;

    @Before
    public void anOpenGroupOfHers() {
        signIn("u1001");
        // Made before each test; the second test makes another group beside this one.
        groupId = GroupFixtures.publicGroup(server, "텃밭 나눔", "u1001", "u1002");
    }

    private String role(String userId) {
        // Reads under the store's monitor, the same lock the second test holds while it adds
        // users.
        synchronized (server.store()) {
            return server.store().role(groupId, userId);
        }
    }

    /** Says yes to the dialog the screen shows. */
    private static void confirm() {
        waitFor("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Clicks the positive button, then resets so the next call waits for a new dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();
    }

    /** The group's info, opened from its tile on the Home grid. */
    private static GroupInfoActivity infoOf(String groupName) {
        // Each call starts the app from its launcher again and goes through the Home grid to the
        // group's info.
        GroupActivity group = FromHome.openGroup(FromHome.home(server), groupName, GroupActivity.class);
        waitFor("the group", () -> group.groupItem != null && group.groupBoard != null);
        group.findViewById(R.id.btn_info).performClick();
        return open(next(group), GroupInfoActivity.class);
    }

    /** The member switch on the row of the user in the member-type list. */
    private static View switchOf(GroupMemberActivity members, String userId) {
        ListView list = members.findViewById(R.id.list_member);
        // Lays the list out so row views exist; only laid-out rows are searched, and each is
        // mapped to its item through getFirstVisiblePosition.
        MainTabs.layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ContactItem c = (ContactItem) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (userId.equals(c.userId)) return row.findViewById(R.id.iv_member_switch);
        }
        // Fails when the user's row is not among the laid-out children.
        throw new AssertionError(userId + " is not listed");
    }

    @Test
    public void theLeaderAddsAMemberSwitchesOneToSubscriberAndBackAndHandsTheGroupOn() {
        GroupInfoActivity info = infoOf("텃밭 나눔");

        // a new member, found among the company's employees
        info.findViewById(R.id.layout_group_member_item).performClick();
        GroupNewMembersActivity add = open(next(info), GroupNewMembersActivity.class);
        add.findViewById(R.id.iv_other_member).performClick();
        Intent pick = next(add);
        // The same pick intent is used later to hand the picker's result back.
        ChoiceOtherCompanyActivity picker = open(pick, ChoiceOtherCompanyActivity.class);
        ((EditText) picker.findViewById(R.id.et_name)).setText("최수빈");
        picker.findViewById(R.id.iv_search).performClick();
        waitFor("the employee", () -> picker.searchResults != null && !picker.searchResults.isEmpty());
        // Chooses the first search result.
        MainTabs.clickRow(picker.findViewById(R.id.list_search), 0);
        waitFor("the choice", () -> !picker.selectedContacts.isEmpty());
        picker.findViewById(R.id.tv_next).performClick();
        waitFor("the picker to close", picker::isFinishing);
        // Robolectric does not pass a finished activity's result back on its own, so it is handed
        // to the add screen with the request intent.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, null);
        add.findViewById(R.id.btn_send).performClick();
        confirm();
        // u1004 is the employee the picker chose, and role "M" means the server added them.
        waitFor("the new member", () -> "M".equals(role("u1004")));

        // member type: 이서연 becomes a subscriber, and from the list the server gives next, a member again
        info.findViewById(R.id.layout_group_member_conversion_item).performClick();
        GroupMemberActivity types = open(next(info), GroupMemberActivity.class);
        // Waits until the kill has been recorded so the later steps run after the refusal.
        waitFor("the integrity check's refusal", () -> ShadowProcess.wasKilled(Process.myPid()));
        // The three rows are the leader, u1002 and u1004.
        waitFor("the members", () -> types.memberList != null && types.memberList.size() == 3);
        switchOf(types, "u1002").performClick();
        waitFor("the subscriber", () -> "S".equals(role("u1002")));
        types.findViewById(R.id.btn_exit).performClick();
        // The list is closed and opened again so the second pass loads from the server anew.
        waitFor("the list to close", types::isFinishing);
        info.findViewById(R.id.layout_group_member_conversion_item).performClick();
        GroupMemberActivity again = open(next(info), GroupMemberActivity.class);
        // There are still three rows, with u1002 now a subscriber.
        waitFor("the members and the subscriber", () -> again.memberList != null && again.memberList.size() == 3);
        switchOf(again, "u1002").performClick();
        waitFor("the member", () -> "M".equals(role("u1002")));

        // the leader hands the group to 이서연
        info.findViewById(R.id.layout_group_item_leader).performClick();
        GroupMemberActivity leader = open(next(info), GroupMemberActivity.class);
        waitFor("the members", () -> leader.memberAdapter != null && leader.memberList.size() == 3);
        ListView list = leader.findViewById(R.id.list_member);
        int row = 0;
        while (!"u1002".equals(leader.memberList.get(row).userId)) row++;
        MainTabs.clickRow(list, row);
        confirm();
        waitFor("the new leader", () -> "A".equals(role("u1002")));
        // The old leader steps down to member.
        assertEquals("M", role("u1001"));
        // The group's owning userId moves to the new leader.
        assertEquals("u1002", server.store().groups.get(groupId).userId);
    }

    @Test
    public void theMoreButtonOfTheMemberTypeListBringsTheNextPage() {
        // Five existing users to begin with; the loop adds made-up users until there are 24.
        List<String> members = new ArrayList<>(List.of("u1002", "u1003", "u1004", "u1005", "u1006"));
        synchronized (server.store()) {
            // i starts at 1 and stops at 19, which gives u2001 to u2019 (zero-padded to two
            // digits) and brings 5 up to 24.
            for (int i = 1; members.size() < 24; i++) {
                Store.User u = new Store.User();
                u.userId = "u20" + (i < 10 ? "0" : "") + i;
                u.name = "회원" + i;
                server.store().users.put(u.userId, u);
                members.add(u.userId);
            }
        }
        // With the leader, the group has 25 people.
        GroupFixtures.publicGroup(server, "큰 텃밭", "u1001", members.toArray(new String[0]));
        GroupInfoActivity info = infoOf("큰 텃밭");
        info.findViewById(R.id.layout_group_member_conversion_item).performClick();
        GroupMemberActivity types = open(next(info), GroupMemberActivity.class);
        // The first page holds 20 of the 25.
        waitFor("the first page", () -> types.memberList != null && types.memberList.size() == 20);
        View more = types.findViewById(R.id.bt_more);
        assertEquals(View.VISIBLE, more.getVisibility());

        more.performClick();
        waitFor("the next page", () -> types.memberList.size() > 20);
        Set<String> listed = new HashSet<>();
        // add returns false for a repeat, so a user listed on both pages fails with its id.
        for (ContactItem c : types.memberList) assertTrue(c.userId + " twice", listed.add(c.userId));
        // 25 is the 24 members plus the leader, each listed once.
        assertEquals(25, listed.size());
        // The more button hides once no page remains.
        assertEquals(View.GONE, more.getVisibility());
    }
}
