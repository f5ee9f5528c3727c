/*
 * Lists every entry of FilterTypeHelper.FILTER_TYPES as a thumbnail with its name. The name is
 * white for the entry whose list index equals checkPosition and black for the rest, and the first
 * entry starts out marked.
 */
package com.zenreria.zdzq.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenreria.zdzq.R;
import com.zero.magicshow.filter.FilterType;
import com.zero.magicshow.filter.FilterTypeHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 滤镜适配器
 */
public final class FilterAdapter extends BaseCheckPositionAdapter<FilterType, BaseViewHolder> {

    public FilterAdapter() {
        // The array is copied into a new ArrayList, so the adapter's list can grow or shrink
        // without writing through to FILTER_TYPES.
        super(R.layout.item_filter, new ArrayList<>(Arrays.asList(FilterTypeHelper.FILTER_TYPES)));
        checkPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder holder, FilterType item) {
        holder.setImageResource(R.id.iv_item, FilterTypeHelper.getThumbnailRes(item));
        holder.setText(R.id.tv_item, FilterTypeHelper.getNameRes(item));
        holder.setTextColor(
                R.id.tv_item,
                getItemPosition(item) == checkPosition ? Color.WHITE : Color.BLACK
        );
    }
}
