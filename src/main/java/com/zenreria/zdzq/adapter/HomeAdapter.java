package com.zenreria.zdzq.adapter;

import android.content.ContentValues;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenreria.zdzq.entity.Bizhi;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.zenreria.zdzq.R;

import kotlin.random.Random;

import org.litepal.LitePal;

/**
 * Wallpaper list cell showing the thumbnail, title and like count. No data is passed in at
 * construction.
 */
public final class HomeAdapter extends BaseQuickAdapter<Bizhi, BaseViewHolder> {

    public HomeAdapter() {
        super(R.layout.item_wallpaper1, null);
    }

    @Override
    protected void convert(BaseViewHolder holder, Bizhi item) {
        QMUIRadiusImageView2 qiv2_item = holder.getView(R.id.qiv2_item);
        Glide.with(getContext()).load(item.smallpicture).into(qiv2_item);
        holder.setText(R.id.type, item.title);
        int like = item.like;
        // A like count of 0 counts as unset. A number from Random.Default.nextInt(5000) is shown, put on
        // the item and written to the "like" column of the row with this item's id.
        if (like == 0) {
            // 没有点赞数时随机生成一个并保存
            int randomLike = Random.Default.nextInt(5000);
            item.like = randomLike;
            holder.setText(R.id.tvnum, String.valueOf(randomLike));
            ContentValues contentValues = new ContentValues();
            contentValues.put("like", randomLike);
            LitePal.update(Bizhi.class, contentValues, item.id);
        } else {
            holder.setText(R.id.tvnum, String.valueOf(like));
        }
    }
}
