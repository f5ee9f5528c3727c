// Stand-in for the MagicShow image library, which no registry serves: a picture sticker placed on a
// StickerView by its matrix.
package com.zero.magicshow.stickers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

public class Sticker {
    final Matrix matrix = new Matrix();
    private final Drawable drawable;

    Sticker(Drawable drawable) {
        this.drawable = drawable;
        if (drawable != null) drawable.setBounds(0, 0, width(), height());
    }

    int width() {
        return Math.max(1, drawable.getIntrinsicWidth());
    }

    int height() {
        return Math.max(1, drawable.getIntrinsicHeight());
    }

    void drawContent(Canvas canvas) {
        drawable.draw(canvas);
    }

    final void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restore();
    }

    /** The sticker's four corners in view coordinates. */
    final float[] corners() {
        float[] p = {0, 0, width(), 0, width(), height(), 0, height()};
        matrix.mapPoints(p);
        return p;
    }

    final boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) return false;
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= width() && p[1] <= height();
    }
}
