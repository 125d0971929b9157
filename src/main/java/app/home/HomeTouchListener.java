package app.home;

import android.view.MotionEvent;
import android.view.View;

public final class HomeTouchListener implements View.OnTouchListener {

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
        }
        // Returns false so the view still handles the event normally.
        return false;
    }
}
