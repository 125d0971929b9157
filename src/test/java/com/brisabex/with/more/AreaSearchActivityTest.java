/*
 * Walks the office-location search from the map to districts to people and back. A first tap on a
 * province's map area makes its zoomed view tappable; tapping that view fills areaAdapter with the
 * province's districts. A district row fills memberList. Back presses step up one level at a time:
 * districts return to the map, and people return to the districts.
 */
package com.brisabex.with.more;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.brisabex.with.MainTabs;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.data.ContactItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The search by office location (More tab): a province on the map lists its districts and
 * back returns to the map; Seoul, then a district, lists who works there, and back returns to the
 * districts.
 */
@RunWith(RobolectricTestRunner.class)
public class AreaSearchActivityTest extends ServerTestSupport {

    /**
     * Reads the adapter's labels by position, so the string form of the result follows on-screen
     * order.
     */
    private static List<String> districts(AreaSearchActivity search) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < search.areaAdapter.getCount(); i++) names.add(search.areaAdapter.getTextItem(i));
        return names;
    }

    @Test
    public void aProvinceListsItsDistrictsAndADistrictWhoWorksThere() {
        signIn("u1001");
        AreaSearchActivity search = MoreMenus.open("지역별 검색", AreaSearchActivity.class);
        View map = search.findViewById(R.id.layout_map);
        View result = search.findViewById(R.id.layout_result);

        // Two taps are needed: this one zooms the map, and the tap two lines down on the zoomed
        // view chooses the province.
        search.findViewById(R.id.v_gyeong_gi_1).performClick(); // the map zooms in on Gyeonggi-do
        // The 20 ms pause lets the posted zoom work run before the zoomed view is tapped.
        MainTabs.after(20);
        search.findViewById(R.id.v_zoom_in_gyeong_gi).performClick();
        waitFor("Gyeonggi-do's districts", () -> search.areaAdapter != null && search.areaAdapter.getCount() > 0);
        // The assertion compares order as well as content.
        assertEquals("[성남시, 수원시]", districts(search).toString());
        search.onBackPressed();
        // Back from the district list restores the map and hides the result layout.
        waitFor("the map", () -> map.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, result.getVisibility());

        search.findViewById(R.id.v_seoul).performClick();
        MainTabs.after(20);
        search.findViewById(R.id.v_zoom_in_seoul).performClick();
        waitFor("Seoul's districts", () -> search.areaAdapter != null && search.areaAdapter.getCount() > 0);
        // indexOf finds the district's row by its label, so the tap does not depend on the list's
        // order.
        MainTabs.clickRow((ListView) search.findViewById(R.id.list_area), districts(search).indexOf("강남구"));
        waitFor("the people", () -> search.memberList != null && !search.memberList.isEmpty());
        Set<String> found = new TreeSet<>();
        // The TreeSet sorts the names and drops duplicates, so the assertion ignores list order
        // and repeats.
        for (Object c : search.memberList) found.add(((ContactItem) c).name);
        assertEquals("[강하은, 정예준]", found.toString());

        search.onBackPressed();
        waitFor("the districts", () -> search.findViewById(R.id.list_area).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.layout_members).getVisibility());
        // Back from the people keeps Seoul's districts, not the Gyeonggi-do ones seen earlier.
        assertEquals("[강남구, 중구]", districts(search).toString());
    }
}
