/*
 * Adds a single checked index to BaseQuickAdapter. Subclasses read checkPosition in convert to
 * draw the check, and updateCheckPosition moves it while redrawing only the affected rows.
 */
package com.zenreria.zdzq.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * List adapter with one checked row; -1 means none is checked.
 */
public abstract class BaseCheckPositionAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    protected int checkPosition = -1;

    public BaseCheckPositionAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public int getCheckPosition() {
        return checkPosition;
    }

    /**
     * Moves the check to position (-1 clears it) and redraws the old and the new row.
     */
    public void updateCheckPosition(int position) {
        int old = checkPosition;
        checkPosition = position;
        // An out-of-range index still sets the field but redraws nothing.
        if (old >= 0 && old < getData().size()) {
            // Adapter positions count header views, so with one header, data row 2 is adapter row
            // 3.
            notifyItemChanged(old + getHeaderLayoutCount());
        }
        if (position >= 0 && position < getData().size()) {
            notifyItemChanged(position + getHeaderLayoutCount());
        }
    }
}
