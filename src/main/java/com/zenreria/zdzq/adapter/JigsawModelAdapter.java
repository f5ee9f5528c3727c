/*
 * Shows each template from PuzzleLayouts.getTemplates() as a small puzzle preview inside a rounded
 * frame. The frame background is blue for the item whose index equals checkPosition and grey for
 * the rest. checkPosition starts at -1, so no template is marked at first.
 */
package com.zenreria.zdzq.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.layout.QMUIFrameLayout;
import com.zenreria.zdzq.R;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.SquarePuzzleView;
import com.xiaopo.flying.puzzle.PuzzleLayouts;

/**
 * 拼图模板适配器
 */
public final class JigsawModelAdapter extends BaseCheckPositionAdapter<PuzzleLayout, BaseViewHolder> {

    public JigsawModelAdapter() {
        super(R.layout.item_jigsaw_model, PuzzleLayouts.getTemplates());
        checkPosition = -1;
    }

    @Override
    protected void convert(BaseViewHolder holder, PuzzleLayout item) {
        QMUIFrameLayout qfl_item = holder.getView(R.id.qfl_item);
        // The radius is 5 dp turned into pixels for the screen's density, so the corners keep the
        // same dp size on every screen.
        qfl_item.setRadius(QMUIDisplayHelper.dp2px(getContext(), 5));
        SquarePuzzleView item_puzzle = holder.getView(R.id.item_puzzle);
        item_puzzle.setNeedDrawLine(true);
        item_puzzle.setNeedDrawOuterLine(true);
        // Touch is turned off so the preview only displays the layout and cannot be dragged or
        // edited inside the list.
        item_puzzle.setTouchEnable(false);
        item_puzzle.setPuzzleLayout(item);
        qfl_item.setBackgroundColor(Color.parseColor(getItemPosition(item) == checkPosition ? "#4E58F5" : "#989898"));
    }
}
