/*
 * Reacts to a view being attached to or detached from a window by registering or unregistering
 * listeners on a target chosen by kind. The targets are two hide-on-scroll behaviors, two popups
 * and an AccessibleLayout. Only the AccessibleLayout kind does work on attach, where it adds its
 * touch-exploration listener; on detach each kind releases what it holds. The popup kinds also
 * remove this listener from the view on detach, so they fire once per registration, while the
 * other kinds stay registered and fire on every detach.
 */
package app.behavior;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;

import app.menu.CascadingPopup;
import app.menu.StandardPopup;
import app.widgets.AccessibleLayout;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.HideViewOnScrollBehavior;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    public final Object target;
    /**
     * 0 and 1 are the two hide-on-scroll behaviors and 2 and 3 the cascading and standard popups.
     * Every other value is treated as an AccessibleLayout.
     */
    public final int kind;

    public AttachStateListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        switch (this.kind) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3: break;
            default:
                AccessibleLayout tracker = (AccessibleLayout) this.target;
                AccessibilityManager manager = tracker.accessibilityManager;
                // A null listener, a null manager, or a layout that is no longer attached by the
                // time this runs each skip the registration.
                if (
                        tracker.touchExplorationListener != null &&
                                manager != null &&
                                tracker.isAttachedToWindow()
                ) {
                    manager.addTouchExplorationStateChangeListener(tracker.touchExplorationListener);
                }
                break;
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        switch (this.kind) {
            case 0:
                HideBottomViewOnScrollBehavior hideBottomViewOnScrollBehavior = (HideBottomViewOnScrollBehavior) this.target;
                TouchExplorationListener listener = hideBottomViewOnScrollBehavior.h;
                if (listener != null) {
                    AccessibilityManager manager = hideBottomViewOnScrollBehavior.g;
                    if (manager != null) {
                        manager.removeTouchExplorationStateChangeListener(listener);
                        // h is set to null only when the listener was actually removed. When the
                        // manager is null, h keeps its listener.
                        hideBottomViewOnScrollBehavior.h = null;
                        return;
                    }
                    return;
                }
                return;
            case 1:
                HideViewOnScrollBehavior hideViewOnScrollBehavior = (HideViewOnScrollBehavior) this.target;
                TouchExplorationListener explorationListener = hideViewOnScrollBehavior.c;
                if (explorationListener != null) {
                    AccessibilityManager accessibilityManager = hideViewOnScrollBehavior.b;
                    if (accessibilityManager != null) {
                        accessibilityManager.removeTouchExplorationStateChangeListener(explorationListener);
                        hideViewOnScrollBehavior.c = null;
                        return;
                    }
                    return;
                }
                return;
            case 2:
                CascadingPopup cascadingPopup = (CascadingPopup) this.target;
                ViewTreeObserver viewTreeObserver = cascadingPopup.treeObserver;
                if (viewTreeObserver != null) {
                    // A ViewTreeObserver that is no longer alive throws when used, so a dead
                    // observer is replaced with the view's current one before the global layout
                    // listener is removed.
                    if (!viewTreeObserver.isAlive()) {
                        cascadingPopup.treeObserver = v.getViewTreeObserver();
                    }
                    cascadingPopup.treeObserver.removeGlobalOnLayoutListener(cascadingPopup.layoutListener);
                }
                // Removing itself from v makes this a one-shot detach handler; the popup must
                // register again to be notified again.
                v.removeOnAttachStateChangeListener(this);
                return;
            case 3:
                StandardPopup standardPopup = (StandardPopup) this.target;
                ViewTreeObserver viewTreeObserver2 = standardPopup.treeObserver;
                if (viewTreeObserver2 != null) {
                    if (!viewTreeObserver2.isAlive()) {
                        standardPopup.treeObserver = v.getViewTreeObserver();
                    }
                    standardPopup.treeObserver.removeGlobalOnLayoutListener(standardPopup.layoutListener);
                }
                v.removeOnAttachStateChangeListener(this);
                return;
            default:
                AccessibleLayout tracker = (AccessibleLayout) this.target;
                AccessibilityManager.TouchExplorationStateChangeListener listener2 = tracker.touchExplorationListener;
                if (listener2 != null) {
                    AccessibilityManager manager2 = tracker.accessibilityManager;
                    if (manager2 != null) {
                        // Unlike kinds 0 and 1, the layout's listener field is kept after removal,
                        // so the next attach can add the same listener again.
                        manager2.removeTouchExplorationStateChangeListener(listener2);
                    }
                }
        }
    }

    // Attaching needs no work for kinds 0 to 3.
    private void onBottomBehaviorAttached(View ignored) {
    }

    private void onHideBehaviorAttached(View ignored) {
    }

    private void onCascadingPopupAttached(View ignored) {
    }

    private void onStandardPopupAttached(View ignored) {
    }
}
