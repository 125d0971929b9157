package com.brisabex.with.group;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import app.home.HomeFragment;

import com.brisabex.with.MainTabs;
import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.GroupItem;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import withserver.ApiServer;

/** The steps from the Home tab that the group tests begin with, for the signed-in user. */
final class FromHome {
    private FromHome() {
    }

    /**
     * Starts the app at its launcher and gives the Home tab once it shows the user's groups. The
     * user closed the server's notice popup for good before.
     */
    static HomeFragment home(ApiServer server) {
        // The popup is closed through the API first so it does not come up over the Home tab.
        GroupFixtures.call(server, "popup_close", NhWithApp.userId, Map.of("popup_ids", List.of("a1001")));
        // A launcher intent, so the app starts as it would from the home screen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<NhWithActivity> controller = Robolectric.buildActivity(NhWithActivity.class, launch).setup();
        NhWithActivity main = controller.get();
        waitFor("the home tab", () -> main.getSupportFragmentManager().findFragmentByTag("home") != null);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home");
        // An employee first sees the "lab" page; the header toggle shows the groups, which are
        // asked for when the screen comes back to the front.
        if (NhWithApp.isFirstRun) main.findViewById(R.id.btn_lab_toggle).performClick();
        // Pausing and resuming brings the screen back to the front, and that asks for the groups.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the lock set-up the resume asks for
        // The groups count as loaded only once there are more than two, so a user in fewer groups
        // times out here.
        waitFor("my groups", () -> home.groups != null && home.groups.size() > 2);
        // the screens the start opened (the app lock, the permission request) are their own jobs
        shadowOf(main).clearNextStartedActivities();
        return home;
    }

    /** Taps the group's tile on the Home grid and opens the screen the tap starts. */
    static <T extends Activity> T openGroup(HomeFragment home, String groupName, Class<T> screen) {
        // If the name occurs twice, the last match wins; with no match at all, the method throws.
        int position = -1;
        for (int i = 0; i < home.groups.size(); i++) {
            GroupItem g = home.groups.get(i);
            if (groupName.equals(g.groupName)) position = i;
        }
        if (position < 0) throw new AssertionError(groupName + " is not on the home grid");
        GridView grid = home.getView().findViewById(R.id.grid_group);
        // The grid has no child views until it is laid out, and getChildAt would give null.
        MainTabs.layOut(grid);
        // getChildAt counts from the first visible tile, hence the offset; a tile scrolled out of
        // view gives null.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
        return open(next(home.getActivity()), screen);
    }

    /** The next screen the activity starts (not the notification permission request). */
    static Intent next(Activity from) {
        waitFor("a screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        // Intents with no component, such as the permission request, are skipped; each retry waits
        // up to ten seconds again.
        return next.getComponent() == null ? next(from) : next;
    }

    /** Opens the screen an intent names, as the system would. */
    static <T extends Activity> T open(Intent intent, Class<T> screen) {
        if (!screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("opened " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds (as ServerTestSupport's). */
    static void waitFor(String what, BooleanSupplier condition) {
        // The limit is in wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // The main looper clock is advanced and real time passes, so HTTP calls to the test
            // server on other threads can finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
