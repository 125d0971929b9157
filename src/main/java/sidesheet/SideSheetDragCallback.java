/*
 * Supplies edge-dependent geometry for a SideSheetBehavior. Every override switches on side and
 * derives its offsets from the behavior's fields. The hidden and expanded offsets are the base
 * values. shouldHide, computeSlideOffset and getOuterBound build on them, so changing either
 * offset moves hide thresholds and slide fractions together.
 */
package sidesheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

import util.ActivityHolder;

public final class SideSheetDragCallback extends ActivityHolder {

	// 0 works on the left edge, any other value on the right edge.
	public final int side;
	public final SideSheetBehavior behavior;

	public SideSheetDragCallback(SideSheetBehavior behavior, int side) {
		super();
		this.side = side;
		this.behavior = behavior;
	}

	@Override
	public final boolean shouldHide(View child) {
		switch (side) {
			case 0:
				if (child.getRight() < (getExpandedOffset() - getHiddenOffset()) / 2) {
					return true;
				}
				return false;
			default:
				if (child.getLeft() > (getExpandedOffset() + behavior.m) / 2) {
					return true;
				}
				return false;
		}
	}

	@Override
	public final boolean isHorizontalFling(float xvel, float yvel) {
		switch (side) {
			case 0: {
				// A fling counts only when horizontal speed beats vertical speed and exceeds 500;
				// both sides use the same test.
				return Math.abs(xvel) > Math.abs(yvel) && Math.abs(xvel) > 500;
			}
			default: {
				return Math.abs(xvel) > Math.abs(yvel) && Math.abs(xvel) > 500;
			}
		}
	}

	@Override
	public final boolean isPastSettleThreshold(View releasedChild, float xvel) {
		switch (side) {
			case 0: {
				// Projects the edge position by k times the velocity; a result beyond 0.5 in
				// either direction passes.
				float distToStartEdgeXPlusXvel = releasedChild.getLeft() + behavior.k * xvel;
				return Math.abs(distToStartEdgeXPlusXvel) > 0.5f;
			}
			default: {
				float distToEndEdgeXPlusXvel = releasedChild.getRight() + behavior.k * xvel;
				return Math.abs(distToEndEdgeXPlusXvel) > 0.5f;
			}
		}
	}

	@Override
	public final void applyChildMargin(ViewGroup.MarginLayoutParams marginLayoutParams, int insetSize, int originalLeftMargin) {
		switch (this.side) {
			case 0: {
				// Margins change only when insetSize is at most m. On the right the margin becomes
				// m minus insetSize, so m 1000 and an inset of 900 give 100.
				if (insetSize <= behavior.m) {
					marginLayoutParams.leftMargin = originalLeftMargin;
				}
				return;
			}
			default: {
				if (insetSize <= behavior.m) {
					marginLayoutParams.rightMargin = behavior.m - insetSize;
				}
				return;
			}
		}
	}

	@Override
	public final int getEdgeMargin(ViewGroup.MarginLayoutParams marginLayoutParams) {
		switch (this.side) {
			case 0: {
				return marginLayoutParams.leftMargin;
			}
			default: {
				return marginLayoutParams.rightMargin;
			}
		}
	}

	@Override
	public final float computeSlideOffset(int val) {
		switch (this.side) {
			case 0: {
				float hiddenOffset = getHiddenOffset();
				// Maps the hidden offset to 0 and the expanded offset to 1.
				return (val - hiddenOffset) / (getExpandedOffset() - hiddenOffset);
			}
			default: {
				// With m 1000, expanded 700 and val 850, this gives 150 / 300 = 0.5.
				return (float) (behavior.m - val) / (behavior.m - getExpandedOffset());
			}
		}
	}

	@Override
	public final int getExpandedOffset() {
		switch (this.side) {
			case 0: {
				// Clamped at 0 so the expanded position never goes negative.
				return Math.max(0, behavior.n + behavior.o);
			}
			default: {
				return Math.max(0, behavior.m - behavior.l - behavior.o);
			}
		}
	}

	@Override
	public final int getHiddenOffset() {
		switch (this.side) {
			case 0: {
				return -behavior.l - behavior.o;
			}
			default: {
				return behavior.m;
			}
		}
	}

	@Override
	public final int getInnerMargin() {
		switch (this.side) {
			case 0: {
				return behavior.o;
			}
			default: {
				return behavior.m;
			}
		}
	}

	@Override
	public final int getOuterBound() {
		switch (this.side) {
			case 0: {
				return -behavior.l;
			}
			default: {
				return getExpandedOffset();
			}
		}
	}

	@Override
	public final int getEdgeOffset(View distView) {
		switch (this.side) {
			case 0: {
				return distView.getRight() + behavior.o;
			}
			default: {
				return distView.getLeft() - behavior.o;
			}
		}
	}

	@Override
	public final int getParentEdge(CoordinatorLayout parent) {
		switch (this.side) {
			case 0: {
				return parent.getLeft();
			}
			default: {
				return parent.getRight();
			}
		}
	}

	@Override
	public final boolean isMovingOutward(float velocity) {
		switch (this.side) {
			case 0: {
				// Outward means positive velocity on the left and negative velocity on the right.
				return velocity > 0;
			}
			default: {
				return velocity < 0;
			}
		}
	}

	@Override
	public final int getAxisDirection() {
		switch (this.side) {
			case 0: {
				return 1;
			}
			default: {
				return 0;
			}
		}
	}
}
