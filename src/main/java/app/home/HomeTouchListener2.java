/*
 * Records touches as flags that HomeWebViewClient checks before handing links to handleUri: kind 0
 * sets resumeFlag and clears bannerTouched, any other kind sets bannerTouched. Returning false
 * never consumes the event, so the touched view still handles it.
 */
package app.home;

import android.view.MotionEvent;
import android.view.View;

public final class HomeTouchListener2 implements View.OnTouchListener {
    
    public final int kind;
    public final HomeFragment fragment;
    
    public HomeTouchListener2(HomeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
    
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (kind) {
            case 0: {
                fragment.resumeFlag = true;
                fragment.bannerTouched = false;
                return false;
            }
            default: {
                fragment.bannerTouched = true;
                return false;
            }
        }
    }
}
