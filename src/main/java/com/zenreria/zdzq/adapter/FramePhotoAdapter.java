/*
 * Shows the frame models from LightModel.Companion.getFrameModel() as icons. The item whose index
 * equals checkPosition gets its check icon and every other item its plain icon; starting at -1, no
 * frame looks selected.
 */
package com.zenreria.zdzq.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenreria.zdzq.entity.LightModel;
import com.zenreria.zdzq.R;

/**
 * 边框适配器
 */
public final class FramePhotoAdapter extends BaseCheckPositionAdapter<LightModel, BaseViewHolder> {

    public FramePhotoAdapter() {
        super(R.layout.item_frame_photo, LightModel.Companion.getFrameModel());
        checkPosition = -1;
    }

    @Override
    protected void convert(BaseViewHolder holder, LightModel item) {
        holder.setImageResource(R.id.iv_item, getItemPosition(item) == checkPosition ? item.getCheckIcon() : item.getIcon());
    }
}
