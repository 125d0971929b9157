/*
 * Drives a horizontal swipe-to-dismiss drag for a SwipeDismissBehavior through overrides of its
 * superclass. y runs on capture and records the starting left edge and pointer. A fades the view
 * as it moves, b clamps horizontal travel to one view width in the allowed directions, c pins
 * vertical movement, and B decides on release whether the view returns or leaves. initialLeft and
 * activePointerId are shared across these calls, so capture must come before the clamp, fade and
 * release calculations that read initialLeft.
 */
package app.behavior;

import app.leave.TaskRunnable;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.behavior.SwipeDismissBehavior;

public final class SwipeDismissCallback extends android.support.v4.media.session.a_2 {

    public int initialLeft;
    /**
     * A value of -1 means no pointer is held. J then accepts any pointer, and B resets the field
     * to -1 on release.
     */
    public int activePointerId = -1;
    public final SwipeDismissBehavior behavior;

    public SwipeDismissCallback(SwipeDismissBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public final void A(View child, int left, int dx) {
        // e_3 and f are scaled by the width to get the start and end fade distances. Example:
        // width 200, e_3 0.1 and f 0.6 give 20 and 120, and a drag of 70 gives fraction
        // (70-20)/100 = 0.5, so alpha is 0.5.
        float startAlphaSwipeDistance = child.getWidth() * this.behavior.e_3;
        float endAlphaSwipeDistance = child.getWidth() * this.behavior.f;
        float distance = Math.abs(left - this.initialLeft);
        if (distance <= startAlphaSwipeDistance) {
            child.setAlpha(1.0f);
        } else if (distance >= endAlphaSwipeDistance) {
            child.setAlpha(0.0f);
        } else {
            float fraction = (distance - startAlphaSwipeDistance) / (endAlphaSwipeDistance - startAlphaSwipeDistance);
            child.setAlpha(Math.min(Math.max(0.0f, 1.0f - fraction), 1.0f));
        }
    }

    @Override
    public final int b(View child, int dx) {
        int minMax;
        int targetLeft;
        // Layout direction 1 is View.LAYOUT_DIRECTION_RTL. minMax first holds this RTL flag and is
        // then reused as the upper clamp bound.
        if (child.getLayoutDirection() == 1) {
            minMax = 1;
        } else {
            minMax = 0;
        }
        // With d 0, only rightward movement is allowed in LTR and only leftward in RTL; d 1
        // reverses this, and any other value allows both. Example: initialLeft 0, width 100, LTR:
        // d 0 clamps the proposed left to 0..100, and d 2 clamps it to -100..100.
        int i = this.behavior.d;
        if (i == 0) {
            int maxLeft;
            if (minMax != 0) {
                targetLeft = this.initialLeft - child.getWidth();
                maxLeft = this.initialLeft;
            } else {
                targetLeft = this.initialLeft;
                maxLeft = child.getWidth() + this.initialLeft;
            }
            minMax = maxLeft;
        } else if (i != 1) {
            targetLeft = this.initialLeft - child.getWidth();
            minMax = this.initialLeft + child.getWidth();
        } else if (minMax != 0) {
            targetLeft = this.initialLeft;
            minMax = child.getWidth() + this.initialLeft;
        } else {
            targetLeft = this.initialLeft - child.getWidth();
            minMax = this.initialLeft;
        }
        return Math.min(Math.max(targetLeft, dx), minMax);
    }

    @Override
    public final int c(View child, int dy) {
        // Returning the current top keeps the view from moving vertically while it is dragged.
        return child.getTop();
    }

    @Override
    public final int s(View child) {
        return child.getWidth();
    }

    @Override
    public final void y(View child, int activePointerId) {
        this.activePointerId = activePointerId;
        this.initialLeft = child.getLeft();
        ViewParent parent = child.getParent();
        if (parent != null) {
            // c is true only for the duration of the requestDisallowInterceptTouchEvent call.
            this.behavior.c = true;
            parent.requestDisallowInterceptTouchEvent(true);
            this.behavior.c = false;
        }
    }

    @Override
    public final void B(View child, float xVel, float yVel) {
        int targetLeft;
        boolean dismissing = false;
        this.activePointerId = -1;
        int childWidth = child.getWidth();
        // A non-zero horizontal velocity decides by direction alone: d 2 dismisses any fling, d 0
        // only rightward in LTR or leftward in RTL, and d 1 the reverse. With zero velocity the
        // view is dismissed only after moving at least half its width; for example, width 300
        // needs a distance of 150.
        if (xVel != 0.0f) {
            boolean isRtl;
            if (child.getLayoutDirection() == 1) {
                isRtl = true;
            } else {
                isRtl = false;
            }
            int i = this.behavior.d;
            if (i == 2) {
                dismissing = true;
            } else if (i == 0) {
                if (isRtl) {
                    if (xVel < 0.0f) {
                        dismissing = true;
                    }
                } else if (xVel > 0.0f) {
                    dismissing = true;
                }
            } else if (i == 1) {
                if (isRtl) {
                    if (xVel > 0.0f) {
                        dismissing = true;
                    }
                } else if (xVel < 0.0f) {
                    dismissing = true;
                }
            }
        } else {
            int distance = child.getLeft() - this.initialLeft;
            int thresholdDistance = Math.round(child.getWidth() * 0.5f);
            if (Math.abs(distance) >= thresholdDistance) {
                dismissing = true;
            }
        }
        if (!dismissing) {
            targetLeft = this.initialLeft;
        } else if (xVel < 0.0f || child.getLeft() < this.initialLeft) {
            targetLeft = this.initialLeft - childWidth;
        } else {
            targetLeft = this.initialLeft + childWidth;
        }
        // Only when a.o returns true is a TaskRunnable, carrying the dismiss flag, posted for the
        // next animation frame.
        if (this.behavior.a.o(targetLeft, child.getTop())) {
            SwipeDismissBehavior swipeDismissBehavior = this.behavior;
            TaskRunnable taskRunnable = new TaskRunnable(swipeDismissBehavior, child, dismissing);
            child.postOnAnimation(taskRunnable);
        }
    }

    @Override
    public final boolean J(View child, int pointerId) {
        boolean hasEnabled;
        // A different pointer is refused while one is held, and the behavior's r must also accept
        // the child.
        if (this.activePointerId == -1 || this.activePointerId == pointerId) {
            hasEnabled = true;
        } else {
            hasEnabled = false;
        }
        if (!hasEnabled || !this.behavior.r(child)) {
            return false;
        }
        return true;
    }

    @Override
    public final void z(int state) {
    }
}
