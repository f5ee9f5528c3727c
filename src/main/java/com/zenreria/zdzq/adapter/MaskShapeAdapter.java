/*
 * Shows the mask shapes from StickerModel.Companion.getMaskShapeModel() as icons tinted by a color
 * filter. The tint is blue for the item at checkPosition and grey for the rest, and with
 * checkPosition at -1 nothing starts blue.
 */
package com.zenreria.zdzq.adapter;

import android.graphics.Color;
import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenreria.zdzq.entity.StickerModel;
import com.zenreria.zdzq.R;

/**
 * Mask形状适配器
 */
public final class MaskShapeAdapter extends BaseCheckPositionAdapter<StickerModel, BaseViewHolder> {

    public MaskShapeAdapter() {
        super(R.layout.item_mask_shape, StickerModel.Companion.getMaskShapeModel());
        checkPosition = -1;
    }

    @Override
    protected void convert(BaseViewHolder holder, StickerModel item) {
       ImageView iv_item = holder.getView(R.id.iv_item);
        iv_item.setImageResource(item.getIcon());
        iv_item.setColorFilter(Color.parseColor(getItemPosition(item) == checkPosition ? "#4E58F5" : "#989898"));
    }
}
