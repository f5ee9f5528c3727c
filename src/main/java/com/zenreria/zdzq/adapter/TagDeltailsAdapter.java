/*
 * Binds each tag string into the tag layout's text view. With null data the base adapter starts
 * from an empty list, which is filled later.
 */
package com.zenreria.zdzq.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenreria.zdzq.R;

/**
 * Tags of one wallpaper, one String per item. No data is passed in at construction.
 */
public final class TagDeltailsAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public TagDeltailsAdapter() {
        super(R.layout.item_tag, null);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        holder.setText(R.id.tv_tag, item);
    }
}
