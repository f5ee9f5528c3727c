// Stand-in for the MagicShow image library, which no registry serves: an ImageView that shows its
// bitmap through the chosen filter's colour transform, computed on the CPU.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zero.magicshow.filter.FilterType;
import com.zero.magicshow.filter.FilterTypeHelper;

public class MagicImageView extends ImageView {
    private Bitmap source;
    private Bitmap filtered;
    private FilterType filterType = FilterType.NONE;

    public MagicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The library drew on a GL surface; here the view only moves above its siblings when asked. */
    public void setZOrderOnTop(boolean onTop) {
        if (onTop) bringToFront();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        synchronized (this) {
            source = bm;
            filtered = null;
        }
        super.setImageBitmap(getFilteredBitmap());
    }

    public void setFilter(FilterType type) {
        synchronized (this) {
            filterType = type;
            filtered = null;
        }
        super.setImageBitmap(getFilteredBitmap());
    }

    public FilterType getFilterType() {
        return filterType;
    }

    /** Renders (once) and returns the filtered picture; null before a bitmap is set. */
    public synchronized Bitmap getFilteredBitmap() {
        if (filtered == null && source != null) {
            filtered = filterType == FilterType.NONE ? source : apply(source, FilterTypeHelper.getColorMatrix(filterType).getArray());
        }
        return filtered;
    }

    public Bitmap getBitmap() {
        return getFilteredBitmap();
    }

    private static Bitmap apply(Bitmap src, float[] m) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        int[] out = new int[4];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            float a = c >>> 24, r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255;
            for (int row = 0; row < 4; row++) {
                int k = row * 5;
                float v = m[k] * r + m[k + 1] * g + m[k + 2] * b + m[k + 3] * a + m[k + 4];
                out[row] = Math.max(0, Math.min(255, Math.round(v)));
            }
            px[i] = out[3] << 24 | out[0] << 16 | out[1] << 8 | out[2];
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }
}
