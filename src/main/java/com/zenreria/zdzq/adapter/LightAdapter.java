/*
 * Shows the light models from LightModel.Companion.getLightModel() as tile backgrounds. The item
 * at checkPosition gets its check icon and a visible iv_item overlay, and the others get their
 * plain icon.
 */
package com.zenreria.zdzq.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenreria.zdzq.entity.LightModel;
import com.zenreria.zdzq.R;

/**
 * 光线适配器
 */
public final class LightAdapter extends BaseCheckPositionAdapter<LightModel, BaseViewHolder> {

    public LightAdapter() {
        super(R.layout.item_light, LightModel.Companion.getLightModel());
        checkPosition = -1;
    }

    @Override
    protected void convert(BaseViewHolder holder, LightModel item) {
        boolean isSelected;

        if (getItemPosition(item) == checkPosition) {
            holder.setBackgroundResource(R.id.fl_item, item.getCheckIcon());

            isSelected = true;
        } else {
            holder.setBackgroundResource(R.id.fl_item, item.getIcon());

            isSelected = false;
        }

        // Visibility is set on both branches because holders are reused, and a recycled holder
        // would otherwise keep its previous item's overlay.
        holder.setVisible(R.id.iv_item, isSelected);
    }
}
