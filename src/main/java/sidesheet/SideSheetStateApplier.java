/*
 * Applies a requested sheet state. Dragging and settling are rejected. A missing sheet view hands
 * the state straight to behavior.r. Otherwise a SheetStateTask runs at once or is posted to the
 * sheet. applyState returns true on every path that does not throw.
 */
package sidesheet;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.sidesheet.SideSheetBehavior;

import task.SheetStateTask;

import util.UrlBuilder;

import touch.FullscreenTouchListener;

public final class SideSheetStateApplier implements FullscreenTouchListener {

	public final SideSheetBehavior behavior;
	public final int state;

	public SideSheetStateApplier(SideSheetBehavior behavior, int state) {
		this.behavior = behavior;
		this.state = state;
	}

	@Override
	public final boolean applyState(View child) {
		int state = this.state;
		if (state == SideSheetBehavior.STATE_DRAGGING || state == SideSheetBehavior.STATE_SETTLING) {
			throw new IllegalArgumentException(UrlBuilder.appendAndJoin(new StringBuilder("STATE_"), state == SideSheetBehavior.STATE_DRAGGING ? "DRAGGING" : "SETTLING", " should not be set externally."));
		}
		SideSheetBehavior behavior = this.behavior;
		// With no reference, or a cleared one, there is no view to settle, so only behavior.r is
		// called.
		if (behavior.p == null || behavior.p.get() == null) {
			behavior.r(state);
			return true;
		}

		View sheet = (View) behavior.p.get();
		SheetStateTask runnable = new SheetStateTask(behavior, state, 1);

		// Wait for a pending layout pass before settling the sheet.
		ViewParent parent = sheet.getParent();
		if (parent != null && parent.isLayoutRequested() && sheet.isAttachedToWindow()) {
			sheet.post(runnable);
			return true;
		}

		// No layout is pending, or the sheet is detached, so the task runs synchronously.
		runnable.run();
		return true;
	}
}
