/*
 * Exercises the More tab against the test server's seeded data. It starts the main screen
 * directly, waits for the device check, and touches the More tab. It then checks the menu grid,
 * the member code, and its copy to the clipboard, opens the manual menu, and opens the recommended
 * apps. Activity starts are read from Robolectric's queue, and nextScreen skips any started intent
 * that has no component. The recommended apps only resolve because links are registered with the
 * shadow package manager while activity checking is on.
 */
package com.brisabex.with.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.handlers.MoreFragment;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.etask.ETaskActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The More tab shows the server's menus and recommended apps, opens them, and copies the member code. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest extends ServerTestSupport {

    /**
     * Each test begins signed in as u1001.
     */
    @Before
    public void signedIn() {
        signIn("u1001");
    }

    /**
     * Calls itself once per componentless intent, so any number of permission requests ahead of
     * the real screen are skipped; each round waits again for a started intent.
     */
    private static Intent nextScreen(NhWithActivity main) {
        waitFor("a screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        return next.getComponent() == null ? nextScreen(main) : next; // skips the notification permission request
    }

    /** The bottom tabs answer touches, not clicks. */
    private static void tap(android.view.View view) {
        // Both events share one start time, and the up comes 50 ms later at the same point (1, 1),
        // so the tab sees one short press.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void theMoreTabListsTheServersMenusAndOpensTheManual() {
        NhWithActivity main = Robolectric.buildActivity(NhWithActivity.class).setup().get();
        // An empty shortUserId means the device check has not yet completed; the tab is touched
        // only after it has.
        waitFor("the device check", () -> !NhWithApp.instance.getStringSetting("shortUserId").isEmpty());
        tap(main.findViewById(R.id.menu_more));
        // Index 4 is the More tab.
        waitFor("the more tab", () -> main.currentTab == 4);
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        MoreFragment more = (MoreFragment) fragment;
        waitFor("the menus", () -> more.menuItems != null);

        // the seeded menus: organisation, name, area and group search, manual, QR, settings
        GridView grid = more.getView().findViewById(R.id.grid_menu);
        // Seven matches the seeded menus listed above.
        assertEquals(7, grid.getAdapter().getCount());
        TextView code = more.getView().findViewById(R.id.tv_my_code);
        // The member code shown is the same text the copy must put on the clipboard.
        assertEquals("W1001", code.getText().toString());

        more.getView().findViewById(R.id.iv_code_copy).performClick();
        waitFor("the copy", () -> ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("W1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(main).clearNextStartedActivities();
        // Position 4 is the fifth seeded menu, the manual, after the organisation, name, area and
        // group searches.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        Intent manual = nextScreen(main);
        assertEquals(ETaskActivity.class.getName(), manual.getComponent().getClassName());
        // The manual opens in ETaskActivity, told apart by its node type extra.
        assertEquals("eManual", manual.getStringExtra(main.getString(R.string.key_node_type)));
        assertTrue(manual.getStringExtra(main.getString(R.string.key_user_name)).contains("매뉴얼"));

        // the recommended apps: an installed one opens, one not installed opens its store page
        GridView apps = more.getView().findViewById(R.id.grid_recommend);
        assertEquals(2, apps.getAdapter().getCount());
        TextView first = apps.getAdapter().getView(0, null, apps).findViewById(R.id.tv_name);
        assertEquals("위드 팜업", first.getText().toString());
        // With activity checking on, a start that no activity resolves throws, so both links must
        // be registered below before the clicks.
        shadowOf(main.getApplication()).checkActivities(true);
        installed(main, "withfarmup://main");
        installed(main, "market://details?id=com.example.moduda"); // the phone's app store
        shadowOf(main).clearNextStartedActivities();
        // A null row view is passed, so the click handler must use the position alone.
        apps.performItemClick(null, 0, 0);
        assertEquals("withfarmup://main", shadowOf(main).getNextStartedActivity().getDataString());
        apps.performItemClick(null, 1, 0);
        // The second app opens its store link, also registered above.
        assertEquals("market://details?id=com.example.moduda", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** An app on the phone that opens this link. */
    private static void installed(NhWithActivity main, String link) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "app." + Uri.parse(link).getScheme();
        info.activityInfo.name = "Main";
        // The resolve info is tied to ACTION_VIEW with exactly this data, so only that link
        // resolves to it.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), info);
    }
}
