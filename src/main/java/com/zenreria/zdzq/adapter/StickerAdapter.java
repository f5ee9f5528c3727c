/*
 * Fills its grid once at construction from StickerHelper's ids. convert sets each id directly as
 * the row's image resource.
 */
package com.zenreria.zdzq.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenreria.zdzq.R;
import com.zenreria.zdzq.util.StickerHelper;

import java.util.ArrayList;

/**
 * 贴纸适配器: items are the drawable ids of the stickers.
 */
public final class StickerAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public StickerAdapter() {
        // A copy, so that setList on this adapter never clears the shared id list.
        super(R.layout.item_sticker, new ArrayList<>(StickerHelper.getStickerIds()));
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer item) {
        holder.setImageResource(R.id.iv_item, item);
    }
}
