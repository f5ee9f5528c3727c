/*
 * Binds each Bizhi to the item_wallpaper2 layout by loading its smallpicture URL into the rounded
 * image view with Glide. It differs from HomeAdapter1 only in the layout, and its data is supplied
 * after creation.
 */
package com.zenreria.zdzq.adapter;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenreria.zdzq.entity.Bizhi;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.zenreria.zdzq.R;

public final class HomeAdapter2 extends BaseQuickAdapter<Bizhi, BaseViewHolder> {


    public HomeAdapter2() {
        super(R.layout.item_wallpaper2, null);
    }

    @Override
    protected void convert(BaseViewHolder holder, Bizhi item) {
        QMUIRadiusImageView2 qiv2_item=holder.getView(R.id.qiv2_item);
        Glide.with(getContext()).load(item.smallpicture).into(qiv2_item);
    }
}
