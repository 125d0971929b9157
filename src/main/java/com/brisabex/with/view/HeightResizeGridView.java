package com.brisabex.with.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * GridView that, when expanded, takes the full height of all its rows. This lets it sit inside a
 * scrolling parent without scrolling on its own.
 */
public class HeightResizeGridView extends GridView {
    /**
     * While true, onMeasure measures every row and writes that height into the layout params.
     */
    public boolean expanded;

    public HeightResizeGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        expanded = false;
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (expanded) {
            // measure with the largest height so that every row is laid out
            final int expandSpec = MeasureSpec.makeMeasureSpec(16777215, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

            final ViewGroup.LayoutParams params = getLayoutParams();
            // getLayoutParams() is non-null only once the view has a parent, so expanded must stay
            // false until then. Later layouts then keep the full height.
            params.height = getMeasuredHeight();
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Applies at the next measure pass; this does not request one.
     */
    public void setExpanded(final boolean expanded) {
        this.expanded = expanded;
    }
}
