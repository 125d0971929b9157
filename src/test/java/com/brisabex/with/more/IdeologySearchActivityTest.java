package com.brisabex.with.more;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Spinner;

import com.brisabex.with.MainTabs;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.data.ContactItem;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J36: the search by group (More tab) lists the members of the chosen group. */
@RunWith(RobolectricTestRunner.class)
public class IdeologySearchActivityTest extends ServerTestSupport {

    @Test
    public void aGroupsMembersAreFound() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        signIn("u1001");
        IdeologySearchActivity search = Robolectric.buildActivity(IdeologySearchActivity.class,
                new Intent(NhWithApp.instance, IdeologySearchActivity.class)).setup().get(); // as the More menu starts it
        Spinner groups = search.findViewById(R.id.sp_group_name);
        waitFor("the groups", () -> groups.getAdapter() != null && groups.getCount() > 1);
        int hiking = -1;
        for (int i = 0; i < groups.getCount(); i++) {
            if (String.valueOf(groups.getItemAtPosition(i)).contains("등산 동호회")) hiking = i;
        }
        groups.setSelection(hiking);
        MainTabs.layOut(groups);
        MainTabs.after(50);
        search.findViewById(R.id.bt_search).performClick();
        waitFor("the members", () -> search.results != null && !search.results.isEmpty());
        Set<String> found = new TreeSet<>();
        for (ContactItem c : search.results) found.add(c.userId);
        assertEquals("[u1001, u1003, u1004, u1006]", found.toString());
    }
}
