/*
 * Reuses ViewPager's horizontal paging logic for vertical swipes. Every touch event is rescaled so
 * that its y becomes the x the pager reads. The page transformer undoes the horizontal offset the
 * pager applies and replaces it with a vertical one. Overscroll effects are switched off.
 */
package com.zenreria.zdzq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that pages up and down: touch x and y are swapped before the pager sees them, and a
 * page transformer moves each page vertically instead of horizontally.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing true draws the pages in reverse order.
        setPageTransformer(true, (page, position) -> {
            // cancel the horizontal slide and slide by the page height instead
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(position * page.getHeight());
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /** Maps a vertical move onto the horizontal axis the pager reads, and back again. */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            // Each axis is scaled by the other axis's size, which keeps the swapped point inside
            // the view. On a 1080x1920 pager, (540, 960) stays (540, 960) and (0, 1920) becomes
            // (1080, 0); a second swap turns it back into (0, 1920).
            ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // children get the event with its own coordinates
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
