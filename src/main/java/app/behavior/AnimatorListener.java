/*
 * Routes animator end, cancel and start events to one of several targets, chosen by the integer
 * kind fixed at construction. The targets are hide-on-scroll behaviors, an action bar overlay
 * layout, callback objects, an icon drawable and a tap tracker. The target is stored as Object and
 * cast inside each branch, so the kind and target type given to the constructor must match, or a
 * ClassCastException is thrown when the event fires. Kinds with no branch in onAnimationCancel or
 * onAnimationStart fall through to the adapter's empty defaults.
 */
package app.behavior;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.ColorStateList;
import android.view.View;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import app.anim.AnimationCallbacks;
import app.checkbox.CheckboxAnimationCallback;
import app.checkbox.TintedCheckBox;
import app.motion.AnimationTarget;
import app.vector.AnimatedIconDrawable;
import app.vector.IconAnimationCallback;
import app.widgets.TapTracker;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.HideViewOnScrollBehavior;

import java.util.ArrayList;

public final class AnimatorListener extends AnimatorListenerAdapter {
    /**
     * Values 0 to 5 have their own cases in onAnimationEnd, and any other value, including
     * negatives, reaches the TapTracker branch.
     */
    public final int kind;
    public final Object target;

    public AnimatorListener(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (this.kind) {
            case 0: {
                // Android calls onAnimationEnd after onAnimationCancel, so k is cleared whether
                // the animation finished or was cancelled, even though kind 0 has no cancel
                // branch.
                HideBottomViewOnScrollBehavior hideBottomViewOnScrollBehavior = (HideBottomViewOnScrollBehavior) this.target;
                hideBottomViewOnScrollBehavior.k = null;
                return;
            }
            case 1: {
                HideViewOnScrollBehavior hideViewOnScrollBehavior = (HideViewOnScrollBehavior) this.target;
                hideViewOnScrollBehavior.k = null;
                return;
            }
            case 2: {
                // Kind 2 writes the same two values here and in onAnimationCancel, so after a
                // cancel both callbacks run and repeat the writes.
                ActionBarOverlayLayout t = (ActionBarOverlayLayout) this.target;
                t.K = null;
                t.x = false;
                return;
            }
            case 3: {
                AnimationCallbacks callbacks = (AnimationCallbacks) this.target;
                callbacks.onEnd();
                return;
            }
            case 4: {
                AnimationTarget animationTarget = (AnimationTarget) this.target;
                animationTarget.finishAnimation();
                // The listener detaches itself after one end event, so a later restart of the same
                // animator does not call finishAnimation again unless the listener is added back.
                animation.removeListener(this);
                return;
            }
            case 5: {
                AnimatedIconDrawable drawable = (AnimatedIconDrawable) this.target;
                // The list is copied before the loop, so callbacks added or removed during the
                // loop do not change this pass. Each entry is cast to CheckboxAnimationCallback,
                // so any other IconAnimationCallback type in the list throws.
                ArrayList<IconAnimationCallback> callbacks = new ArrayList<>(drawable.animationCallbacks);
                int size = callbacks.size();
                for (int i = 0; i < size; i++) {
                    IconAnimationCallback callback = callbacks.get(i);
                    CheckboxAnimationCallback checkboxCallback = (CheckboxAnimationCallback) callback;
                    TintedCheckBox checkBox = checkboxCallback.checkBox;
                    ColorStateList colorStateList = checkBox.iconTintList;
                    // On end the whole tint list is applied, while onAnimationStart applies one
                    // resolved colour. A checkbox with a null tint list leaves the drawable's tint
                    // as it was.
                    if (colorStateList != null) {
                        drawable.setTintList(colorStateList);
                    }
                }
                return;
            }
            default: {
                // prepare runs before start. If this listener is attached to that same animator,
                // each end starts another run.
                TapTracker tapTracker = (TapTracker) this.target;
                tapTracker.prepare();
                tapTracker.animator.start();
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        switch (this.kind) {
            case 2:
                ActionBarOverlayLayout t = (ActionBarOverlayLayout) this.target;
                t.K = null;
                t.x = false;
                break;
            case 3:
                AnimationCallbacks callbacks = (AnimationCallbacks) this.target;
                callbacks.onCancel();
                break;
            default:
                super.onAnimationCancel(animation);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        switch (this.kind) {
            case 3:
                AnimationCallbacks t = (AnimationCallbacks) this.target;
                t.onStart();
                break;
            case 5:
                AnimatedIconDrawable drawable = (AnimatedIconDrawable) this.target;
                ArrayList<IconAnimationCallback> callbacks = new ArrayList<>(drawable.animationCallbacks);
                int size = callbacks.size();
                for (int i = 0; i < size; i++) {
                    IconAnimationCallback callback = callbacks.get(i);
                    CheckboxAnimationCallback checkboxCallback = (CheckboxAnimationCallback) callback;
                    TintedCheckBox checkBox = checkboxCallback.checkBox;
                    ColorStateList colorStateList = checkBox.iconTintList;
                    if (colorStateList != null) {
                        // Resolves the colour for the checkbox's iconStates and falls back to the
                        // list's default colour when no state matches. With several checkbox
                        // callbacks, the last one that has a tint list sets the final tint.
                        int color = colorStateList.getColorForState(checkBox.iconStates, colorStateList.getDefaultColor());
                        drawable.setTint(color);
                    }
                }
                break;
            default:
                super.onAnimationStart(animation);
        }
    }

    /**
     * Always builds kind 3; the view argument is not stored.
     */
    public AnimatorListener(AnimationCallbacks callbacks, View view) {
        super();
        this.kind = 3;
        this.target = callbacks;
    }
}
