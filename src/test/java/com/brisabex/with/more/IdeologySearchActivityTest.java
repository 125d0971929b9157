package com.brisabex.with.more;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;
import android.widget.TextView;

import com.brisabex.with.MainTabs;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.data.ContactItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The search by group (More tab) lists the members of the chosen group once each under their
 * count, and a second search lists its own.
 */
@RunWith(RobolectricTestRunner.class)
public class IdeologySearchActivityTest extends ServerTestSupport {

    /** Chooses the group, searches, and gives the count and the names listed. */
    private static String search(IdeologySearchActivity search, String groupName) {
        Spinner groups = search.findViewById(R.id.sp_group_name);
        // If several items contain the name, the last one is the one selected.
        for (int i = 0; i < groups.getCount(); i++) {
            if (String.valueOf(groups.getItemAtPosition(i)).contains(groupName)) groups.setSelection(i);
        }
        // Laying out and waiting lets the spinner deliver its selection before the search is
        // clicked.
        MainTabs.layOut(groups);
        MainTabs.after(50);
        search.findViewById(R.id.bt_search).performClick();
        waitFor("the members", () -> search.results != null && !search.results.isEmpty());
        // With the whole list laid out and given time, any further page it asks for has come in,
        // so a member listed twice would show in names.
        MainTabs.layOut(search.findViewById(R.id.list_search)); // all of them are in view
        MainTabs.after(500);
        List<String> names = new ArrayList<>();
        for (ContactItem c : search.results) names.add(c.name);
        return ((TextView) search.findViewById(R.id.tv_search_count)).getText() + " " + names;
    }

    @Test
    public void aGroupsMembersAreListedOnceAndASecondSearchListsItsOwn() {
        // Makes setSelection fire the item-selected listener as it does on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        signIn("u1001");
        IdeologySearchActivity search = MoreMenus.open("그룹별 검색", IdeologySearchActivity.class);
        Spinner groups = search.findViewById(R.id.sp_group_name);
        waitFor("the groups", () -> groups.getAdapter() != null && groups.getCount() > 1);

        assertEquals("총 4명 [강하은, 김민준, 박지훈, 최수빈]", search(search, "등산 동호회"));
        // Three names, none of the first group's leftovers: the second search replaces the first's
        // results rather than adding to them.
        assertEquals("총 3명 [김민준, 이서연, 정예준]", search(search, "사내 독서모임"));
    }
}
