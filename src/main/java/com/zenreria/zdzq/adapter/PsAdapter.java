/*
 * Shows a list of drawable resource ids, one image per item in item_ps, and can add spacing
 * between the items. initInterval needs the adapter already attached to a RecyclerView, because it
 * reads getContext() and getRecyclerView().
 */
package com.zenreria.zdzq.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.zenreria.zdzq.R;

import java.util.List;

public final class PsAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public PsAdapter(List<Integer> data) {
        super(R.layout.item_ps, data);
    }

    /**
     * The interval is turned from dp to pixels once; at density 2, 8 dp gives 16 px. Each call
     * adds one more decoration, and RecyclerView sums the offsets of all decorations, so calling
     * it twice doubles the gaps.
     */
    public final void initInterval(int interval) {
        final int intervalPx = QMUIDisplayHelper.dp2px(getContext(), interval);
        getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the first item gets a left gap. Each item's right gap also serves as the
                // space before the next item, so gaps between items are never doubled.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = intervalPx;
                }
                outRect.right = intervalPx;
            }
        });
    }

    protected void bindResource(BaseViewHolder holder, int item) {
        holder.setImageResource(R.id.qib_item, item);
    }

    @Override
    public void convert(BaseViewHolder holder, Integer item) {
        bindResource(holder, item);
    }
}
