package com.brisabex.with.more;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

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

/** J35: the search by office location: Seoul on the map, then a district, lists who works there. */
@RunWith(RobolectricTestRunner.class)
public class AreaSearchActivityTest extends ServerTestSupport {

    @Test
    public void seoulsGangnamListsWhoWorksThere() {
        signIn("u1001");
        AreaSearchActivity search = Robolectric.buildActivity(AreaSearchActivity.class,
                new Intent(NhWithApp.instance, AreaSearchActivity.class)).setup().get(); // as the More menu starts it
        search.findViewById(R.id.v_seoul).performClick(); // the map zooms in on Seoul
        MainTabs.after(20);
        search.findViewById(R.id.v_zoom_in_seoul).performClick();
        ListView areas = search.findViewById(R.id.list_area);
        waitFor("Seoul's districts", () -> search.areaAdapter != null && search.areaAdapter.getCount() > 0);
        int gangnam = -1;
        for (int i = 0; i < search.areaAdapter.getCount(); i++) {
            if ("강남구".equals(search.areaAdapter.getTextItem(i))) gangnam = i;
        }
        MainTabs.clickRow(areas, gangnam);
        waitFor("the people", () -> search.memberList != null && !search.memberList.isEmpty());
        Set<String> found = new TreeSet<>();
        for (Object c : search.memberList) found.add(((ContactItem) c).name);
        assertEquals("[강하은, 정예준]", found.toString());
    }
}
