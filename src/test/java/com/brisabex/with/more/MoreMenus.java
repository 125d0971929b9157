package com.brisabex.with.more;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import app.handlers.MoreFragment;

import com.brisabex.with.MainTabs;
import com.brisabex.with.NhWithActivity;
import com.brisabex.with.R;
import com.brisabex.with.data.MoreRemoteMenu;

import org.robolectric.Robolectric;

/**
 * Where the user starts the More tab's screens: the main screen's More tab, a tap on one of the
 * server's menus, and the screen that tap starts, built from the intent the app made.
 */
final class MoreMenus {

    /**
     * Static helpers only; never instantiated.
     */
    private MoreMenus() {
    }

    /** The More tab of the main screen, once the server's menus are in. */
    static MoreFragment moreTab() {
        NhWithActivity main = MainTabs.open(R.id.menu_more);
        MoreFragment more = (MoreFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        MainTabs.settle("the menus", () -> more.menuItems != null);
        return more;
    }

    /** The next screen the main screen started (the notification permission request is no screen). */
    static Intent nextScreen(Activity main) {
        // Intents without a component, such as the notification permission request, are dropped as
        // they come, so the wait ends at the first real screen.
        MainTabs.settle("a screen", () -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) shadowOf(main).getNextStartedActivity();
            return next != null && next.getComponent() != null;
        });
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps the More tab's menu of that name and opens the screen it starts. */
    static <T extends Activity> T open(String menuName, Class<T> screen) {
        MoreFragment more = moreTab();
        int position = -1;
        for (int i = 0; i < more.menuItems.size(); i++) {
            // The last menu with that name wins; with none, position stays -1.
            if (menuName.equals(((MoreRemoteMenu) more.menuItems.get(i)).name)) position = i;
        }
        GridView grid = more.getView().findViewById(R.id.grid_menu);
        // Laid out so the grid has child views to click.
        MainTabs.layOut(grid);
        // Cleared so a screen started earlier is not taken for this menu's screen.
        shadowOf(more.getActivity()).clearNextStartedActivities();
        grid.performItemClick(grid.getChildAt(position), position, 0);
        MainTabs.after(20);
        Intent intent = nextScreen(more.getActivity());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
