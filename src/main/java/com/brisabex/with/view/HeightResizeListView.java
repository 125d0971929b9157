/*
 * Lists that, when expanded, measure tall enough to lay out every row and write that height into
 * their layout params, so all rows show at once instead of scrolling. When not expanded, they
 * measure like a normal ListView. Exceptions thrown while drawing children are swallowed.
 */
package com.brisabex.with.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class HeightResizeListView extends ListView {
    public boolean expanded;

    public HeightResizeListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        expanded = false;
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        }
        catch (RuntimeException e) {
            // drawing errors are ignored
        }
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (expanded) {
            // measure with the largest height so that every row is laid out
            final int expandSpec = MeasureSpec.makeMeasureSpec(16777215, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

            final ViewGroup.LayoutParams params = getLayoutParams();
            // Storing the measured height in the layout params keeps the full height on later
            // layout passes.
            params.height = getMeasuredHeight();
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Does not request a new layout itself; the new mode applies at the next measure.
     */
    public void setExpanded(final boolean expanded) {
        this.expanded = expanded;
    }
}
