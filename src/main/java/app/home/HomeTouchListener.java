/*
 * A touch listener with two behaviours chosen by mode. Mode 0 sets resumeFlag on a HomeFragment
 * target on every event, and any other mode times ACTION_UP events on a TapTracker target. It
 * always returns false, so the event is never consumed and the view still handles it.
 */
package app.home;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.widget.TapTracker;

public final class HomeTouchListener implements View.OnTouchListener {

    /**
     * The target is cast to HomeFragment in mode 0 and to TapTracker otherwise; a target of the
     * other type throws ClassCastException on the first touch.
     */
    public final Object target;
    public final int mode;

    public HomeTouchListener(Object _target, int type) {
        mode = type;
        target = _target;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (mode) {
            case 0:
                ((HomeFragment)target).resumeFlag = true;
                break;
            default:
                TapTracker trackerTarget = ((TapTracker)target);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // touchFlag is true inside handleTouch only if the previous handled up came
                    // within 300 ms. Ups at uptime 1000 and then 1200 give a gap of 200 and keep
                    // the flag; a gap of 400, or a negative one, clears it first.
                    long duration = SystemClock.uptimeMillis() - trackerTarget.lastTouchTime;
                    if (duration < 0 || duration > 300) {
                        trackerTarget.touchFlag = false;
                    }
                    trackerTarget.handleTouch();
                    trackerTarget.touchFlag = true;
                    trackerTarget.lastTouchTime = SystemClock.uptimeMillis();
                }
                break;
        }
        return false;
    }
}
