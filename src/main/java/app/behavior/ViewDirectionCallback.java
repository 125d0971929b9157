/*
 * Supplies edge-specific geometry for sliding a view out: kind 0 uses the bottom edge, 1 the left
 * edge and any other value the right edge. q gives the distance needed, r returns a per-kind
 * constant, and t builds the translation animation.
 */
package app.behavior;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

public final class ViewDirectionCallback extends android.support.v4.media.session.a_2 {
    public final int kind;

    public ViewDirectionCallback(int i) {
        super();
        this.kind = i;
    }

    @Override
    public final int q(View child, ViewGroup.MarginLayoutParams params) {
        int measuredSize;
        int margin;
        switch (this.kind) {
            case 0: // bottom edge
                measuredSize = child.getMeasuredHeight();
                margin = params.bottomMargin;
                break;
            case 1: // left edge
                measuredSize = child.getMeasuredWidth();
                margin = params.leftMargin;
                break;
            default: // right edge
                measuredSize = child.getMeasuredWidth();
                margin = params.rightMargin;
                break;
        }
        // The view's size along the axis plus its margin on that edge; for example, height 56 with
        // bottom margin 16 gives 72.
        return measuredSize + margin;
    }

    @Override
    public final int r() {
        switch (this.kind) {
            case 0:
                return 1;
            case 1:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public final ViewPropertyAnimator t(View child, int offset) {
        switch (this.kind) {
            case 0: // bottom edge
                return child.animate().translationY(offset);
            case 1: // left edge
                // The offset is negated so that a positive offset moves the view leftwards.
                return child.animate().translationX(-offset);
            default: // right edge
                return child.animate().translationX(offset);
        }
    }
}
