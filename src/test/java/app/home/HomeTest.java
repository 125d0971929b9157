package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.data.GroupItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The home tab of a signed-in user: the group grid, banners, quick menus, latest posts and popups. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTestSupport {

    @Before
    public void signedIn() {
        signIn("u1001");
    }

    private HomeFragment openHome() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<NhWithActivity> controller = Robolectric.buildActivity(NhWithActivity.class, launch).setup();
        NhWithActivity main = controller.get();
        waitFor("the home tab", () -> main.getSupportFragmentManager().findFragmentByTag("home") != null);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home");
        // An employee first sees the full-screen "lab" page; the header toggle shows the groups,
        // which are asked for when the screen comes back to the front.
        if (NhWithApp.isFirstRun) main.findViewById(R.id.btn_lab_toggle).performClick();
        controller.pause().resume();
        return home;
    }

    private static List<String> names(List<GroupItem> groups) {
        List<String> names = new ArrayList<>();
        for (GroupItem g : groups) names.add(g.groupName);
        return names;
    }

    @Test
    public void myGroupsShowOnHomeFromTheServer() {
        HomeFragment home = openHome();
        waitFor("my groups", () -> home.groups != null && home.groups.size() == 3);
        System.out.println(names(home.groups));
        GridView grid = home.getView().findViewById(R.id.grid_group);
        assertEquals(3, grid.getAdapter().getCount());
    }
}
