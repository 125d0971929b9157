/*
 * Reads the touch coordinates, progress and swipe edge of a platform BackEvent, and builds a new
 * BackEvent from those four values, all through the single shared instance in a. Each reader first
 * hands its argument and the parameter name to s8.h.e.
 */
package androidx.activity;

import android.window.BackEvent;

/**
 * Accessors for the properties of a {@link BackEvent}.
 */
public final class a_2 {

    public static final a_2 a = new a_2();

    public final float b(BackEvent backEvent) {
        s8.h.e(backEvent, "backEvent");

        return backEvent.getProgress();
    }

    public final int c(BackEvent backEvent) {
        s8.h.e(backEvent, "backEvent");

        return backEvent.getSwipeEdge();

    }

    public final float d(BackEvent backEvent) {
        s8.h.e(backEvent, "backEvent");

        return backEvent.getTouchX();
    }

    public final float e(BackEvent backEvent) {
        s8.h.e(backEvent, "backEvent");

        return backEvent.getTouchY();
    }

    public final BackEvent a(float touchX, float touchY, float progress, int swipeEdge) {

        return new BackEvent(touchX, touchY, progress, swipeEdge);
    }

}
