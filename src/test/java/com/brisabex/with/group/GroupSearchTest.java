/*
 * Drives the app from the home screen to the public groups screen and then to its search screen,
 * against a fixture server holding one open group owned by another user. Before each test the
 * setup signs in and seeds that group. The test types a word contained in the group's name,
 * presses search, and checks that both the activity's result list and the list view's adapter hold
 * exactly that one group.
 */
package com.brisabex.with.group;

import static com.brisabex.with.group.FromHome.next;
import static com.brisabex.with.group.FromHome.open;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import app.home.HomeFragment;

import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.data.GroupItem;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A word search on the public groups screen lists the open groups whose name holds it. */
@RunWith(RobolectricTestRunner.class)
public class GroupSearchTest extends ServerTestSupport {

    @Before
    public void signedIn() {
        signIn("u1001");
        // another user's open group of the hobby category
        GroupFixtures.publicGroup(server, "주말 텃밭 가꾸기", "u1004");
    }

    @Test
    public void aWordFindsTheOpenGroupWhoseNameHoldsIt() {
        HomeFragment home = FromHome.home(server);
        // the quick menu "공개 그룹" opens the public groups screen
        home.getView().findViewById(R.id.iv_home_menu_1).performClick();
        // Each screen is built from the intent the previous screen started, so the chain home,
        // groups list, search must run in this order.
        GroupsActivity groups = open(next(home.getActivity()), GroupsActivity.class);
        groups.findViewById(R.id.btn_search).performClick();
        GroupSearchActivity search = open(next(groups), GroupSearchActivity.class);

        ((EditText) search.findViewById(R.id.et_search)).setText("텃밭");
        search.findViewById(R.id.iv_search).performClick();
        // The condition accepts a null list, so it can be checked before the server's answer has
        // arrived.
        waitFor("the results", () -> search.searchResults != null && !search.searchResults.isEmpty());
        assertEquals(1, search.searchResults.size());
        assertEquals("주말 텃밭 가꾸기", ((GroupItem) search.searchResults.get(0)).groupName);
        // The adapter count is checked as well, so the result must reach the visible list and not
        // only the field.
        ListView list = search.findViewById(R.id.list_group);
        assertEquals(1, list.getAdapter().getCount());
    }
}
