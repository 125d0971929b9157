package com.brisabex.with;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Opens a tab of the main screen for a signed-in user. The main screen's start-up chain ends, 500 ms
 * after the device check, in the root check, which finds this host rooted (it runs "su") and ends the
 * app; like the AppIron check it stays in force and the tab tests begin behind it: they advance the
 * main looper's clock only by the tab's own delays and otherwise run what is due (settle), so the
 * start-up chain never reaches the root check.
 */
public final class MainTabs {

    private MainTabs() {
    }

    public static NhWithActivity open(int tabId) {
        NhWithActivity main = Robolectric.buildActivity(NhWithActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        tap(main.findViewById(tabId));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main;
    }

    /** A finger down and up on the view, as the tabs and buttons with touch listeners expect. */
    public static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Lays the view out on a tall screen, so that every row and spinner has its view (the test
     * screen is too short for the contact filters and the list together).
     */
    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 3000);
    }

    /** Taps row position of a list, laying it out first so that the row has a view. */
    public static void clickRow(ListView list, int position) {
        layOut(list);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** Runs what is due on the main looper, without moving its clock, until the condition holds. */
    public static void settle(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the delayed steps due within the next ms milliseconds. */
    public static void after(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
