/*
 * FrameLayout that consumes every touch reaching its own onTouchEvent, so events its children
 * leave unhandled never pass to views behind it. kind is stored, but both branches return true.
 */
package app.handlers;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public final class TouchBlockingLayout extends FrameLayout {
    public final int kind;

    public TouchBlockingLayout(Context context, int kind) {
        super(context);
        this.kind = kind;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event_object) {
        final boolean consumed;
        switch(kind) {
            case 0:
                consumed = true;
                break;
            default:
                consumed = true;
        }
        return consumed;
    }
}
