/*
 * Ties the view's scale to its pressed state. Each setPressed call sets both scales to 0.9 while
 * pressed and back to 1 when released, around the view's pivot, and this replaces any scale set
 * elsewhere.
 */
package com.zenreria.zdzq.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView used as a button (icon above text): it shrinks a little while pressed.
 */
public class ZoomTextView extends AppCompatTextView {

    public ZoomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        float scale = pressed ? 0.9f : 1f;
        setScaleX(scale);
        setScaleY(scale);
    }
}
