/*
 * A row of sticker categories from StickerModel's list. Each is drawn with its check icon when its
 * index is the checked one, and with its plain icon otherwise.
 */
package com.zenreria.zdzq.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenreria.zdzq.R;
import com.zenreria.zdzq.entity.StickerModel;

/**
 * 贴纸类型适配器
 */
public final class StickerTypeAdapter extends BaseCheckPositionAdapter<StickerModel, BaseViewHolder> {

    public StickerTypeAdapter() {
        super(R.layout.item_sticker_type, StickerModel.Companion.getStickerTypeModel());
        // No type starts checked: the sticker panel is closed.
        checkPosition = -1;
    }

    @Override
    protected void convert(BaseViewHolder holder, StickerModel item) {
        // The index comes from getItemPosition, an equality lookup in the data, so two equal
        // models would both follow the first one's index.
        holder.setImageResource(R.id.iv_item, getItemPosition(item) == checkPosition ? item.getCheckIcon() : item.getIcon());
    }
}
