/*
 * A list of fonts, each row drawn in its own typeface, with the checked one in a highlight colour
 * and the rest in black. The check lives in the base class's checkPosition, and taps,
 * setCheckedItem and getCheckedItem all go through it.
 */
package com.zenreria.zdzq.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenreria.zdzq.R;

import java.util.List;

/**
 * 字体适配器: a tap checks the font before the item click listener runs.
 */
public final class TypefaceAdapter extends BaseCheckPositionAdapter<Typeface, BaseViewHolder> {

    public TypefaceAdapter(List<Typeface> data) {
        super(R.layout.item_typeface, data);
        // The first font (Typeface.DEFAULT in the text screen) starts checked.
        checkPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder holder, Typeface item) {
        TextView tv_item = holder.getView(R.id.tv_item);
        tv_item.setTypeface(item);
        tv_item.setTextColor(getItemPosition(item) == checkPosition ? Color.parseColor("#4E58F5") : Color.BLACK);
    }

    @Override
    protected void setOnItemClick(View v, int position) {
        // Because the check moves before the base dispatch, getCheckedItem called inside the item
        // click listener already returns the tapped font.
        updateCheckPosition(position);
        super.setOnItemClick(v, position);
    }

    public boolean isChecked(int position) {
        return position == checkPosition;
    }

    public void setCheckedItem(Typeface typeface) {
        // A typeface that is not in the list gives -1, which clears the check, and getCheckedItem
        // then falls back to Typeface.DEFAULT.
        updateCheckPosition(getItemPosition(typeface));
    }

    /**
     * Typeface.DEFAULT while the list is still empty or nothing is checked.
     */
    public Typeface getCheckedItem() {
        // getItemOrNull returns null for -1 or for any index past the end.
        Typeface typeface = getItemOrNull(checkPosition);
        return typeface == null ? Typeface.DEFAULT : typeface;
    }
}
