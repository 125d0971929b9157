/*
 * Forwards touch-exploration changes to one of two hide-on-scroll behaviors, chosen by kind. When
 * exploration turns on while that behavior's j equals 1, the behavior's r or s method is called
 * with the stored view.
 */
package app.behavior;

import android.view.View;
import android.view.accessibility.AccessibilityManager;

import app.coordinator.ViewBehavior;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.HideViewOnScrollBehavior;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final int kind;
    public final View view;
    public final ViewBehavior behavior;

    public TouchExplorationListener(ViewBehavior behavior, View view, int kind) {
        this.kind = kind;
        this.behavior = behavior;
        this.view = view;
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean touchExplorationEnabled) {
        // Kind 0 casts to HideBottomViewOnScrollBehavior, and any other value casts to
        // HideViewOnScrollBehavior, so a mismatched behavior throws. Turning exploration off does
        // nothing.
        switch (this.kind) {
            case 0:
                HideBottomViewOnScrollBehavior hideBottomViewOnScrollBehavior = (HideBottomViewOnScrollBehavior) this.behavior;
                if (touchExplorationEnabled && hideBottomViewOnScrollBehavior.j == 1) {
                    hideBottomViewOnScrollBehavior.r(this.view);
                }
                break;
            default:
                HideViewOnScrollBehavior hideViewOnScrollBehavior = (HideViewOnScrollBehavior) this.behavior;
                if (touchExplorationEnabled && hideViewOnScrollBehavior.j == 1) {
                    hideViewOnScrollBehavior.s(this.view);
                }
        }
    }
}
