/*
 * Drives the home tab of a seeded user against the test server. openHome launches the main screen,
 * waits for the home fragment, leaves the lab page when it is shown, and pauses and resumes the
 * screen so the groups are requested. The tests then check three things. The group grid holds the
 * server's three groups plus two tiles. Tapping the second cell opens that group's screen. The
 * banner, two quick menus and the latest posts load.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.brisabex.with.MainTabs;
import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.group.GroupActivity;
import com.brisabex.with.home.PopupActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The home tab of a signed-in user: the group grid and a tap on one of its groups,
 * banners, quick menus and latest posts.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTestSupport {

    @Before
    public void signedIn() {
        signIn("u1001");
    }

    private HomeFragment openHome() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The controller is kept so the screen can be paused and resumed after the lab page is
        // dismissed.
        ActivityController<NhWithActivity> controller = Robolectric.buildActivity(NhWithActivity.class, launch).setup();
        NhWithActivity main = controller.get();
        waitFor("the home tab", () -> main.getSupportFragmentManager().findFragmentByTag("home") != null);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home");
        // An employee first sees the full-screen "lab" page; the header toggle shows the groups,
        // which are asked for when the screen comes back to the front.
        if (NhWithApp.isFirstRun) main.findViewById(R.id.btn_lab_toggle).performClick();
        // A pause followed by a resume triggers the request for the groups, so without it the
        // group list would not fill.
        controller.pause().resume();
        return home;
    }

    /**
     * Only the group names are compared, which keeps the check on the first three items readable.
     */
    private static List<String> names(List<GroupItem> groups) {
        List<String> names = new ArrayList<>();
        for (GroupItem g : groups) names.add(g.groupName);
        return names;
    }

    @Test
    public void myGroupsShowOnHomeFromTheServer() {
        HomeFragment home = openHome();
        // Five items are the three groups the server returns plus the two tiles the fragment
        // appends.
        waitFor("my groups and the two tiles", () -> home.groups != null && home.groups.size() == 5);
        // the three groups, then the "new group" and "invitation" tiles
        assertEquals(List.of("위드상사", "등산 동호회", "사내 독서모임"), names(home.groups).subList(0, 3));
        // The tile after the groups carries a fixed id rather than a server id.
        assertEquals("GROUP_NEW", home.groups.get(3).groupId);
        GridView grid = home.getView().findViewById(R.id.grid_group);
        // The grid shows exactly the fragment's list, tiles included.
        assertEquals(home.groups.size(), grid.getAdapter().getCount());
    }

    @Test
    public void tappingAGroupOnTheGridOpensThatGroup() {
        HomeFragment home = openHome();
        waitFor("my groups", () -> home.groups != null && home.groups.size() == 5);
        GridView grid = home.getView().findViewById(R.id.grid_group);
        // The grid gets a layout, so child 1 exists for the click.
        MainTabs.layOut(grid);
        // Earlier starts are cleared so the loop below sees only what the tap starts.
        shadowOf(home.getActivity()).clearNextStartedActivities();
        // Position 1 is the second group in the server's order, and the item id passed is also 1.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent open = null;
        // Started intents with no component, and the notice popup, are skipped until some other
        // screen starts. The assert then requires that screen to be the group screen.
        while (open == null || open.getComponent() == null || PopupActivity.class.getName().equals(open.getComponent().getClassName())) {
            // the start's notice popup and permission request may come in between
            waitFor("the group's screen", () -> shadowOf(home.getActivity()).peekNextStartedActivity() != null);
            open = shadowOf(home.getActivity()).getNextStartedActivity();
        }
        assertEquals(GroupActivity.class.getName(), open.getComponent().getClassName());
        GroupActivity group = Robolectric.buildActivity(GroupActivity.class, open).setup().get();
        // The group screen fills its item after it starts, so the test waits before reading the
        // name.
        waitFor("the group", () -> group.groupItem != null);
        assertEquals("등산 동호회", group.groupItem.groupName);
    }

    @Test
    public void homeShowsTheServersBannerMenusAndLatestPosts() {
        HomeFragment home = openHome();
        waitFor("the banner", () -> home.savedItems != null && !home.savedItems.isEmpty());
        // The first banner item's article id must be the one the server seeds.
        assertEquals("a1001", home.savedItems.get(0).articleId);
        waitFor("the quick menus", () -> home.menus != null && home.menus.size() == 2);
        // The latest posts load only after their tab is tapped, so this click comes before the
        // wait.
        home.getView().findViewById(R.id.layout_tap_last_article).performClick();
        waitFor("the latest posts", () -> home.lastArticles != null && !home.lastArticles.isEmpty());
    }
}
