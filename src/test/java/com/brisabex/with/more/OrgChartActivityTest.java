package com.brisabex.with.more;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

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
 * The org chart (More tab) drills down from the company to its departments and a department's
 * people, and back returns to the departments. The screen starts the AppIron check as it opens; its
 * stand-in always refuses (on a device the app would close), so the test looks at the chart behind
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgChartActivityTest extends ServerTestSupport {

    /** The rows: a department by its name, a person by theirs. */
    private static List<String> rows(OrgChartActivity chart) {
        // A department row is a node named by level2; a person row is named by name.
        List<String> names = new ArrayList<>();
        for (Object row : chart.listItems) {
            ContactItem item = (ContactItem) row;
            names.add(item.isNode ? item.level2 : item.name);
        }
        return names;
    }

    @Test
    public void theCompanyOpensIntoItsDepartmentsAndADepartmentIntoItsPeople() {
        signIn("u1001");
        OrgChartActivity chart = MoreMenus.open("조직도", OrgChartActivity.class);
        ListView list = chart.findViewById(R.id.list_org);
        waitFor("the company", () -> !chart.listItems.isEmpty());
        MainTabs.clickRow(list, 0);
        // At least three rows: the company row has given way to its departments.
        waitFor("the departments", () -> chart.listItems.size() >= 3);
        assertEquals("[경영지원부, 영업부, 개발부]", rows(chart).toString());

        // Row 2 is the third department, 개발부.
        MainTabs.clickRow(list, 2);
        waitFor("the people", () -> !chart.listItems.isEmpty() && !((ContactItem) chart.listItems.get(0)).isNode);
        MainTabs.layOut(list); // the whole page is in view: the list asks for no further page
        // Gives any further page request time to land, so an extra page would show in the rows.
        MainTabs.after(500);
        assertEquals("[정예준, 강하은]", rows(chart).toString());

        // Back from the people returns to the departments, not to the company.
        chart.onBackPressed();
        waitFor("the departments", () -> !chart.listItems.isEmpty() && ((ContactItem) chart.listItems.get(0)).isNode);
        // Waits out any late page, so the rows compared are the final ones.
        MainTabs.after(500);
        assertEquals("[경영지원부, 영업부, 개발부]", rows(chart).toString());
    }
}
