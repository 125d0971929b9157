/*
 * Walks a signed-in user from the home screen's add button through the new-group form, into the
 * created group, and back into the same form from the group's info screen to edit it. Server state
 * is read directly from the fixture store. An empty name is tried first and must be refused with a
 * toast. The valid submission then creates a group owned by the user, and the edit renames that
 * same group, so the old name no longer matches any group.
 */
package com.brisabex.with.group;

import static com.brisabex.with.group.FromHome.next;
import static com.brisabex.with.group.FromHome.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import app.home.HomeFragment;

import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.home.NewGroupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import withserver.Store;

/** Home's "+" makes a new group, which opens; its leader edits it from the group's info. */
@RunWith(RobolectricTestRunner.class)
public class NewGroupTest extends ServerTestSupport {

    @Before
    public void signedIn() {
        signIn("u1001");
    }

    /**
     * Scans while synchronized on the store and returns the first group whose name is exactly
     * equal, or null when none matches; the last assertion relies on that null.
     */
    private static Store.Group named(String name) {
        synchronized (server.store()) {
            for (Store.Group g : server.store().groups.values()) {
                if (name.equals(g.groupName)) return g;
            }
            return null;
        }
    }

    /** Fills in the form's name and description, goes on from the first step and sends. */
    private static void submit(NewGroupActivity form, String name, String description) {
        ((EditText) form.findViewById(R.id.et_group_title)).setText(name);
        ((EditText) form.findViewById(R.id.et_group_desc)).setText(description);
        // Pressing next only on step 1 lets submit work whether or not the form is still on its
        // first step, for instance after the refused first attempt.
        if (form.stepIndex == 1) form.findViewById(R.id.btn_next).performClick(); // type, name, openness
        form.findViewById(R.id.btn_next).performClick(); // picture; send
    }

    @Test
    public void aNewGroupIsMadeOpensAndIsEditedByItsLeader() {
        HomeFragment home = FromHome.home(server);
        home.getActivity().findViewById(R.id.iv_menu_add).performClick();
        NewGroupActivity form = open(next(home.getActivity()), NewGroupActivity.class);

        // An empty name and description must produce the name-input error toast rather than a new
        // group.
        submit(form, "", "");
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(form.getString(R.string.group_name_input_error), ShadowToast.getTextOfLatestToast());

        submit(form, "사진 동호회", "주말마다 함께 사진을 찍습니다.");
        // A successful send opens the new group's screen, and its intent carries the new group's
        // id.
        GroupActivity group = open(next(form), GroupActivity.class);
        Store.Group made = named("사진 동호회");
        // The signed-in user's id becomes the group's userId, which is what lets the same user
        // edit it later.
        assertEquals("u1001", made.userId);
        assertEquals("주말마다 함께 사진을 찍습니다.", made.description);
        assertEquals(made.groupId, group.getIntent().getStringExtra("groupId"));
        // Both the group item and its board must be loaded before the info button is used.
        waitFor("the group", () -> group.groupItem != null && group.groupBoard != null);

        group.findViewById(R.id.btn_info).performClick();
        GroupInfoActivity info = open(next(group), GroupInfoActivity.class);
        // Tapping the group item on the info screen opens the same form class, prefilled with the
        // current name.
        info.findViewById(R.id.layout_group_item).performClick();
        NewGroupActivity edit = open(next(info), NewGroupActivity.class);
        assertEquals("사진 동호회", ((EditText) edit.findViewById(R.id.et_group_title)).getText().toString());
        submit(edit, "사진 산책", "주말마다 함께 걸으며 사진을 찍습니다.");
        // made is the store's own object, so the rename is seen on it once the edit reaches the
        // server.
        waitFor("the change", () -> "사진 산책".equals(made.groupName));
        assertEquals("주말마다 함께 걸으며 사진을 찍습니다.", made.description);
        // The old name matches nothing, so the edit renamed the group instead of creating a second
        // one.
        assertNull(named("사진 동호회"));
    }
}
