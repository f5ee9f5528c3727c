// Stand-in for the MagicShow image library, which no registry serves: an ImageView that shows its
// bitmap blurred (a repeated box blur on the CPU).
package com.zero.magicshow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BlurView extends ImageView {
    private static final int MAX_RADIUS = 25;
    private Bitmap source;
    private Bitmap shown;

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        source = bm;
        shown = bm;
        super.setImageBitmap(bm);
    }

    /** Blurs the picture by {@code share} (0..1) of the largest radius; 0 shows it unblurred. */
    public void setBlur(float share) {
        if (source == null) return;
        int radius = Math.round(Math.max(0f, Math.min(1f, share)) * MAX_RADIUS);
        shown = radius == 0 ? source : blur(source, radius);
        super.setImageBitmap(shown);
    }

    /** The picture as shown (blurred, if a blur was set). */
    public Bitmap getImageBitmap() {
        return shown;
    }

    private static Bitmap blur(Bitmap src, int radius) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h], tmp = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxTransposed(px, tmp, w, h, radius);
            boxTransposed(tmp, px, h, w, radius);
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Averages each row of {@code in} (w x h) over 2r+1 pixels, writing the result transposed (h x w). */
    private static void boxTransposed(int[] in, int[] out, int w, int h, int r) {
        int d = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w, sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int c = in[row + Math.max(0, Math.min(w - 1, i))];
                sa += c >>> 24; sr += (c >> 16) & 255; sg += (c >> 8) & 255; sb += c & 255;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = (sa / d) << 24 | (sr / d) << 16 | (sg / d) << 8 | (sb / d);
                int add = in[row + Math.min(w - 1, x + r + 1)], rem = in[row + Math.max(0, x - r)];
                sa += (add >>> 24) - (rem >>> 24);
                sr += ((add >> 16) & 255) - ((rem >> 16) & 255);
                sg += ((add >> 8) & 255) - ((rem >> 8) & 255);
                sb += (add & 255) - (rem & 255);
            }
        }
    }
}
