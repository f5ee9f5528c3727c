/*
 * An item decoration that works out each cell's margins from its adapter position alone, taking
 * every item as one column wide.
 */
package com.zenreria.zdzq.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid: h between columns, v between rows, none at the edges.
 */
public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int h;
    private final int v;

    public GridSpaceItemDecoration(int spanCount, int h, int v) {
        this.spanCount = spanCount;
        this.h = h;
        this.v = v;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION, for example on a view being removed, gets no offsets.
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        // Each cell gives up the same width in total, so the columns stay equal.
        outRect.left = column * h / spanCount;
        // With 3 columns and h 30: column 0 gets 0 left and 20 right, column 1 gets 10 and 10, and
        // column 2 gets 20 and 0, so every gap sums to 30.
        outRect.right = h - (column + 1) * h / spanCount;
        // Cells in the first row get no top gap, and every later row gets v above it.
        outRect.top = position >= spanCount ? v : 0;
    }
}
