package com.brisabex.with.more;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.brisabex.with.MainTabs;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.data.ContactItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J34: the org chart (More tab) drills down from the company to its departments. The screen starts
 * the AppIron check as it opens; its stand-in always refuses (on a device the app would close), so
 * the test looks at the chart behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgChartActivityTest extends ServerTestSupport {

    private static List<String> departments(OrgChartActivity chart) {
        List<String> names = new ArrayList<>();
        for (Object item : chart.listItems) names.add(((ContactItem) item).level2);
        return names;
    }

    @Test
    public void theCompanyOpensIntoItsDepartments() {
        signIn("u1001");
        OrgChartActivity chart = Robolectric.buildActivity(OrgChartActivity.class,
                new Intent(NhWithApp.instance, OrgChartActivity.class)).setup().get(); // as the More menu starts it
        waitFor("the company", () -> !chart.listItems.isEmpty());
        MainTabs.clickRow((ListView) chart.findViewById(R.id.list_org), 0);
        waitFor("the departments", () -> chart.listItems.size() >= 3);
        assertEquals("[경영지원부, 영업부, 개발부]", departments(chart).toString());
    }
}
